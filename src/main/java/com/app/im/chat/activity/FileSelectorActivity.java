/*
 * Lets the user pick files to send from a chat screen and returns their paths to the caller as a
 * "pathList" string list with RESULT_OK. After permissions are granted it either loads the chat's
 * received-file cache through an SDK task (when a chatId was passed) or skips it, then fills a
 * two-level adapter on an IO thread. Scanning videos from MediaStore is the slow part. A
 * placeholder group is shown first and later swapped in at index 0. The send button, driven by the
 * adapter's selection listener, and the external file-manager picker both end in finishWithPaths.
 */
package com.app.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.utils.FilePathUtil;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.FileSelectorAdapter;
import com.obsarex.im.chat.databinding.ActivityFileSelectorBinding;
import com.obsarex.im.chat.pop.FileSelectorChangeDirPopup;
import com.obsarex.jimsdk.jetim.JIMSdk;
import com.obsarex.jimsdk.jetim.task.buss.StorageGetAllFileMsgCacheTask;
import com.obsarex.jimsdk.manager.ThreadManager;
import com.obsarex.jimsdk.permissions.PermissionsUtils;
import com.obsarex.mediapick.PictureSelectorUtil;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.cache.FileEntity;
import com.owen.im.internal.cache.MessageCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSelectorActivity extends BaseActivity<ActivityFileSelectorBinding> {

    /**
     * Created in initAdapter before any loading starts, so the loading callbacks and
     * updateSendButton can use it without null checks.
     */
    private FileSelectorAdapter adapter;
    private String chatId;

    @Override
    public void initView() {
        // Null or empty when the caller passed no chatId, which makes the list show only the video
        // group.
        chatId = getIntent().getStringExtra("chatId");
        initAdapter();
        ((TextView) mBinding.getRoot().findViewById(R.id.tv_title)).setText(getString(R.string.chat_file_selector_title_in_chat, getString(R.string.app_name)));
        mBinding.headerBtSend.setText(StringUtils.getString(R.string.chat_send));
        // Loading starts only from onGranted, so no list is built until permissions are granted.
        PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                if (TextUtils.isEmpty(chatId)) {
                    loadFileList(null);
                } else {
                    loadAllFiles();
                }
            }
        });
    }

    private void loadAllFiles() {
        showLoadingDialog("");
        // The SDK task hands its result to loadFileList, which closes the loading dialog opened
        // here before opening its own.
        ThreadManager.getInstance().execute(new StorageGetAllFileMsgCacheTask(chatId, data -> loadFileList(data)));
    }

    private void loadFileList(ArrayList<FileEntity> data) {
        hideDialog();
        // Stops here if the activity is already finishing, so no dialog is shown and no background
        // scan is started.
        if (isFinishing()) {
            return;
        }
        showLoadingDialog("");
        // load async
        task = new ThreadUtils.SimpleTask<FileSelectorAdapter.ParentVO>() {
            @Override
            public FileSelectorAdapter.ParentVO doInBackground() throws Throwable {
                // show a placeholder video group first; the scanned one replaces it at index 0 in onSuccess
                List<BaseNode> list = new ArrayList<>();
                // Index 0 is always the video placeholder, because onSuccess overwrites position 0
                // without checking what is there.
                list.add(buildLoadingGroup());
                if (data != null) {
                    list.add(buildReceivedGroup(data));
                }
                // Posted before doInBackground returns, so the placeholder list reaches the
                // adapter ahead of the onSuccess delivery that replaces its first item.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(list);
                        hideDialog();
                    }
                });
                // The slow MediaStore scan runs last, after the quick groups are already visible.
                return buildVideoGroup();
            }

            @Override
            public void onSuccess(FileSelectorAdapter.ParentVO result) {
                // Replaces the placeholder in place and refreshes only that row, so the received
                // group at index 1 keeps its state.
                adapter.getData().set(0, result);
                adapter.notifyItemChanged(0);
                hideDialog();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                hideDialog();
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                hideDialog();
            }
        };
        ThreadUtils.executeByIo(task);
    }

    /**
     * Kept in a field only so onDestroy can cancel a scan that is still running and drop the
     * reference.
     */
    ThreadUtils.Task<FileSelectorAdapter.ParentVO> task;

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadUtils.cancel(task);
        task = null;
    }

    private FileSelectorAdapter.ParentVO buildLoadingGroup() {
        List<BaseNode> list = new ArrayList<>();
        FileSelectorAdapter.ParentVO parent = new FileSelectorAdapter.ParentVO();
        // Uses the same format string as the real video title, filling in the loading text instead
        // of a count.
        parent.setTitle(
                StringUtils.getString(
                        R.string.chat_file_selector_type_video,
                        StringUtils.getString(R.string.http_loading)
                )
        );
        parent.setChildNode(list);
        return parent;
    }

    private FileSelectorAdapter.ParentVO buildReceivedGroup(ArrayList<FileEntity> data) {
        FileSelectorAdapter.ParentVO parent = new FileSelectorAdapter.ParentVO();
        parent.setTitle(StringUtils.getString(R.string.chat_file_selector_type_received));
        List<BaseNode> list = new ArrayList<>();
        for (FileEntity fileEntity : data) {
            FileSelectorAdapter.ChildVO child = new FileSelectorAdapter.ChildVO();
            // Received-cache entries are flagged true here. Video rows built in queryVideoNodes
            // are flagged false.
            child.setFileType(true);
            // The display name is derived from the cached name through MessageCacheUtil; the path
            // is taken unchanged.
            child.setFileName(MessageCacheUtil.getRealFileName(fileEntity.getName()));
            child.setFilePath(fileEntity.getPath());
            child.setSize(fileEntity.getSize());
            child.setTag(fileEntity.getTag());
            list.add(child);
        }
        parent.setChildNode(list);
        return parent;
    }

    private FileSelectorAdapter.ParentVO buildVideoGroup() {
        List<BaseNode> list = queryVideoNodes();
        FileSelectorAdapter.ParentVO parent = new FileSelectorAdapter.ParentVO();
        // The title count is the number of nodes actually kept by the scan, after non-file rows
        // are skipped.
        parent.setTitle(
                StringUtils.getString(
                        R.string.chat_file_selector_type_video,
                        list.size()
                )
        );
        parent.setChildNode(list);
        return parent;
    }

    private List<BaseNode> queryVideoNodes() {
        // Returned even on failure, so the caller gets either every row scanned so far or an empty
        // list.
        List<BaseNode> list = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver contentResolver = JIMSdk.getInstance().getConfig().getContext().getContentResolver();
        try {
            // Queries all columns for external videos, ordered by title; no selection filter is
            // applied.
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Video.Media.TITLE
            );
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Skips rows whose DATA path is not an existing regular file, such as entries left
                // behind for deleted videos.
                if (!FileUtils.isFile(filePath))
                    continue;
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                FileSelectorAdapter.ChildVO child = new FileSelectorAdapter.ChildVO();
                child.setFileType(false);
                child.setFileName(fileName);
                child.setFilePath(filePath);
                child.setSize(fileSize);
                File file = FileUtils.getFileByPath(filePath);
                // A thumbnail file is generated per video during the scan, which is why this work
                // runs off the UI thread.
                File thumbnail = PictureSelectorUtil.createThumbnail(getApplicationContext(), file, 10);
                child.setImageUrl(thumbnail.getAbsolutePath());
                list.add(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both the normal path and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private void initAdapter() {
        // Every selection change in the adapter recomputes the send button text and enabled state.
        adapter = new FileSelectorAdapter(new FileSelectorAdapter.OnSelectedUpdateListener() {
            @Override
            public void onSelectedUpdated() {
                updateSendButton();
            }
        });
        mBinding.rv.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.setNestedScrollingEnabled(false);
    }

    private void showDirPopup() {
        FileSelectorChangeDirPopup popup = new FileSelectorChangeDirPopup(this);
        // Only the file-manager choice has behaviour; it opens the system picker.
        popup.setOnDirSelectedListener(new FileSelectorChangeDirPopup.OnDirSelectedListener() {
            @Override
            public void onDefaultSelected() {

            }

            @Override
            public void onFileManagerSelected() {
                openFilePicker();
            }
        });
        // The popup is anchored under the header's attach view, and its theme and navigation-bar
        // style follow the current dark-mode setting.
        new XPopup.Builder(this)
                .isLightNavigationBar(!UiModeUtil.isDarkMode(this))
                .hasNavigationBar(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .atView(mBinding.areaHeader.attach)
                .asCustom(popup)
                .show();
    }

    private void openFilePicker() {
        PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                // Requests a single openable local file of any MIME type through the result
                // launcher below.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                Intent.createChooser(intent, Intent.ACTION_SEND);
                resultLauncher.launch(intent);
            }
        });
    }

    /**
     * Registered in a field initializer, which runs during construction, because the Activity
     * Result API requires registration before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onFileResult
    );

    /**
     * Checks run in order: non-OK result or missing Intent does nothing. A missing Uri or an
     * unresolvable path shows the invalid toast. Then the file name is checked, then the size.
     * Only a file that passes every check finishes the activity.
     */
    private void onFileResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                Uri fileUri = data.getData();
                if (fileUri == null) {
                    ToastUtil.show(R.string.chat_file_selector_error_invalid);
                } else {
                    String filePath = FilePathUtil.getPathFromUri(this, fileUri);
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtil.show(R.string.chat_file_selector_error_invalid);
                        return;
                    }
                    String fileName = FileUtils.getFileName(filePath);
                    if (!FilePathUtil.isValidFileName(fileName)) {
                        // These are the characters listed to the user as forbidden in file names.
                        String fileCanNotIncludeSymbols = "\\/:*?\"<>|";
                        ToastUtil.show(getString(R.string.chat_file_selector_error_symbol, fileCanNotIncludeSymbols));
                    } else {
                        // The limit is stored as a string in megabytes. If it is missing or not a
                        // number, parsing fails and the 200 MB default stays.
                        String fileMaxSize = SpManager.getInstance().getFileMaxSize();
                        long maxSize = 200;
                        try {
                            maxSize = Long.parseLong(fileMaxSize);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // Compares byte length with megabytes times 1024 squared; for a stored
                        // value of "50", files over 52,428,800 bytes are rejected.
                        if (FileUtils.getLength(filePath) > maxSize * 1024 * 1024) {
                            ToastUtil.show(R.string.ps_select_above_max_size);
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(filePath);
                            finishWithPaths(list);
                        }
                    }
                }
            }
        }
    }

    private void finishWithPaths(ArrayList<String> list) {
        // An empty selection returns without setting a result or finishing, so pressing send with
        // nothing selected leaves the screen open.
        if (list.size() <= 0) {
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("pathList", list);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_bt_back), this::onBackClicked);
        click(mBinding.headerBtSend, this::onSendClicked);
        click(mBinding.getRoot().findViewById(R.id.bt_selector), this::onDirButtonClicked);
    }

    private void onDirButtonClicked(View v) {
        showDirPopup();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onSendClicked(View v) {
        confirmSelection();
    }

    private void confirmSelection() {
        if (adapter != null) {
            ArrayList<String> list = new ArrayList<>();
            // Sends the file paths of the selected children, taken from both the received group
            // and the video group.
            for (FileSelectorAdapter.ChildVO item : adapter.getSelectedItems()) {
                list.add(item.getFilePath());
            }
            finishWithPaths(list);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateSendButton() {
        // For example, three selected items show the counted send label with 3 and enable the
        // button; zero restores the plain label and disables it.
        int count = adapter.getSelectedItems().size();
        if (count > 0) {
            mBinding.headerBtSend.setText(StringUtils.getString(R.string.chat_file_selector_send_num, count));
        } else {
            mBinding.headerBtSend.setText(StringUtils.getString(R.string.chat_send));
        }
        mBinding.headerBtSend.setEnabled(count > 0);
    }

}
