// Stand-in for the IM client SDK (com.owen.im, not obtainable): receives one history page; on the main thread.
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

public interface GetChatHistoryCallback {
    void onSuccess(List<MsgBean> list, boolean hasMoreNoread, boolean isHaveMoreHistory);
}
