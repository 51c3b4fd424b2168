/*
 * Binds member records to list rows through the quick-adapter base class. The kick-out button is
 * registered as a child click view, so its taps reach the owner's child-click listener together
 * with the row position.
 */
package com.obsarex.im.team.adapter;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.base.http.api.TeamMemberListApi;

import cn.obsarex.im.R;

/** Rows of a team's members: nickname, uid, join date and the kick-out button. */
public class TeamMemberAdapter extends BaseQuickAdapter<TeamMemberListApi.TeamMemberListResult.RecordsBean, BaseViewHolder> {
    public TeamMemberAdapter(int layoutResId) {
        super(layoutResId);
        addChildClickViewIds(R.id.team_member_kickout_tv);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TeamMemberListApi.TeamMemberListResult.RecordsBean item) {
        // The fixed yyyy-MM-dd pattern shows the day only, with no time of day, formatted in the
        // device's time zone.
        holder.setText(R.id.team_member_name_tv, item.getNickname())
                .setText(R.id.team_member_uid_tv, item.getUserUid())
                .setText(R.id.team_member_time_tv, DateFormat.format("yyyy-MM-dd", item.getJoinTime()));
    }
}
