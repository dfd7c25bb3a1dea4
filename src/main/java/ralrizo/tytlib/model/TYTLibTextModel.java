/*
 * Holds one TYTLibImageView stretched with FIT_XY to show a single glyph drawable; setData reloads
 * its image, size and optional multiply tint, and index is only a stored number that the class
 * itself never reads.
 */
package ralrizo.tytlib.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ralrizo.tytlib.view.TYTLibImageView;

/** custom Text dynamic model from TYTLibTextView */

public class TYTLibTextModel {

    /** global index of character in list */
    private int index;

    /** character View. */
    private TYTLibImageView charView;

    public TYTLibTextModel(Context context) {
        charView = new TYTLibImageView(context);
        charView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /** Set data for update */
    public void setData(int drawableIndex, LinearLayout.LayoutParams layoutParams, int colorFilter) {
        // The old drawable is dropped before the new resource is set, so the view is loaded again
        // even when the same id comes back.
        charView.setImageDrawable(null);
        charView.setImageResource(drawableIndex);
        charView.setLayoutParams(layoutParams);
        // -1 means no tint, which also makes opaque white (0xFFFFFFFF) impossible to request; a
        // filter set by an earlier call stays in place.
        if (colorFilter != -1)
            charView.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
    }

    public TYTLibImageView getCharView() {
        return charView;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
