/*
 * Checks the bundled collage data without any screen. Every table template for 1 to 9 photos must
 * load with one cell per photo and each cell's span inside the grid, and each free layout must
 * give one placement per photo. The filter factory must build a filter for indices 1 to 25 only.
 * Missing asset paths give null templates and empty layout lists.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.gpu.filter.FilterFactory;
import com.prisario.photoeditor.puzzle.editor.free.FreeLayoutParams;
import com.prisario.photoeditor.puzzle.editor.free.FreeLayouts;
import com.prisario.photoeditor.puzzle.editor.template.TableLayout;
import com.prisario.photoeditor.puzzle.editor.template.TableTemplate;
import com.prisario.photoeditor.puzzle.editor.template.TemplateLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CollageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyTemplateOfEachCountParsesToOneCellAPhoto() {
        // Expected template counts per photo count, indexed by count - 1; for example, 3 photos
        // have 7 templates.
        int[] counts = {5, 6, 7, 5, 6, 6, 6, 6, 5};
        for (int n = 1; n <= 9; n++) {
            assertEquals(counts[n - 1], TemplateLoader.getTemplateCount(n));
            for (int i = 0; i < counts[n - 1]; i++) {
                TableTemplate template = TemplateLoader.loadTemplate(context, TemplateLoader.getTemplatePath(n, i));
                // The message n_i names the failing template.
                assertEquals(n + "_" + i, n, template.getCells().size());
                for (TableLayout.LayoutParams cell : template.getCells()) {
                    // A cell at row r spanning s rows needs r + s ≤ rowCount, and the same holds
                    // for columns.
                    assertEquals(true, cell.row + cell.rowSpan <= template.getRowCount()
                            && cell.column + cell.columnSpan <= template.getColumnCount());
                }
            }
        }
        // Counts outside the 1 to 9 loop also have templates: 12 photos have 5.
        assertEquals(5, TemplateLoader.getTemplateCount(12));
        assertNull(TemplateLoader.loadTemplate(context, "puzzle/template/xml/missing.xml"));
        // The first argument is zero-based here, so 0 names table_1.
        assertEquals("puzzle/template/icon/table_1_0.png", TemplateLoader.getIconPath(0, 0));
    }

    @Test
    public void freeLayoutsGivePlacementsForEveryPhoto() {
        for (int n = 1; n <= 9; n++) {
            assertEquals(n, FreeLayouts.loadLayouts(context, FreeLayouts.getXmlPath(n)).size());
        }
        // The first placement for 3 photos is 0.45 of the width wide, centred a quarter of the way
        // across, square, and turned by -8.
        FreeLayoutParams first = FreeLayouts.loadLayouts(context, FreeLayouts.getXmlPath(3)).get(0);
        assertEquals(0.45f, first.width, 0.001f);
        assertEquals(0.25f, first.centerX, 0.001f);
        assertEquals(1f, first.ratio, 0.001f);
        assertEquals(-8, first.rotate);
        // A missing file yields an empty list, not null.
        assertEquals(0, FreeLayouts.loadLayouts(context, "puzzle/free/xml/missing.xml").size());
    }

    @Test
    public void filtersCoverTheTwentySixIndices() {
        // Indices 0 and 26 fall outside the range and give no filter; each of 1 to 25 must give
        // one, with a name other than filter_none.
        assertNull(FilterFactory.createFilter(0, context));
        assertNull(FilterFactory.createFilter(26, context));
        for (int i = 1; i < 26; i++) {
            assertNotNull(FilterFactory.createFilter(i, context));
            assertEquals(true, FilterResources.getFilterNameRes(i) != R.string.filter_none);
        }
    }
}
