/*
 * Full-screen image preview laid over a parent view group. show() fills a ViewPager with paths,
 * jumps to the given index, attaches the pager and, once the enter animation ends, hides every
 * sibling; hide() restores the siblings at once, plays an exit animation and only then clears the
 * adapter and detaches the pager. Each page holds a zoomable PhotoView and a select box: tapping
 * the image just closes the preview, while tapping the box adds the path to the activity's
 * selection manager unless it is full, then closes. Whether a page shows as selected is read from
 * the activity each time the page is bound.
 */
package com.prisario.photoeditor.puzzle.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.puzzle.PuzzleHelper;
import com.prisario.photoeditor.puzzle.loader.PuzzleImageLoader;
import com.prisario.photoeditor.view.photoview.PhotoView;
import com.prisario.photoeditor.view.viewpager.BasePagerAdapter;
import com.prisario.photoeditor.view.viewpager.ViewPager;
import com.lb.library.AnimationListenerAdapter;
import photo.view.hd.gallery.tool.DisplayUtil;
import com.lb.library.ToastUtil;

import java.util.List;

/**
 * 图片页面预览
 */

public class PuzzleSelectPager {

    private ViewPager viewPager;
    private PagerAdapter adapter;

    private PuzzleSelectActivity activity;

    public PuzzleSelectPager(PuzzleSelectActivity activity) {
        this.activity = activity;
        // Inflated with no root, so the pager gets its layout params only when show() adds it to a
        // parent.
        viewPager = (ViewPager) activity.getLayoutInflater().inflate(R.layout.layout_puzzle_select_pager, null);
        viewPager.setPageMargin(DisplayUtil.dpToPx(12));
        adapter = new PagerAdapter(activity.getLayoutInflater());
        viewPager.setAdapter(adapter);
    }

    /**
     * Toggles every child of the parent except the pager itself, so the preview stays visible
     * while the views under it are hidden or restored; a null parent is ignored.
     */
    private void setChildrenVisibility(ViewGroup parent, boolean visible) {
        if (parent == null)
            return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != viewPager)
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void show(final ViewGroup parent, List<String> paths, int currentIndex) {
        adapter.setItems(paths);
        // Passing false jumps straight to the page without a smooth scroll, so the preview opens
        // on the tapped image.
        viewPager.setCurrentItem(currentIndex, false);
        // When the pager is already attached, show() only swaps the items and page; re-adding it
        // would throw because a view can have only one parent, and the enter animation is not
        // replayed.
        if (viewPager.getParent() == null) {
            parent.addView(viewPager);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.puzzle_scale_alpha_in);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Siblings are hidden only after the animation ends so they stay visible
                    // behind the pager while it scales in.
                    setChildrenVisibility(parent, false);
                }
            });
            viewPager.startAnimation(animation);
        }
    }


    /**
     * Returns true when a close was started and false when no preview was attached, so a caller
     * can tell whether there was anything to close.
     */
    public boolean hide() {
        if (viewPager.getParent() != null) {
            final ViewGroup parent = (ViewGroup) viewPager.getParent();
            // Siblings come back before the exit animation starts so they are already visible as
            // the pager fades out.
            setChildrenVisibility(parent, true);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.puzzle_scale_alpha_out);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the items and detaching wait for the animation to end; doing it
                    // earlier would cut the animation off.
                    adapter.clear();
                    parent.removeView(viewPager);
                }
            });
            viewPager.startAnimation(animation);
            return true;
        }
        return false;
    }

    private class PagerItemHolder extends BasePagerAdapter.ViewHolder implements View.OnClickListener {

        private PhotoView photoView;
        private View selectBox;

        private String path;

        public PagerItemHolder(View itemView) {
            super(itemView);
            photoView = (PhotoView) itemView.findViewById(R.id.item_puzzle_pager_image);
            selectBox = itemView.findViewById(R.id.item_puzzle_pager_select);
            photoView.setCheckBounds(true);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setOnClickListener(this);
            selectBox.setOnClickListener(this);
        }

        /**
         * The old drawable and tag are reset before loading so a reused page does not keep showing
         * the previous image while the new preview loads.
         */
        public void bind(String path, boolean selected) {
            photoView.setImageDrawable(null);
            photoView.setTag(null);
            this.path = path;
            selectBox.setSelected(selected);
            PuzzleImageLoader.loadPreview(photoView, path);
        }

        @Override
        public void onClick(View v) {
            // Any click that is not on the image came from the select box.
            if (v != photoView) {
                // With the selection full, a toast is shown and the method returns before hide(),
                // so the preview stays open.
                if (activity.getSelectionManager().getSelectedImages().isFull()) {
                    ToastUtil.show(activity, R.string.puzzle_select_overstep_tip);
                    return;
                }
                PuzzleHelper.onImageSelected();
                selectBox.setSelected(true);
                activity.getSelectionManager().addImage(path);

            }
            // Reached both by an image tap and by a successful selection, so either closes the
            // preview.
            hide();
        }

    }

    private class PagerAdapter extends BasePagerAdapter {
        private LayoutInflater inflater;
        private List<String> paths;

        public PagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public BasePagerAdapter.ViewHolder onCreateViewHolder(int position) {
            return new PagerItemHolder(inflater.inflate(R.layout.item_puzzle_select_pager, null));
        }

        /**
         * Notifies only when there were items, so clearing an already empty or null list triggers
         * no refresh.
         */
        public void clear() {
            if (paths != null && !paths.isEmpty()) {
                paths = null;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(BasePagerAdapter.ViewHolder holder) {
            if (paths != null) {
                String path = paths.get(holder.getPosition());
                // Selection state is looked up by path on every bind, so a page rebinds with its
                // current selected flag.
                boolean selected = activity.getSelectionManager().getSelectedImages().containsPath(path);
                ((PagerItemHolder) holder).bind(path, selected);
            }
        }

        public void setItems(List<String> list) {
            this.paths = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return paths != null ? paths.size() : 0;
        }

        // The holder needs rebinding when its path no longer matches the item at its position
        @Override
        public boolean isItemChanged(BasePagerAdapter.ViewHolder holder) {
            return !paths.get(holder.getPosition()).equals(((PagerItemHolder) holder).path);
        }

    }
}
