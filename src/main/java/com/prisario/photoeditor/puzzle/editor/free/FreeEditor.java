/*
 * Lays the picked photos out freely as stickers on a background image, and lets the user choose
 * that background from a horizontal strip of bundled and downloadable images. On the first attach,
 * fillStickers builds a StickerView, loads a placement list chosen by the number of editors, and
 * binds one StickerItem to each PuzzleEditor; later attaches reuse those stickers. The chosen
 * background path is saved in the activity's puzzle preferences and shown as the strip's highlight
 * through select. saveState and restoreState carry each sticker's Matrix keyed by its editor's
 * SelectImage, and restoreState needs attachTo to have run first because it posts onto
 * stickerView.
 */
package com.prisario.photoeditor.puzzle.editor.free;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;
import com.prisario.photoeditor.puzzle.editor.PuzzleEditor;
import com.prisario.photoeditor.puzzle.editor.BaseEditor;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.puzzle.loader.PuzzleImageLoader;
import com.prisario.photoeditor.puzzle.decoration.SpacingItemDecoration;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeEditor implements BaseEditor {

    private PuzzleActivity activity;

    /**
     * Inner frame that holds the StickerView; attachTo uses its child count to tell whether
     * stickers were already built, and attachTo's own parameter of the same name hides this field.
     */
    private ViewGroup container;

    private View rootView;

    /**
     * Null until the first attachTo, so getBitmap returns null before then and restoreState cannot
     * be used yet.
     */
    private StickerView stickerView;

    private final RecyclerView recyclerView;

    private FreeAdapter adapter;

    /**
     * One editor per photo; their order matches the placement order in the layout file, and their
     * count picks which layout file is loaded.
     */
    private final List<PuzzleEditor> editors;

    public FreeEditor(PuzzleActivity activity, List<PuzzleEditor> editors) {

        this.activity = activity;
        this.editors = editors;

        // Inflated without a parent; attachTo adds it to the host container later.
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_puzzle_editor_free, null);
        rootView.findViewById(R.id.puzzle_editor_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.switchEditor(0);
            }
        });

        container = rootView.findViewById(R.id.puzzle_free_container);

        recyclerView = rootView.findViewById(R.id.puzzle_free_recycler);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setReverseLayout(false);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Example: a spacing of 8 px gives the strip 8 px of padding left and right and 4 px top
        // and bottom.
        int space = activity.getResources().getDimensionPixelOffset(R.dimen.puzzle_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, space, 0));
        int padding = space / 2;
        recyclerView.setPadding(space, padding, space, padding);

        adapter = new FreeAdapter(activity.getLayoutInflater());
        recyclerView.setAdapter(adapter);
    }

    /**
     * If loading fails and path is not already the default image, the default is loaded instead
     * and saved as the skin, so a broken saved path is replaced for later starts; before
     * stickerView exists this does nothing.
     */
    private void loadPreview(final String path) {
        if (stickerView != null) {
            PuzzleImageLoader.loadBackground(stickerView, path, new RequestListener<String, Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromCache, boolean isFirstResource) {
                    // Returning false lets Glide deliver the bitmap to the target as usual.
                    return false;
                }
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    String defaultPath = defaultImagePath();
                    if (!defaultPath.equals(path)) {
                        PuzzleImageLoader.loadBackground(stickerView, defaultPath, null);
                        activity.getPuzzlePreferences().setFreeSkin(defaultPath);
                    }
                    // Returning true tells Glide the failure was handled, so the target's own
                    // failure handling is skipped.
                    return true;
                }
            });
        }
    }

    /**
     * Rebuilds the sticker surface from scratch; removeAllViews drops any earlier StickerView so
     * stickers are never stacked twice.
     */
    private void fillStickers() {
        stickerView = StickerView.create(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        container.removeAllViews();
        container.addView(stickerView, layoutParams);

        String path = activity.getPuzzlePreferences().getFreeSkin();
        if (path == null) {
            path = defaultImagePath();
        }
        adapter.select(path);
        loadPreview(path);
        // The layout file is chosen by photo count, e.g. three editors load free_3.xml;
        // placements.get(i) assumes the file lists at least one image entry per editor.
        String xmlPath = FreeLayouts.getXmlPath(editors.size());
        List<FreeLayoutParams> placements = FreeLayouts.loadLayouts(activity, xmlPath);

        StickerItem stickerItem;

        PuzzleEditor item;
        for (int i = 0; i < editors.size(); i++) {
            item = editors.get(i);
            stickerItem = new StickerItem();
            stickerView.addSticker(stickerItem, placements.get(i));
            // bindSticker comes before refresh, so each editor already holds its new StickerItem
            // when it refreshes.
            item.bindSticker(activity, stickerItem);
            item.refresh();
        }
    }

    /**
     * The first bundled icon, which the strip shows at adapter position 1.
     */
    private String defaultImagePath() {
        return FreeLayouts.getIconPath(0);
    }

    @Override
    public Bitmap getBitmap() {
        if (stickerView == null) return null;
        return stickerView.getStickerBitmap();
    }

    @Override
    public void onImageChanged(int actionId, SelectImage selectImage, String path) {
        // action 2 replaces the background image
        if (actionId == 2) {
            loadPreview(path);
            adapter.select(path);
            activity.getPuzzlePreferences().setFreeSkin(path);
        } else {
            // Every editor whose SelectImage equals the replaced one takes the new path, so
            // duplicates all change together.
            for (PuzzleEditor editor : editors) {
                if (editor.getSelectImage().equals(selectImage)) {
                    editor.setImagePath(path);
                }
            }
        }
    }

    @Override
    public void attachTo(ViewGroup container) {
        container.removeAllViews();
        container.addView(rootView);
        // The inner container is empty only before the first fill, so stickers and their matrices
        // survive later attaches; selected is reset to 1 before select runs inside fillStickers.
        if (this.container.getChildCount() == 0) {
            adapter.selected = 1;
            fillStickers();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(final Object data) {
        // Runs later on the StickerView's message queue instead of at once; stickerView must
        // already exist, so attachTo has to come first.
        stickerView.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    Map<SelectImage, Matrix> map = (Map<SelectImage, Matrix>) data;
                    // A size mismatch aborts the whole restore rather than applying part of it,
                    // for example after a save that left out editors without stickers.
                    if (editors.size() != map.size()) return;
                    for (PuzzleEditor editor : editors) {
                        StickerItem stickerItem = editor.getStickerView();
                        if (stickerItem != null) {
                            stickerItem.setMatrix(map.get(editor.getSelectImage()));
                        }
                    }
                }
            }
        });

    }

    @Override
    public Object saveState() {
        // Editors with no sticker yet are left out, and the smaller map then makes restoreState
        // skip everything.
        Map<SelectImage, Matrix> map = new HashMap<>();
        for (PuzzleEditor editor : editors) {
            StickerItem stickerItem = editor.getStickerView();
            if (stickerItem != null) {
                map.put(editor.getSelectImage(), stickerItem.getMatrix());
            }
        }
        return map;
    }

    /**
     * Position 0 is the custom image picker, positions 1 and 2 show bundled icons 0 and 1, and
     * positions 3 to 7 show icons 2 to 6, whose full images are downloaded from urls at the same
     * position.
     */
    private class FreeAdapter extends RecyclerView.Adapter {

        private final List<String> paths;

        private LayoutInflater inflater;
        /**
         * Seven icons plus the picker slot make eight items, matching the eight entries of urls.
         */
        private final int count = 7;
        /**
         * Adapter position that is currently highlighted; 0 means no highlight, because position 0
         * is the picker.
         */
        private int selected;
        /**
         * Indexed by adapter position; downloads are only ever started for positions 3 and up.
         */
        public String[] urls = new String[]{
                "",
                "",
                "",
                "http://downloads.example/toolcollagebg/free_2.jpg",
                "http://downloads.example/toolcollagebg/free_3.jpg",
                "http://downloads.example/toolcollagebg/free_4.jpg",
                "http://downloads.example/toolcollagebg/free_5.jpg",
                "http://downloads.example/toolcollagebg/free_6.jpg",
        };

        FreeAdapter(LayoutInflater inflater) {
            this.paths = new ArrayList<>(count);
            this.selected = 1;
            this.inflater = inflater;
            for (int i = 0; i < count; i++) {
                paths.add(FreeLayouts.getIconPath(i));
            }
        }

        @Override
        public int getItemCount() {
            return count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder) holder, position);
        }

        public void bindHolder(ItemHolder holder, int position) {
            // Position 0 is never marked, even when selected is 0.
            boolean selected = this.selected != 0;
            selected = selected && this.selected == position;
            holder.bind(position, selected);
        }

        void select(String path) {
            // A bundled path maps to its index plus one, e.g. the path of icon 1 gives position 2;
            // a path that equals the save path of urls[i] gives i instead, and a path in neither
            // list leaves sel at 0, which clears the highlight.
            int sel = paths.lastIndexOf(path) + 1;
            for (int i = 0; i < urls.length; i ++) {
                if (DownloadManager.getSavePath(urls[i]).equals(path)) {
                    sel = i;
                    break;
                }
            }
            if (selected != sel) {
                int p = selected;
                selected = sel;
                // The old and new positions are both redrawn so the mark moves.
                notifyItemChanged(p);
                notifyItemChanged(selected);
            }
            recyclerView.scrollToPosition(selected);
        }

        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.item_puzzle_editor_free, parent, false));
        }

        String getPath(int i) {
            return paths.get(i);
        }

    }

    /**
     * One strip cell that also listens for downloads; each callback first checks that the holder
     * is still bound and that the URL matches its current position, since a recycled holder can
     * register for several URLs over time.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private ImageView imageView;
        private View selectMark;
        private final DownloadProgressView progress;

        ItemHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.item_puzzle_editor_free_image);
            this.selectMark = itemView.findViewById(R.id.item_puzzle_editor_free_select);
            this.progress = itemView.findViewById(R.id.download_progress);
            progress.setBackgroundView(itemView.findViewById(R.id.shadow));
            // The progress view and the whole cell share one click handler and are told apart by
            // view id.
            this.progress.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


        void bind(int position, boolean selected) {
            if(position == 0) {
                // STATE_PRESENT marks an item as ready to use; the picker and bundled items never need a
                // download.
                progress.setState(DownloadManager.STATE_PRESENT);
                PuzzleImageLoader.loadResource(imageView, R.drawable.puzzle_user_defined);
            } else {
                PuzzleImageLoader.loadAssetImage(imageView, FreeLayouts.getIconPath(position - 1));
                // Positions 3 and up show the download manager's current state and register for
                // updates on their URL; positions 1 and 2 are bundled assets.
                if(position > 2) {
                    progress.setState(DownloadManager.getState(adapter.urls[position]));
                    DownloadManager.addListener(adapter.urls[position], this);
                } else {
                    progress.setState(DownloadManager.STATE_PRESENT);
                }
            }

            selectMark.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.download_progress) {
                // A tap starts a download only from STATE_ABSENT, so repeat taps during a download do
                // nothing.
                if (progress.getState() == DownloadManager.STATE_ABSENT) {
                    progress.setState(DownloadManager.STATE_QUEUED);
                    DownloadManager.download(adapter.urls[getAdapterPosition()], this);
                }
                return;
            }

            // A tap on a cell whose image is not present yet is ignored.
            if (progress.getState() != DownloadManager.STATE_PRESENT) return;

            if (getAdapterPosition() == 0) {
                activity.pickReplacementImage();
            } else {
                String path = null;
                // Positions 1 and 2 map to bundled paths at position minus one, and later
                // positions use the saved download file; the chosen path is then stored and
                // highlighted through select.
                if (getAdapterPosition() <= 2) {
                    loadPreview(FreeLayouts.getIconPath(getAdapterPosition() - 1));
                    path = adapter.getPath(getAdapterPosition() - 1);
                } else {
                    path = DownloadManager.getSavePath(adapter.urls[getAdapterPosition()]);
                    loadPreview(path);
                }
                activity.getPuzzlePreferences().setFreeSkin(path);
                adapter.select(path);
            }

        }

        @Override
        public void onDownloadStart(String url) {
            // -1 is RecyclerView's NO_POSITION, meaning the holder is not bound to an item right
            // now.
            if (getAdapterPosition() == -1) return;
            String curUrl = adapter.urls[getAdapterPosition()];
            if (curUrl == null || !url.equals(curUrl)) {
                return;
            }
            progress.setState(DownloadManager.STATE_DOWNLOADING);
            progress.setProgress(0.0F);
        }

        @Override
        public void onDownloadProgress(String url, long currentSize, long totalSize) {
            if (getAdapterPosition() == -1) return;
            String curUrl = adapter.urls[getAdapterPosition()];
            if (curUrl == null || !url.equals(curUrl)) {
                return;
            }
            progress.setState(DownloadManager.STATE_DOWNLOADING);
            // Fraction done, e.g. 512 of 2048 gives 0.25.
            progress.setProgress((float) currentSize / totalSize);
        }

        @Override
        public void onDownloadEnd(String url, boolean succeed) {
            if (getAdapterPosition() == -1) return;
            String curUrl = adapter.urls[getAdapterPosition()];
            if (curUrl == null || !url.equals(curUrl)) {
                return;
            }
            if (succeed) {
                // After a success the cell can be tapped to use it as the background.
                progress.setState(DownloadManager.STATE_PRESENT);
                ToastUtil.show(activity, R.string.download_succeed);
            } else {
                // A failure returns to STATE_ABSENT so the user can tap to retry.
                progress.setState(DownloadManager.STATE_ABSENT);
                ToastUtil.show(activity, R.string.download_failed);
            }
        }

    }
}
