/*
 * Shows the members of one team, whose id comes in the "teamId" extra, in a list paged like the
 * team list: refresh resets pageNum to 1 and replaces rows, while load-more advances it and
 * appends. A kick-out button in a row opens a confirm popup, and confirming sends the kickout
 * request for that member. A successful kickout removes the row locally and sets hasChanged, and
 * finish turns that flag into RESULT_OK so the launching screen can reload.
 */
package com.obsarex.im.team;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import cn.obsarex.im.R;
import cn.obsarex.im.databinding.ActivityTeamMemberListBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.http.api.TeamKickoutApi;
import com.obsarex.base.http.api.TeamMemberListApi;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.im.team.adapter.TeamMemberAdapter;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 团队成员列表
 */
public class TeamMemberListActivity extends BaseActivity<ActivityTeamMemberListBinding> {

    public String teamId;

    /**
     * Launched through the caller's launcher rather than startActivity so the result set in finish
     * reaches the caller; the "teamId" key must match the one initView reads.
     */
    public static void start(Context context, String teamId, ActivityResultLauncher<Intent> resultLauncher) {
        Intent intent = new Intent(context, TeamMemberListActivity.class);
        intent.putExtra("teamId", teamId);
        resultLauncher.launch(intent);
    }

    /**
     * 为 true 时关闭页面返回 RESULT_OK
     */
    public boolean hasChanged = false;
    public TeamMemberAdapter adapter;

    public int pageNum = 1;

    public int pageSize = 10;

    @Override
    public void initView() {
        // Null if the caller put no extra; the value goes unchanged into both the member list and
        // the kickout requests.
        teamId = getIntent().getStringExtra("teamId");
        adapter = new TeamMemberAdapter(R.layout.item_team_member);
        mBinding.teamRv.setAdapter(adapter);
        loadMemberList();
    }

    @Override
    public void onEvent() {
        click(mBinding.ivLeftBack, v -> onBackClick(v));
        // Only child clicks are wired, and onKickoutClick ignores any child other than the
        // kick-out button.
        adapter.setOnItemChildClickListener((adapter, view, position) -> onKickoutClick(adapter, view, position));
        mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新数据
                pageNum = 1;
                loadMemberList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //请求更多
                pageNum++;
                loadMemberList();
            }
        });
    }

    private void onBackClick(View v) {
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UiModeUtil.isDarkMode(this)) {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team);
        } else {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team_dark);
        }
    }

    private void onKickoutClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.team_member_kickout_tv) {
            // The record is passed on rather than the position, so the removal after confirming
            // targets this member.
            TeamMemberListApi.TeamMemberListResult.RecordsBean item = this.adapter.getItem(position);
            showKickoutDialog(item);
        }
    }

    public final void showKickoutDialog(TeamMemberListApi.TeamMemberListResult.RecordsBean item) {
        // The popup gets an empty title and the kick-out warning as its message; nothing is sent
        // unless its confirm button is pressed.
        CustomRightPrimaryPopup primaryPopup = new CustomRightPrimaryPopup(this, "", getString(R.string.team_kick_out_tips));
        new XPopup.Builder(this)
                .asCustom(primaryPopup)
                .show();
        primaryPopup.setOnConfirmClickListener(() -> {
            kickoutMember(item);
        });
    }

    public final void kickoutMember(TeamMemberListApi.TeamMemberListResult.RecordsBean item) {
        showLoadingDialog("");
        HttpEngine.request(this, new TeamKickoutApi().setTeamId(teamId).setUserUid(item.getUserUid()), new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
            }

            @Override
            public void onSucceed(HttpData<Boolean> result) {
                hideDialog();
                // Missing data is routed through onFail, so it gets the same handling as a failed
                // request.
                if (result.getData() == null) {
                    onFail(new IllegalArgumentException("result.getData() == null"));
                    return;
                }
                // True means the server removed the member: the row is dropped locally without
                // reloading, and hasChanged makes finish report RESULT_OK. False leaves the list
                // untouched and only shows a toast.
                if (result.getData()) {
                    ToastUtil.show(R.string.business_code_10000);
                    adapter.remove(item);
                    hasChanged = true;
                } else {
                    ToastUtil.show(R.string.business_code_99999);
                }
            }
        });

    }

    public void loadMemberList() {
        HttpEngine.request(this, new TeamMemberListApi().setTeamId(teamId).setPageNum(pageNum).setPageSize(pageSize), new SimpleHttpCallback<HttpData<TeamMemberListApi.TeamMemberListResult>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<TeamMemberListApi.TeamMemberListResult> result) {
                if (result.getData() != null) {
                    if (pageNum == 1) {
                        adapter.setList(result.getData().getRecords());
                    } else {
                        adapter.addData(result.getData().getRecords());
                    }
                    mBinding.refreshLayout.finishRefresh();
                    // Same end-of-paging test as the team list. With pageSize 10 and total 10,
                    // page 1 gives 10, not over 10, so load-more stays on; page 2 gives 20 > 10
                    // and marks no more data.
                    if (pageNum * pageSize > result.getData().getTotal()) {
                        mBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mBinding.refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // A failed page is asked for again by the next pull, and the spinner stops.
                if (pageNum > 1) pageNum--;
                mBinding.refreshLayout.finishRefresh();
                mBinding.refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void finish() {
        // Without a change no result is set, so the launcher gets the default RESULT_CANCELED and
        // the caller skips its reload. The result is set before super.finish because it is
        // delivered when the activity finishes.
        if (hasChanged) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }
}
