/*
 * Reuses BigEmojiFragment's sticker grid but fills it from EmojiManage's liked stickers instead of
 * a given list. onViewCreated runs after onCreateView has built the adapter, so the first refresh
 * pushes the stickers straight into the grid.
 */
package com.obsarex.im.chat.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsarex.im.chat.adapter.EmojiFragmentAdapter;
import com.obsarex.im.chat.utils.EmojiManage;

/** The liked stickers' page, the game stickers first. */
public class LikeEmojiFragment extends BigEmojiFragment {

    public static LikeEmojiFragment newInstance(int position, EmojiFragmentAdapter.EmojiFragmentAdapterListener listener) {
        LikeEmojiFragment f = new LikeEmojiFragment();
        f.listener = listener;
        return f;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refresh();
    }

    /** Shows the liked stickers as they are now. */
    public void refresh() {
        // Reads the liked list again on every call; a null list empties the page.
        setStickers(EmojiManage.getInstance().getLikeStickers());
    }
}
