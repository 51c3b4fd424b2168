/*
 * Shows two rows, re-upload and cancel. Any tap closes the popup, and only row 0 runs the given
 * Runnable.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.im.chat.R;

import java.util.Arrays;

/** A file whose upload failed: upload it again, or cancel. */
public class FileReUploadPop extends BottomPopupView {
    /**
     * When null, the re-upload row only dismisses.
     */
    private Runnable onReUpload;

    public FileReUploadPop(Context context) { super(context); }

    public FileReUploadPop setOnReUploadListener(Runnable onReUpload) {
        this.onReUpload = onReUpload;
        return this;
    }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        ListPopupHelper.bind(this, Arrays.asList(getContext().getString(R.string.chatpop_reupload), getContext().getString(R.string.chatpop_cancel)),
                position -> {
                    dismiss();
                    // Cancel (row 1) needs no branch, since dismissing is all it does.
                    if (position == 0 && onReUpload != null) onReUpload.run();
                });
    }
}
