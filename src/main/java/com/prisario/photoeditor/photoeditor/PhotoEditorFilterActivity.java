/*
 * Decodes the photo once from the path in the intent and builds one tappable tile per filter
 * index. A tap runs that filter on a single background thread, and the result is shown only if the
 * same tile is still chosen when it returns. Tile 0 restores the unfiltered photo and clears any
 * filtered result. The apply button overwrites the file at the incoming path with the last
 * filtered bitmap, when there is one, and returns that same path.
 */
package com.prisario.photoeditor.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.gpu.filter.FilterFactory;
import com.prisario.photoeditor.model.BitmapUtils;
import com.prisario.photoeditor.puzzle.editor.FilterResources;
import com.prisario.photoeditor.ui.PhotoEditorActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The filter screen of the editor: the photo of the BITMAP path with the filters of
 * FilterResources below it. Apply writes the filtered photo back to that path and returns it;
 * cancel returns nothing.
 */
public class PhotoEditorFilterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * With one thread, filters run one at a time in tap order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ImageView preview;
    private LinearLayout list;
    /**
     * This path is both the input file and the output file; apply writes over it.
     */
    private String path;
    private Bitmap source;
    /**
     * Null while tile 0 is chosen or before any result arrives. Apply writes the file only when
     * this is set.
     */
    private Bitmap filtered;
    /**
     * Written on the UI thread and read there again when a result returns, so it needs no lock.
     */
    private int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoeditor_filter);
        path = getIntent().getStringExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY);
        // decodeFile gives null for an unreadable path, and the source check in onClick then
        // ignores taps on the tiles.
        source = BitmapFactory.decodeFile(path);
        preview = (ImageView) findViewById(R.id.filter_preview);
        preview.setImageBitmap(source);
        findViewById(R.id.forget_state).setOnClickListener(this);
        findViewById(R.id.remember_state).setOnClickListener(this);
        list = (LinearLayout) findViewById(R.id.filter_list);
        // Thumbnails are 64 dp square, with padding of a tenth of that on every side.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < FilterFactory.COUNT; i++) {
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(size / 10, size / 10, size / 10, size / 10);
            ImageView thumb = new ImageView(this);
            thumb.setImageResource(FilterResources.getFilterThumbRes(i));
            item.addView(thumb, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(this);
            name.setText(FilterResources.getFilterNameRes(i));
            name.setTextColor(0xffffffff);
            item.addView(name);
            // The tag carries the filter index. onClick tells the tiles apart from the two buttons
            // by the tag being an Integer.
            item.setTag(i);
            item.setOnClickListener(this);
            list.addView(item);
        }
        // Marks the first tile, matching the preview of the source. This needs FilterFactory.COUNT
        // to be at least one, or getChildAt(0) is null.
        list.getChildAt(0).setSelected(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forget_state) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view.getId() == R.id.remember_state) {
            if (filtered != null) {
                // Overwrites the original file as a JPEG; the caller gets back the same path and
                // rereads it.
                BitmapUtils.saveBitmap(filtered, new File(path), Bitmap.CompressFormat.JPEG);
            }
            setResult(RESULT_OK, new Intent().putExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY, path));
            finish();
        } else if (view.getTag() instanceof Integer && source != null) {
            select((Integer) view.getTag());
        }
    }

    private void select(final int index) {
        selected = index;
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setSelected(i == index);
        }
        // Tile 0 needs no work, so the source is shown at once and filtered is cleared so that
        // apply leaves the file untouched.
        if (index == 0) {
            filtered = null;
            preview.setImageBitmap(source);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Each tap builds a fresh filter for its index, with this activity as the filter's
                // context.
                final Bitmap result = FilterFactory.filterBitmap(source, FilterFactory.createFilter(index, PhotoEditorFilterActivity.this));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops a result whose tile is no longer chosen. If tile 2 and then tile 3
                        // are tapped before 2's result arrives, selected is already 3, so only 3's
                        // result appears.
                        if (selected == index) {
                            filtered = result;
                            preview.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After shutdown no new filters are accepted; one that is already running still finishes.
        worker.shutdown();
    }
}
