package photo.view.hd.gallery.tool;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.prisario.adv.AdvDialog;
import com.prisario.adv.AdvExitDialog;
import com.prisario.adv.AdvManager;
import com.prisario.adv.R;
import com.prisario.adv.base.request.ExtraInterstitialRequest;
import com.prisario.adv.base.request.InterstitialRequest;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import photo.view.hd.gallery.activity.base.TestMyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.idle;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private Application app;
    private Activity activity;
    /**
     * Tests compare this to 0, 1 or 2 to show a callback fired exactly as often as expected.
     */
    private final AtomicInteger runs = new AtomicInteger();
    private final Runnable action = runs::incrementAndGet;

    /** A fresh process: the ad singletons start anew. */
    @Before
    public void setUp() {
        TestMyApplication.resetAds();
        app = RuntimeEnvironment.getApplication();
        // setup() drives the activity through create, start and resume, so dialogs can be shown
        // over it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void initAdsAndLoad() {
        AdHelper.initAds(app);
        idle(10);
    }

    /**
     * Only a dialog still on screen counts, because ShadowDialog keeps the latest dialog after it
     * is dismissed; a closed one gives null here.
     */
    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void addGift() {
        AppWallManager.getInstance().getGiftRepository().addGift(new GiftEntity(7, "Gift"));
    }

    @Test
    public void initAdsRegistersAndPreloadsTheInterstitialsOnce() {
        initAdsAndLoad();
        assertTrue(AdvManager.with(new InterstitialRequest().addKey("ADMOB_INTERSTITIAL_MAIN")).isRewardReady());
        assertTrue(AdvManager.with(new InterstitialRequest().addKey("ADMOB_INTERSTITIAL_MAINEXTRA")).isRewardReady());
        assertFalse(AdvManager.with(new InterstitialRequest().addKey("ADMOB_BANNER_MAIN")).isRewardReady());
        // A second initAds must leave the already loaded main interstitial ready.
        AdHelper.initAds(app);
        assertTrue(AdvManager.with(new InterstitialRequest().addKey("ADMOB_INTERSTITIAL_MAIN")).isRewardReady());
    }

    @Test
    public void aReadyInterstitialShowsAndTheActionRunsOnceAfterItCloses() {
        initAdsAndLoad();
        AdHelper.showInterstitial(activity, action);
        assertEquals(0, runs.get());
        idle(10);
        assertEquals(1, runs.get());
        assertTrue(AdvManager.with(null).isEnterAdShown());
        idle(5000);
        assertEquals(1, runs.get());
    }

    @Test
    public void withNoInterstitialAndNoGiftTheActionRunsAtOnce() {
        AdHelper.initAds(app);
        // initAds was not followed by idling, so no load has answered and nothing is ready; the
        // action must run synchronously inside showInterstitial.
        AdHelper.showInterstitial(activity, action);
        assertEquals(1, runs.get());
        idle(5000);
        assertEquals(1, runs.get());
    }

    @Test
    public void withAGiftReadyTheGiftScreenComesFirst() {
        AdHelper.initAds(app);
        addGift();
        AdHelper.showInterstitial(activity, action);
        // With a gift but no ready interstitial, showInterstitial starts the gift screen instead
        // and holds the action back.
        Intent gift = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftDisplayActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(0, runs.get());

        ActivityController<GiftDisplayActivity> screen = Robolectric.buildActivity(GiftDisplayActivity.class, gift).setup();
        idle(5000);
        assertEquals(0, runs.get());
        screen.pause().stop().destroy();
        assertEquals(1, runs.get());
    }

    @Test
    public void aGiftScreenOpeningAfterTheWaitRunsTheActionOnlyOnce() {
        AdHelper.initAds(app);
        addGift();
        AdHelper.showInterstitial(activity, action);
        // The gift screen has not been created after 3500 ms, so the action has run on its own;
        // destroying the late screen afterwards must not run it a second time.
        idle(3500);
        assertEquals(1, runs.get());
        Robolectric.buildActivity(GiftDisplayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause().stop().destroy();
        assertEquals(1, runs.get());
    }

    @Test
    public void aDialogReplacedByTheLeaveDialogDoesNotCloseIt() {
        // The leave dialog replaces the progress dialog, and the test expects that letting posted
        // work run does not close the leave dialog.
        AdvDialog.showProgress(activity);
        AdvDialog.showLeave(activity);
        idle(10);
        assertNotNull(showing());
    }

    @Test
    public void theLaunchAdShowsAfterTheWaitDialogAndTheOpenCountGrows() {
        initAdsAndLoad();
        // The first due launch raises the open count from 0 to 1 and shows an AdvDialog at once.
        AdHelper.showInterstitialIfDue(activity);
        assertEquals(1, AdHelper.getOpenCount(activity));
        assertTrue(showing() instanceof AdvDialog);

        // After 2500 ms the interstitial has been shown while a dialog is still up. After 500 ms
        // more nothing is on screen and no gift screen has been started.
        idle(2500);
        assertTrue(AdvManager.with(null).isEnterAdShown());
        assertNotNull(showing());
        idle(500);
        assertNull(showing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onEveryThirdLaunchWithGiftsTheAppWallShows() {
        initAdsAndLoad();
        addGift();
        // Saving 4 makes this call the fifth open. With a gift present, the wait dialog is gone
        // after 2000 ms and the gift screen has been started.
        AdHelper.saveOpenCount(activity, 4);
        AdHelper.showInterstitialIfDue(activity);
        assertEquals(5, AdHelper.getOpenCount(activity));
        assertTrue(showing() instanceof AdvDialog);
        idle(2000);
        assertNull(showing());
        assertEquals(GiftDisplayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theExitFlowShowsTheRateDialogWhileRatingIsDue() {
        // force_show is written before initAds, so the exit flow shows the rate dialog and the
        // action waits until its negative button is pressed.
        app.getSharedPreferences("adv_state", Context.MODE_PRIVATE).edit().putBoolean("force_show", true).commit();
        initAdsAndLoad();
        AdHelper.showExtraInterstitial(activity, action);
        android.app.AlertDialog rate = (android.app.AlertDialog) showing();
        assertEquals(0, runs.get());
        rate.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(1, runs.get());
    }

    @Test
    public void theExitFlowShowsTheInterstitialWithTheLeaveOverlayThenRunsTheCallback() {
        // show_enabled false keeps the rate dialog away. The AdvDialog overlay stays up with the
        // action pending, and after 2000 ms the action has run and no dialog is showing.
        app.getSharedPreferences("adv_state", Context.MODE_PRIVATE).edit().putBoolean("show_enabled", false).commit();
        initAdsAndLoad();
        AdHelper.showExtraInterstitial(activity, action);
        idle(10);
        assertTrue(showing() instanceof AdvDialog);
        assertEquals(0, runs.get());
        idle(2000);
        assertEquals(1, runs.get());
        assertNull(showing());
    }

    @Test
    public void aBannerContainerStaysHiddenUntilTheBannerLoads() {
        initAdsAndLoad();
        FrameLayout container = new FrameLayout(activity);
        AdvManager.with(new InterstitialRequest().addKey("ADMOB_BANNER_MAIN")).showBanner(container);
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof AdView);
        idle(10);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void theLeaveDialogShowsTheRectAdAndItsConfirmRunsTheAction() {
        initAdsAndLoad();
        // Called before the rect ad has loaded, showLeaveDialog runs the action at once without
        // any dialog. After the 10 ms idle, the second call shows an AdvExitDialog holding an
        // AdView.
        AdvManager.with(new InterstitialRequest().addKey("ADMOB_RECT_MAIN")).showLeaveDialog(activity, action);
        assertEquals(1, runs.get());
        idle(10);

        AdvManager.with(new InterstitialRequest().addKey("ADMOB_RECT_MAIN")).showLeaveDialog(activity, action);
        Dialog exit = showing();
        assertTrue(exit instanceof AdvExitDialog);
        assertTrue(((android.view.ViewGroup) exit.findViewById(R.id.adv_container_layout_1)).getChildAt(0) instanceof AdView);
        // The positive button only closes the dialog, since runs stays at 1; the negative button
        // in the third call is what brings runs to 2.
        exit.findViewById(R.id.positiveButton).performClick();
        assertFalse(exit.isShowing());
        assertEquals(1, runs.get());

        idle(10);
        AdvManager.with(new InterstitialRequest().addKey("ADMOB_RECT_MAIN")).showLeaveDialog(activity, action);
        showing().findViewById(R.id.negativeButton).performClick();
        assertEquals(2, runs.get());
    }

    @Test
    public void theExitFlowWithoutAnInterstitialFallsBackToTheLeaveDialog() {
        app.getSharedPreferences("adv_state", Context.MODE_PRIVATE).edit().putBoolean("show_enabled", false).commit();
        initAdsAndLoad();
        // The same pattern goes through ExtraInterstitialRequest with show_enabled false. Before
        // loading, showAdv runs the action at once; after loading it shows the AdvExitDialog,
        // whose negative button runs the action a second time.
        AdvManager.with(new ExtraInterstitialRequest().addKey("ADMOB_RECT_MAIN")).showAdv(activity, action);
        assertEquals(1, runs.get());
        idle(10);

        AdvManager.with(new ExtraInterstitialRequest().addKey("ADMOB_RECT_MAIN")).showAdv(activity, action);
        assertTrue(showing() instanceof AdvExitDialog);
        showing().findViewById(R.id.negativeButton).performClick();
        assertEquals(2, runs.get());
    }
}
