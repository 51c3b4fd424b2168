/*
 * Shows a tabbed sticker mall: a ViewPager filled by AcStickersMallPageAdapter with an
 * emoji-package tab and a featured-stickers tab, linked to the tab bar. launch passes the chat id
 * as the "chatId" extra, and initView hands it to the adapter together with the tab titles.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.AcStickersMallPageAdapter;
import com.obsarex.im.chat.databinding.ActivityStickersMallBinding;

import java.util.Arrays;

public class StickersMallActivity extends BaseActivity<ActivityStickersMallBinding> {

    public String chatId;
    public AcStickersMallPageAdapter pagerAdapter;

    public static void launch(Context context, String chatId) {
        Intent intent = new Intent(context, StickersMallActivity.class);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.vp);
        setTitle(getString(R.string.chat_stickers_mall));
        chatId = getIntent().getStringExtra("chatId");
        // The adapter receives the titles in this order, emoji packages first.
        String[] tabTitles = new String[]{StringUtils.getString(R.string.chat_emoji_package), StringUtils.getString(R.string.chat_stickers_featured)};
        pagerAdapter = new AcStickersMallPageAdapter(getSupportFragmentManager(), Arrays.asList(tabTitles), chatId);
        mBinding.vp.setAdapter(pagerAdapter);
        // Called after setAdapter, so the tab bar is built from the adapter's pages.
        mBinding.tb.setupWithViewPager(mBinding.vp);
    }

    @Override
    public void onEvent() {

    }
}
