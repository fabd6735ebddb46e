/*
 * Checks two menu-layer rules in isolation. First, a MenuBar runs a menu's select action before
 * deciding whether it has options to open, and running an option closes the bar. Second, the
 * render view gives a tap to the topmost layer that is not hidden. Touches are raw MotionEvents
 * sent straight to a layer or through the view's dispatch.
 */
package photo.view.hd.gallery.preview.menu;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.view.RenderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryRulesTest {

    private static void touch(Layer layer, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp; these tests do not depend on timing.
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
            // Options are set only inside onSelect, so the bar can open only if select ran before
            // it checked for options.
            menus[1].options = new OptionMenu.MenuItem[]{new OptionMenu.MenuItem("option", null, () -> events.add("option"))};
        }).build();
        bar.setMenus(menus);
        // The bar is 200 px wide at y 400 with two menus of 100 px each, so x = 50 hits the first
        // menu and x = 150 the second.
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
        // The second hit-test entry is the open popup, which lies above the bar, so y 390 is
        // inside it.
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
        // All three buttons cover the same 100 px square; later root layers sit on top, and the
        // hidden one is skipped.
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
        // The second up falls outside the square, so after above is hidden no tap reaches below
        // and only "above" is recorded.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 50, 0));
        assertEquals(List.of("above"), taps);
    }
}
