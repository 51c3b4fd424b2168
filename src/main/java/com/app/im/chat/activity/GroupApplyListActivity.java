/*
 * Hosts tabbed pages for group notices or, when a group id is given, for one group's apply list.
 * initView picks the title by whether groupId is present and builds GroupAidPageAdapter from the
 * group_aid_tab titles. It then links the tabs to the pager with TabLayoutMediator. The selected
 * tab is shown bold by replacing its text with a styled span, and the first tab is bolded directly
 * because it starts out selected.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import com.obsarex.base.activity.BaseActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.GroupAidPageAdapter;
import com.obsarex.im.chat.databinding.ActivityGroupAidBinding;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class GroupApplyListActivity extends BaseActivity<ActivityGroupAidBinding> {


    /**
     * Null or empty when opened through start(); in that case the notice title is kept.
     */
    public String groupId;

    public GroupAidPageAdapter pageAdapter;

    @Override
    public void onEvent() {

    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.groupAidVp);
        groupId = getIntent().getStringExtra("groupId");
        // This is the default title, replaced below when a group id is present.
        setTitle(getString(R.string.group_notice_title));
        if(!TextUtils.isEmpty(groupId)){
            setTitle(getString(R.string.group_apply_list_title));
        }
        String[] tabTitles = getResources().getStringArray(R.array.group_aid_tab);
        // groupId goes to the adapter as-is, null included, so the pages decide how to treat a
        // missing group.
        pageAdapter = new GroupAidPageAdapter(this, tabTitles,groupId);

        mBinding.groupAidVp.setAdapter(pageAdapter);
        new TabLayoutMediator(mBinding.groupAidTab, mBinding.groupAidVp, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Tab text comes from the same array given to the adapter, matched by position.
                tab.setText(tabTitles[position]);
            }
        }).attach();
        mBinding.groupAidTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                applyTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                applyTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first tab is selected before the listener exists, so it never gets an onTabSelected
        // call and is bolded here.
        String title = tabTitles[0];
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mBinding.groupAidTab.getTabAt(0).setText(ss);
    }

    private void applyTabStyle(TabLayout.Tab tab, boolean selected) {
        // Rebuilds the span from plain trimmed text, so NORMAL clears an earlier BOLD instead of
        // stacking styles.
        String title = tab.getText().toString().trim();
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new StyleSpan(selected ? Typeface.BOLD : Typeface.NORMAL), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tab.setText(ss);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupApplyListActivity.class));
    }

    /**
     * Opening with a group id changes the title and is passed through to the pages.
     */
    public static void launchWithGroupId(Context context, String groupId) {
        Intent intent = new Intent(context, GroupApplyListActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }
}
