/*
 * Changes one group notice on the server and reports the result to a GroupOperateListener. run
 * first checks that the group id, notice id and content are non-empty, then blocks on
 * HttpEngine.execute with the logged-in user's id and the notice fields. Each outcome ends in
 * exactly one notifySuccess or notifyFail call. Those calls hand the listener call to Utils.post
 * rather than invoking it directly. The task keeps no state beyond the constructor arguments, so
 * it can be built once and run.
 */
package com.obsarex.im.chat.task;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.im.chat.api.GroupNoticeModifyApi;
import com.obsarex.imsdk.R;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.exception.ResultException;
import com.obsarex.jimsdk.jetim.JIMSdk;
import com.obsarex.jimsdk.jetim.utils.Utils;
import com.obsarex.jimsdk.utils.BusinessCodeManager;
import com.hjq.http.model.ResponseClass;
import com.logan.Logger;
import com.owen.im.callback.interfaces.GroupOperateListener;

/**
 * Fields are public and read only when run executes, so changing them after construction but
 * before run changes what is sent.
 */
public class GroupNoticeModifyTask implements Runnable {
    public GroupOperateListener listener;
    public String groupId;
    public String noticeId;
    public String content;
    public String title;
    public boolean isPopup;
    public boolean isTop;

    public GroupNoticeModifyTask(String groupId, String noticeId, String content, String title, boolean isPopup, boolean isTop, GroupOperateListener listener) {
        this.groupId = groupId;
        this.noticeId = noticeId;
        this.content = content;
        this.title = title;
        this.isPopup = isPopup;
        this.isTop = isTop;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Each missing-input case stops before any network call and reports code 1401 with a
        // localized message.
        if (groupId == null || TextUtils.isEmpty(groupId)) {
            Logger.error("获取群聊信息异常");
            notifyFail(1401, StringUtils.getString(R.string.error_group_no_group_id));
            return;
        }

        if (noticeId == null || TextUtils.isEmpty(noticeId)) {
            Logger.error("公告ID异常");
            notifyFail(1401, StringUtils.getString(R.string.error_group_no_notice_id));
            return;
        }

        if (content == null || TextUtils.isEmpty(content)) {
            Logger.error("公告信息异常");
            notifyFail(1401, StringUtils.getString(R.string.error_group_no_notice_content));
            return;
        }

        try {
            // The flags go out as integers, e.g. isPopup=true and isTop=false become popup 1 and
            // top 0; title is sent as given, even null or empty, since only group id, notice id
            // and content are checked.
            HttpData<GroupNoticeModifyApi.Response> data = HttpEngine.execute(new GroupNoticeModifyApi()
                    .setUserId(JIMSdk.getInstance().getLoginInfo().getUserId())
                    .setGroupId(groupId)
                    .setNoticeId(noticeId)
                    .setContent(content)
                    .setTitle(title)
                    .setPopup(isPopup ? 1 : 0)
                    .setTop(isTop ? 1 : 0), new ResponseClass<HttpData<GroupNoticeModifyApi.Response>>(){});

            // Success needs a response body as well: a response marked successful but with null
            // data falls through to the next branch and is reported as a failure with its own code
            // and message.
            if (data != null && data.isSuccess() && data.getData() != null) {
                Logger.info("修改群公告成功");

                notifySuccess();
                return;
            }

            if (data != null) {
                notifyFail(data.getCode(), data.getMessage());
                return;
            }
        } catch (Exception e) {
            // A ResultException carries the server's HttpData, and its code is mapped through
            // BusinessCodeManager, with the server description used by that lookup. Any other
            // exception is reported as 1402 with its localized message.
            if (e instanceof ResultException) {

                ResultException exception = (ResultException) e;
                HttpData<?> resultData = exception.getHttpData();

                int errorCode = resultData.getCode();
                notifyFail(errorCode, BusinessCodeManager.getInstance().getMessage(errorCode, resultData.getDescription()));

            } else {
                e.printStackTrace();

                notifyFail(1402, e.getLocalizedMessage());
            }

            return;
        }

        // Reached only when HttpEngine returned null without throwing.
        notifyFail(1401, StringUtils.getString(R.string.error_network));
    }

    /**
     * Skips posting entirely when no listener was given.
     */
    public final void notifySuccess() {
        if (listener != null)
            Utils.post(() -> callSuccess());
    }

    /**
     * Runs later from the posted lambda and reads the listener field at that moment.
     */
    public final void callSuccess() {
        listener.onSuccess();
    }

    /**
     * The lambda captures code and message, so the values reported are those at the moment of the
     * failure.
     */
    public final void notifyFail(int code, String message) {
        if (listener != null)
            Utils.post(() -> callFail(code, message));
    }

    public final void callFail(int code, String message) {
        listener.onFail(code, message);
    }
}
