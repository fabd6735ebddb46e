/*
 * Hosts a mosaic brush editor. onCreate decodes the image file named in the launching intent and
 * shows it as the background of a DrawMosaicView. It also loads a pixelated copy as the first
 * brush layer. Tapping an effect icon swaps that layer for a pixelated, blurred or drawable
 * pattern bitmap. The pattern, size and eraser tabs switch the brush mode and show the matching
 * seek bar. Undo and redo buttons follow the counts the view reports through its listener.
 * Confirming saves the view's result as a JPEG in app storage and returns its path; cancelling
 * just goes back.
 */
package com.prisario.photoeditor.photoeditor.mosaic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.BitmapUtils;
import com.prisario.photoeditor.model.BitmapUtils.BrushMode;
import com.prisario.photoeditor.photoeditor.action.ScaleSeekBar;
import com.prisario.photoeditor.ui.PhotoEditorActivity;
import com.prisario.photoeditor.view.RoundImageView;
import com.lb.library.ActivityHelper;

import java.io.File;

public class MosaicActivity extends AppCompatActivity implements View.OnClickListener, ScaleSeekBar.OnScaleChangeListener {

    private DrawMosaicView mosaicView;
    private View undoButton;
    private View redoButton;
    private ScaleSeekBar sizeSeekBar;
    private ScaleSeekBar eraserSeekBar;

    /**
     * Decoded input image, which the pixelate and blur effects derive from; both the cancel path
     * and the confirm path recycle it and set it to null.
     */
    private Bitmap sourceBitmap = null;

    private void initViews() {
        mosaicView = (DrawMosaicView) findViewById(R.id.mosaic);
        View cancelButton = findViewById(R.id.forget_state);
        cancelButton.setOnClickListener(this);
        View okButton = findViewById(R.id.remember_state);
        okButton.setOnClickListener(this);

        findViewById(R.id.mosaic_btn0).setOnClickListener(this);
        findViewById(R.id.mosaic_btn1).setOnClickListener(this);
        findViewById(R.id.mosaic_btn2).setOnClickListener(this);
        findViewById(R.id.mosaic_btn3).setOnClickListener(this);
        findViewById(R.id.mosaic_btn4).setOnClickListener(this);
        findViewById(R.id.mosaic_btn5).setOnClickListener(this);
        findViewById(R.id.mosaic_btn6).setOnClickListener(this);
        findViewById(R.id.mosaic_btn7).setOnClickListener(this);
        findViewById(R.id.mosaic_btn8).setOnClickListener(this);
        View patternButton = findViewById(R.id.mosaic_pattern);
        patternButton.setOnClickListener(this);
        findViewById(R.id.mosaic_size).setOnClickListener(this);
        findViewById(R.id.mosaic_eraser).setOnClickListener(this);
        undoButton = findViewById(R.id.undo_button);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.redo_button);
        redoButton.setOnClickListener(this);
        // Both buttons start disabled; the listener below enables each one only while the view
        // reports a nonzero count for it.
        setViewsEnabled(false, undoButton, redoButton);
        mosaicView.setOnDoChangeListener(new DrawMosaicView.OnDoChangeListener() {
            @Override
            public void onUndoCountChanged(int undoCount) {
                setViewsEnabled(undoCount != 0, undoButton);
            }

            @Override
            public void onRedoCountChanged(int redoCount) {
                setViewsEnabled(redoCount != 0, redoButton);
            }
        });
        sizeSeekBar = (ScaleSeekBar) findViewById(R.id.size);
        eraserSeekBar = (ScaleSeekBar) findViewById(R.id.eraser);
        // This starting selection matches onCreate, which loads the pixelated layer, so the
        // pattern tab and the first icon are highlighted.
        setSelect(patternButton);
        setIconSelect(findViewById(R.id.mosaic_btn0));
    }

    /**
     * The null check makes a second call do nothing, since both the cancel path and the confirm
     * path call it.
     */
    private void recycleSourceBitmap() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    // Seek bar scale is mapped to a brush width of 5 plus up to 20 pixels
    @Override
    public void onScaleChanged(float scale, boolean fromUser) {
        // Only changes made by the user resize the brush; for example, scale 0.5 gives 10 + 5 = 15
        // pixels.
        if (fromUser) {
            mosaicView.setMosaicBrushWidth((int) (scale * 20.0f) + 5);
        }
    }

    /**
     * Decodes a bundled drawable to use as the brush layer; it passes true as the second argument,
     * while the pixelate and blur cases pass false.
     */
    public void applyPattern(View view, int imgRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgRes);
        mosaicView.setMosaicResource(bitmap, true);
        setIconSelect(view);
    }

    /**
     * Disabled views are also dimmed to half opacity, so their state can be seen.
     */
    public void setViewsEnabled(boolean enabled, View... views) {
        for (View v : views) {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.forget_state) {
            recycleSourceBitmap();
            onBackPressed();
        } else if (id == R.id.remember_state) {
            Bitmap mosaicBitmap = mosaicView.getMosaicBitmap();

            Intent intent = new Intent();
            // The file name is fixed, so each confirm overwrites the last temp image; the path
            // goes back under the same extra key that was used for the input path.
            String path = getFilesDir() + "/editor_temp";

            BitmapUtils.saveBitmap(mosaicBitmap, new File(path), Bitmap.CompressFormat.JPEG);
            intent.putExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY, path);
            // The caller receives result code 2 together with the saved path; the source bitmap is
            // recycled only after the result is set.
            setResult(2, intent);
            onBackPressed();
            recycleSourceBitmap();
            finish();
            ActivityHelper.afterFinish();
        } else {
            Bitmap bitmap;
            if (id == R.id.mosaic_btn0) {
                bitmap = BitmapUtils.pixelate(sourceBitmap);
                mosaicView.setMosaicResource(bitmap, false);
                setIconSelect(view);
            } else if (id == R.id.mosaic_btn1) {
                bitmap = BitmapUtils.blur(sourceBitmap);
                mosaicView.setMosaicResource(bitmap, false);
                setIconSelect(view);
            } else {
                // A value of -1 means no pattern icon matched; Android resource ids are positive,
                // so imgRes > -1 holds only for buttons 2 to 8.
                int imgRes = -1;
                if (id == R.id.mosaic_btn2) {
                    imgRes = R.drawable.mosaic_flower1;
                } else if (id == R.id.mosaic_btn3) {
                    imgRes = R.drawable.mosaic_flower2;
                } else if (id == R.id.mosaic_btn4) {
                    imgRes = R.drawable.mosaic_flower3;
                } else if (id == R.id.mosaic_btn5) {
                    imgRes = R.drawable.mosaic_flower4;
                } else if (id == R.id.mosaic_btn6) {
                    imgRes = R.drawable.mosaic_flower5;
                } else if (id == R.id.mosaic_btn7) {
                    imgRes = R.drawable.mosaic_flower6;
                } else if (id == R.id.mosaic_btn8) {
                    imgRes = R.drawable.mosaic_flower7;
                }

                if (imgRes > -1) {
                    applyPattern(view, imgRes);
                } else if (id == R.id.mosaic_pattern) {
                    mosaicView.setMosaicType(BrushMode.MOSAIC);
                    setSelect(view);
                } else if (id == R.id.mosaic_size) {
                    // The listener is detached and attached again before the progress is set from
                    // the current width; for example, a width of 15 gives (15 - 5) / 20 = 0.5.
                    sizeSeekBar.setOnScaleChangeListener(null);
                    sizeSeekBar.setOnScaleChangeListener(this);
                    int mosaicBrushWidth = mosaicView.getMosaicBrushWidth();
                    mosaicView.setMosaicBrushWidth(mosaicBrushWidth);
                    sizeSeekBar.setProgress(((float) (mosaicBrushWidth - 5)) / 20.0f);
                    mosaicView.setMosaicType(BrushMode.MOSAIC);
                    setSelect(view);
                } else if (id == R.id.mosaic_eraser) {
                    // Same steps as the size tab, but it switches the brush to ERASER mode, so the
                    // mosaic and eraser brushes share one width.
                    eraserSeekBar.setOnScaleChangeListener(null);
                    eraserSeekBar.setOnScaleChangeListener(this);
                    int mosaicBrushWidth = mosaicView.getMosaicBrushWidth();
                    mosaicView.setMosaicBrushWidth(mosaicBrushWidth);
                    eraserSeekBar.setProgress(((float) (mosaicBrushWidth - 5)) / 20.0f);
                    mosaicView.setMosaicType(BrushMode.ERASER);
                    setSelect(view);
                } else if (id == R.id.undo_button) {
                    mosaicView.undo();
                } else if (id == R.id.redo_button) {
                    mosaicView.redo();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);
        initViews();
        // The caller passes a file path, not a bitmap; the decoded image becomes both the
        // background and the source for the pixelate and blur effects.
        String path = getIntent().getStringExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY);
        sourceBitmap = BitmapFactory.decodeFile(path);
        mosaicView.setMosaicBackgroundResource(sourceBitmap);
        Bitmap pixelBitmap = BitmapUtils.pixelate(sourceBitmap);
        mosaicView.setMosaicResource(pixelBitmap, false);
        // The default width of 15 matches seek bar progress (15 - 5) / 20 = 0.5.
        mosaicView.setMosaicBrushWidth(15);
    }

    /**
     * Gives a border color only to the tapped icon; every other icon gets color 0. The view's
     * labelFor value is then used as the drawable shown in the pattern preview, but only on API 17
     * and above, where getLabelFor exists.
     */
    public void setIconSelect(View view) {
        LinearLayout ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
        for (int i = 0; i < ll_icon.getChildCount(); i++) {
            RoundImageView iv_icon = (RoundImageView) ll_icon.getChildAt(i);
            iv_icon.setBorderColor(iv_icon == view ? getResources().getColor(R.color.this_blue) : 0);
        }
        ImageView iv_mosaic_pattern = (ImageView) findViewById(R.id.iv_mosaic_pattern);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            iv_mosaic_pattern.setImageResource(view.getLabelFor());
        }
    }

    /**
     * Pairs child i of the function layout with child i of seek_wrap, so both must list the tabs
     * in the same order and count. Each tab must be a LinearLayout with at least two children,
     * which take the selected state.
     */
    public void setSelect(View view) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.mosaic_function_select_layout);
        LinearLayout seek_wrap = (LinearLayout) findViewById(R.id.seek_wrap);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View target = layout.getChildAt(i);
            boolean select = view == target;
            LinearLayout child = (LinearLayout) target;
            child.getChildAt(0).setSelected(select);
            child.getChildAt(1).setSelected(select);
            seek_wrap.getChildAt(i).setVisibility(select ? View.VISIBLE : View.GONE);
        }
    }
}
