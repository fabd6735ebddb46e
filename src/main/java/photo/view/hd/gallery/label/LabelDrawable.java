/*
 * Draws a label made of an optional icon and a line of text, sized and placed by a shared
 * LabelStyle. The constructor measures the text once. onBoundsChange places the icon, builds a
 * StaticLayout that ellipsizes the middle of the text and centres it vertically. draw paints both
 * using that layout and textTop, so setBounds must run before the first draw.
 */
package photo.view.hd.gallery.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import photo.view.hd.gallery.tool.DisplayUtil;

public final class LabelDrawable extends Drawable {
    private static Paint sPaint = new Paint();

    static {
        sPaint.setAntiAlias(true);
        sPaint.setStrokeWidth(4F);
        sPaint.setColor(Color.parseColor("#FFB5B5B5"));
    }

    private final Drawable icon;
    private final LabelStyle style;
    private final String text;
    private final int textWidth;
    private boolean selected;
    private StaticLayout layout = null;
    private int textTop;

    public LabelDrawable(String text, Drawable icon, LabelStyle style) {
        this.text = text;
        // Measured once with the style's paint; getIntrinsicWidth depends on it.
        this.textWidth = (int) StaticLayout.getDesiredWidth(this.text, style.paint);
        this.icon = icon;
        this.style = style;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public void setAlpha(int alpha) {
        // no-op
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // no-op
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (icon != null) {
            icon.draw(canvas);
        }

        // The text starts 12dp from the left edge, or 8dp when the style is right-to-left.
        int x = bounds.left + DisplayUtil.dpToPx(12);
        int y = textTop;

        if (style.isRtl) {
            // The selection colour is written into the layout's shared paint on every draw, so
            // each draw shows the current selected state.
            layout.getPaint().setColor(selected ? 0xFFF89B31 : 0xFF000000);
            x = bounds.left + DisplayUtil.dpToPx(8);
        } else {
            layout.getPaint().setColor(selected ? 0xFFF89B31 : 0xFF000000);
        }

        // Shifts the canvas so the layout's origin sits 2dp below the centred textTop.
        canvas.translate(x, DisplayUtil.dpToPx(2) + y);

        layout.draw(canvas);
        if (style.isRtl) {
            x = bounds.left + DisplayUtil.dpToPx(8);
        }
        // Undoes the earlier translate with the same x and y, so later drawing on this canvas is
        // not offset.
        canvas.translate(-x, -(y + DisplayUtil.dpToPx(2)));
    }

    @Override
    public int getIntrinsicHeight() {
        // A style height of 32 with font metrics of 20 gives 32.
        return Math.max(style.height, style.paint.getFontMetricsInt(null));
    }

    @Override
    public int getIntrinsicWidth() {
        // A style width of 48 with text measuring 100 gives 163.
        return style.width + textWidth + 15;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int left = bounds.left;
        int top = bounds.top;
        int right = bounds.right;
        int height = bounds.bottom - top;

        int iconX = left + style.inset;
        int iconSize = style.height;

        if (icon != null) {
            int iconY = top + (height - iconSize) / 2;
            icon.setBounds(iconX, iconY, iconX + iconSize, iconY + iconSize);
        }
        // With bounds from 0 to 300 and a style width of 48, the text gets 252px.
        int layoutWidth = right - style.width;
        layout = new StaticLayout(text, 0, text.length(), style.paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true, TextUtils.TruncateAt.MIDDLE, layoutWidth);
        // A height of 60 and a layout height of 20 put the text at top + 20.
        textTop = top + (height - layout.getHeight()) / 2;
    }

    public static final class LabelStyle {
        private final int inset;
        private final int width;
        private final int height;
        private final TextPaint paint;
        private final boolean isRtl;


        public LabelStyle(int width, int height, TextPaint paint, boolean isRtl) {
            // A width of 48 with a height of 32 gives an inset of 8, which centres the square icon
            // horizontally inside the width.
            this.inset = (width - height) / 2;
            this.width = width;
            this.height = height;
            this.paint = paint;
            this.isRtl = isRtl;
        }
    }
}
