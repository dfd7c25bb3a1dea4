/*
 * Tests TYTLibTextView, which shows a string as a row of ImageView glyphs inside a LinearLayout.
 * Characters in the char array map by position to the first drawables, and any other character
 * gets OTHER. Each glyph is shown at its source width scaled by the ratio of shown height to drawn
 * height. Glyphs that would push the line past its width are cut. Views left over from a longer
 * text are hidden rather than removed, and a later, longer text reuses them. A leading drawable
 * can be placed before the text, and a colour filter tints the glyphs.
 */
package ralrizo.tytlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralrizo.tytlib.view.TYTLibTextView;

@RunWith(RobolectricTestRunner.class)
public class TYTLibTextViewTest {

    private static final int ONE = android.R.drawable.star_on;
    private static final int TWO = android.R.drawable.star_off;
    private static final int OTHER = android.R.drawable.ic_delete;

    private Context context;
    private TYTLibTextView text;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // glyphs drawn 80 px high, shown 40 px high in a 100 px wide line
        text = new TYTLibTextView(context, new int[] {ONE, TWO, OTHER}, 40, 100, 80,
                new int[] {40, 60, 80}, new char[] {'1', '2'});
    }

    private void assertGlyph(int index, int drawable, int width) {
        ImageView glyph = (ImageView) text.getLayout().getChildAt(index);
        assertEquals(View.VISIBLE, glyph.getVisibility());
        assertEquals(drawable, shadowOf(glyph.getDrawable()).getCreatedFromResId());
        assertEquals(width, glyph.getLayoutParams().width);
        // Every glyph is shown 40 px high, whatever its width.
        assertEquals(40, glyph.getLayoutParams().height);
    }

    private int visibleCount() {
        LinearLayout layout = text.getLayout();
        int count = 0;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) count++;
        return count;
    }

    @Test
    public void setTextLaysOneScaledGlyphPerCharacter() {
        // '1' maps to ONE, '2' to TWO, and 'x', which is not in the list, to OTHER.
        text.setText(context, "1x2");
        assertEquals(3, visibleCount());
        assertGlyph(0, ONE, 20);
        assertGlyph(1, OTHER, 40);
        assertGlyph(2, TWO, 30);
    }

    @Test
    public void overflowIsCutAndShorterTextHidesTheSurplus() {
        // Each '2' is 30 px wide: three make 90, and a fourth would make 120 > 100, so only three
        // glyphs show.
        text.setText(context, "22221");
        assertEquals(3, visibleCount());
        assertGlyph(2, TWO, 30);

        text.setText(context, "1");
        // The two surplus views are hidden, not removed.
        assertEquals(1, visibleCount());
        assertGlyph(0, ONE, 20);

        // a longer text again reuses the hidden views
        text.setText(context, "22");
        assertEquals(2, visibleCount());
        // No view is added, since the hidden ones cover the two characters.
        assertEquals(3, text.getLayout().getChildCount());
    }

    @Test
    public void leadingDrawableComesFirstAndColorFilterTintsLaterGlyphs() {
        // The leading drawable is 60 × 0.5 = 30 px wide and takes slot 0, so the text starts at
        // slot 1.
        text.addDrawableFirst(context, OTHER, 60);
        text.setText(context, "1");
        assertGlyph(0, OTHER, 30);
        assertGlyph(1, ONE, 20);
        // No colour filter has been set yet, so glyphs are drawn untinted.
        assertNull(((ImageView) text.getLayout().getChildAt(1)).getColorFilter());

        // the leading drawable's width counts against the line: 30 + 20 + 30 + 30 > 100
        text.setColorFilter(0xFFFF0000);
        text.setText(context, "122");
        assertEquals(3, visibleCount());
        // The tint is applied as a MULTIPLY filter to glyphs laid out after setColorFilter.
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY),
                ((ImageView) text.getLayout().getChildAt(2)).getColorFilter());

        // a second leading drawable replaces the first: 20 + 20 + 30 + 30 fits
        text.addDrawableFirst(context, ONE, 40);
        text.setText(context, "1222");
        // The four glyphs add up to exactly 100 px, the line width, so a line that only reaches
        // the width is not cut.
        assertEquals(4, visibleCount());
        assertGlyph(0, ONE, 20);
        assertGlyph(3, TWO, 30);
    }
}
