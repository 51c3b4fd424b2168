/*
 * Two-level file picker. ParentVO group headers (view type 1, full span, collapsed at first,
 * toggled on tap) hold ChildVO entries (view type 2) that are either files or media thumbnails.
 * Tapping a child checks its size against a limit read from SpManager and its name with
 * FilePathUtil, then toggles it in the adapter's selectedItems list, which refreshes the whole
 * list and calls the OnSelectedUpdateListener. ChildProvider.convert reads that same list to draw
 * each checkbox, and after layout may store a shortened title back into the ChildVO as displayName
 * for later binds.
 */
package com.obsarex.im.chat.adapter;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.base.utils.FilePathUtil;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageFileIcons;
import com.obsarex.jimsdk.imageloader.ImageLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public class FileSelectorAdapter extends BaseNodeAdapter {
    public OnSelectedUpdateListener listener;

    /**
     * Selected children in the order they were picked; membership and removal use ChildVO equality
     * through List.contains/remove.
     */
    public List<ChildVO> selectedItems = new CopyOnWriteArrayList<>();

    public FileSelectorAdapter(OnSelectedUpdateListener listener) {
        this.listener = listener;
        addFullSpanNodeProvider(new ParentProvider());
        addNodeProvider(new ChildProvider());
    }

    public List<ChildVO> getSelectedItems() {
        return selectedItems;
    }

    /**
     * remove returns false when the item was not selected, so a single call either unselects or
     * selects it: tapping the same child twice leaves the selection as it was. Null is ignored
     * without a refresh or callback.
     */
    public void toggleSelection(ChildVO item) {
        if (item == null) {
            return;
        }
        if (!this.selectedItems.remove(item)) {
            this.selectedItems.add(item);
        }
        // A full refresh is needed because every child's checkbox is drawn from selectedItems in
        // ChildProvider.convert.
        notifyDataSetChanged();

        //监听
        if (listener != null) {
            listener.onSelectedUpdated();
        }
    }

    @Override
    public int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        // The returned numbers must match the view types of ParentProvider (1) and ChildProvider
        // (2); any other node gets -1 and has no provider.
        BaseNode node = data.get(position);
        if (node instanceof ParentVO) {
            return 1;
        } else if (node instanceof ChildVO) {
            return 2;
        }
        return -1;
    }

    /**
     * Group header node; the list returned by getChildNode is what expanding the group inserts
     * below it.
     */
    public static class ParentVO extends BaseExpandNode {

        public String title;

        public List<BaseNode> childNode;

        public ParentVO() {
            setExpanded(false);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Nullable
        @Override
        public List<BaseNode> getChildNode() {
            return childNode;
        }

        public void setChildNode(List<BaseNode> nodes) {
            this.childNode = nodes;
        }

    }

    public static class ChildVO extends BaseNode {
        public String fileName;
        public String imageUrl;
        /**
         * Title shown in the row when not empty, otherwise fileName is used; formatTitle fills it
         * with an ellipsized version of the name.
         */
        public String displayName;
        public String filePath;
        /**
         * True draws a file-type icon and extension label; false draws a thumbnail loaded from
         * imageUrl.
         */
        public boolean fileType;
        /**
         * Size in bytes, both for display and for the limit check in ChildProvider.onClick.
         */
        public long size;
        public String tag;

        @Nullable
        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }

        public String getFileName() {
            return fileName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isFileType() {
            return fileType;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getFilePath() {
            return filePath;
        }

        public long getSize() {
            return size;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setFileType(boolean fileType) {
            this.fileType = fileType;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    public static class ParentProvider extends BaseNodeProvider {

        @Override
        public int getItemViewType() {
            return 1;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_file_selector_rv_type_parent;
        }

        @Override
        public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data) {
            ParentVO parent = (ParentVO) data;
            helper.setText(R.id.tv_title, parent.getTitle());
            // Expanded groups hide iv_arrow_fold and show iv_arrow_expand; collapsed groups do the
            // opposite.
            if (parent.isExpanded()) {
                helper.setGone(R.id.iv_arrow_fold, true);
                helper.setGone(R.id.iv_arrow_expand, false);
            } else {
                helper.setGone(R.id.iv_arrow_fold, false);
                helper.setGone(R.id.iv_arrow_expand, true);
            }
        }

        @Override
        public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
            super.onClick(helper, view, data, position);
            // Toggles the tapped group at its adapter position, inserting or removing its
            // children.
            getAdapter().expandOrCollapse(position, false);
        }
    }

    public static class ChildProvider extends BaseNodeProvider {

        /**
         * Upper size limit in megabytes, read once when the provider is built; if the stored value
         * does not parse (including null), it stays at 200.
         */
        public long maxSizeMb;

        public ChildProvider() {
            String maxSize = SpManager.getInstance().getFileMaxSize();
            //默认200M
            maxSizeMb = 200;
            try {
                maxSizeMb = Long.parseLong(maxSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType() {
            return 2;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_file_selector_rv_type_file;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, BaseNode data) {
            ChildVO child = (ChildVO) data;
            if (child.isFileType()) {
                //文件
                helper.setGone(R.id.iv_thumb_video, true);
                helper.setGone(R.id.iv_thumb_file, false);
                helper.setText(R.id.tv_file_extension, MessageFileIcons.getFileTypeText(child.getFileName()));
                helper.setBackgroundResource(R.id.iv_thumb_file, MessageFileIcons.getFileIcon(child.getFileName()));

                //显示为最后，不显示分割线
                int position = getAdapter().getItemPosition(data);
                helper.setGone(R.id.divider_bottom, !getAdapter().getData().isEmpty() && position == getAdapter().getData().size() - 1);
            } else {
                //图片
                helper.setGone(R.id.iv_thumb_video, false);
                helper.setGone(R.id.iv_thumb_file, true);
                // Media rows always keep their divider.
                helper.setGone(R.id.divider_bottom, false);
                //非文件，还是显示分割线
                ImageView iv_thumb_video = helper.findView(R.id.iv_thumb_video);
                if (iv_thumb_video != null) {
                    ImageLoader.getInstance().load(child.getImageUrl(), true).centerCrop(true).into(iv_thumb_video);
                }
            }

            helper.setText(R.id.tv_size, ConvertUtils.byte2FitMemorySize(child.getSize(), 2));

            TextView tv_title = helper.getView(R.id.tv_title);
            if (tv_title != null) {
                String showText = TextUtils.isEmpty(child.getDisplayName()) ? child.getFileName() : child.getDisplayName();
                tv_title.setText(showText);
                //需要在文本设置过后，再获取截断后的长度，最好是异步处理一下
                tv_title.post(() -> {
                    formatTitle(tv_title, child);
                });
            }

            // Checkbox state comes from the owning adapter's shared selection list, so it stays
            // right after recycling and after toggleSelection's full refresh.
            if (getAdapter() != null && getAdapter() instanceof FileSelectorAdapter) {
                if (((FileSelectorAdapter) getAdapter()).getSelectedItems().contains(child)) {
                    helper.setBackgroundResource(R.id.checkBox, R.drawable.ic_check_box_checked);
                } else {
                    helper.setBackgroundResource(R.id.checkBox, R.drawable.ic_check_box_uncheck);
                }
            }
        }

        @Override
        public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
            super.onClick(helper, view, data, position);
            ChildVO child = (ChildVO) data;
            // The limit is converted to bytes and compared strictly: with the default 200 the
            // limit is 209,715,200 bytes, and a file of exactly that size is still allowed.
            if (child.getSize() > maxSizeMb * 1024 * 1024) {
                ToastUtil.show(R.string.ps_select_above_max_size);
                return;
            }
            if (!FilePathUtil.isValidFileName(child.getFileName())) {
                // The forbidden characters are passed as the format argument of the error string;
                // the item is not toggled.
                ToastUtil.show(context.getString(R.string.chat_file_selector_error_symbol, "\\/:*?\"<>|"));
                return;
            }
            if (getAdapter() != null && getAdapter() instanceof FileSelectorAdapter) {
                ((FileSelectorAdapter) getAdapter()).toggleSelection(child);
            }
        }

        /**
         * Splits the file name into base name and "." plus extension and asks
         * MessageExtUtils.ellipsizeFileName to fit them in 2 lines of the given TextView. Only
         * when the result is marked as shortened is it saved as displayName. The TextView itself
         * is not changed here; the saved name appears on the next bind through the displayName
         * check in convert.
         */
        public static void formatTitle(TextView tv_title, ChildVO child) {
            Pair<Boolean, String> pair = MessageExtUtils.ellipsizeFileName(tv_title, FileUtils.getFileNameNoExtension(child.getFileName()), "." + FileUtils.getFileExtension(child.getFileName()), 2);
            if (pair.first) {
                //说明显示缩略了
                child.setDisplayName(pair.second);
            }
        }

    }

    /**
     * Called after every selection toggle, once selectedItems has been updated and the list
     * refreshed.
     */
    public interface OnSelectedUpdateListener {
        void onSelectedUpdated();
    }
}
