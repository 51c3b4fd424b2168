/*
 * Builds one EmojiBean for each entry of EmojiInputFilter.emojiResIds and shows them in a
 * seven-column grid inside fragment_emoji_chatui. Taps go to the listener: an emoji tap to
 * onEmojiClick with the tapped view, the corner key to onMoreClick. The list is rebuilt every time
 * the view is created.
 */
package com.obsarex.im.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.EmojiAdapter;
import com.obsarex.im.chat.adapter.EmojiFragmentAdapter;
import com.obsarex.im.chat.bean.EmojiBean;
import com.obsarex.im.chat.view.CustomGridLayoutManager;
import com.obsarex.im.chat.view.emoji.EmojiInputFilter;

import java.util.ArrayList;
import java.util.List;

/** The emoji grid page: a tap inserts the emoji, the key at the corner deletes backwards. */
public class EmojiFragment extends Fragment {
    protected EmojiFragmentAdapter.EmojiFragmentAdapterListener listener;

    public static EmojiFragment newInstance(int position, EmojiFragmentAdapter.EmojiFragmentAdapterListener listener) {
        EmojiFragment f = new EmojiFragment();
        f.listener = listener;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View root = inflater.inflate(R.layout.fragment_emoji_chatui, container, false);
        List<EmojiBean> emojis = new ArrayList<>();
        for (int i = 0; i < EmojiInputFilter.emojiResIds.length; i++) {
            // The index i is stored in the bean, so the emoji at grid position 5 carries 5
            // together with emojiResIds[5].
            emojis.add(new EmojiBean(EmojiInputFilter.emojiResIds[i], 1, i));
        }
        EmojiAdapter adapter = new EmojiAdapter(emojis);
        adapter.setOnItemClickListener((a, view, position) -> {
            EmojiBean bean = adapter.getItem(position);
            // If the item or the listener is missing, the tap does nothing.
            if (bean != null && listener != null) listener.onEmojiClick(view, bean);
        });
        RecyclerView rv = root.findViewById(R.id.rv_emoji_chatui);
        rv.setLayoutManager(new CustomGridLayoutManager(requireContext(), 7));
        rv.setAdapter(adapter);
        root.findViewById(R.id.iv_emoji_delete_chatui).setOnClickListener(v -> {
            // The corner key only reports through onMoreClick; no text is changed here.
            if (listener != null) listener.onMoreClick();
        });
        return root;
    }
}
