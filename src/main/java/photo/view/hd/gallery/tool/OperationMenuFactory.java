/*
 * Builds the option-menu and bottom-bar entries for the photo browser. Each factory method wraps
 * an action in a Runnable that reads the browser's current selection only when the item is
 * triggered. The actions take the selected groups from PhotoBrowser and often clear the selection,
 * then start activities, run file operations or call browser callbacks. Most actions cast the
 * stored Context to MainActivity or Activity, and several post their UI work to the main thread.
 * Favorite and unfavorite share state through preferences keyed by file name.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.prisario.photoeditor.model.EditorLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.PasteActivity;
import photo.view.hd.gallery.model.PhotoGroup;
import photo.view.hd.gallery.model.PhotoInfo;
import photo.view.hd.gallery.media.util.InfoFormatter;
import photo.view.hd.gallery.media.util.PhotoSelector;
import photo.view.hd.gallery.preview.menu.BottomItemMenu.BottomItem;
import photo.view.hd.gallery.preview.menu.OptionMenu.MenuItem;
import photo.view.hd.gallery.preview.menu.PhotoBrowser;

public class OperationMenuFactory {
    /**
     * Supplies the selection, the view type, the file operator and the callbacks that the actions
     * use.
     */
    private PhotoBrowser galleryController;
    /**
     * Used as a plain Context and also cast to MainActivity or Activity, so it must be a
     * MainActivity for those actions to work.
     */
    private Context context;

    public OperationMenuFactory(PhotoBrowser galleryController, Context context) {
        this.galleryController = galleryController;
        this.context = context;
    }

    /**
     * Shows a details dialog built from the formatted info of the selected groups. No dialog is
     * shown when the selection is null or the formatter returns null.
     */
    public MenuItem createDetailsItem() {
        return new MenuItem(context, R.string.details, R.drawable.icon_detail_selector,
                new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<PhotoGroup> selectedMedias = galleryController.getSelectedGroups();
                        CharSequence[] items = null;

                        final AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity)context);
                        builder.setTitle(context.getResources().getString(R.string.details));

                        boolean hasItem = false;
                        // The assignment inside the condition runs only when a selection exists.
                        // The rows are set without a click listener.
                        if (selectedMedias != null && (items = InfoFormatter.format(context, selectedMedias)) != null) {
                            hasItem = true;
                            builder.setItems(items, null);
                        }

                        // Selection is cancelled only in the grid. In other view types it stays after
                        // the dialog.
                        if (galleryController.getViewType() == PhotoBrowser.TYPE_GRID) {
                            // This runs after formatting, so the dialog text still reflects the
                            // selection that was just cleared.
                            galleryController.clearSelection();
                        }

                        if (hasItem) {
                            // The OK button is added only when rows exist. show() is posted
                            // through the activity's main handler so the dialog is shown from the
                            // main thread's queue.
                            builder.setPositiveButton(R.string.details_ok, null);
                            ((MainActivity)context).getMainHandler().post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.show();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Starts PasteActivity with operation 4 for a result under request code 120. The intent
     * carries no selection, and this action does not clear it.
     */
    public MenuItem createMoveItem() {
        return new
                MenuItem(context, R.string.move, R.drawable.icon_move_selector,
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, PasteActivity.class);
                        intent.putExtra("operation", 4);
                        ((MainActivity)context).startActivityForResult(intent, 120);
                    }
                });
    }

    /**
     * Works like the move item but with operation 3, and the activity start is routed through
     * runOnUiThread.
     */
    public MenuItem createCopyItem() {
        return new MenuItem(context, R.string.copy, R.drawable.icon_copy_selector,
                new Runnable() {
                    @Override
                    public void run () {
                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, PasteActivity.class);
                                intent.putExtra("operation", 3);
                                ((MainActivity) context).startActivityForResult(intent, 120);
                            }
                        });
                    }
                });
    }

    /**
     * Sends all selected groups to file operation 4 in one call with the Favorite folder as the
     * target, then clears the selection and refreshes the browser.
     */
    public MenuItem createFavoriteItem() {
        return new MenuItem(context, R.string.favorite, R.drawable.icon_favourite_selector,
                new Runnable() {
                    @Override
                    public void run() {
                        // The favorite folder is DCIM/Favorite on external storage. Each photo's
                        // folder is recorded first, under "id" plus its file name, for unfavorite.
                        for (PhotoInfo info : PhotoSelector.collectItems(galleryController.getSelectedGroups())) {
                            File file = new File(info.path);
                            // The key uses only the file name, so two selected photos with the
                            // same name in different folders share one entry, and the folder of
                            // the later one is kept.
                            PrefsUtil.putPref("id" + file.getName(), file.getParent());
                        }
                        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/"+"Favorite";
                        galleryController.getFileOperator().execute(4, galleryController.getSelectedGroups(), folderPath);
                        galleryController.clearSelection();
                        galleryController.refresh();
                    }
                });
    }

    /**
     * Returns each selected photo to the folder recorded when it was favorited. The selection is
     * cleared and the browser refreshed only after every photo has been handled.
     */
    public MenuItem createUnfavoriteItem() {
        return new MenuItem(context, R.string.un_favorite, R.drawable.icon_unfavorite_selector,
                new Runnable() {
                    @Override
                    public void run() {

                        // For each photo, a stored path under "id" plus the file name picks the
                        // destination; a photo without one goes to DCIM/Camera.
                        for (PhotoInfo photo : PhotoSelector.collectItems(galleryController.getSelectedGroups())) {
                            String fileName = new File(photo.path).getName();
                            String folderPath = PrefsUtil.getPref("id" + fileName, "");
                            if (folderPath.equals("")) {
                                folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM/"+"Camera";
                            }
                            Log.d("hudlayer-path", "back-path" + folderPath);
                            // Each photo goes back to its own folder.
                            ArrayList<PhotoGroup> single = new ArrayList<>();
                            // Each photo gets its own one-item group with its own parent set, so
                            // file operation 4 runs once per photo with that photo's destination.
                            // For example, three selected photos cause three execute calls.
                            single.add(new PhotoGroup(photo.parentSet, new ArrayList<>(Collections.singletonList(photo))));
                            galleryController.getFileOperator().execute(4, single, folderPath);
                        }
                        galleryController.clearSelection();
                        galleryController.refresh();
                    }
                });
    }

    /**
     * Acts only on the first selected photo's latitude and longitude. With no selection it returns
     * at once and keeps the selection.
     */
    public MenuItem createMapItem() {
        return new MenuItem(context.getResources().getString(R.string.show_on_map),
                context.getResources().getDrawable(R.drawable.icon_map_selector),
                new Runnable() {
                    @Override
                    public void run() {
                        final PhotoInfo photoInfo = PhotoSelector.findFirstItem(galleryController.getSelectedGroups());
                        if (photoInfo == null) {
                            return;
                        }
                        // The selection is cleared before the map opens. The final PhotoInfo
                        // captured here stays usable in the inner Runnable.
                        galleryController.clearSelection();
                        ((MainActivity) context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run () {
                                        MapLauncher.showOnMap (context,photoInfo.latitude, photoInfo.longitude);
                                    }
                                });
                    }
                });
    }

    public MenuItem createRotateLeftItem() {
        return new MenuItem(context.getResources().getString(R.string.rotate_left),
                context.getResources().getDrawable(R.drawable.icon_rotate_left_selector),
                new Runnable() {
                    @Override
                    public void run() {
                        // A negative angle turns left. The rotate-right item passes +90 through
                        // the same browser call.
                        galleryController.rotate(-90.0F);
                    }
                });
    }

    public MenuItem createRotateRightItem() {
        return new MenuItem(context.getResources().getString(R.string.rotate_right),
                context.getResources().getDrawable(R.drawable.icon_rotate_right_selector),
                new Runnable() {
                    @Override
                    public void run() {
                        galleryController.rotate(90.0F);
                    }
                });

    }

    /**
     * Opens the app's ImagePickerActivity with the first selected photo's URI and a read grant.
     * For an entry id of -1 the selection is still cleared, but nothing opens.
     */
    public MenuItem createSetAsWallpaperItem() {
        return new MenuItem(context.getResources().getString(R.string.set_as_wallpaper),
                context.getResources().getDrawable(R.drawable.icon_set_as_selector),
                new Runnable() {
                    @Override
                    public void run() {
                        PhotoInfo photoInfo = PhotoSelector.findFirstItem(galleryController.getSelectedGroups());
                        if (photoInfo == null) {
                            return;
                        }

                        galleryController.clearSelection();

                        // Only entries with an id other than -1 have a stored URI used here. This
                        // item has no file-path fallback, unlike set-as.
                        if (photoInfo.entry.id != -1) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setClassName("photo.view.hd.gallery", "photo.view.hd.gallery.activity.ImagePickerActivity");
                            intent.setData(Uri.parse(photoInfo.uri));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ((MainActivity) context).startActivityForResult(intent, 0);
                        }

                    }
                });

    }

    /**
     * Sets the first selected image through ImagePickerActivity or through a system chooser,
     * depending on whether the photo has an entry id. Videos are refused before any intent is
     * built.
     */
    public MenuItem createSetAsItem () {
        return new MenuItem (context.getResources().getString(R.string.set_as),
                context.getResources().getDrawable(R.drawable.icon_set_as_selector),
                new Runnable() {
                    @Override
                    public void run () {
                        PhotoInfo photoInfo = PhotoSelector.findFirstItem(galleryController.getSelectedGroups());
                        if (photoInfo == null) {
                            return;
                        }

                        // In non-grid views the selection survives, including when a video is
                        // rejected below.
                        if (galleryController.getViewType() == PhotoBrowser.TYPE_GRID) {
                            galleryController.clearSelection();
                        }

                        // Videos are rejected with a no-video message shown on the UI thread.
                        if (photoInfo.getMediaType() == PhotoInfo.TYPE_VIDEO) {
                            ((MainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run () {
                                    galleryController.getCallback().showMessage(R.string.no_video);
                                }
                            });
                            return;
                        }

                        // Photos with an entry id are opened by their stored URI. Id -1 falls to
                        // the else branch, which builds a URI from the file path instead.
                        if (photoInfo.entry.id != -1) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setClassName("photo.view.hd.gallery", "photo.view.hd.gallery.activity.ImagePickerActivity");
                            intent.setData(Uri.parse(photoInfo.uri));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ((MainActivity) context).startActivityForResult(intent, 0);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            String path = photoInfo.path;

                            File file = new File(path);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            intent.setDataAndType(uri, photoInfo.mimeType);
                            intent.putExtra("mimeType", photoInfo.mimeType);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The chooser lists the apps that accept ACTION_ATTACH_DATA for this
                            // MIME type, and the read flag lets the chosen app open the content
                            // URI.
                            context.startActivity(Intent.createChooser(intent, context.getText(R.string.set_image)));
                        }
                    }
                });


    }

    /**
     * Opens the built-in editor on the first selected photo, sometimes after an interstitial ad.
     * With no selection nothing happens.
     */
    public MenuItem createEditItem() {
        return new MenuItem (context, R.string.edit, R.drawable.icon_edit_selector,
                new Runnable() {
                    @Override
                    public void run() {
                        final PhotoInfo photoInfo = PhotoSelector.findFirstItem(galleryController.getSelectedGroups());
                        if (photoInfo == null) {
                            return;
                        }


                        // Full screen keeps its selection while the editor opens. Every other view
                        // type clears it.
                        if (galleryController.getViewType() != PhotoBrowser.TYPE_FULL) {
                            galleryController.clearSelection();

                        }

                        ((MainActivity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                Runnable run = new Runnable() {

                                    @Override
                                    public void run() {
                                        Uri uri = Uri.parse("file://" + photoInfo.path);
                                        EditorLauncher.startEditor((Activity)context, uri, 0);
                                    }
                                };
                                // Half of the time an ad is shown before the editor opens
                                int ran = new Random().nextInt(2);
                                // nextInt(2) returns 0 or 1. On 0 the launcher Runnable is handed
                                // to the interstitial helper, and on 1 the editor opens directly.
                                if (ran == 0) {
                                    AdHelper.showInterstitial((MainActivity)context, run);
                                } else {
                                    run.run();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Passes the request to the browser callback's openEditor, unlike the menu edit item, which
     * launches the editor itself.
     */
    public BottomItem createEditBottomItem () {
        return new BottomItem(context, R.string.edit, -1,
                new Runnable() {
                    @Override
                    public void run() {
                        galleryController.getCallback().openEditor();
                    }
                });
    }

    /**
     * Starts the puzzle picker with DCIM/Collage as its source path, behind the same 0-or-1
     * interstitial choice as the edit item.
     */
    public BottomItem createCollageItem () {
        return new BottomItem(context, R.string.collage, -1,
                new Runnable() {
                    @Override
                    public void run() {
                        final String collageSrcPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/"+"Collage/";
                        File collageSrc = new File(collageSrcPath);
                        // The folder is created, with any missing parents, before the picker gets
                        // the path.
                        if(!collageSrc.exists())
                            collageSrc.mkdirs();
                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        EditorLauncher.startPuzzleSelect((Activity)context, null, collageSrcPath, 0);
                                    }
                                };
                                int ran = new Random().nextInt(2);
                                if (ran == 0) {
                                    AdHelper.showInterstitial((MainActivity)context, run);
                                } else {
                                    run.run();
                                }
                            }
                        });
                    }
                });
    }

    public BottomItem createLayoutItem () {
        return new BottomItem(context, R.string.layout, -1,
                new Runnable() {
                    @Override
                    public void run() {
                        // The browser callback decides which layout options appear. The factory
                        // passes no selection or view type to it.
                        galleryController.getCallback().showLayoutOptions();
                    }
                });
    }

    public BottomItem createSlideItem () {
        return new BottomItem(context, R.string.slide, -1,
                new Runnable() {
                    @Override
                    public void run() {
                        // Slide switches from the stack to the grid and group from the grid to the
                        // stack. Each is a no-op in any other view type.
                        if (galleryController.getViewType() == PhotoBrowser.TYPE_STACK) {
                            // Checking the current view type first means that tapping again once
                            // in grid view does nothing.
                            galleryController.switchLayout(PhotoBrowser.TYPE_GRID);
                        }
                    }
                });
    }

    public BottomItem createGroupItem() {
        return new BottomItem(context, R.string.group, -1,
                new Runnable() {
                    @Override
                    public void run() {
                        if (galleryController.getViewType() == PhotoBrowser.TYPE_GRID) {
                            // Checking the current view type first means that tapping again once
                            // in stack view does nothing.
                            galleryController.switchLayout(PhotoBrowser.TYPE_STACK);
                        }
                    }
                });
    }
}
