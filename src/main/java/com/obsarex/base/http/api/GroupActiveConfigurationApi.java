/*
 * Request for the group activity levels. Result holds the answer's list of levels, each with a
 * minimum score and a name.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.io.Serializable;
import java.util.List;

/** The group activity levels (SpManager.getGroupActiveConfiguration): names by minimum activity score, highest first. Answer: Result. */
public final class GroupActiveConfigurationApi implements IRequestApi {
    @Override public String getApi() { return "group/active/configuration"; }

    /**
     * Serializable along with its nested LevelsDTO, so a whole Result can be stored or passed as
     * one object. It is read-only: the fields have getters only.
     */
    public static class Result implements Serializable {
        private List<LevelsDTO> levels;

        public List<LevelsDTO> getLevels() { return levels; }

        public static class LevelsDTO implements Serializable {
            private long minValue;
            private String name;

            public long getMinValue() { return minValue; }
            public String getName() { return name; }
        }
    }
}
