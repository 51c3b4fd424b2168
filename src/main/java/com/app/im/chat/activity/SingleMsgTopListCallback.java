/*
 * Handles the single-chat top-message list response for ChatMsgTopActivity. Each row becomes the
 * same MsgTopBean type the group list uses, so one adapter serves both. The converted rows replace
 * the shared list's contents and the adapter is notified; the dialog is hidden only when this
 * request showed it.
 */
package com.app.im.chat.activity;

import com.obsarex.base.http.HttpExceptionHandler;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.mode.FindMessageBean;

import java.util.ArrayList;
import java.util.List;

class SingleMsgTopListCallback extends SimpleHttpCallback<HttpData<List<FindMessageBean.RowsBean>>> {
  public final ChatMsgTopActivity activity;

  public final boolean showLoading;

  public SingleMsgTopListCallback(ChatMsgTopActivity activity, HttpListener listener, boolean showLoading) {
    super(listener);
    this.activity = activity;
    this.showLoading = showLoading;
  }

  @Override
  public void onFail(Exception exception) {
    if (this.showLoading)
      this.activity.hideDialog(); 
    HttpExceptionHandler.handle(exception);
  }

  @Override
  public void onSucceed(HttpData<List<FindMessageBean.RowsBean>> data) {
    if (this.showLoading)
      this.activity.hideDialog(); 
    // A null response or payload leaves the displayed list unchanged. Otherwise all rows are
    // converted before the shared list is cleared and refilled.
    if (data != null && data.getData() != null) {
      ArrayList<GroupMsgTopListApi.MsgTopBean> arrayList = new ArrayList<>();
      data.getData().forEach(rowsBean -> addMsgTopBean(arrayList, rowsBean));
      ChatMsgTopActivity.getMsgTopList(this.activity).clear();
      ChatMsgTopActivity.getMsgTopList(this.activity).addAll(arrayList);
      ChatMsgTopActivity.getAdapter(this.activity).notifyDataSetChanged();
    } 
  }

  /**
   * Rows that convert to a null MsgBean or a null MessageModel are dropped, so the list can be
   * shorter than the response; each kept row keeps its topType.
   */
  public final void addMsgTopBean(List<GroupMsgTopListApi.MsgTopBean> list, FindMessageBean.RowsBean rowsBean) {
    MsgBean msgBean = OIM.getInstance().getMessageManager().toMsgBean(ChatMsgTopActivity.getChatId(this.activity), rowsBean);
    if (msgBean != null) {
      MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBean);
      if (messageModel != null)
        list.add(new GroupMsgTopListApi.MsgTopBean(rowsBean.getTopType(), messageModel)); 
    } 
  }
}
