/*
 * Collects a team name and invite code, lets the user fetch a server-generated code, and submits
 * both with the pin switch state to create a team. Text watchers on both fields keep the save
 * button enabled only while both fields are non-empty, and any edit to the code hides the
 * invite-code tip. On success the activity returns RESULT_OK to the launcher that started it. A
 * failure whose server result code is 42016 shows the code tip instead of the default failure
 * handling.
 */
package com.obsarex.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import cn.obsarex.im.R;
import cn.obsarex.im.databinding.ActivityCreateTeamBinding;

import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.http.api.TeamCreateApi;
import com.obsarex.base.http.api.TeamInviteCodeRandomApi;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.exception.ResultException;
import com.luck.picture.lib.utils.UiModeUtil;

/**
 * Create team page
 */
public class CreateTeamActivity extends BaseActivity<ActivityCreateTeamBinding> {

	@Override
	public void initView() {
		mBinding.createTeamNameEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit to the name field, so the button state always reflects the
				// latest text of both fields.
				updateSaveButtonState();
			}

		});

		mBinding.createTeamCodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSaveButtonState();
				// Hiding the tip on any edit keeps a tip shown after a failed create from
				// lingering once the user changes the code.
				setCodeTipsVisible(false);
			}
		});

	}

	@Override
	public void onEvent() {
		click(mBinding.ivLeftBack, this::onBackClick);
		click(mBinding.createTeamRandomTv, this::onRandomClick);
		click(mBinding.btSave, this::onSaveClick);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume rather than once, so the background matches the current UI mode
		// whenever the page returns to the foreground.
		if (!UiModeUtil.isDarkMode(this)) {
			mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team);
		} else {
			mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team_dark);
		}
	}

	/**
	 * 更新保存按钮的状态
	 */
	private void updateSaveButtonState() {
		// TextUtils.isEmpty treats null and zero-length text as empty, so whitespace-only input
		// still counts as filled and enables the button.
		boolean enabled = !TextUtils.isEmpty(mBinding.createTeamNameEdt.getText()) &&
				!TextUtils.isEmpty(mBinding.createTeamCodeEdt.getText());

		mBinding.btSave.setEnabled(enabled);
	}

	private void onSaveClick(View view) {
		String code = mBinding.createTeamCodeEdt.getText().toString();
		// The button only requires a non-empty code, so short codes reach this check: "AB1" has
		// length 3 and stops here with a toast, while "AB12" passes. The name is not checked again
		// here.
		if (TextUtils.isEmpty(code) || code.length() < 4) {
			ToastUtil.show(R.string.team_create_code_length);
			return;
		}

		String name = mBinding.createTeamNameEdt.getText().toString();
		createTeam(name, code);
	}

	public final void setCodeTipsVisible(boolean visible) {
		if (visible) {
			mBinding.createTeamCodeTipsTv.setVisibility(View.VISIBLE);
		} else {
			mBinding.createTeamCodeTipsTv.setVisibility(View.GONE);
		}
	}

	public final void createTeam(String teamName, String code) {
		showLoadingDialog("");
		// The pin flag is sent as 1 when the switch is checked and 0 otherwise, read at the moment
		// of submission.
		TeamCreateApi createApi = new TeamCreateApi()
				.setTop(mBinding.createTeamTopSwitch.isChecked() ? 1 : 0)
				.setTeamName(teamName)
				.setInviteCode(code);
		HttpEngine
				.request(this, createApi, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
					@Override
					public void onSucceed(HttpData<String> data) {
						hideDialog();
						Intent intent = new Intent();
						// The intent carries no extras, so the launcher learns only that creation
						// succeeded.
						setResult(Activity.RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFail(Exception e) {
						hideDialog();
						// Only a ResultException carries the server's HttpData. Other exceptions,
						// such as transport errors, skip the code check and go straight to the
						// default handling.
						if (e instanceof ResultException) {
							ResultException resultException = (ResultException) e;
							// 42016 时显示邀请码提示
							if (resultException.getHttpData().getCode() == 42016) {
								setCodeTipsVisible(true);
								return;
							}
						}
						// Every failure except the 42016 case falls through to the callback's
						// default failure handling.
						super.onFail(e);
					}
				});
	}

	private void onRandomClick(View view) {
		requestRandomInviteCode();
	}

	public final void requestRandomInviteCode() {
		showLoadingDialog("");
		HttpEngine
				.request(this, new TeamInviteCodeRandomApi(), new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
					@Override
					public void onSucceed(HttpData<String> data) {
						hideDialog();
						// A null or empty code from the server leaves the field unchanged. Setting
						// the text fires the code watcher, which updates the save button and hides
						// the tip.
						if (!TextUtils.isEmpty(data.getData())) {
							mBinding.createTeamCodeEdt.setText(data.getData());
						}
					}

					@Override
					public void onFail(Exception e) {
						hideDialog();
						super.onFail(e);
					}
				});
	}

	private void onBackClick(View view) {
		finish();
	}

	/**
	 * 启动创建团队页面
	 *
	 * @param context  上下文
	 */
	public static void launchCreateTeam(Context context, ActivityResultLauncher<Intent> launcher) {
		// The result comes back through the caller's registered launcher, not through
		// onActivityResult.
		Intent intent = new Intent(context, CreateTeamActivity.class);
		launcher.launch(intent);
	}

}
