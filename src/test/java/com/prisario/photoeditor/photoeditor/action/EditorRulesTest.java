/*
 * Checks three editing rules under Robolectric. First, the controller's effect history: effects
 * applied in one active session replace each other until refresh or finish commits them, and
 * committed steps are replayed when a new original arrives. Second, the naming of saved photos.
 * Third, the crop frame and the pixel crop. The listener passed to the controller records each
 * undo/redo availability pair as text, so the last entry can be checked after any step.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.prisario.photoeditor.model.SaveBitmapTask;
import com.prisario.photoeditor.photoeditor.editor.EditorController;
import com.prisario.photoeditor.view.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    /** A step that widens the image by one pixel, so the history shows in the width. */
    private static final EditorController.Filter WIDER = source -> Bitmap.createBitmap(source.getWidth() + 1, source.getHeight(), Bitmap.Config.ARGB_8888);
    /**
     * Adds ten pixels, so a width of 20 from the 10-pixel original shows this step replaced WIDER
     * rather than stacking on it, which would give 21.
     */
    private static final EditorController.Filter MUCH_WIDER = source -> Bitmap.createBitmap(source.getWidth() + 10, source.getHeight(), Bitmap.Config.ARGB_8888);

    private static int width(EditorController controller) {
        // The one-element array lets the lambda store the width; reading it right after the call
        // relies on fetchBitmap calling back before it returns, otherwise 0 comes back.
        int[] width = new int[1];
        controller.fetchBitmap(bitmap -> width[0] = bitmap.getWidth());
        return width[0];
    }

    @Test
    public void theHistoryKeepsOneStepPerEffectAndSurvivesANewOriginal() {
        List<String> states = new ArrayList<>();
        EditorController controller = new EditorController(new PhotoView(RuntimeEnvironment.getApplication(), null),
                (undo, redo) -> states.add(undo + " " + redo));
        controller.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), () -> { });

        // Both effects run in one active session, so the result is 10 + 10 = 20, not 11 + 10: the
        // second effect replaced the first.
        controller.applyEffect(WIDER);
        controller.applyEffect(MUCH_WIDER);
        assertEquals(20, width(controller));
        assertTrue(controller.isEffectActive());
        // refresh keeps 20 as the base, so the next WIDER gives 21 once finishEffect commits it.
        controller.refresh();
        controller.applyEffect(WIDER);
        controller.finishEffect();
        assertEquals(21, width(controller));

        // After one undo, both undo and redo are available.
        controller.undo(() -> { });
        assertEquals(20, width(controller));
        assertEquals("true true", states.get(states.size() - 1));
        // A new 5-pixel original arrives with one step undone, and the remaining MUCH_WIDER step
        // is replayed on it: 5 + 10 = 15.
        controller.setBitmap(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), () -> { });
        assertEquals(15, width(controller));
        controller.applyEffect(WIDER);
        // A new step drops the pending redo step, so redo turns false.
        assertEquals("true false", states.get(states.size() - 1));
        // The undos end at the bare 5-pixel original, with nothing left to undo and the effect
        // session closed.
        controller.undo(() -> { });
        controller.undo(() -> { });
        controller.undo(() -> { });
        assertEquals(5, width(controller));
        assertEquals("false true", states.get(states.size() - 1));
        assertFalse(controller.isEffectActive());
    }

    @Test
    public void savedPhotosGetFreshNamesInThePicturesFolder() throws Exception {
        String first = SaveBitmapTask.generateFileName();
        // The name must sit directly inside PICTURES_DIR and match IMG_, eight digits, an
        // underscore, six digits and .jpg.
        assertEquals(new File(SaveBitmapTask.PICTURES_DIR).getAbsolutePath(), new File(first).getParent());
        assertTrue(new File(first).getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // mkdirs comes first so that createNewFile can succeed; once the first name is taken on
        // disk, the second call must pick a different name in the same folder.
        new File(first).getParentFile().mkdirs();
        assertTrue(new File(first).createNewFile());
        String second = SaveBitmapTask.generateFileName();
        assertNotEquals(first, second);
        assertEquals(new File(first).getParent(), new File(second).getParent());
    }

    @Test
    public void theCropFrameKeepsItsRatioAndStaysOnThePhoto() {
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null);
        view.setPhotoBounds(new RectF(0, 0, 200, 100));
        // On a 200x100 photo a ratio of 1 gives a 100x100 square centred over x 50 to 150, stored
        // as the fractions 0.25 to 0.75 of the width and 0 to 1 of the height.
        view.init(CropAction.fromAspectRatio(1f), 1f);
        assertEquals(new RectF(0.25f, 0, 0.75f, 1), view.getCropBounds());
        // An empty rectangle with 0.5 gives a centred frame half the photo's size in each
        // direction.
        view.init(new RectF(), 0.5f);
        assertEquals(new RectF(0.25f, 0.25f, 0.75f, 0.75f), view.getCropBounds());

        Bitmap source = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
        source.setPixel(5, 2, 0xff123456);
        // The fractions 0.5 to 1 of a 10x4 bitmap start at pixel (5, 2) and give a 5x2 result, so
        // the marked pixel lands at (0, 0).
        Bitmap cropped = CropAction.crop(source, new RectF(0.5f, 0.5f, 1f, 1f));
        assertEquals(5, cropped.getWidth());
        assertEquals(2, cropped.getHeight());
        assertEquals(0xff123456, cropped.getPixel(0, 0));
    }
}
