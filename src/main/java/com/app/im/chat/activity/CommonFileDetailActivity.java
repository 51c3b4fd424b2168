/*
 * Shows a chat file's name, type icon and size, and lets the user download it through Aria or open
 * it once it is on disk. initView reads the launch extras, registers the activity with Aria and
 * calls initFileInfo. initFileInfo uses the local file and any stored download record to decide
 * whether the file is downloaded, has a task to show, or has none. Taps go to opening the file
 * through a FileProvider or to starting, stopping or resuming the task. Aria's annotated
 * callbacks, filtered by isCurrentTask, update the shared fields downloaded, taskId and filePath
 * and then refresh the views.
 */
package com.app.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.obsarex.jimsdk.permissions.PermissionsUtils;
import com.obsarex.jimsdk.utils.XORCipherUtil;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class CommonFileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {
    public String fileName;
    /**
     * Starts as the path passed by the caller and is used to build the download URL and target
     * path; resolveFilePath later replaces it with the local file path that openFile uses.
     */
    public String filePath;
    public long fileSize;
    /**
     * -1 means this screen has no task; any other value is an Aria task id that the button stops
     * or resumes.
     */
    public long taskId = -1;
    /**
     * True only when the local file exists with the expected size or a task for this file
     * completed; it switches the button to opening the file.
     */
    public boolean downloaded;
    public boolean isCollect = false;
    public TextView titleView;

    public static void start(Context context, String fileName, String filePath, long size) {
        final Intent intent = new Intent(context, CommonFileDetailActivity.class);
        intent.putExtra("name", fileName);
        intent.putExtra("path", filePath);
        intent.putExtra("size", size);
        context.startActivity(intent);
    }

    /**
     * Same extras as start plus isCollect, which makes initView prefix the name so the file gets
     * its own download key.
     */
    public static void startCollect(Context context, String fileName, String filePath, long size, boolean isCollect) {
        final Intent intent = new Intent(context, CommonFileDetailActivity.class);
        intent.putExtra("name", fileName);
        intent.putExtra("path", filePath);
        intent.putExtra("size", size);
        intent.putExtra("isCollect", isCollect);
        context.startActivity(intent);
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onMoreClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onMoreClick(View view) {
        showActionPop();
    }

    private void onDownloadClick(View view) {
        downloadOrOpen();
    }

    @Override
    public void initView() {
        // Size defaults to 0 when the extra is missing, so the size check in initFileInfo then
        // only matches a record of 0 bytes.
        filePath = getIntent().getStringExtra("path");
        fileName = getIntent().getStringExtra("name");
        fileSize = getIntent().getLongExtra("size",0);
        isCollect = getIntent().getBooleanExtra("isCollect",false);
        // The prefix changes the string md5Key hashes, so a collected file does not share a
        // download record with the same file opened from a chat.
        if (isCollect){
            fileName = "collect_"+fileName;
        }
        titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);

        // Registration comes before initFileInfo so the annotated callbacks reach this activity;
        // titleView is looked up first because initFileInfo writes to it.
        Aria.download(this).register();
        initFileInfo();
    }

    /**
     * 根据本地是否已下载决定按钮文字与行为
     */
    public final void initFileInfo() {
        String fileNameWithoutExtension = FileUtils.getFileNameNoExtension(fileName);
        String extension = FileUtils.getFileExtension(fileName);

        titleView.setText(fileNameWithoutExtension);
        // The plain name is shown at once, and the posted call later replaces it with the
        // ellipsized name plus extension.
        titleView.post(() -> setTitleWithExtension(fileNameWithoutExtension, extension));


        mBinding.tvFileName.setText(fileName);
        mBinding.tvFileName.post(() -> setFileNameText(fileNameWithoutExtension, extension));
        mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size, ConvertUtils.byte2FitMemorySize(fileSize, 2)));

        String extensionStr = MessageFileIcons.getFileTypeText(fileName);
        mBinding.tvFileExtension.setText(extensionStr);
        int resId = MessageFileIcons.getFileIcon(fileName);
        mBinding.ivThumbFile.setBackgroundResource(resId);

        // Looks up the record by the same MD5 key tag that checkPermissionAndDownload gives a new
        // task.
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntityByKeyTag(md5Key(fileName));
        // A file on disk with no record, or a record whose size differs from fileSize, counts as
        // not downloaded.
        boolean exists = new File(StorageUtil.b(MessageCacheUtil.getSafeFileName(fileName),filePath)).exists() && (entity != null && entity.getFileSize() == fileSize);
        downloaded = exists;
        if (exists) resolveFilePath(StorageUtil.b(MessageCacheUtil.getSafeFileName(fileName), filePath));
        if (!exists) {
            // With no record the plain download button is shown; a record without a valid file
            // goes to handleExistingEntity.
            if (entity == null) {
                updateViews();
            } else {
                handleExistingEntity(entity);
            }
        } else {
            updateViews();
        }
    }

    /**
     * 设置标题并加上文件类型标签
     */
    public final void setTitleWithExtension(String fileName, String extension) {
        MessageExtUtils.ellipsizeFileName(titleView, fileName, "." + extension, 2);
    }

    /**
     * 设置文件名文本并加上类型标签
     */
    public final void setFileNameText(String fileNameWithoutExtension, String extension) {
        MessageExtUtils.ellipsizeFileName(mBinding.tvFileName, fileNameWithoutExtension, "." + extension, 2);
    }

    /**
     * 处理已存在下载任务
     */
    public final void handleExistingEntity(DownloadEntity entity) {
        switch (entity.getState()) {
            // Dead or finished records are cancelled and taskId stays -1, so the next tap creates
            // a fresh task; STATE_COMPLETE lands here when the file was missing or had the wrong
            // size.
            case IEntity.STATE_FAIL:
            case IEntity.STATE_OTHER:
            case IEntity.STATE_COMPLETE:
            case IEntity.STATE_CANCEL:
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            // Live or paused tasks are adopted: taskId is set so the button toggles stop and
            // resume, and the stored progress is shown at once.
            case IEntity.STATE_WAIT:
            case IEntity.STATE_POST_PRE:
            case IEntity.STATE_PRE:
            case IEntity.STATE_STOP:
            case IEntity.STATE_RUNNING:
                taskId = entity.getId();
                int percent = entity.getPercent();
                long size = entity.getFileSize();
                updateProgress(percent, entity.getCurrentProgress(), size);
                break;
        }
        updateViews();
    }

    public final void checkPermissionAndDownload() {

        PermissionsUtils.requestStorage(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                // With no task a new one is created; otherwise the same tap stops a downloading
                // task or resumes a paused one.
                if (taskId == -1) {
                    // 在文件大小之外预留 20MB 空间
                    boolean internalStoreSpace = StorageUtil.hasEnoughSpace(fileSize + 20 * 1024 * 1024);
                    // 20 * 1024 * 1024 is 20,971,520 bytes, so a 5 MB file needs about 25 MB free
                    // before a task is created.
                    if (internalStoreSpace) {
                            // create() returns the new task id, which sends later taps to the
                            // stop/resume branch; the views change only through the Aria
                            // callbacks.
                            taskId = Aria.download(this).load(MessageExtUtils.getDownloadUrl(filePath), md5Key(fileName))
                                    .setFilePath(StorageUtil.b(MessageCacheUtil.getSafeFileName(fileName), filePath)).create();
                    } else {
                        ToastUtil.show(R.string.device_storage_too_low);
                    }
                } else {
                    if (isDownloading()) {
                        Aria.download(this).load(taskId).stop();
                    } else {
                        Aria.download(this).load(taskId).resume();
                    }
                }
            }

        });

    }

    /**
     * The percent label is written only while isDownloading holds, so a paused task keeps the
     * continue text set by updateViews.
     */
    public final void updateProgress(int percent, long currentSize, long size) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(currentSize, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(size, 2));
        mBinding.pbDownloadProgress.setProgress(percent);
        if (isDownloading())
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent + "%"));
    }

    /**
     * Hex MD5 of the name's bytes in the default charset; if MD5 is unavailable it returns null,
     * and isCurrentTask then matches no task.
     */
    public final String md5Key(String fileName) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(fileName.getBytes());
            return ConvertUtils.bytes2HexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void updateViews() {
        // A downloaded file shows the open text and the not-supported note, no task shows the
        // download text, and an existing task shows the progress area.
        if (downloaded) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(com.obsarex.im.chat.R.string.chat_file_detail_bt_open));
        } else if (taskId == -1) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(com.obsarex.im.chat.R.string.chat_file_detail_bt_download));
        } else {
            // While downloading, the button text is left to updateProgress, which writes the
            // percentage.
            if (isDownloading()){
                mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
            } else {
                mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
                mBinding.tvDownloadProgress.setText(StringUtils.getString(com.obsarex.im.chat.R.string.chat_file_detail_bt_continue));
            }
        }
        mBinding.btDownload.setEnabled(true);
    }

    public final boolean isDownloading() {
        // The state is read from Aria on each call; STATE_STOP is not counted, so a paused task
        // reads as not downloading.
        AbsEntity entity = taskId != -1 ? Aria.download(this).load(taskId).getEntity() : null;
        return entity != null && (entity.getState() == IEntity.STATE_PRE ||
                entity.getState() == IEntity.STATE_POST_PRE ||
                entity.getState() == IEntity.STATE_WAIT ||
                entity.getState() == IEntity.STATE_RUNNING);
    }

    public final void downloadOrOpen() {
        if (downloaded) {
            openFile();
        } else {
            checkPermissionAndDownload();
        }
    }

    public final void openFile() {
        // filePath is the local path set by resolveFilePath, or its decrypted form once the
        // background task has finished.
        File file = FileUtil.getFileByPath(filePath);
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        it.setAction(Intent.ACTION_VIEW);
        String packageName = Utils.getApp().getPackageName();
        // The authority is the package name plus .fileprovider, and the read/write grant flags let
        // the viewing app use the content URI.
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), packageName + ".fileprovider", file);
        it.setData(fileUri);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException ex) {
            ToastUtil.show(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    public final void showActionPop() {
        FileDetailActionPop pop = new FileDetailActionPop(CommonFileDetailActivity.this, true).setOnActionListener(new FileDetailActionPop.OnActionListener() {
            @Override
            public void onOpen() {
                // Mirrors downloadOrOpen so the popup's open action behaves like the main button.
                if (downloaded) {
                    openFile();
                } else {
                    checkPermissionAndDownload();
                }
            }
            @Override
            public void onForward() {

            }
        });
        // The light navigation bar and dark theme follow the current dark mode setting.
        new XPopup.Builder(CommonFileDetailActivity.this)
                .isLightNavigationBar(!UiModeUtil.isDarkMode(this))
                .hasNavigationBar(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .asCustom(pop).show();
    }

    /**
     * 以下方法为下载回调，需要在方法内部判断是否为当前文件的任务
     */
    @Download.onPre
    public void onTaskPre(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateViews();
        // Clears the counters and the bar to zero for the new run.
        updateProgress(0, 0, 0);
    }

    @Download.onTaskRunning
    public void onTaskRunning(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        int percent = task.getPercent();
        long size = task.getFileSize();
        updateProgress(percent, task.getCurrentProgress(), size);
    }

    @Download.onTaskStop
    @Download.onTaskResume
    public void onTaskStopOrResume(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Only the views are refreshed; isDownloading then picks between the progress area and the
        // continue text.
        updateViews();
    }

    public final void resolveFilePath(String filePath) {
        // The path is stored at once; for an encrypted file the decrypted path replaces it only
        // when the background task succeeds.
        this.filePath = filePath;
        if (FilePathUtil.isEncryptedFile(filePath)) {
            // filePath是经过加密的路径的话，需要解密后用于文件打开
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public void onSuccess(String result) {
                    CommonFileDetailActivity.this.filePath = result;
                }

                @Override
                public String doInBackground() throws Throwable {
                    // Reads the field, which already holds the path stored just before the task
                    // was queued.
                    return XORCipherUtil.decryptFile(CommonFileDetailActivity.this.filePath);
                }
            });
        }
    }

    @Download.onTaskComplete
    public void onTaskComplete(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Setting downloaded and clearing taskId makes updateViews take the open branch and the
        // next tap open the file.
        downloaded = true;
        taskId = -1;
        resolveFilePath(task.getDownloadEntity().getFilePath());
        // Fills the bar to 100 with both size labels showing the task's file size.
        updateProgress(100, task.getFileSize(), task.getFileSize());
        updateViews();
    }

    /**
     * 任务失败
     */
    @Download.onTaskFail
    public void onTaskFail(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Dropping the id makes the next tap create a new task instead of resuming the failed one.
        taskId = -1;
        ToastUtil.show(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        updateViews();
    }

    // 判断是否为当前文件的下载任务
    public final boolean isCurrentTask(DownloadTask task) {
        // Matches the key tag given at creation, so callbacks for other files' tasks return early.
        return task != null && task.getDownloadEntity().getKeyTag().equals(md5Key(fileName));
    }
}
