/*
 * Shows a file message's name, size and type icon, and drives its download through Aria until the
 * file can be opened. initView reads chatId and msgFp from the intent, loads the message, binds
 * the file info and restores any earlier download record, then registers for Aria events. The
 * state lives in fileDownloaded and downloadId, where -1 means no task is tracked. The download
 * callbacks update these, and refreshDownloadUi turns them into one of four button states. The
 * download button and the popup's open action share one path: open the file when it is present,
 * otherwise start, pause or resume the task.
 */
package com.app.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.utils.FilePathUtil;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.databinding.ActivityFileDetailBinding;
import com.obsarex.im.chat.pop.FileDetailActionPop;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageFileIcons;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.obsarex.jimsdk.permissions.PermissionsUtils;
import com.obsarex.jimsdk.utils.XORCipherUtil;
import com.logan.LoganHelper;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.util.List;

public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {
    public TextView headerTitle;
    public String chatId;
    public String msgFp;
    public MessageModel messageModel;
    /**
     * File name and size in bytes, taken from the message. The size feeds the size label and the
     * free-space check before a download.
     */
    public Pair<String, Long> fileInfo;
    /**
     * True once the local file is known to exist. It outranks downloadId in refreshDownloadUi, so
     * the button offers opening the file.
     */
    public boolean fileDownloaded;
    /**
     * Aria id of the task this screen tracks, or -1 when there is none. It is reset to -1 on
     * completion and on failure, so the next tap creates a new task.
     */
    public long downloadId = -1L;
    public boolean isGroupMsg;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        isGroupMsg = getIntent().getBooleanExtra("isGroup", false);
        headerTitle = mBinding.getRoot().findViewById(R.id.header_title_tv);
        // Without both extras the message cannot be looked up, so the screen closes with a toast
        // before any view is bound.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            ToastUtil.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        this.messageModel = OIMMsgBeanConverterUtils.toMessageModel(OIM.getInstance().getMessageManager().getMessageByFp(chatId, msgFp));
        if (this.messageModel == null) {
            ToastUtil.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        // The existing record is read and applied before Aria events are registered for this
        // activity.
        bindFileInfo();
        Aria.download(this).register();
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onMoreClick);
        click(mBinding.btDownload, this::onDownloadButtonClick);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onMoreClick(View view) {
        showActionPopup();
    }

    private void onDownloadButtonClick(View view) {
        handleDownloadAction();
    }

    private void bindFileInfo() {
        fileInfo = MessageExtUtils.getFileNameAndSize(messageModel);
        String fileName = FileUtils.getFileNameNoExtension(fileInfo.first);
        String extension = FileUtils.getFileExtension(fileInfo.first);
        headerTitle.setText(fileInfo.first);
        headerTitle.post(() -> showTitleFileName(fileName, extension));
        mBinding.tvFileName.setText(fileInfo.first);
        mBinding.tvFileName.post(() -> showFileNameView(fileName, extension));
        mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size, ConvertUtils.byte2FitMemorySize(fileInfo.second, 2)));
        mBinding.tvFileExtension.setText(MessageFileIcons.getFileTypeText(fileInfo.first));
        mBinding.ivThumbFile.setBackgroundResource(MessageFileIcons.getFileIcon(fileInfo.first));

        // A non-empty local path that points to an existing file counts as downloaded, whatever
        // Aria's records say.
        fileDownloaded = !TextUtils.isEmpty(messageModel.getMessageTypeBaseModel().getLocalPath()) && FileUtils.isFileExists(messageModel.getMessageTypeBaseModel().getLocalPath());
        // Records are looked up by the message's client sequence, the same key tag that
        // toggleDownload gives new tasks.
        DownloadEntity downloadEntity = Aria.download(this).getFirstDownloadEntityByKeyTag(messageModel.getClientSeq());
        if (fileDownloaded) {
            if (downloadEntity != null) {
                // With the file already on disk, a leftover record is cancelled so it cannot
                // resume or report progress here.
                Aria.download(this).load(downloadEntity.getId()).cancel();
            }
        } else {
            if (downloadEntity != null) {
                // applyEntityState refreshes the UI itself, hence the early return.
                applyEntityState(downloadEntity);
                return;
            }
        }

        refreshDownloadUi();
    }

    @Download.onPre
    public void onDownloadPre(DownloadTask task) {
        if (!isSameTask(task)) {
            return;
        }
        refreshDownloadUi();
        // Zero progress with zero sizes clears whatever an earlier run left on the bar and the
        // labels.
        updateProgress(0, 0, 0);
    }

    @Download.onTaskStop
    @Download.onTaskResume
    public void onDownloadPausedOrResumed(DownloadTask task) {
        if (!isSameTask(task)) {
            return;
        }
        refreshDownloadUi();
    }

    @Download.onTaskRunning
    public void onDownloadRunning(DownloadTask task) {
        if (!isSameTask(task)) {
            return;
        }
        // Example: 3 MB received of a 12 MB file gives a percent of 25, shown on the bar and in
        // the button text.
        int progress = task.getPercent();
        long size = task.getFileSize();
        updateProgress(progress, task.getCurrentProgress(), size);
    }

    @Download.onTaskComplete
    public void onDownloadComplete(DownloadTask task) {
        if (!isSameTask(task)) {
            return;
        }
        // The flags change before the refresh. With fileDownloaded true and downloadId -1,
        // refreshDownloadUi shows the open state. updateProgress below leaves the button text
        // alone because nothing counts as in progress any more.
        fileDownloaded = true;
        downloadId = -1;
        // The finished path is stored on the message, and an encrypted file is decrypted first.
        applyFilePath(task.getDownloadEntity().getFilePath());

        long size = task.getFileSize();
        updateProgress(100, size, size);
        refreshDownloadUi();
    }

    @Download.onTaskFail
    public void onDownloadFail(DownloadTask task) {
        if (!isSameTask(task)) {
            return;
        }
        // Clearing the id means the next tap creates a fresh task instead of resuming the failed
        // one.
        downloadId = -1;
        ToastUtil.show(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        refreshDownloadUi();
    }

    private void updateProgress(int progress, long currentBytes, long totalBytes) {
        // Sizes are formatted with two decimal places in a fitting unit. The button text changes
        // only while a task is in progress, so stopped and finished states keep the text set by
        // refreshDownloadUi.
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(currentBytes, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(totalBytes, 2));
        mBinding.pbDownloadProgress.setProgress(progress);
        if (isDownloadInProgress()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, progress + "%"));
        }
    }

    /**
     * Aria sends events for every task registered with this activity. Only events whose entity key
     * tag equals msgFp as text are handled, and a null task is ignored.
     */
    private boolean isSameTask(DownloadTask task) {
        return task != null && task.getDownloadEntity().getKeyTag().equals("" + msgFp);
    }

    /**
     * Picks one of four states, checked in order. Downloaded shows the open button with progress
     * hidden. No task shows the download button. A task in progress shows the progress area and
     * leaves the text to updateProgress. A stopped task shows the continue button. The button is
     * re-enabled in every case.
     */
    private void refreshDownloadUi() {
        if (fileDownloaded) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else if (downloadId == -1) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
        } else if (isDownloadInProgress()) {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
        } else {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
        }
        mBinding.btDownload.setEnabled(true);
    }

    private boolean isDownloadInProgress() {
        // Reads the live entity on each call. PRE, POST_PRE, WAIT and RUNNING count as in
        // progress. STOP does not, so a paused task gets the continue state.
        AbsEntity entity = downloadId != -1 ? Aria.download(this).load(downloadId).getEntity() : null;
        return entity != null && (entity.getState() == IEntity.STATE_RUNNING || entity.getState() == IEntity.STATE_PRE || entity.getState() == IEntity.STATE_WAIT || entity.getState() == IEntity.STATE_POST_PRE);
    }

    private void applyEntityState(DownloadEntity entity) {
        // Failed, cancelled and unknown records are discarded and downloadId stays -1, so the user
        // starts over. A completed record whose file is gone is discarded the same way.
        switch (entity.getState()) {
            case IEntity.STATE_FAIL:
            case IEntity.STATE_CANCEL:
            case IEntity.STATE_OTHER:
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            case IEntity.STATE_COMPLETE:
                String filePath = entity.getFilePath();
                if (TextUtils.isEmpty(filePath) || !FileUtils.isFileExists(filePath)) {
                    Aria.download(this).load(entity.getId()).cancel(true);
                } else {
                    fileDownloaded = true;
                    applyFilePath(entity.getFilePath());
                }
                break;
            case IEntity.STATE_STOP:
            case IEntity.STATE_WAIT:
            case IEntity.STATE_RUNNING:
            case IEntity.STATE_PRE:
            case IEntity.STATE_POST_PRE:
                // Only unfinished tasks are adopted. Their id is kept so the button can pause or
                // resume them, and the saved percent and byte counts are shown at once.
                downloadId = entity.getId();
                int progress = entity.getPercent();
                long size = entity.getFileSize();
                updateProgress(progress, entity.getCurrentProgress(), size);
                break;
        }
        refreshDownloadUi();
    }

    private void applyFilePath(String filePath) {
        // The cast requires the message content to be file content. The in-memory path is set
        // first, so openFile can use it before the stored record changes.
        MsgFileContent fileContent = (MsgFileContent) messageModel.getMessageTypeBaseModel();
        fileContent.setLocalPath(filePath);
        // Encrypted files are decrypted in the background before the stored path is updated
        if (FilePathUtil.isEncryptedFile(filePath)) {
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    // Reads the path at run time, which is the encrypted path set above. The
                    // decrypted file's path comes back as the result.
                    return XORCipherUtil.decryptFile(fileContent.getLocalPath());
                }

                @Override
                public void onSuccess(String result) {
                    fileContent.setLocalPath(result);
                    // Both the in-memory message and the stored message then point at the
                    // decrypted copy.
                    OIM.getInstance().getMessageManager().updateFileLocalPath(chatId, messageModel.getClientSeq(), result);
                }

                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    // On failure only a log entry is written. The in-memory path stays at the
                    // encrypted file and the stored path is not updated.
                    LoganHelper.getInstance().write("EncryptFile", String.format("文件解密失败，调用类：%s,失败原因：%s", FileDetailActivity.class.getSimpleName(), t.toString()));
                }
            });
        } else {
            OIM.getInstance().getMessageManager().updateFileLocalPath(chatId, messageModel.getClientSeq(), filePath);
        }
    }

    private void showActionPopup() {
        FileDetailActionPop pop = new FileDetailActionPop(this).setOnActionListener(new FileDetailActionPop.OnActionListener() {
            @Override
            public void onOpen() {
                // Same rule as the download button: open the file when it is present, otherwise
                // start, pause or resume the download.
                if (fileDownloaded) {
                    openFile();
                } else {
                    toggleDownload();
                }
            }

            @Override
            public void onForward() {
                forwardToContacts();
            }
        });

        new XPopup.Builder(this)
                .isLightNavigationBar(!UiModeUtil.isDarkMode(this))
                .hasNavigationBar(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .asCustom(pop)
                .show();
    }

    public final void forwardToContacts() {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("isGroupMsg", isGroupMsg);
        startActivity(intent);
    }

    private void handleDownloadAction() {
        if (fileDownloaded) {
            openFile();
        } else {
            toggleDownload();
        }
    }

    private void openFile() {
        // The local path comes from the message content, set either when the screen opened or by
        // applyFilePath.
        File file = FileUtil.getFileByPath(messageModel.getMessageTypeBaseModel().getLocalPath());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        // The file is shared as a content URI under the authority made of the package name plus
        // .fileprovider, with read and write grants for the viewing app.
        intent.setData(FileProvider.getUriForFile(getApplicationContext(), authority, file));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            ToastUtil.show(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    private void toggleDownload() {
        // The download action runs only inside the granted callback.
        PermissionsUtils.requestStorage(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                // With no tracked task, a new one is created. Otherwise the tracked task is
                // stopped when in progress and resumed when not.
                if (downloadId == -1) {
                    // Require 20 MB of free space beyond the file size
                    if (StorageUtil.hasEnoughSpace(fileInfo.second + 20 * 1024 * 1024)) {
                        MsgFileContent content = (MsgFileContent) messageModel.getMessageTypeBaseModel();
                        // The file name passes through getSafeFileName before it becomes part of a
                        // save path chosen per chat, sender and direction.
                        String destPath = MessageCacheUtil.getSafeFileName(content.getFileName());
                        // The client sequence as text becomes the key tag, which bindFileInfo uses
                        // to find this record when the screen reopens. The task id returned by
                        // create is kept as downloadId.
                        downloadId = Aria.download(this)
                                .load(MessageExtUtils.getDownloadUrl(messageModel.getMessageTypeBaseModel().getUrl()), "" + messageModel.getClientSeq())
                                .setFilePath(OIM.getInstance().getMessageManager().getFileSavePath(chatId, messageModel.getSenderId(), destPath, messageModel.isMeSend())).create();
                    } else {
                        ToastUtil.show(R.string.device_storage_too_low);
                    }
                } else {
                    if (isDownloadInProgress()) {
                        Aria.download(this).load(downloadId).stop();
                    } else {
                        Aria.download(this).load(downloadId).resume();
                    }
                }
            }
        });
    }

    private void showTitleFileName(String fileName, String suffix) {
        // The base name and the dotted extension go in separately, for example report and .pdf for
        // report.pdf.
        MessageExtUtils.ellipsizeFileName(headerTitle, fileName, "." + suffix, 2);
    }

    private void showFileNameView(String fileName, String suffix) {
        MessageExtUtils.ellipsizeFileName(mBinding.tvFileName, fileName, "." + suffix, 2);
    }
}
