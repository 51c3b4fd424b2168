/*
 * Request body sent before a forward. The caller adds every chosen target with addDialog, then
 * sends the list in one check.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks, before a forward, which of the chosen targets ("dialogList": dialogId, dialogType 1 for a
 * group) can't take it. Answer rows: one per target that can't take the forward, with why.
 */
public final class MessageForwardPreCheckApi implements IRequestApi {
    /**
     * The list starts empty and grows with each addDialog, and duplicates are kept.
     */
    private final List<Response.DialogInfoDTO> dialogList = new ArrayList<>();

    @Override public String getApi() { return "im/msg/forward/precheck"; }

    public MessageForwardPreCheckApi addDialog(String dialogId, boolean group) {
        // Example: addDialog("x", true) adds dialog x with dialogType 1. Passing false gives 0.
        dialogList.add(new Response.DialogInfoDTO(dialogId, group ? 1 : 0));
        return this;
    }

    public static final class Response {
        /**
         * Each answer row pairs a target with a detail code.
         */
        private DialogInfoDTO dialogInfo;
        private DetailDTO detail;
        public DialogInfoDTO getDialogInfo() { return dialogInfo; }
        public DetailDTO getDetail() { return detail; }

        public static final class DialogInfoDTO {
            private String dialogId, name, avatar;
            private int dialogType;

            /**
             * This constructor is package-private and is used here by addDialog, so name and
             * avatar stay null in the request.
             */
            DialogInfoDTO(String dialogId, int dialogType) {
                this.dialogId = dialogId;
                this.dialogType = dialogType;
            }

            public String getDialogId() { return dialogId; }
            public String getName() { return name; }
            public String getAvatar() { return avatar; }
        }

        public static final class DetailDTO {
            /**
             * The code carries why the target can't take the forward.
             */
            private int code;
            public int getCode() { return code; }
        }
    }
}
