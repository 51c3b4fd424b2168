/*
 * Supplies ViewPager2 pages for an emoji panel. Page 0 is the emoji page, page 1 the liked-emoji
 * page, and each later page is a sticker page built from the BigEmojiPackage at that index, so
 * packages from index 2 on must be of that type for the cast to work. The created fragments are
 * kept in fields and in a SparseArray keyed by position, so the refresh methods can push new data
 * into live pages without recreating them.
 */
package com.obsarex.im.chat.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.EmojiBean;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.fragment.BigEmojiFragment;
import com.obsarex.im.chat.fragment.EmojiFragment;
import com.obsarex.im.chat.fragment.LikeEmojiFragment;

import java.util.List;

public class EmojiFragmentAdapter extends FragmentStateAdapter {
    public EmojiFragmentAdapterListener adapterListener;
    public List<EmojiPackage> emojiPackages;
    public EmojiFragment emojiFragment;

    public LikeEmojiFragment likeEmojiFragment;
    /**
     * Keyed by page position, not by sticker package. Because the pager can recreate a page, each
     * key holds the most recently created fragment for that position.
     */
    public SparseArray<BigEmojiFragment> bigEmojiFragments;

    public EmojiFragmentAdapter(@NonNull FragmentActivity fragmentActivity, EmojiFragmentAdapterListener adapterListener, List<EmojiPackage> emojiPackages) {
        super(fragmentActivity);
        this.adapterListener = adapterListener;
        this.emojiPackages = emojiPackages;
    }

    public void refreshBigEmojiPackages() {
        // Does nothing unless at least one sticker page can exist, which needs more than two
        // packages.
        if (bigEmojiFragments == null || emojiPackages == null || emojiPackages.size() <= 2) {
            return;
        }
        for (int i = 0; i < bigEmojiFragments.size(); i++) {
            // Fragments are keyed by page position and may not be contiguous
            int position = bigEmojiFragments.keyAt(i);
            // Skips a stored position whose package is no longer a BigEmojiPackage, so the list
            // can change without breaking the cast below.
            if (emojiPackages.get(position) instanceof BigEmojiPackage) {
                BigEmojiFragment fragment = bigEmojiFragments.get(position);
                BigEmojiPackage bigEmojiPackage = (BigEmojiPackage) emojiPackages.get(position);
                fragment.setEmojiPackage(bigEmojiPackage);
            }
        }
    }

    public void refreshLikeEmoji(int position) {
        // Nothing happens if the liked page has not been created yet. That page then loads its
        // data when it is first created.
        if (likeEmojiFragment != null) {
            likeEmojiFragment.refresh();
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            emojiFragment = EmojiFragment.newInstance(position, adapterListener);
            return emojiFragment;
        } else if (position == 1) {
            likeEmojiFragment = LikeEmojiFragment.newInstance(position, adapterListener);
            return likeEmojiFragment;
        } else {
            // The array is created lazily, on the first request for a sticker page.
            if (bigEmojiFragments == null) {
                bigEmojiFragments = new SparseArray<>();
            }
            BigEmojiPackage bigEmojiPackage = (BigEmojiPackage) emojiPackages.get(position);
            BigEmojiFragment fragment = BigEmojiFragment.newInstance(position,
                    bigEmojiPackage.getStickers(), adapterListener);
            bigEmojiFragments.put(position, fragment);
            return fragment;
        }
    }

    @Override
    public int getItemCount() {
        // The page count follows the package list held by reference, so the caller must notify the
        // adapter after changing that list.
        return emojiPackages.size();
    }

    public interface EmojiFragmentAdapterListener {
        /**
         * Emoji click
         *
         * @param emojiIv Emoji View
         */
        void onEmojiClick(View emojiIv, EmojiBean emoji);

        void onMoreClick();

        void onStickerClick(StickersBean sticker);
    }
}
