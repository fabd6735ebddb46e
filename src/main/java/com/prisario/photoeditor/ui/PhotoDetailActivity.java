/*
 * Shows one image given as the intent's data Uri and lets the user share it, pass it to the system
 * attach-data chooser, delete it, or go back to edit it. Back, edit and a successful delete all
 * leave through doBackOperation, which sets the result and finishes; whether the Uri is returned
 * depends on the path taken. The decoded bitmap belongs to this activity, is replaced on each load
 * and is recycled in onDestroy.
 */
package com.prisario.photoeditor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.BitmapLoadTask;
import com.prisario.photoeditor.model.BitmapUtils;

import java.io.File;
import java.util.concurrent.Executors;

public class PhotoDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private Uri imageUri;
    /**
     * File path resolved from imageUri in onCreate; it may be null, which the title and delete
     * code handle.
     */
    private String imagePath;
    private ImageView photoView;
    /**
     * The bitmap shown in photoView, kept so it can be recycled when replaced or when the activity
     * is destroyed.
     */
    private Bitmap bitmap;

    /**
     * Back returns RESULT_CANCELED with the Uri, edit returns RESULT_OK with the Uri, and a
     * successful delete returns RESULT_CANCELED with no data.
     */
    private void doBackOperation(int resultCode, boolean output) {
        Intent intent = new Intent();
        if (output) {
            intent.setData(imageUri);
        }
        setResult(resultCode, intent);
        finish();
    }

    private void loadImage() {
        photoView.setImageBitmap(null);
        BitmapLoadTask.LoadCallback callback = new BitmapLoadTask.LoadCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                // The new bitmap goes on the view before the old one is recycled, so the view is
                // never left drawing a recycled bitmap; a null result clears the view and drops
                // the old bitmap.
                photoView.setImageBitmap(bitmap);
                if (PhotoDetailActivity.this.bitmap != null) {
                    PhotoDetailActivity.this.bitmap.recycle();
                    PhotoDetailActivity.this.bitmap = null;
                }
                PhotoDetailActivity.this.bitmap = bitmap;
            }
        };
        // The task gets the application context rather than the activity.
        new BitmapLoadTask(getApplicationContext(), callback).executeOnExecutor(
                Executors.newCachedThreadPool(),
                new Uri[]{imageUri});
    }

    private void setAsWallpaper() {
        try {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            // ACTION_ATTACH_DATA with a read grant lets the chosen app open the Uri; errors while
            // starting the chooser are caught and printed.
            intent.setDataAndType(imageUri,"image/*");
            intent.putExtra("mimeType","image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.photoeditor_set_as)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteDialog() {
        new android.support.v7.app.AlertDialog.Builder(PhotoDetailActivity.this)
                .setTitle(R.string.photoeditor_delete).setMessage(R.string.photoeditor_delete_photo)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                File file = imagePath == null ? null : new File(imagePath);
                // The media store row is removed only if the file delete worked; a Uri with no
                // file path counts as a failed delete.
                boolean success = file != null && file.delete();
                if (success) {
                    // Once the file is gone, the content resolver also deletes the row behind
                    // imageUri.
                    getContentResolver().delete(imageUri, null, null);
                }

                if (success) {
                    Toast.makeText(PhotoDetailActivity.this, R.string.photoeditor_delete_success, Toast.LENGTH_SHORT).show();
                    // Closes without returning the Uri, since the image no longer exists.
                    doBackOperation(RESULT_CANCELED, false);
                } else {
                    Toast.makeText(PhotoDetailActivity.this, R.string.photoeditor_delete_failed, Toast.LENGTH_SHORT).show();
                }
                dialogInterface.dismiss();
            }
        }).setNegativeButton(android.R.string.no, null).show();

    }

    private void shareImage() {
        try {
            // Starts ACTION_SEND directly without a chooser; if no app handles it, the exception
            // is caught and printed.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        doBackOperation(RESULT_CANCELED, true);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancel_button) {
            onBackPressed();
        } else if (v.getId() == R.id.photoeditor_share) {
            shareImage();
        } else if (v.getId() == R.id.photoeditor_delete) {
            showDeleteDialog();
        } else if (v.getId() == R.id.photoeditor_set_as){
            setAsWallpaper();
        } else if (v.getId() == R.id.photoeditor_edit) {
            doBackOperation(RESULT_OK,true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoeditor_details);
        imageUri = getIntent().getData();
        imagePath = BitmapUtils.getRealPathFromUri(getApplicationContext(), imageUri);
        photoView = (ImageView) findViewById(R.id.photoeditor_photoview);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.photoeditor_share).setOnClickListener(this);
        findViewById(R.id.photoeditor_delete).setOnClickListener(this);
        findViewById(R.id.photoeditor_set_as).setOnClickListener(this);
        findViewById(R.id.photoeditor_edit).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.photoeditor_title);
        try {
            // new File(null) throws NullPointerException when the path could not be resolved, and
            // the title then keeps the text it already had.
            textView.setText(getString(R.string.photoeditor_saved, new File(imagePath).getParent()));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled after super.onDestroy, and the field is cleared so no later code reaches the
        // recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
