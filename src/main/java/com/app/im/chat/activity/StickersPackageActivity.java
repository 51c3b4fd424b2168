/*
 * Shows one sticker package's cover, name, description and stickers in a four-column grid, and
 * lets the user add the package to their used packages. The launch helpers set a type extra, and
 * initView reads it to pick which detail request loadPackage sends: by package id from the store,
 * or by a single sticker id from a message. Both requests store the response in packageBean and
 * then call refreshViews, which also runs on failure. A successful add sets the added flag and
 * registers the package with EmojiManage, and finish then returns the package id as an OK result.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;

import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.view.custom.xdivider.builder.XGridBuilder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.FrgStickersMallFeaturedRvAdapter;
import com.obsarex.im.chat.api.StickersPackageDetailApi;
import com.obsarex.im.chat.api.StickersPackageDetailByStickersIdApi;
import com.obsarex.im.chat.api.StickersPackageUsedAddApi;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.StickersPackageBean;
import com.obsarex.im.chat.databinding.ActivityStickersPackageBinding;
import com.obsarex.im.chat.utils.EmojiManage;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.imageloader.ImageLoader;

/**
 * 表情包详情
 */
public class StickersPackageActivity extends BaseActivity<ActivityStickersPackageBinding> {

    /**
     * Created in initAdapter before any request is sent, so refreshViews can always call setList
     * on it.
     */
    public FrgStickersMallFeaturedRvAdapter adapter;

    // 表情包打开类型  0:从表情商店进  1:从消息进（只有mStickersId，没有stickersPackageId）
    public int type;
    public String chatId;
    public String stickersPackageId;
    /**
     * 只有消息才会传，用stickers_id来查询表情包
     */
    public String mStickersId;
    public String userUid;

    /**
     * Stays null until a detail request succeeds; refreshViews and addPackageUsed treat null as
     * "no data" and fall back to empty strings.
     */
    public StickersPackageBean packageBean;

    // 是否添加过了
    public boolean added;

    /**
     * Extras must be read before loadPackage, because the request builders take userUid,
     * stickersPackageId and mStickersId from these fields.
     */
    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.rv);
        setTitle(getString(R.string.chat_stickers_package_detail));

        type = getIntent().getIntExtra("type", 0);
        chatId = getIntent().getStringExtra("chatId");
        stickersPackageId = getIntent().getStringExtra("stickersPackageId");
        mStickersId = getIntent().getStringExtra("mStickersId");
        UserInfoApi.UserInfo userInfo = SpManager.getInstance().getUserInfo();
        // With no stored user info the requests are sent with an empty user id rather than failing
        // here.
        userUid = userInfo == null ? "" : userInfo.getUserUid();

        initAdapter();
        loadPackage();
    }


    @Override
    public void onEvent() {
        // 添加
        click(mBinding.btAdd, v -> { addPackageUsed(); });
    }

    /**
     * Only type 1 queries by sticker id; any other value, including the default 0 when the extra
     * is absent, queries by package id.
     */
    private void loadPackage() {
        if (type == 1) {
            loadPackageDetailByStickersId();
        } else {
            loadPackageDetail();
        }
    }

    private void initAdapter() {
        adapter = new FrgStickersMallFeaturedRvAdapter();

        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_chat_list_no_data, null);
        adapter.setEmptyView(emptyView);

        // Four columns; the XGridBuilder decoration adds 20 horizontal and 16 vertical spacing
        // between the cells.
        mBinding.rv.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));

        mBinding.rv.addItemDecoration(
            new XGridBuilder(this)
                .setHLineSpacing(20.0F)
                .setVLineSpacing(16.0F)
                .build()
            );
        mBinding.rv.setAdapter(adapter);
    }

    // 获取详情
    public final void loadPackageDetail() {
        StickersPackageDetailApi api = new StickersPackageDetailApi()
            .setUserUid(userUid)
            .setStickersPackageId(stickersPackageId)
            ;
        // The callback is overridden in both directions so that the screen is redrawn whether or
        // not the request succeeds.
        HttpEngine.request(this, api,
            new SimpleHttpCallback<HttpData<StickersPackageBean>>(new HttpListener<>()) {
                @Override
                public void onFail(Exception e) {
                    super.onFail(e);
                    refreshViews();
                }

                @Override
                public void onSucceed(HttpData<StickersPackageBean> result) {
                    if (result.getData() != null) {
                        packageBean = result.getData();
                        refreshViews();
                    } else {
                        // A response with no data is sent through onFail, so it logs the same way
                        // as a network error and still ends in refreshViews.
                        onFail(new IllegalArgumentException("result.getData() == null"));
                    }
                }
            }
        );
    }

    // 获取详情（根据mStickersId）
    public final void loadPackageDetailByStickersId() {
        StickersPackageDetailByStickersIdApi api = new StickersPackageDetailByStickersIdApi()
            .setUserUid(userUid)
            .setStickersId(mStickersId)
            ;
        HttpEngine.request(this, api,
            new SimpleHttpCallback<HttpData<StickersPackageBean>>(new HttpListener<>()) {
                @Override
                public void onFail(Exception e) {
                    super.onFail(e);
                    refreshViews();
                }

                @Override
                public void onSucceed(HttpData<StickersPackageBean> result) {
                    if (result.getData() != null) {
                        packageBean = result.getData();
                        refreshViews();
                    } else {
                        onFail(new IllegalArgumentException("result.getData() == null"));
                    }
                }
            }
        );
    }

    /**
     * Tolerates a null packageBean: after a failed first load the image shows the error drawable,
     * the texts are empty and the add button is disabled.
     */
    public final void refreshViews() {
        ImageLoader.getInstance().load(packageBean == null ? "" : packageBean.getCover())
            .placeholder(R.drawable.error_image_icon_no_corner)
            .error(R.drawable.error_image_icon_no_corner)
            .into(mBinding.ivPackage)
        ;
        mBinding.tvPackageName.setText(packageBean == null ? "" : packageBean.getName());
        mBinding.tvPackageDesc.setText(packageBean == null ? "" : packageBean.getDescription());

        // The label and the enabled state both follow packageBean.isAdded(), so an already-added package
        // cannot be added twice from here.
        mBinding.btAdd.setText(packageBean != null && packageBean.isAdded() ? R.string.chat_emoji_added : R.string.chat_emoji_add_to);
        mBinding.btAdd.setEnabled(packageBean != null && !packageBean.isAdded());

        // 绑定表情列表
        if (packageBean != null) {
            // On a failed load the list is left untouched, so the grid keeps showing the adapter's
            // empty view.
            adapter.setList(packageBean.getStickers());
        }
    }

    // 添加
    public final void addPackageUsed() {
        // If no package has loaded, the id sent is an empty string; normally the button is
        // disabled in that state by refreshViews.
        StickersPackageUsedAddApi api = new StickersPackageUsedAddApi()
            .setUserUid(userUid)
            .setStickersPackageId(packageBean == null ? "" : packageBean.getId())
            ;
        HttpEngine.request(this, api,
            new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<String> result) {
                    // Read by finish to decide whether to return a result; the button is updated
                    // here directly instead of reloading the package details.
                    added = true;
                    mBinding.btAdd.setText(R.string.chat_emoji_added);
                    mBinding.btAdd.setEnabled(false);

                    // 驱动数据更新
                    BigEmojiPackage bigEmojiPackage = new BigEmojiPackage(packageBean);
                    // Wraps the loaded package bean so other emoji screens can pick up the new
                    // package without another request.
                    EmojiManage.getInstance().addPackage(bigEmojiPackage);
                }
            }
        );
    }

    @Override
    public void finish() {
        // When nothing was added, no result is set, so the launcher receives the default cancelled
        // result.
        if (added) {
            Intent intent = new Intent();
            intent.putExtra("addedPackageId", stickersPackageId);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Store entry point, type 0; the launcher receives addedPackageId when the user added the
     * package before leaving.
     */
    public static void startForResult(Context context, String chatId, String stickersPackageId, ActivityResultLauncher launcher) {
        Intent intent = new Intent(context, StickersPackageActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("chatId", chatId);
        intent.putExtra("stickersPackageId", stickersPackageId);
        launcher.launch(intent);
    }

    /**
     * @param stickersId 只传来了表情1个的id stickers_id
     */
    public static void startWithStickersId(Context context, String chatId, String stickersId) {
        // Message entry point, type 1. It carries only a sticker id, and because it uses
        // startActivity, the result set in finish is not delivered to the caller.
        Intent intent = new Intent(context, StickersPackageActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("chatId", chatId);
        intent.putExtra("mStickersId", stickersId);
        context.startActivity(intent);
    }
}
