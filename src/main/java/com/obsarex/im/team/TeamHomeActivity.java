/*
 * Shows the signed-in user's team screen: invite counts for today, yesterday and the month, above
 * a paged list of teams. initView loads the counts and page 1 of the list. onEvent wires the
 * refresh layout so pull-to-refresh and load-more both reuse loadTeamList by moving the shared
 * pageNum. The create button and each row open other screens through one resultLauncher, and a
 * RESULT_OK from either comes back to handleResult, which reloads the list. A copy icon in each
 * row puts that team's invite code on the clipboard.
 */
package com.obsarex.im.team;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import cn.obsarex.im.R;
import cn.obsarex.im.databinding.ActivityTeamHomeBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.http.api.TeamHomeInfoApi;
import com.obsarex.base.http.api.TeamListApi;
import com.obsarex.base.http.model.TeamInfoModel;
import com.obsarex.base.utils.ClipboardUtils;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.team.adapter.TeamAdapter;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.model.LoginModel;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.util.XPopupUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 团队首页
 */
public class TeamHomeActivity extends BaseActivity<ActivityTeamHomeBinding> {

    public LoginModel loginModel;

    public TeamAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, TeamHomeActivity.class);
        context.startActivity(intent);
    }

    public final ActivityResultLauncher<Intent> resultLauncher;

    {
        // Registered in an instance initializer so it exists before the activity starts, which the
        // Activity Result API requires; the create and detail screens both report back through it.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleResult(result));
    }

    /**
     * Page to request next, shared by onRefresh, onLoadMore and the list callback; each page holds
     * pageSize rows.
     */
    public int pageNum = 1;

    public int pageSize = 10;

    public boolean darkMode;

    @Override
    public void initView() {
        // Read once here and handed to the adapter, so rows keep this value; onResume checks the
        // mode again for the page background.
        darkMode = XPopupUtils.isDarkMode(this);
        // loadTeamInfo reads the user UID from this, so a stored login is needed before the screen
        // opens.
        loginModel = SpManager.getInstance().getLoginModel();
        adapter = new TeamAdapter(R.layout.item_team, darkMode);
        mBinding.teamRv.setAdapter(adapter);
        loadTeamInfo();
        loadTeamList();
    }

    private void loadTeamInfo() {
        // Only the counts request shows the blocking dialog, and both of its callbacks hide it;
        // the list shows progress through the refresh layout instead.
        showLoadingDialog("");
        HttpEngine.request(this, new TeamHomeInfoApi().setUserUid(loginModel.getUserUID()), new SimpleHttpCallback<HttpData<TeamInfoModel>>(new HttpListener<>()) {
            @Override
            public void onFail(Exception e) {
                hideDialog();
                super.onFail(e);
            }

            @Override
            public void onSucceed(HttpData<TeamInfoModel> result) {
                hideDialog();
                // With no data, the three counters keep whatever text the layout gives them.
                if (result.getData() != null) {
                    TeamInfoModel model = result.getData();
                    mBinding.teamTodayTv.setText(String.valueOf(model.getTodayInviteNum()));
                    mBinding.teamYestodayTv.setText(String.valueOf(model.getYesterdayInviteNum()));
                    mBinding.teamMonthTv.setText(String.valueOf(model.getMouthInviteCount()));
                }
            }
        });
    }

    private void loadTeamList() {
        HttpEngine.request(this, new TeamListApi().setPageNum(pageNum).setPageSize(pageSize), new SimpleHttpCallback<HttpData<TeamListApi.TeamListResult>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<TeamListApi.TeamListResult> result) {
                if (result.getData() != null) {
                    // pageNum is read when the response arrives: page 1 replaces the rows, and any
                    // later page appends them.
                    if (pageNum == 1) {
                        adapter.setList(result.getData().getRecords());
                    } else {
                        adapter.addData(result.getData().getRecords());
                    }
                    mBinding.refreshLayout.finishRefresh();
                    // Ends paging once the pages asked for cover the total. With pageSize 10 and
                    // total 25, pages 1 and 2 give 10 and 20, neither over 25, so load-more stays
                    // on; page 3 gives 30 > 25 and stops it. With total 20, page 2 gives 20, not
                    // over 20, so one more pull asks for page 3 first.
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
    public void onEvent() {
        click(mBinding.ivLeftBack, v -> onBackClick(v));
        click(mBinding.fragmentTeamCreateTv, v -> onCreateTeamClick(v));
        mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNum = 1;
                loadTeamList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request so loadTeamList fetches the next page.
                pageNum++;
                loadTeamList();
            }
        });
        // The lambda's adapter parameter shadows the field, so both handlers read rows through
        // this.adapter. The field is created in initView, which must run before onEvent.
        adapter.setOnItemClickListener((adapter, view, position) -> openTeamDetail(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> copyInviteCode(adapter, view, position));
    }

    /**
     * Reacts only to the copy icon inside a row; a null or empty invite code copies nothing and
     * shows no toast.
     */
    public final void copyInviteCode(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.item_team_invite_copy_iv) {
            String code = this.adapter.getItem(position).getInviteCode();
            if (TextUtils.isEmpty(code)) {
                return;
            }
            ClipboardUtils.copyText(this, code);
            ToastUtil.show(R.string.copy_success);
        }
    }

    private void onBackClick(View v) {
        this.finish();
    }

    private void onCreateTeamClick(View v) {
        CreateTeamActivity.launchCreateTeam(this, resultLauncher);
    }

    private void handleResult(ActivityResult result) {
        // autoRefresh plays the refresh animation and fires onRefresh above, which resets pageNum
        // to 1 and reloads; any other result code leaves the list as it is.
        if (result.getResultCode() == RESULT_OK) {
            mBinding.refreshLayout.autoRefresh();
        }
    }

    private void openTeamDetail(BaseQuickAdapter adapter, View view, int position) {
        String teamId = this.adapter.getItem(position).getTeamId();
        TeamDetailActivity.launchTeamDetail(TeamHomeActivity.this, teamId, resultLauncher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chosen on every resume so the background and header image follow the current UI mode,
        // including after returning from another screen.
        if (!UiModeUtil.isDarkMode(this)) {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team);
            mBinding.teamHomeAllDataIv.setImageResource(R.mipmap.bg_team_all_data);
        } else {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team_dark);
            mBinding.teamHomeAllDataIv.setImageResource(R.mipmap.bg_team_all_data_dark);
        }
    }
}
