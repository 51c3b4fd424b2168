/*
 * Shows a package's stickers as a four-column grid of thumbnails with names, and passes a tapped
 * sticker to the listener's onStickerClick. The fragment keeps its own copy of the sticker list,
 * filled by newInstance or setStickers. onCreateView builds the adapter from a further copy of
 * that list. So stickers given before the view exists appear once it is built, and stickers given
 * later are pushed straight into the adapter.
 */
package com.obsarex.im.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.EmojiFragmentAdapter;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.view.CustomGridLayoutManager;
import com.obsarex.jimsdk.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** One sticker package's page: a tap sends the sticker. */
public class BigEmojiFragment extends Fragment {
    /**
     * Set only by newInstance; when it is null, taps do nothing.
     */
    protected EmojiFragmentAdapter.EmojiFragmentAdapterListener listener;
    protected final List<StickersBean> stickers = new ArrayList<>();
    protected BaseQuickAdapter<StickersBean, BaseViewHolder> adapter;

    public static BigEmojiFragment newInstance(int position, List<StickersBean> stickers, EmojiFragmentAdapter.EmojiFragmentAdapterListener listener) {
        BigEmojiFragment f = new BigEmojiFragment();
        f.listener = listener;
        // Copies the caller's list, so later changes to that list don't reach the grid; a null
        // list leaves the page empty.
        if (stickers != null) f.stickers.addAll(stickers);
        return f;
    }

    public void setEmojiPackage(BigEmojiPackage pkg) {
        // pkg must not be null, because its getStickers is called; the list it returns may be
        // null.
        setStickers(pkg.getStickers());
    }

    protected void setStickers(List<StickersBean> list) {
        stickers.clear();
        if (list != null) stickers.addAll(list);
        // The adapter is null until onCreateView runs, so earlier calls only fill the field. The
        // adapter gets a fresh copy and never shares the field's list.
        if (adapter != null) adapter.setList(new ArrayList<>(stickers));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        RecyclerView rv = new RecyclerView(requireContext());
        rv.setLayoutManager(new CustomGridLayoutManager(requireContext(), 4));
        adapter = new BaseQuickAdapter<StickersBean, BaseViewHolder>(R.layout.item_sticker_chatui, new ArrayList<>(stickers)) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, StickersBean item) {
                holder.setText(R.id.tv_sticker_name_chatui, item.getName());
                ImageView iv = holder.getView(R.id.iv_sticker_chatui);
                ImageLoader.getInstance().load(item.getThumbUrl(), true).placeholder(R.drawable.ic_sticker_chatui).into(iv);
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            // The item is looked up in the adapter at tap time, so it matches what is shown even
            // after a setList.
            if (listener != null) listener.onStickerClick(adapter.getItem(position));
        });
        rv.setAdapter(adapter);
        return rv;
    }
}
