package com.obsarex.im.chat.api;

/** Answer rows of the forward pre-check: one per target that can't take the forward, with why. */
public final class MessageForwardPreCheckApi {
    public static final class Response {
        private DialogInfoDTO dialogInfo;
        private DetailDTO detail;
        public DialogInfoDTO getDialogInfo() { return dialogInfo; }
        public DetailDTO getDetail() { return detail; }

        public static final class DialogInfoDTO {
            private String name, avatar;
            public String getName() { return name; }
            public String getAvatar() { return avatar; }
        }

        public static final class DetailDTO {
            private int code;
            public int getCode() { return code; }
        }
    }
}
