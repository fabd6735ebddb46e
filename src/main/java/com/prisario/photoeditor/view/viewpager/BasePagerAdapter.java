package com.prisario.photoeditor.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter over view holders: each page is a holder's view, bound once it is added; a page
 * whose position is gone or whose item changed is rebuilt.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public static class ViewHolder {
        public final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    public abstract ViewHolder onCreateViewHolder(int position);

    public abstract void onBindViewHolder(ViewHolder holder);

    /** Whether the holder's page now shows another item than it was bound to. */
    public abstract boolean isItemChanged(ViewHolder holder);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = onCreateViewHolder(position);
        // Set before binding, so onBindViewHolder can read getPosition().
        holder.position = position;
        // Added to the pager before it is bound.
        container.addView(holder.itemView);
        onBindViewHolder(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ViewHolder) object).itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The holder is the page's key object; its view identifies it.
        return ((ViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        ViewHolder holder = (ViewHolder) object;
        // POSITION_NONE makes the ViewPager destroy the page and instantiate it again on
        // notifyDataSetChanged. Pages are never reported as moved.
        if (holder.position >= getCount() || isItemChanged(holder)) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
