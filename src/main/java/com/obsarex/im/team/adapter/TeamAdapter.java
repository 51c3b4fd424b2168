/*
 * Binds team records to list rows through the quick-adapter base class. The copy icon is
 * registered as a child click view, so taps on it reach the owner's child-click listener.
 * darkMode, fixed at construction, picks the icon's drawable.
 */
package com.obsarex.im.team.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.base.http.model.TeamInfoModel;

import cn.obsarex.im.R;

/** Rows of the team list: name, invite code with its copy icon, members, the on-top mark. */
public class TeamAdapter extends BaseQuickAdapter<TeamInfoModel, BaseViewHolder> {
    private final boolean darkMode;

    public TeamAdapter(int layoutResId, boolean darkMode) {
        super(layoutResId);
        this.darkMode = darkMode;
        addChildClickViewIds(R.id.item_team_invite_copy_iv);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TeamInfoModel item) {
        // The on-top label shows only when top is 1; 0 or any other code hides it. The member
        // total is turned into text because a bare int would be taken as a string resource id.
        holder.setText(R.id.item_team_name_tv, item.getTeamName())
                .setText(R.id.item_team_invite_code_tv, item.getInviteCode())
                .setText(R.id.item_team_total_tv, String.valueOf(item.getTotalInviteNum()))
                .setGone(R.id.item_team_top_tv, item.getTop() != 1)
                .setImageResource(R.id.item_team_invite_copy_iv, darkMode ? R.drawable.ic_team_copy_dark : R.drawable.ic_team_copy);
    }
}
