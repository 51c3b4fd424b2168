/*
 * Holds the server's boot settings in a nested ConfigInfo, which BootInfo only wraps. Both classes
 * are Serializable, as a nested field must be for the outer object to serialize.
 */
package com.obsarex.jimsdk.model;

import java.io.Serializable;

/** The app's boot configuration as the server hands it out (stored by SpManager). */
public class BootInfo implements Serializable {
    /**
     * Null until setConfigInfo is called or the object is filled from stored data.
     */
    private ConfigInfo configInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    /**
     * The flags are plain ints where 1 means on. The getters return the raw values, so callers do
     * the comparing.
     */
    public static class ConfigInfo implements Serializable {
        /** 1 when audio and video calls are offered. */
        private int enableAudioAndVideoCalls;
        /** How long after sending a message may be recalled; 0 never. */
        private long messageRecallTimeMilli;
        /** "0" for the older call source. */
        private String video_source_config = "1";
        /** 1 when only group managers may see the member count. */
        private int onlyAllowAdminViewGroupPersonCount;
        /** 1 when group managers may recall members' messages at any time. */
        private int groupMangerMessageRecallTime;

        public int getEnableAudioAndVideoCalls() {
            return enableAudioAndVideoCalls;
        }

        public void setEnableAudioAndVideoCalls(int enableAudioAndVideoCalls) {
            this.enableAudioAndVideoCalls = enableAudioAndVideoCalls;
        }

        public long getMessageRecallTimeMilli() {
            return messageRecallTimeMilli;
        }

        public void setMessageRecallTimeMilli(long messageRecallTimeMilli) {
            this.messageRecallTimeMilli = messageRecallTimeMilli;
        }

        /**
         * A new instance starts with "1". There is no setter, so only stored or deserialized data
         * changes it.
         */
        public String getVideo_source_config() {
            return video_source_config;
        }

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return onlyAllowAdminViewGroupPersonCount;
        }

        public void setOnlyAllowAdminViewGroupPersonCount(int value) {
            this.onlyAllowAdminViewGroupPersonCount = value;
        }

        public int getGroupMangerMessageRecallTime() {
            return groupMangerMessageRecallTime;
        }

        public void setGroupMangerMessageRecallTime(int groupMangerMessageRecallTime) {
            this.groupMangerMessageRecallTime = groupMangerMessageRecallTime;
        }
    }
}
