/*
 * Builds a list of open, forward (optional) and cancel rows, and after dismissing maps the tapped
 * row back to a listener call.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/** A file's actions: open it with another app, forward it (not for a collected file), cancel. */
public class FileDetailActionPop extends BottomPopupView {
    public interface OnActionListener {
        void onOpen();
        void onForward();
    }

    /**
     * Fixed at construction; the one-argument constructor shows forward.
     */
    private final boolean hideForward;
    private OnActionListener listener;

    public FileDetailActionPop(Context context) { this(context, false); }

    public FileDetailActionPop(Context context, boolean hideForward) {
        super(context);
        this.hideForward = hideForward;
    }

    public FileDetailActionPop setOnActionListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        List<String> items = new ArrayList<>();
        items.add(getContext().getString(R.string.chatpop_open_other_app));
        if (!hideForward) items.add(getContext().getString(R.string.chatpop_forward));
        items.add(getContext().getString(R.string.chatpop_cancel));
        ListPopupHelper.bind(this, items, position -> {
            dismiss();
            // Any tap closes the popup first. Cancel is always the last row, so its position
            // depends on hideForward: with forward hidden the rows are open(0) and cancel(1);
            // otherwise open(0), forward(1) and cancel(2).
            if (listener == null || position == items.size() - 1) return;
            // Position 0 is always open, and the only other non-cancel position is forward's 1.
            if (position == 0) listener.onOpen();
            else listener.onForward();
        });
    }
}
