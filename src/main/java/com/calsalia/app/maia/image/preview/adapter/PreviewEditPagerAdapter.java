/*
 * Supplies one edit-preview fragment per item to a ViewPager and remembers each fragment it builds
 * by position, so the host can reach the page on screen. addAll does not notify the pager, so the
 * caller must call notifyDataSetChanged afterwards. Each time the pager sets a primary page, the
 * listener receives that page's position.
 */
package com.calsalia.app.maia.image.preview.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewEditPagerAdapter extends FragmentPagerAdapter{
    public ArrayList<Item> mItems = new ArrayList<>();

    /**
     * Filled only by getItem, so getCurrentFragment returns null for any position this adapter
     * never built; building a position again replaces its entry.
     */
    public Map<Integer,Fragment> fragments=new HashMap<>();

    public PreviewEditPagerAdapter(FragmentManager fm, OnPrimaryItemSetListener listener) {
        super(fm);
        mListener=listener;
    }

    @Override
    public Fragment getItem(int position) {
        PreviewEditItemFragment fragment = PreviewEditItemFragment.newInstance(mItems.get(position));
        fragments.put(position,fragment);
        return fragment;
    }

    public Fragment getCurrentFragment(int position) {
        if (fragments.containsKey(position)) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public Item getMediaItem(int position) {
        return mItems.get(position);
    }

    public void addAll(List<Item> items) {
        mItems.addAll(items);
    }

    public OnPrimaryItemSetListener mListener;

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager can call this repeatedly for the same position, so a listener may receive one
        // position more than once.
        if (mListener != null) {
            mListener.onPrimaryItemSet(position);
        }
    }
}
