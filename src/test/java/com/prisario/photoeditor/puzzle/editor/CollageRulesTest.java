package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.gpu.filter.FilterFactory;
import com.prisario.photoeditor.puzzle.editor.free.FreeLayoutParams;
import com.prisario.photoeditor.puzzle.editor.free.FreeLayouts;
import com.prisario.photoeditor.puzzle.editor.template.SpacingStyle;
import com.prisario.photoeditor.puzzle.editor.template.TableLayout;
import com.prisario.photoeditor.puzzle.editor.template.TableTemplate;
import com.prisario.photoeditor.puzzle.editor.template.TemplateLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CollageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyTemplateOfEachCountParsesToOneCellAPhoto() {
        int[] counts = {5, 6, 7, 5, 6, 6, 6, 6, 5};
        for (int n = 1; n <= 9; n++) {
            assertEquals(counts[n - 1], TemplateLoader.getColumnsForCount(n));
            for (int i = 0; i < counts[n - 1]; i++) {
                TableTemplate template = TemplateLoader.loadTemplate(context, TemplateLoader.getTemplatePath(n, i));
                assertEquals(n + "_" + i, n, template.getCeils().size());
                for (TableLayout.LayoutParams cell : template.getCeils()) {
                    assertEquals(true, cell.row + cell.rowSpan <= template.getRowCount()
                            && cell.column + cell.columnSpan <= template.getColumnCount());
                }
            }
        }
        assertEquals(5, TemplateLoader.getColumnsForCount(12));
        assertNull(TemplateLoader.loadTemplate(context, "puzzle/template/xml/missing.xml"));
        assertEquals("puzzle/template/icon/table_1_0.png", TemplateLoader.getIconPath(0, 0));
    }

    @Test
    public void freeLayoutsGivePlacementsForEveryPhoto() {
        for (int n = 1; n <= 9; n++) {
            assertEquals(n, FreeLayouts.loadLayouts(context, FreeLayouts.getXmlPath(n)).size());
        }
        FreeLayoutParams first = FreeLayouts.loadLayouts(context, FreeLayouts.getXmlPath(3)).get(0);
        assertEquals(0.45f, first.width, 0.001f);
        assertEquals(0.25f, first.centerX, 0.001f);
        assertEquals(1f, first.ratio, 0.001f);
        assertEquals(-8, first.rotate);
        assertEquals(0, FreeLayouts.loadLayouts(context, "puzzle/free/xml/missing.xml").size());
    }

    @Test
    public void theTableLaysCellsOutBySpanAndADragSwapsTwo() {
        TableLayout table = new TableLayout(context);
        table.setTableSize(2, 2);
        table.setItemRatio(1f);
        table.setSpacing(10);
        View wide = new ImageView(context), left = new ImageView(context), right = new ImageView(context);
        TableLayout.LayoutParams top = new TableLayout.LayoutParams(0, 0);
        top.setColumnSpan("2");
        table.addView(wide, top);
        TableLayout.LayoutParams bottomLeft = new TableLayout.LayoutParams(0, 0);
        bottomLeft.setRow("1");
        table.addView(left, bottomLeft);
        TableLayout.LayoutParams bottomRight = new TableLayout.LayoutParams(0, 0);
        bottomRight.setRow("1");
        bottomRight.setColumn("1");
        table.addView(right, bottomRight);
        table.measure(View.MeasureSpec.makeMeasureSpec(210, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        table.layout(0, 0, 210, table.getMeasuredHeight());
        assertEquals(210, table.getMeasuredHeight());
        assertEquals(10, wide.getLeft());
        assertEquals(200, wide.getRight());
        assertEquals(110, left.getTop());
        assertEquals(110, right.getLeft());

        List<String> swaps = new ArrayList<>();
        table.setOnTableSwapListener((view1, view2) -> swaps.add((view1 == left) + " " + (view2 == right)));
        long now = SystemClock.uptimeMillis();
        table.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 150, 0));
        table.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 150, 0));
        table.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 150, 0));
        assertEquals(List.of("true true"), swaps);
    }

    @Test
    public void theBorderCyclesThroughItsLevels() {
        SpacingStyle style = new SpacingStyle();
        int[] expected = {9, 12, 0, 4};
        int[] icons = {R.drawable.vector_puzzle_stroke_medium, R.drawable.vector_puzzle_stroke_large,
                R.drawable.vector_puzzle_stroke_none, R.drawable.vector_puzzle_stroke_small};
        for (int i = 0; i < 4; i++) {
            style.cycleLevel();
            assertEquals(expected[i], style.getLevel());
            assertEquals(icons[i], style.getStrokeDrawable());
        }
        assertEquals((int) (4 * context.getResources().getDisplayMetrics().density), style.getSpacingPx(context));
    }

    @Test
    public void preferencesRememberPerCountAndDefault() {
        PuzzlePreferences preferences = new PuzzlePreferences(context);
        assertEquals(0, preferences.getPuzzleTag());
        assertEquals(4, preferences.getStroke());
        assertNull(preferences.getFreeSkin());
        preferences.setTemplateIndex(3, 2);
        preferences.setPuzzleTag(1);
        assertEquals(2, new PuzzlePreferences(context).getTemplateIndex(3));
        assertEquals(0, new PuzzlePreferences(context).getTemplateIndex(4));
        assertEquals(1, new PuzzlePreferences(context).getPuzzleTag());
    }

    @Test
    public void filtersCoverTheTwentySixIndices() {
        assertNull(FilterFactory.createFilter(0, context));
        assertNull(FilterFactory.createFilter(26, context));
        for (int i = 1; i < 26; i++) {
            assertNotNull(FilterFactory.createFilter(i, context));
            assertEquals(true, FilterResources.getFilterNameRes(i) != R.string.filter_none);
        }
    }
}
