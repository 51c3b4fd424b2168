/*
 * Creates one PageFragment per tab title for a ViewPager2 and tells each, through its arguments,
 * the group id and whether it shows handled applications. Each fragment builds its own list and
 * adapter when its view is created. It fetches GroupApplyListApi once, then fills the list when
 * the answer arrives. Nothing else shares state between the pages, and there is no later reload.
 */
package com.obsarex.im.chat.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.GroupApplyListApi;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;

/** Group aid: one page per tab title, the pending (0) and the handled (1) join applications from the server. */
public class GroupAidPageAdapter extends FragmentStateAdapter {
    private final String[] titles;
    private final String groupId;

    public GroupAidPageAdapter(FragmentActivity activity, String[] titles, String groupId) {
        // Tying FragmentStateAdapter to the activity makes the pages follow the activity's
        // lifecycle and fragment manager.
        super(activity);
        this.titles = titles;
        this.groupId = groupId;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        PageFragment f = new PageFragment();
        Bundle args = new Bundle();
        // Only position 1 asks for handled applications. Position 0, and any further title, asks
        // for pending ones.
        args.putBoolean("handled", position == 1);
        args.putString("groupId", groupId);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getItemCount() { return titles.length; }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
            RecyclerView rv = new RecyclerView(inflater.getContext());
            rv.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            // The list and the adapter are locals of onCreateView, so a recreated view starts
            // empty and fetches again. They can't be reached for a refresh from outside.
            List<GroupApplyListApi.Apply> applies = new ArrayList<>();
            BaseQuickAdapter<GroupApplyListApi.Apply, BaseViewHolder> adapter = new BaseQuickAdapter<GroupApplyListApi.Apply, BaseViewHolder>(R.layout.item_text_chatpop, applies) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, GroupApplyListApi.Apply a) {
                    // Each row reads as the applicant's nickname, an arrow, then the group name.
                    holder.setText(R.id.cp_item_text, a.nickname + " \u2192 " + a.groupName);
                }
            };
            rv.setAdapter(adapter);
            // The groupId argument is passed through as given. The request's own rule covers a
            // null id, which means every group the user manages.
            HttpEngine.request(this, new GroupApplyListApi().setUserUid(UserInfoUtil.getUserId()).setGroupId(requireArguments().getString("groupId"))
                            .setHandled(requireArguments().getBoolean("handled")),
                    new SimpleHttpCallback<HttpData<List<GroupApplyListApi.Apply>>>(new HttpListener<>()) {
                        @Override
                        public void onSucceed(HttpData<List<GroupApplyListApi.Apply>> result) {
                            // The answer is appended without clearing, which is enough because
                            // this list was created empty for this one request. Null data leaves
                            // it empty.
                            if (result.getData() != null) applies.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        }
                    });
            return rv;
        }
    }
}
