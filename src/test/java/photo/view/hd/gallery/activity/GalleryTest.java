/*
 * Drives the gallery's main activity end to end under Robolectric. Before each test, a fresh media
 * provider gets three Camera photos and one Screens photo, the activity is built, and setup waits
 * for both albums to load. Input goes in as synthetic touches sent to the render view at positions
 * worked out from its size. The private menu fields are read by reflection to find the bars and
 * their entries. Assertions check the browser's view type and selection, the intents started,
 * dialogs and toasts, files on external storage and media-store rows.
 */
package photo.view.hd.gallery.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.prisario.adv.AdvDialog;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.photoeditor.puzzle.select.PuzzleSelectActivity;
import com.prisario.photoeditor.ui.PhotoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.MediaDevice;
import host.MediaProvider;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.model.MediaSet;
import photo.view.hd.gallery.model.PhotoGroup;
import photo.view.hd.gallery.model.PhotoInfo;
import photo.view.hd.gallery.preview.menu.FloatingMenu;
import photo.view.hd.gallery.preview.menu.MenuBar;
import photo.view.hd.gallery.preview.menu.OptionMenu;
import photo.view.hd.gallery.preview.menu.PageIndicator;
import photo.view.hd.gallery.preview.menu.PhotoBrowser;
import photo.view.hd.gallery.preview.menu.PreviewMenuLayer;
import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.tool.DisplayUtil;
import photo.view.hd.gallery.tool.OperationMenuFactory;
import photo.view.hd.gallery.tool.PrefsUtil;
import photo.view.hd.gallery.view.RenderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.addPhoto;
import static testing.Host.await;
import static testing.Host.idle;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * A relative path resolves against the test JVM's working directory, so the clip is found only
     * when that directory holds src/.
     */
    private static final String CLIP = new File("src/test/resources/media/clip.mp4").getAbsolutePath();
    private MainActivity activity;
    private PhotoBrowser browser;
    private PreviewMenuLayer menu;
    private RenderView view;
    /**
     * Absolute paths returned by addPhoto, in the order c0, c1, c2; tests compare them with the
     * browser's items by index.
     */
    private final List<String> camera = new ArrayList<>();
    private String screen;

    @Before
    public void setUp() throws Exception {
        MediaProvider.install();
        testing.Host.resetFileProvider();
        for (int i = 0; i < 3; i++) {
            // The last argument steps down per photo (3000, 2999, 2998); the first test expects c0
            // first in the Camera album.
            camera.add(addPhoto("DCIM/Camera", "c" + i + ".jpg", 3000 - i));
        }
        screen = addPhoto("Pictures/Screens", "s.jpg", 100);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        browser = activity.getBrowser();
        // The browser keeps its menu layer in a private field, so it is read by reflection.
        menu = ReflectionHelpers.getField(browser, "menu");
        view = activity.getRenderView();
        // Albums load off the test thread, so setup polls until both Camera and Screens are
        // listed.
        await(() -> browser.getAlbums().size() == 2);
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down; the idle then lets posted work run before
        // the caller asserts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private void longPress(float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held 700 ms between down and up so the view takes it as a long-press,
        // which the selection tests rely on to enter mode 1.
        idle(700);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private float tile(int columns) {
        // Width of one column; tile(4) + 10 lands 10 px into the second grid tile, so with a 480
        // px view that is x = 130, inside tile index 1.
        return view.getWidth() / (float) columns;
    }

    /** Opens the Camera album and long-presses its first photo: selection mode with one chosen. */
    private void selectFirstCameraPhoto() {
        // The first album tile is Camera, as the first test checks, so this opens it as a grid.
        tap(10, 10);
        assertEquals(PhotoBrowser.TYPE_GRID, browser.getViewType());
        // The same point now lies on the grid's first tile, c0.
        longPress(10, 10);
        assertEquals(1, menu.getMode());
    }

    private MenuBar topMenu() {
        return ReflectionHelpers.getField(menu, "topMenu");
    }

    private void tapMenu(MenuBar bar, int entry) {
        // Taps the centre of the entry's equal slot near the bottom of the view; with a 480 px bar
        // and 5 menus, entry 1 is at 480 / 5 * 1.5 = 144.
        tap(bar.getWidth() / bar.getMenus().length * (entry + 0.5f), view.getHeight() - 10);
    }

    /** The media rows of the file: 1 or 0. */
    private static int rows(String path) {
        // Counts media-store rows whose _data column equals the path; try-with-resources closes
        // the cursor even when an assertion fails.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data=?", new String[]{path}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void startsOnTheAlbumsOfTheMediaProvider() {
        assertEquals("Camera", browser.getAlbums().get(0).name);
        assertEquals(3, browser.getAlbums().get(0).getItemCount());
        assertEquals(camera.get(0), browser.getAlbums().get(0).getItems().get(0).path);
        assertEquals("Screens", browser.getAlbums().get(1).name);
        assertEquals(PhotoBrowser.TYPE_ALBUMS, browser.getViewType());
        assertEquals(0, menu.getMode());
        assertNotNull(MyApplication.appContext);
    }

    @Test
    public void aTapOpensAnAlbumThenAPhotoFullScreenWithItsPosition() {
        tap(10, 10);
        assertEquals(PhotoBrowser.TYPE_GRID, browser.getViewType());
        // The second tile holds c1, so the indicator shows its 1-based position out of 3.
        tap(tile(4) + 10, 10);
        assertEquals(PhotoBrowser.TYPE_FULL, browser.getViewType());
        assertEquals(camera.get(1), browser.getShownPhoto().path);
        assertEquals("2/3", menu.getIndicator().getText());
        // Back first leaves full screen for the grid, then the grid for the albums.
        activity.onBackPressed();
        assertEquals(PhotoBrowser.TYPE_GRID, browser.getViewType());
        activity.onBackPressed();
        assertEquals(PhotoBrowser.TYPE_ALBUMS, browser.getViewType());
    }

    @Test
    public void selectionTapsChooseAndTheTitleCounts() {
        selectFirstCameraPhoto();
        MenuBar select = ReflectionHelpers.getField(menu, "selectMenu");
        assertEquals("1 " + activity.getString(R.string.item), select.getMenus()[1].title);
        tap(tile(4) + 10, 60);
        assertEquals("2 " + activity.getString(R.string.items), select.getMenus()[1].title);
        // A tap in the select bar's left sixth chooses all three photos, and one in its right
        // sixth clears the choice.
        tap(select.getWidth() / 6, 10);
        assertEquals(3, browser.getSelectedGroups().get(0).items.size());
        tap(select.getWidth() * 5 / 6, 10);
        assertTrue(browser.getSelectedGroups().isEmpty());
        // Back ends selection mode and leaves nothing selected.
        activity.onBackPressed();
        assertEquals(0, menu.getMode());
        assertTrue(browser.getSelectedGroups().isEmpty());
    }

    @Test
    public void deleteAsksThenRemovesTheFilesAndRows() throws Exception {
        selectFirstCameraPhoto();
        // Tapping the first entry opens its options; running the confirmation's action directly
        // performs the delete without a dialog tap.
        tapMenu(topMenu(), 0);
        OptionMenu.MenuItem[] options = topMenu().getMenus()[0].options;
        assertEquals(activity.getString(R.string.confirm_delete), options[0].title);
        options[0].action.run();
        assertFalse(new File(camera.get(0)).exists());
        assertEquals(0, rows(camera.get(0)));
        // The album reloads asynchronously, so the test waits for the count to drop from 3 to 2.
        await(() -> browser.getAlbum() != null && browser.getAlbum().getItemCount() == 2);
    }

    @Test
    public void shareSendsOneOrSeveralContentUris() {
        selectFirstCameraPhoto();
        tapMenu(topMenu(), 1);
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("content", ((Uri) one.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Long-pressing the first tile and tapping the second chooses two photos, so share
        // switches to the multiple-item action.
        longPress(10, 60);
        tap(tile(4) + 10, 60);
        tapMenu(topMenu(), 1);
        Intent several = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void detailsShowTheSelectionsLines() {
        selectFirstCameraPhoto();
        tapMenu(topMenu(), 3);
        // The dialog is shown through the looper, so it is idled before reading.
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.details_title) + ": c0.jpg", shadowOf(dialog).getItems()[0].toString());

        longPress(10, 60);
        tap(tile(4) + 10, 60);
        tapMenu(topMenu(), 3);
        idle(100);
        // With more than one photo chosen, the first line gives the count instead of the file
        // name.
        assertEquals(activity.getString(R.string.details_count) + ": 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }

    @Test
    public void moveAndCopyGoThroughThePasteScreenToTheFileOperator() {
        selectFirstCameraPhoto();
        // Built directly so that copy and move can run without finding them in the menus.
        OperationMenuFactory factory = new OperationMenuFactory(browser, activity);
        factory.createCopyItem().action.run();
        ShadowActivity.IntentForResult copy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, copy.intent.getIntExtra("operation", -1));
        String copies = new File(Environment.getExternalStorageDirectory(), "Copies").getPath();
        // Result code -1 is Activity.RESULT_OK. The data carries the target folder and the same
        // operation value the request held, as the paste screen would return.
        shadowOf(activity).receiveResult(copy.intent, -1, new Intent().putExtra("path", copies).putExtra("operation", 3));
        assertTrue(new File(copies, "c0.jpg").exists() && new File(camera.get(0)).exists());
        assertEquals(1, rows(new File(copies, "c0.jpg").getPath()));
        try (Cursor copied = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"date_modified"}, "_data=?", new String[]{new File(copies, "c0.jpg").getPath()}, null)) {
            assertTrue(copied.moveToFirst());
            // date_modified is kept in seconds, so the file's millisecond time is divided by 1000;
            // for example, 5500 ms gives 5.
            assertEquals(new File(copies, "c0.jpg").lastModified() / 1000, copied.getLong(0));
        }

        // The copy may have left the browser in another state, so the album and selection are
        // restored as needed.
        selectFirstCameraPhotoAgain();
        factory.createMoveItem().action.run();
        ShadowActivity.IntentForResult paste = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(120, paste.requestCode);
        assertEquals(4, paste.intent.getIntExtra("operation", -1));

        String target = new File(Environment.getExternalStorageDirectory(), "Moved").getPath();
        shadowOf(activity).receiveResult(paste.intent, -1, new Intent().putExtra("path", target).putExtra("operation", 4));
        assertTrue(new File(target, "c0.jpg").exists());
        assertFalse(new File(camera.get(0)).exists());
        assertEquals(1, rows(new File(target, "c0.jpg").getPath()));
        assertEquals(0, rows(camera.get(0)));
        // A finished move leaves selection mode.
        assertEquals(0, menu.getMode());
    }

    @Test
    public void favouriteRecordsTheFolderAndUnfavouriteTakesEachPhotoBack() throws Exception {
        selectFirstCameraPhoto();
        // Adds c1 so that two photos are favourited.
        tap(tile(4) + 10, 60);
        new OperationMenuFactory(browser, activity).createFavoriteItem().action.run();
        File favorite = new File(Environment.getExternalStorageDirectory(), "DCIM/Favorite");
        assertTrue(new File(favorite, "c0.jpg").exists() && new File(favorite, "c1.jpg").exists());
        // The source folder is stored under "id" plus the file name, and the later unfavourite
        // expects both photos back in that folder.
        assertEquals(new File(camera.get(0)).getParent(), PrefsUtil.getPref("idc0.jpg", ""));

        // The Favorite album shows up only after a reload, as a third album.
        await(() -> browser.getAlbums().size() == 3);
        activity.onBackPressed();
        // Found by name, since the test does not fix where the new album sorts.
        int favoriteIndex = browser.getAlbums().indexOf(browser.getAlbums().stream().filter(set -> set.name.equals("Favorite")).findFirst().get());
        // Albums lie in three columns; this assumes all three sit in the first row.
        tap(tile(3) * favoriteIndex + 10, 10);
        longPress(10, 60);
        tap(tile(4) + 10, 60);
        tapMenu(topMenu(), 2);
        assertTrue(new File(camera.get(0)).exists() && new File(camera.get(1)).exists());
        assertEquals(activity.getString(R.string.remove_from_favorite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMoreItemsRotateShowOnMapSetAsEditAndCollage() throws Exception {
        ContentValues located = new ContentValues();
        located.put("latitude", 48.85);
        located.put("longitude", 2.35);
        // Giving c0 a location makes the map item produce a geo intent.
        activity.getContentResolver().update(MediaStore.Files.getContentUri("external"), located, "_data=?", new String[]{camera.get(0)});
        browser.refresh();
        // The refresh is asynchronous, so the test waits until the loaded item carries the new
        // latitude.
        await(() -> browser.getAlbums().get(0).getItems().get(0).latitude != 0);
        selectFirstCameraPhoto();
        tapMenu(topMenu(), 4);
        OptionMenu.MenuItem[] more = topMenu().getMenus()[4].options;
        List<String> titles = new ArrayList<>();
        for (OptionMenu.MenuItem item : more) {
            titles.add(item.title);
        }
        assertEquals(List.of(activity.getString(R.string.edit), activity.getString(R.string.move), activity.getString(R.string.copy),
                activity.getString(R.string.show_on_map), activity.getString(R.string.set_as),
                activity.getString(R.string.rotate_left), activity.getString(R.string.rotate_right)), titles);

        OperationMenuFactory factory = new OperationMenuFactory(browser, activity);
        factory.createMapItem().action.run();
        assertEquals("geo", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        selectFirstCameraPhotoAgain();
        factory.createRotateRightItem().action.run();
        try (Cursor rotated = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"orientation"}, "_data=?", new String[]{camera.get(0)}, null)) {
            rotated.moveToFirst();
            // One right turn stores 90 in the orientation column.
            assertEquals(90, rotated.getInt(0));
        }

        selectFirstCameraPhotoAgain();
        factory.createSetAsItem().action.run();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Set-as is wrapped in a chooser; the inner intent carries a content URI from the app's
        // file provider.
        assertEquals("photo.view.hd.gallery.fileprovider", attach.getData().getAuthority());

        selectFirstCameraPhotoAgain();
        // Drains earlier started-for-result intents so the next one read is the editor's.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the intents started so far
        }
        factory.createEditItem().action.run();
        // The editor is started asynchronously, so the test polls until it appears.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("file://" + camera.get(0), editor.getData().toString());

        factory.createCollageItem().action.run();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PuzzleSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(new File(picker.getStringExtra("save_dir")).isDirectory());
    }

    private void selectFirstCameraPhotoAgain() {
        idle(300);
        // Opens the Camera album only when the browser is back at the album list, and long-presses
        // only when selection mode has ended.
        if (browser.getViewType() == PhotoBrowser.TYPE_ALBUMS) {
            tap(10, 10);
        }
        if (menu.getMode() == 0) {
            longPress(10, 10);
        }
    }

    @Test
    public void theFloatingMenuTheAppWallButtonAndTheFade() {
        // A tap near the top-right corner opens the floating edit menu; its second option reads
        // collage on the album list but layout once an album is open.
        tap(view.getWidth() - 20, 20);
        FloatingMenu edit = ReflectionHelpers.getField(menu, "editMenu");
        assertEquals(activity.getString(R.string.collage), edit.getItems()[0].options[1].title);
        tap(10, 10);
        tap(view.getWidth() - 20, 20);
        assertEquals(activity.getString(R.string.layout), edit.getItems()[0].options[1].title);
        Object list = ReflectionHelpers.getField(edit, "popup");
        float rowHeight = ReflectionHelpers.getField(list, "rowHeight");
        // Taps 1.5 row heights below the popup's top, the middle of its second row; the menu stays
        // open and that option changes to group.
        tap((float) ReflectionHelpers.getField(list, "x") + 1, (float) ReflectionHelpers.getField(list, "y") + rowHeight * 1.5f);
        assertTrue(edit.isOpen());
        assertEquals(activity.getString(R.string.group), edit.getItems()[0].options[1].title);
        edit.getItems()[0].options[1].action.run();
        // Group shows the album as a stack, and the first option returns to the grid.
        assertEquals(PhotoBrowser.TYPE_STACK, browser.getViewType());
        edit.getItems()[0].options[0].action.run();
        assertEquals(PhotoBrowser.TYPE_GRID, browser.getViewType());

        activity.onBackPressed();
        // Once a gift is in the repository, the app-wall button sits at this offset from the right
        // edge and starts the gift screen.
        AppWallManager.getInstance().getGiftRepository().addGift(new GiftEntity(1, "Gift"));
        tap(view.getWidth() - 32 - 32 - 62 + 10, 20);
        assertEquals(GiftDisplayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // update returns true while the fade is still moving, so this steps 0.1 at a time, at most
        // 100 times, until alpha settles at 1.
        for (int i = 0; i < 100 && menu.update(view, 0.1f); i++) {
            // the menus fade in while they show
        }
        assertEquals(1f, (float) ReflectionHelpers.getField(menu, "alpha"), 0.01f);
        menu.setScale(0f);
        // After scale is set to 0, one 0.1 step moves alpha only part way down.
        menu.update(view, 0.1f);
        float faded = ReflectionHelpers.getField(menu, "alpha");
        assertTrue(faded > 0f && faded < 1f);
    }

    @Test
    public void fullScreenMenusRunTheSlideshowAndTheCameraButtonOpensTheCamera() {
        tap(10, 10);
        // The first tap opens Camera, and the second opens its first photo full screen.
        tap(10, 10);
        MenuBar bottom = ReflectionHelpers.getField(menu, "bottomMenu");
        assertFalse(bottom.isHidden());
        assertEquals(activity.getString(R.string.edit), bottom.getMenus()[1].title);
        tapMenu(bottom, 4);
        assertEquals(activity.getString(R.string.slideshow), bottom.getMenus()[4].options[0].title);
        float rows = bottom.getMenus()[4].options.length;
        // The options stack above the bar, one bar height per row, so this hits the first row;
        // with height 800, bar 48 and 3 rows, y = 800 - 48 - 144 + 10 = 618.
        tap(view.getWidth() - 20, view.getHeight() - bottom.getHeight() - rows * bottom.getHeight() + 10);
        assertTrue(browser.isPlaying());
        // While the slideshow plays, a tap in the middle hides the menus.
        tap(view.getWidth() / 2f, view.getHeight() / 2f);
        assertTrue(bottom.isHidden());

        activity.onBackPressed();
        activity.onBackPressed();
        // After two backs the album list shows, with the camera button 60 px from the right edge.
        tap(view.getWidth() - 60, 20);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // A missing intent compares as null, so the test fails on the assertion instead of on a
        // null pointer.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera == null ? null : camera.getAction());
    }

    /** The texture the browser draws for the item, once it is decoded. */
    private RenderView.Texture texture(PhotoInfo info) throws Exception {
        // Calls the browser's private thumbnail method with size 100; it returns null until
        // decoding finishes, so the caller polls.
        Callable<RenderView.Texture> drawn = () -> ReflectionHelpers.callInstanceMethod(browser, "thumbnail",
                ReflectionHelpers.ClassParameter.from(PhotoInfo.class, info), ReflectionHelpers.ClassParameter.from(int.class, 100));
        await(() -> drawn.call() != null);
        return drawn.call();
    }

    @Test
    public void rotateRightTurnsThePhotoAsItIsDrawn() throws Exception {
        selectFirstCameraPhoto();
        // c0 is drawn 96 wide before rotating.
        assertEquals(96, texture(browser.getAlbum().getItems().get(0)).getWidth());
        tapMenu(topMenu(), 4);
        OptionMenu.MenuItem[] more = topMenu().getMenus()[4].options;
        // The last option is rotate right, as the expected order in the more-items test shows.
        more[more.length - 1].action.run();
        await(() -> browser.getAlbum().getItems().get(0).orientation == 90);
        RenderView.Texture turned = texture(browser.getAlbum().getItems().get(0));
        // After a quarter turn, width and height swap to 64 by 96.
        assertEquals(64, turned.getWidth());
        assertEquals(96, turned.getHeight());
    }

    @Test
    public void aVideoAndItsAlbumShowAFrameOfTheVideo() throws Exception {
        MediaDevice.install();
        MediaDevice.Media clip = MediaDevice.addFile(CLIP);
        MediaProvider.add(activity, CLIP, null);
        browser.refresh();
        await(() -> browser.getAlbums().size() == 3);
        // The clip lies in a folder named media, which becomes the third album.
        MediaSet videos = browser.getAlbums().stream().filter(set -> set.name.equals("media")).findFirst().get();
        Bitmap frame = ReflectionHelpers.getField(texture(videos.getItems().get(0)), "bitmap");
        assertEquals(clip.width, frame.getWidth());
        // The frame comes from the installed MediaDevice fake, and its width matches the clip's.
        assertEquals(Color.GRAY, frame.getPixel(0, 0));
    }

    @Test
    public void aTapOnThePageIndicatorTogglesTheCaption() {
        tap(10, 10);
        tap(tile(4) + 10, 10);
        PageIndicator indicator = menu.getIndicator();
        assertEquals("2/3", indicator.getText());
        // The centre of the indicator, which is drawn 2 dp below the top of the view.
        float x = indicator.getWidth() / 2, y = DisplayUtil.dpToPx(2) + indicator.getHeight() / 2;
        tap(x, y);
        // A tap toggles between the position and the file name without its extension.
        assertEquals("c1", indicator.getText());
        tap(x, y);
        assertEquals("2/3", indicator.getText());
    }

    @Test
    public void afterFullScreenATapWhereTheIndicatorStoodOpensTheTileBeneath() {
        tap(10, 10);
        tap(tile(4) + 10, 10);
        activity.onBackPressed();
        PageIndicator indicator = menu.getIndicator();
        tap(indicator.getWidth() / 2, DisplayUtil.dpToPx(2) + indicator.getHeight() / 2);
        assertEquals(PhotoBrowser.TYPE_FULL, browser.getViewType());
        // Once full screen is left the indicator no longer takes taps, so the tile under x opens;
        // with x = 50 and tiles 120 wide, 50 / 120 gives index 0, c0.
        assertEquals(camera.get((int) (indicator.getWidth() / 2 / tile(4))), browser.getShownPhoto().path);
    }

    @Test
    public void theEntryAdShowsOnStartAndBackLeavesThroughTheExitFlow() {
        // The entry ad dialog is shown on start and counted as the first opening.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdvDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, AdHelper.getOpenCount(activity));
        idle(3000);
        // Turns off the ad's show flag before back is pressed.
        activity.getSharedPreferences("adv_state", Context.MODE_PRIVATE).edit().putBoolean("show_enabled", false).commit();
        activity.onBackPressed();
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdvDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        idle(2000);
        // The exit flow keeps the activity alive until about 2 s have passed, and then it
        // finishes.
        assertTrue(activity.isFinishing());
    }
}
