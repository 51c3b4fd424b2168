/*
 * Shows the candidates' display names in a bottom list, padded above the navigation bar, and hands
 * the tapped candidate to the listener after dismissing. Rows are built from the candidate list in
 * order, so a row position indexes straight back into that list. updateList swaps in a new list
 * and, once the popup has been created, reloads the rows.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/** Picks whom to mention (@) in the message being typed; "-1" stands for everyone. */
public class MessageAtPickerPopup extends BottomPopupView {
    public interface OnPickerListener { void onPicked(AtPickerVO picked); }

    /** A candidate: uid, avatar and the name the mention shows. */
    public static class AtPickerVO {
        /**
         * Fields that the shorter constructors don't set stay null.
         */
        private final String uid, avatar, nickname, realSendName, nicknameInGroup, roleName, roleNameEn, headWearUrl;

        public AtPickerVO(String uid, String avatar, String name) {
            // With only one name given, it becomes the nickname, so getShowName returns it.
            this(uid, avatar, name, null, null, null, null, null);
        }

        public AtPickerVO(String uid, String avatar, String name, String roleName, String roleNameEn, String headWearUrl) {
            this(uid, avatar, name, null, null, roleName, roleNameEn, headWearUrl);
        }

        public AtPickerVO(String uid, String avatar, String nickname, String realSendName, String nicknameInGroup,
                          String roleName, String roleNameEn, String headWearUrl) {
            this.uid = uid; this.avatar = avatar; this.nickname = nickname; this.realSendName = realSendName;
            this.nicknameInGroup = nicknameInGroup; this.roleName = roleName; this.roleNameEn = roleNameEn; this.headWearUrl = headWearUrl;
        }

        public String getUid() { return uid; }

        /** The name shown: the name in the group, else the sender name, else the nickname. */
        public String getShowName() {
            // Empty or null names are skipped. If nicknameInGroup is empty and realSendName is
            // set, realSendName is shown; if both are empty, nickname is returned even when it is
            // null.
            return !TextUtils.isEmpty(nicknameInGroup) ? nicknameInGroup : !TextUtils.isEmpty(realSendName) ? realSendName : nickname;
        }

        public String getAvatar() { return avatar; }
        public String getRoleName() { return roleName; }
        public String getRoleNameEn() { return roleNameEn; }
        public String getHeadWearUrl() { return headWearUrl; }
    }

    /**
     * updateList replaces this list as a whole; tap positions index into its current value.
     */
    private List<AtPickerVO> list;
    public final String chatId;
    /**
     * Bottom padding so that the last row sits above the navigation bar.
     */
    private final int navBarHeight;
    private final OnPickerListener listener;
    /**
     * Null until onCreate; updateList before then only swaps the list, which onCreate reads
     * afterwards.
     */
    private TextItemAdapter adapter;

    public MessageAtPickerPopup(Context context, List<AtPickerVO> list, String chatId, int navBarHeight, OnPickerListener listener) {
        super(context);
        this.list = list;
        this.chatId = chatId;
        this.navBarHeight = navBarHeight;
        this.listener = listener;
    }

    public void updateList(List<AtPickerVO> list) {
        this.list = list;
        if (adapter != null) adapter.setList(names());
    }

    private List<CharSequence> names() {
        List<CharSequence> names = new ArrayList<>();
        for (AtPickerVO vo : list) names.add(vo.getShowName());
        return names;
    }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        setPadding(0, 0, 0, navBarHeight);
        adapter = ListPopupHelper.bind(this, names(), position -> {
            dismiss();
            // Reads the current list, so after updateList a tap returns the new candidate at that
            // row.
            if (listener != null) listener.onPicked(list.get(position));
        });
    }
}
