/*
 * Bottom tray of chosen images for the puzzle picker. It owns a SelectImageList, and the
 * horizontal RecyclerView adapter reads straight from that list, so each change goes to the list
 * first, then to an adapter notification and updateCount(). The count label and the confirm button
 * follow the list size. A confirm tap numbers the images by their order and starts PuzzleActivity
 * with them and the caller's save directory; images can also be added singly or in bulk, removed
 * by their item button, repointed to a new path, or cleared all at once.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.TouchAreaExpander;
import com.prisario.photoeditor.puzzle.decoration.SpacingItemDecoration;
import com.prisario.photoeditor.puzzle.loader.PuzzleImageLoader;
import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;

import java.util.ArrayList;
import java.util.List;

//选择的图片列表
public class PuzzleSelectPanel implements View.OnClickListener {

    private PuzzleSelectActivity activity;

    private RecyclerView recycler;

    private View container;

    private TextView countText;

    private View confirmView;

    private BottomAdapter adapter;

    private SelectImageList selectedImages;

    public PuzzleSelectPanel(PuzzleSelectActivity activity, View container) {
        this.activity = activity;
        // One spacing dimension sets both the confirm button's extra touch area and the gap
        // between tray items.
        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.puzzle_spacing);

        selectedImages = new SelectImageList();

        recycler = (RecyclerView) container.findViewById(R.id.puzzle_select_recycler);
        this.container = container.findViewById(R.id.puzzle_select_container);
        countText = (TextView) container.findViewById(R.id.puzzle_select_count);
        confirmView = container.findViewById(R.id.puzzle_select_view);
        confirmView.setOnClickListener(this);
        container.findViewById(R.id.puzzle_select_clear).setOnClickListener(this);
        // Grows the confirm button's touch target by the margin on all four sides without changing
        // its drawn size.
        TouchAreaExpander.expandTouchArea(confirmView, margin, margin, margin, margin);

        adapter = new BottomAdapter(activity.getLayoutInflater());
        recycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addItemDecoration(new SpacingItemDecoration(0, margin, 0));

        recycler.setAdapter(adapter);
        // Run once up front so an empty tray shows a count of 0 and a dimmed, unclickable confirm
        // button.
        updateCount();
    }

    private void updateCount() {
        int count = adapter.getItemCount();
        countText.setText(activity.getString(R.string.puzzle_select_tip, count));
        Log.e("Mira", "setSelectCount count=" + count);
        // With no images the confirm button stops taking clicks and drops to 30% alpha, for
        // example right after a clear.
        confirmView.setClickable(count > 0);
        confirmView.setAlpha(count > 0 ? 1.0f : 0.3f);
    }

    public void hide() {
        recycler.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }

    public void removeImage(final SelectImage selectImage) {
        // The removed item's position is not known here, so the whole adapter is refreshed rather
        // than one item.
        selectedImages.removeImage(selectImage);
        adapter.notifyDataSetChanged();
        updateCount();
    }

    public void updateImagePath(SelectImage selectImage, String path) {
        selectedImages.updateImagePath(selectImage,path);
        adapter.notifyDataSetChanged();
        updateCount();
    }

    public void addImage(String path) {
        selectedImages.addPath(path);
        // The list has already grown, so the new entry sits at size − 1; with three images the
        // insert is reported at index 2 and the tray scrolls to it.
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        recycler.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        updateCount();
    }

    /**
     * The paths are appended at the end and reported as one inserted range.
     */
    public void addImages(List<String> paths) {

        selectedImages.addPaths(paths);
        // With two images and three new paths the size becomes 5, so the inserted range starts at
        // 5 − 3 = 2 and spans 3 items.
        adapter.notifyItemRangeInserted(adapter.getItemCount() - paths.size(), paths.size());
        recycler.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        updateCount();
    }

    public SelectImageList getSelectedImages() {
        return selectedImages;
    }

    @Override
    public void onClick(View v) {
        // The clear button empties the list; any other click on this listener is the confirm view.
        if (v.getId() == R.id.puzzle_select_clear) {
            selectedImages.clear();
            adapter.notifyDataSetChanged();
            updateCount();
            return;
        }
        // Guards the confirm path even though updateCount() already makes the button unclickable
        // at zero.
        if (selectedImages.size() <= 0) {
            return;
        }
        Intent intent = new Intent(activity, PuzzleActivity.class);
        ArrayList<SelectImage> list = selectedImages.getImages();
        // getImages() returns the stored list itself, so each SelectImage keeps its new position
        // index; e.g. the third image gets position 2.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).position=i;
        }

        intent.putParcelableArrayListExtra("images", list);

        // The save directory is passed through from the intent that opened this screen;
        // getStringExtra gives null when it is absent.
        if (activity.getIntent() != null) {
            intent.putExtra("save_dir", activity.getIntent().getStringExtra("save_dir"));
        }
        recycler.getContext().startActivity(intent);
    }

    private class BottomItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private ImageView removeButton;

        BottomItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_puzzle_bottom_image);
            removeButton = (ImageView) itemView.findViewById(R.id.item_puzzle_bottom_remove);
            removeButton.setOnClickListener(this);
        }

        void loadImage(String path) {
            PuzzleImageLoader.loadThumbnail(image, path);
        }

        @Override
        public void onClick(View v) {
            // A holder that is being removed or is not bound reports NO_POSITION, and taps on it
            // are ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                adapter.removeAt(getAdapterPosition());
                updateCount();
            }
        }
    }

    private class BottomAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        BottomAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BottomItemHolder) holder, position);
        }

        void removeAt(int position) {
            // The list drops the entry before notifyItemRemoved so the adapter's count already
            // matches when the tray animates.
            selectedImages.removeAt(position);
            notifyItemRemoved(position);
        }

        public void bindItem(BottomItemHolder holder, int position) {
            // Loads the thumbnail for the path currently stored at this position, so rebinding
            // after a path update shows the new image.
            holder.loadImage(selectedImages.getPath(position));
        }

        public BottomItemHolder createItem(ViewGroup parent, int viewType) {
            return new BottomItemHolder(inflater.inflate(R.layout.item_puzzle_select_bottom, parent, false));
        }

        @Override
        public int getItemCount() {
            return selectedImages.size();
        }
    }
}
