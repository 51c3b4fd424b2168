/*
 * Binds one row per file message in a history list. Each row shows an icon and a type label
 * derived from the file name, the name with the current keyword highlighted, and a line joining
 * the formatted size, the sender nickname and the message time. The name comes from the message's
 * file content and falls back to the name from MessageExtUtils.getFileNameAndSize when empty,
 * while the size always comes from that pair. keyword is read on every bind and setKeyword
 * triggers no refresh, so a new keyword shows only on rows bound afterwards.
 */
package com.obsarex.im.chat.adapter;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.base.utils.SearchTextLightHelper;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageFileIcons;
import com.obsarex.im.chat.utils.TimeFormatUtil;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;

public class FileMsgHistoryAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {

    public String keyword;

    public FileMsgHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MessageModel item) {
        Pair<String, Long> fileInfo = MessageExtUtils.getFileNameAndSize(item);
        String fileName;
        // Every item is cast to MsgFileContent, so the list must hold only file messages; any
        // other content type throws ClassCastException here.
        MsgFileContent fileContent = (MsgFileContent) item.getMessageTypeBaseModel();
        if (TextUtils.isEmpty(fileContent.getFileName())) {
            fileName = fileInfo.first;
        } else {
            fileName = fileContent.getFileName();
        }
        helper.setImageResource(R.id.item_file_history_type_icon, MessageFileIcons.getFileIcon(fileName));

        //file type
        helper.setText(R.id.item_file_type_text, MessageFileIcons.getFileTypeText(fileName));
        helper.setText(R.id.item_file_name_tv, SearchTextLightHelper.highlight(getContext(), fileName, keyword));

        // Size in bytes from the pair, scaled to the best-fitting unit with two decimal places.
        String fileSize = ConvertUtils.byte2FitMemorySize(fileInfo.second, 2);
        String sender = item.getSenderNickName();
        // Size, sender and time are separated by two spaces each.
        helper.setText(R.id.file_content_tv, String.format("%s  %s  %s", fileSize, sender, TimeFormatUtil.formatTime(item.getMsgTime())));
    }
}
