/*
 * Robolectric tests of the screen shown after a collage is saved. setUp stores a collage file in
 * the fake media provider, resets the file provider and starts PuzzleShareActivity through its
 * start helper. Each test then taps rows of the share list and checks the intent or toast that
 * results.
 */
package com.prisario.photoeditor.puzzle.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.prisario.photoeditor.R;
import com.prisario.photoeditor.view.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.addPhoto;
import static testing.Host.await;
import static testing.Host.idle;

@RunWith(RobolectricTestRunner.class)
public class PuzzleShareActivityTest {
    private String path;
    private PuzzleShareActivity activity;

    @Before
    public void setUp() throws Exception {
        host.MediaProvider.install();
        testing.Host.resetFileProvider();
        path = addPhoto("DCIM/Collage", "IMG_1.png", 1);
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        PuzzleShareActivity.start(editor, path);
        activity = Robolectric.buildActivity(PuzzleShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        idle(100);
    }

    /**
     * Rows are laid out during setUp's 100 ms idle, so view holders exist by the time a test taps
     * them.
     */
    private void row(int position) {
        ((RecyclerView) activity.findViewById(R.id.puzzle_popup_share_recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsTheCollageAndItsBanner() throws Exception {
        PhotoView image = activity.findViewById(R.id.puzzle_share_image);
        await(() -> image.getDrawable() != null);
        // The list holds eight share targets, and the banner container's first child is an ad
        // view.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.puzzle_popup_share_recycler)).getAdapter().getItemCount());
        assertTrue(((ViewGroup) activity.findViewById(R.id.puzzle_share_banner_parent)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void otherAppsGetTheChooserWithTheProvidersUri() {
        // Row 0 opens the chooser around an ACTION_SEND. Its stream is a content Uri from the
        // app's file provider, and the content resolver can report a type for it.
        row(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("photo.view.hd.gallery.fileprovider", stream.getAuthority());
        assertNotNull(activity.getContentResolver().getType(stream));
    }

    @Test
    public void aNamedAppGetsTheCollageOrTheNoAppToast() {
        // Row 2 names an app that has no resolve entry in the test package manager, so it only
        // shows a toast.
        row(2);
        assertEquals(activity.getString(R.string.puzzle_no_app), ShadowToast.getTextOfLatestToast());

        // Registering an entry for exactly this query makes the row 3 app appear installed. The
        // started intent targets its activity and carries one Uri as both data and stream.
        Intent query = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(query, whatsapp);
        row(3);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        assertEquals(sent.getData(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveToastsThePathAndHomeClosesTheCollageScreens() {
        // Row 1 saves and toasts the collage's path. Home then finishes this screen.
        row(1);
        assertEquals(activity.getString(R.string.puzzle_save_succeed, path), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.puzzle_home).performClick();
        assertTrue(activity.isFinishing());
    }
}
