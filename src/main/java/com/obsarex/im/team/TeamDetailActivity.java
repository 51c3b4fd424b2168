/*
 * Shows one team's details, fetched by the id passed in the intent: its name, invite counts,
 * invite code, and a QR code built from an invite link. Users can rename the team through a popup,
 * pin it, copy the invite code or link, save the QR image once storage permission is granted, and
 * open the member list. A successful rename or pin sets dataChanged, and finish turns that into
 * RESULT_OK so the caller can refresh. A RESULT_OK from the member list reloads the team info.
 * Each request shows a loading dialog that its callbacks hide. QR encoding runs on a ThreadManager
 * worker, and the result is posted back to the UI thread.
 */
package com.obsarex.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.obsarex.im.R;
import cn.obsarex.im.databinding.ActivityTeamDetailBinding;

import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.http.api.TeamInfoApi;
import com.obsarex.base.http.api.TeamUpdateApi;
import com.obsarex.base.http.model.TeamInfoModel;
import com.obsarex.base.utils.ClipboardUtils;
import com.obsarex.base.utils.DimenUtils;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.pop.ChangeTeamNamePopup;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.model.LoginModel;
import com.obsarex.jimsdk.manager.ThreadManager;
import com.obsarex.jimsdk.permissions.PermissionsUtils;
import com.obsarex.mediapick.ImageSaveUtil;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

/**
 * Team details
 */
public class TeamDetailActivity extends BaseActivity<ActivityTeamDetailBinding> {

	/**
	 * Set from the "teamId" extra in initView. Every request and the member-list launch reuse it.
	 */
	public String teamId;
	/**
	 * Becomes true only after a successful pin or rename. It is read in finish to decide the
	 * result code.
	 */
	public boolean dataChanged = false;
	public boolean isRtl;

	@Override
	public void initView() {
		teamId = getIntent().getStringExtra("teamId");
		isRtl = XPopupUtils.isLayoutRtl(this);
		if (isRtl) {
			// The pin button's background drawable is chosen once, by layout direction, when the
			// view is initialised.
			mBinding.teamDetailsSetTopTv.setBackgroundResource(R.drawable.bg_team_details_top_rtl);
		} else {
			mBinding.teamDetailsSetTopTv.setBackgroundResource(R.drawable.bg_team_details_top);
		}
		loadTeamInfo();
	}

	@Override
	public void onEvent() {
		click(mBinding.ivLeftBack, this::onBackClick);
		click(mBinding.teamDetailsEditNameIv, this::onEditNameClick);
		click(mBinding.teamDetailsSetTopTv, this::onSetTopClick);
		click(mBinding.peopleLayout, this::onMembersClick);
		// A long click is wired directly rather than through click(). Its handler returns true to
		// consume the event.
		mBinding.teamDetailsQrcodeIv.setOnLongClickListener(this::onQrLongClick);
		click(mBinding.teamDetailsInviteCodeCopyIv, this::onCopyInviteCodeClick);
		click(mBinding.teamDetailsDownloadLinksCopyIv, this::onCopyLinkClick);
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

	private void onBackClick(View view) {
		finish();
	}

	@Override
	public void finish() {
		// Because the override is in finish itself, the back button and any other finish call
		// report changes. When nothing changed, no result is set and the caller receives the
		// default RESULT_CANCELED.
		if (dataChanged) {
			setResult(Activity.RESULT_OK, new Intent());
		}
		super.finish();
	}

	/**
	 * Registered in a field initializer, so registration happens during construction, before the
	 * activity starts, as the Activity Result API requires.
	 */
	public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLauncherResult);

	private void onLauncherResult(ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK) {
			// Any RESULT_OK from the member list triggers a full reload, including the loading
			// dialog and QR regeneration.
			loadTeamInfo();
		}
	}

	private void onSetTopClick(View view) {
		setTeamTop();
	}

	private void onMembersClick(View view) {
		TeamMemberListActivity.start(this, teamId, resultLauncher);
	}

	/**
	 * 长按二维码
	 */
	public final boolean onQrLongClick(View view) {
		showQrCodeMenu();
		return true;
	}

	/**
	 * 显示二维码操作菜单
	 */
	private void showQrCodeMenu() {
		// The menu holds a single item, so position 0 is the only save action.
		String[] menuItems = new String[]{getString(R.string.group_qr_download)};
		new XPopup.Builder(this).hasStatusBar(true)
				.asBottomList("", menuItems, null, -1, new OnSelectListener() {
							@Override
							public void onSelect(int position, String text) {
								if (position == 0) {
									saveQrCode();
								}
							}
						}
						, R.layout.pop_bottom_list, R.layout.pop_bottom_list_item)
				.show();
	}

	/**
	 * 保存二维码到相册
	 */
	private void saveQrCode() {
		PermissionsUtils.requestStorage(new PermissionsUtils.PermissionsCallback() {

			@Override
			public void onGranted(@NonNull List<String> permissions) {
				super.onGranted(permissions);
				// The bitmap is captured from the QR view as it is currently drawn. A null capture
				// or a null save result ends silently, with no toast.
				Bitmap bitmap = ImageSaveUtil.getViewBitmap(mBinding.teamDetailsQrcodeIv);
				if (bitmap != null) {
					if (ImageSaveUtil.saveBitmapToGallery(TeamDetailActivity.this, bitmap, Bitmap.CompressFormat.JPEG, 100, true) != null) {
						ToastUtil.show(R.string.group_qr_save_success);
					}
				}
			}
		});
	}

	private void onCopyInviteCodeClick(View view) {
		ClipboardUtils.copyText(this, mBinding.teamDetailsInviteCodeTv.getText().toString());
		ToastUtil.show(R.string.copy_success);
	}

	private void onCopyLinkClick(View view) {
		// The tag is set once the team info has loaded; before that it is null and nothing is copied.
		String invitationLink = (String) mBinding.teamDetailsDownloadLinksTv.getTag();
		if (!TextUtils.isEmpty(invitationLink)) {
			ClipboardUtils.copyText(this, invitationLink);
			ToastUtil.show(R.string.copy_success);
		}
	}

	public final void onTeamNameSelected(String teamId, String teamName) {
		updateTeamName(teamId, teamName);
	}

	private void onEditNameClick(View view) {
		// The currently displayed name becomes the popup's default text.
		showChangeNamePopup(teamId, mBinding.teamDetailsNameTv.getText().toString());
	}

	public final void showChangeNamePopup(String teamId, String defaultName) {
		// The teamId captured here is passed with the confirmed name to onTeamNameSelected, which
		// sends the rename request.
		new XPopup.Builder(this)
				.hasNavigationBar(false)
				.asCustom(new ChangeTeamNamePopup(this, defaultName)
						.setOnConfirmListener(name -> onTeamNameSelected(teamId, name))).show();
	}

	/**
	 * 加载团队信息
	 */
	public final void loadTeamInfo() {
		showLoadingDialog("");
		HttpEngine
				.request(this, new TeamInfoApi().setTeamId(teamId), new SimpleHttpCallback<HttpData<TeamInfoModel>>(new HttpListener<>()) {
					@Override
					public void onFail(Exception e) {
						hideDialog();
						super.onFail(e);
					}

					@Override
					public void onSucceed(HttpData<TeamInfoModel> data) {
						hideDialog();
						// A null payload leaves every view unchanged and skips QR generation.
						if (data.getData() != null) {
							TeamInfoModel model = data.getData();
							mBinding.teamDetailsNameTv.setText(model.getTeamName());
							mBinding.teamDetailsTotalTv.setText(String.valueOf(model.getTotalInviteNum()));
							mBinding.teamDetailsYesterdayTv.setText(String.valueOf(model.getYesterdayInviteNum()));
							mBinding.teamDetailsTodayTv.setText(String.valueOf(model.getTodayInviteNum()));
							mBinding.teamDetailsMonthTv.setText(String.valueOf(model.getMouthInviteCount()));
							mBinding.teamDetailsInviteCodeTv.setText(model.getInviteCode());
							// The QR code and link are rebuilt on every successful load, for
							// example after a rename.
							generateQrCode(data.getData());
						}
					}
				});
	}

	/**
	 * 生成邀请信息
	 */
	public final void generateQrCode(TeamInfoModel data) {
		String serverAddress = SpManager.getInstance().getServer();
		// 隐藏末四位
		String visiblePart = serverAddress.substring(0, serverAddress.length() - 4);
		LoginModel loginModel = SpManager.getInstance().getLoginModel();
		// Example: the server string "abcdefghij" has length 10, so substring(0, 6) keeps "abcdef"
		// and the result is "abcdef****".
		String server = visiblePart + "****";
		ThreadManager.getInstance().execute(() -> {
			// 200dp is converted to pixels before encoding, and the encoding runs off the UI
			// thread.
			int qrSize = DimenUtils.dp2px(200.0F);
			// An empty register link still yields a query string. For example, code "AB12" gives
			// "?code=AB12&server=abcd****&userName=<URL-encoded nickname>".
			String qrStr = String.format("%s?code=%s&server=%s&userName=%s", TextUtils.isEmpty(data.getRegisterHtml()) ? "" : data.getRegisterHtml(), data.getInviteCode(), server, Uri.encode(loginModel.getNickname()));
			Bitmap qrcode = QRCodeEncoder.syncEncodeQRCode(qrStr, qrSize);
			// View updates must run on the UI thread, so the link and bitmap are posted back
			// through runOnUiThread.
			runOnUiThread(() -> showQrCode(qrStr, qrcode));
		});
	}

	/**
	 * 显示二维码及邀请链接
	 */
	public final void showQrCode(String qrStr, Bitmap qrcode) {
		// The tag and the text both hold the full link string. The copy handler reads the tag.
		mBinding.teamDetailsDownloadLinksTv.setTag(qrStr);
		mBinding.teamDetailsDownloadLinksTv.setText(qrStr);
		mBinding.teamDetailsQrcodeIv.setImageBitmap(qrcode);
	}

	/**
	 * 设置置顶
	 */
	public final void setTeamTop() {
		showLoadingDialog("");
		HttpEngine
				.request(this, new TeamUpdateApi().setTeamId(teamId).setTop("1"), new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
					@Override
					public void onSucceed(HttpData<String> data) {
						hideDialog();
						dataChanged = true;
						ToastUtil.show(R.string.team_set_top_success);
					}

					@Override
					public void onFail(Exception e) {
						hideDialog();
						super.onFail(e);
					}
				});
	}

	/**
	 * 更新团队名称
	 */
	public final void updateTeamName(String teamId, String teamName) {
		showLoadingDialog("");
		HttpEngine
				.request(this, new TeamUpdateApi().setTeamId(teamId).setTeamName(teamName), new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
					@Override
					public void onFail(Exception e) {
						hideDialog();
						super.onFail(e);
					}

					@Override
					public void onSucceed(HttpData<String> data) {
						hideDialog();
						ToastUtil.showSuccess(R.string.business_code_10000);
						dataChanged = true;
						// Reloading after a rename refreshes the displayed name and regenerates
						// the QR from server data.
						loadTeamInfo();
					}
				});
	}

	/**
	 * 启动团队详情页面
	 *
	 * @param context 上下文
	 * @param teamId  团队ID
	 */
	public static void launchTeamDetail(Context context, String teamId, ActivityResultLauncher<Intent> resultLauncher) {
		Intent intent = new Intent(context, TeamDetailActivity.class);
		// The extra key must match the "teamId" key that initView reads.
		intent.putExtra("teamId", teamId);
		resultLauncher.launch(intent);
	}

}
