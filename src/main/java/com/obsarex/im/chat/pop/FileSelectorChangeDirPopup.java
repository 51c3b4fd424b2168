/*
 * Offers two rows, the selector's default folders and the system file manager, and reports the
 * choice to the listener after dismissing.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.AttachPopupView;
import com.obsarex.im.chat.R;

import java.util.Arrays;

/** Where the file selector looks: its default folders, or the system file manager. */
public class FileSelectorChangeDirPopup extends AttachPopupView {
    public interface OnDirSelectedListener {
        void onDefaultSelected();
        void onFileManagerSelected();
    }

    private OnDirSelectedListener listener;

    public FileSelectorChangeDirPopup(Context context) { super(context); }

    public void setOnDirSelectedListener(OnDirSelectedListener listener) { this.listener = listener; }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        ListPopupHelper.bind(this, Arrays.asList(getContext().getString(R.string.chatpop_dir_default), getContext().getString(R.string.chatpop_dir_file_manager)),
                position -> {
                    dismiss();
                    // Without a listener, a tap only closes the popup.
                    if (listener == null) return;
                    // Row 0 means the default folders; any other position, which can only be row
                    // 1, means the file manager.
                    if (position == 0) listener.onDefaultSelected();
                    else listener.onFileManagerSelected();
                });
    }
}
