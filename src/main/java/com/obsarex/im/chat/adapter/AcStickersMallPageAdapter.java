/*
 * Builds one PageFragment per title and passes each its page kind and the chat id through fragment
 * arguments. Each fragment shows a plain list of package names and fills it from HttpEngine.
 * Tapping a package starts StickersPackageActivity through the fragment's result launcher. When
 * that screen returns, every PageFragment held by the same FragmentManager fetches its list again,
 * so both pages stay in step.
 */
package com.obsarex.im.chat.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.chat.activity.StickersPackageActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.StickersPackageListApi;
import com.obsarex.im.chat.bean.StickersPackageBean;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;

/** The sticker mall's two pages: the user's packages (0) and the featured ones (1); a package opens its page. */
public class AcStickersMallPageAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private final String chatId;

    public AcStickersMallPageAdapter(FragmentManager fm, List<String> titles, String chatId) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED. Pages
        // beside it stop at STARTED, although they are still created and load their lists.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.chatId = chatId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PageFragment f = new PageFragment();
        Bundle args = new Bundle();
        // Only position 0 gets mine = true. Position 1, and any extra title beyond two, gets the
        // featured list.
        args.putBoolean("mine", position == 0);
        args.putString("chatId", chatId);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getCount() { return titles.size(); }

    @Override
    public CharSequence getPageTitle(int position) { return titles.get(position); }

    public static class PageFragment extends Fragment {
        /**
         * This list is the one handed to the adapter, so load must change it in place. Replacing
         * the object would leave the adapter showing the old rows.
         */
        private final List<StickersPackageBean> packages = new ArrayList<>();
        private BaseQuickAdapter<StickersPackageBean, BaseViewHolder> adapter;
        /**
         * The launcher is registered as a field initializer, which happens before the fragment
         * starts, as the activity-result API requires. The callback ignores the result code, so
         * even a cancelled return reloads.
         */
        private final ActivityResultLauncher<android.content.Intent> packageLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> reloadPages());

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
            RecyclerView rv = new RecyclerView(inflater.getContext());
            rv.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            adapter = new BaseQuickAdapter<StickersPackageBean, BaseViewHolder>(R.layout.item_text_chatpop, packages) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, StickersPackageBean p) {
                    holder.setText(R.id.cp_item_text, p.getName());
                }
            };
            // p is the adapter position and indexes straight into packages. The chat id is read
            // from the arguments each time rather than kept in a field.
            adapter.setOnItemClickListener((a, v, p) -> StickersPackageActivity.startForResult(requireContext(),
                    requireArguments().getString("chatId"), packages.get(p).getId(), packageLauncher));
            rv.setAdapter(adapter);
            // The list is fetched on every view creation, so a rebuilt view asks again. The clear
            // in onSucceed keeps the rows from doubling.
            load();
            return rv;
        }

        /** A package page may have added a package: both pages list again. */
        private void reloadPages() {
            // The parent manager's fragments include this one, so the page that launched the
            // package screen reloads too.
            for (Fragment f : getParentFragmentManager().getFragments()) if (f instanceof PageFragment) ((PageFragment) f).load();
        }

        private void load() {
            // The mine flag from the arguments picks the user's own packages or the featured ones.
            HttpEngine.request(this, new StickersPackageListApi().setUserUid(UserInfoUtil.getUserId()).setMine(requireArguments().getBoolean("mine")),
                    new SimpleHttpCallback<HttpData<List<StickersPackageBean>>>(new HttpListener<>()) {
                        @Override
                        public void onSucceed(HttpData<List<StickersPackageBean>> result) {
                            // Clearing first makes each answer replace the list rather than
                            // append, which matters when reloadPages calls load repeatedly. An
                            // answer with null data leaves the list empty.
                            packages.clear();
                            if (result.getData() != null) packages.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
