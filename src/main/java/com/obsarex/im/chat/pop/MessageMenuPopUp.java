/*
 * Builds its rows in the constructor from MessageMenu's action list, pairing each action code with
 * its label in two parallel lists, and shows them as a grid of up to five columns. A tap dismisses
 * the popup, looks up the action at that position and passes it, with the row's holder, to the
 * listener. The pin entry is the exception: it is coded -1 and runs its own callback. addPinItem
 * may add that entry later, even after the grid is on screen.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.MessageMenu;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a message row: one entry per action that MessageMenu computed for it
 * (289 copy ... 308 earpiece); the pin entry is added once the server tells the pin state.
 */
public class MessageMenuPopUp extends BubbleAttachPopupView {
    public interface OnMenuClickListener { void onMenuClick(BaseMessageHolder holder, int action); }

    /**
     * Kept for callers; role also decides whether a group message counts as pinned.
     */
    public final int type, role, keyboardHeight;
    public final boolean isMeSend, isGroup, keyboardShown;
    private final BaseMessageHolder holder;
    /**
     * actions and labels grow together through add, so index i in one always matches index i in
     * the other.
     */
    private final List<Integer> actions = new ArrayList<>();
    private final List<CharSequence> labels = new ArrayList<>();
    private OnMenuClickListener listener;
    public int arrowHeight, arrowWidth;
    /**
     * Non-null once a pin entry exists, and that entry is the only source of action -1.
     */
    private Runnable onTop;
    private TextItemAdapter adapter;

    public MessageMenuPopUp(Context context, int type, boolean isMeSend, boolean isGroup, int role,
                            boolean keyboardShown, int keyboardHeight, BaseMessageHolder holder) {
        super(context);
        this.type = type;
        this.isMeSend = isMeSend;
        this.isGroup = isGroup;
        this.role = role;
        this.keyboardShown = keyboardShown;
        this.keyboardHeight = keyboardHeight;
        this.holder = holder;
        // Labels are resolved here, so the entries exist before onCreate binds them.
        for (int action : MessageMenu.getInstance().getItems()) add(action, context.getString(label(action)));
    }

    /** The menu's background colour (the stand-in draws no bubble arrow; its sizes are kept). */
    public MessageMenuPopUp setBubbleBgColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    /**
     * Only stored in public fields, for callers to read.
     */
    public MessageMenuPopUp setArrowHeight(int height) { arrowHeight = height; return this; }

    public MessageMenuPopUp setArrowWidth(int width) { arrowWidth = width; return this; }

    public void setOnMenuClickListener(OnMenuClickListener listener) { this.listener = listener; }

    /** Adds the pin or unpin entry for the message's pin state (topType); a tap runs onClick. */
    public void addPinItem(boolean show, boolean isGroup, Integer topType, Runnable onClick) {
        // Does nothing when show is false or when a pin entry was already added, so the entry
        // appears at most once.
        if (!show || onTop != null) return;
        onTop = onClick;
        int top = topType == null ? 0 : topType;
        // A null topType counts as 0, which is never pinned. In a group, 2 or 3 count as pinned,
        // and 1 only for role 1 or 2; elsewhere 1, 2 and 3 all count. For example, a group with
        // topType 1 and role 0 gets the pin label, not unpin.
        boolean pinned = isGroup ? top == 2 || top == 3 || top == 1 && (role == 1 || role == 2) : top == 1 || top == 2 || top == 3;
        add(-1, getContext().getString(pinned ? R.string.chat_message_menu_cancel_top : R.string.chatpop_menu_top));
        // Before onCreate the adapter is null, and the entry simply joins the list that onCreate
        // binds.
        if (adapter != null) adapter.setList(labels);
    }

    private void add(int action, CharSequence label) {
        actions.add(action);
        labels.add(label);
    }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rv = findViewById(R.id.cp_rv);
        adapter = ListPopupHelper.bind(this, labels, position -> {
            dismiss();
            int action = actions.get(position);
            // -1 is only ever added together with onTop, so onTop is set whenever this runs.
            if (action == -1) onTop.run();
            else if (listener != null) listener.onMenuClick(holder, action);
        });
        // Replaces the linear manager that bind set. The column count is the row count capped at
        // five and at least one: 3 rows give 3 columns, 8 rows give 5.
        rv.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, Math.min(5, labels.size()))));
    }

    public static int label(int action) {
        // Every code without its own case falls to the earpiece label, so a new action code with
        // no case shows that text.
        switch (action) {
            case 289: return R.string.chatpop_menu_copy;
            case 290: return R.string.chatpop_menu_share;
            case 291: return R.string.chat_message_menu_delete;
            case 292: return R.string.chatpop_menu_withdraw;
            case 293: return R.string.chatpop_menu_quote;
            case 294: return R.string.chatpop_menu_collect;
            case 295: return R.string.chatpop_menu_multi;
            case 296: return R.string.chatpop_menu_text_options;
            case 297: return R.string.chatpop_menu_translate;
            case 304: return R.string.chatpop_menu_retranslate;
            case 305: return R.string.chatpop_menu_copy_translation;
            case 306: return R.string.chatpop_menu_save_sticker;
            case 307: return R.string.chatpop_menu_sticker_pack;
            default: return R.string.chatpop_menu_earpiece;
        }
    }
}
