package photo.view.hd.gallery.preview.menu;

import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.MediaProvider;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.model.PhotoGroup;
import photo.view.hd.gallery.model.PhotoInfo;
import photo.view.hd.gallery.view.RenderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Host.addPhoto;
import static testing.Host.await;

@RunWith(RobolectricTestRunner.class)
public class GalleryRulesTest {

    private static void touch(Layer layer, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        layer.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aMenuRunsItsSelectBeforeItsOptionsOpenAndAnOptionCloses() {
        List<String> events = new ArrayList<>();
        MenuBar bar = new MenuBar(RuntimeEnvironment.getApplication());
        final MenuBar.Menu[] menus = new MenuBar.Menu[2];
        menus[0] = new MenuBar.Menu.Builder("plain").onSelect(() -> events.add("plain")).build();
        menus[1] = new MenuBar.Menu.Builder("more").onSelect(() -> {
            events.add("more");
            menus[1].options = new OptionMenu.MenuItem[]{new OptionMenu.MenuItem("option", null, () -> events.add("option"))};
        }).build();
        bar.setMenus(menus);
        bar.setPosition(0, 400);
        bar.setSize(200, 48);
        touch(bar, MotionEvent.ACTION_DOWN, 50, 420);
        touch(bar, MotionEvent.ACTION_UP, 50, 420);
        assertFalse(bar.isOpen());
        touch(bar, MotionEvent.ACTION_DOWN, 150, 420);
        touch(bar, MotionEvent.ACTION_UP, 150, 420);
        assertTrue(bar.isOpen());
        RenderView.Collector collector = new RenderView.Collector();
        bar.generate(null, collector);
        Layer popup = collector.hitTestList.get(1);
        assertTrue(popup.containsPoint(popup.x + 1, 400 - 10));
        touch(popup, MotionEvent.ACTION_DOWN, popup.x + 1, 390);
        touch(popup, MotionEvent.ACTION_UP, popup.x + 1, 390);
        assertEquals(List.of("plain", "more", "option"), events);
        assertFalse(bar.isOpen());
    }

    @Test
    public void theTopmostShownLayerTakesTheTap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RenderView view = activity.getRenderView();
        List<String> taps = new ArrayList<>();
        ImageButton below = new ImageButton(), above = new ImageButton(), hidden = new ImageButton();
        for (ImageButton button : new ImageButton[]{below, above, hidden}) {
            button.setPosition(0, 0);
            button.setSize(100, 100);
        }
        below.setAction(() -> taps.add("below"));
        above.setAction(() -> taps.add("above"));
        hidden.setAction(() -> taps.add("hidden"));
        hidden.setHidden(true);
        view.setRootLayers(below, above, hidden);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
        above.setHidden(true);
        view.requestRender();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 50, 0));
        assertEquals(List.of("above"), taps);
    }

    @Test
    public void theCountTitleIsSingularUpToOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreviewMenuLayer menu = activity.getBrowser().getMenuLayer();
        MenuBar select = org.robolectric.util.ReflectionHelpers.getField(menu, "selectMenu");
        menu.showSelectedCount(0);
        assertEquals("0 " + activity.getString(R.string.item), select.getMenus()[1].title);
        menu.showSelectedCount(1);
        assertEquals("1 " + activity.getString(R.string.item), select.getMenus()[1].title);
        menu.showSelectedCount(2);
        assertEquals("2 " + activity.getString(R.string.items), select.getMenus()[1].title);
        assertEquals(MenuBar.TITLE_ICON, select.getMenus()[1].icon);
    }

    @Test
    public void copyKeepsTheSourceAndMoveTakesItsRowAway() throws Exception {
        MediaProvider.install();
        String photo = addPhoto("DCIM/Camera", "a.jpg", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhotoBrowser browser = activity.getBrowser();
        await(() -> browser.getAlbums().size() == 1);
        ArrayList<PhotoGroup> groups = new ArrayList<>(List.of(new PhotoGroup(browser.getAlbums().get(0), null)));
        String copies = new File(Environment.getExternalStorageDirectory(), "Copies").getPath();
        browser.getFileOperator().execute(3, groups, copies);
        assertTrue(browser.getFileOperator().isSuccess());
        assertTrue(new File(photo).exists() && new File(copies, "a.jpg").exists());
        assertEquals(2, count());

        String moved = new File(Environment.getExternalStorageDirectory(), "Moved").getPath();
        browser.getFileOperator().execute(4, groups, moved);
        assertFalse(new File(photo).exists());
        assertEquals(2, count());
        browser.getFileOperator().execute(4, groups, moved);
        assertFalse(browser.getFileOperator().isSuccess());
    }

    private static int count() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
