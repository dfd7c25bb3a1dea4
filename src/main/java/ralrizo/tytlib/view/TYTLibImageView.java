package ralrizo.tytlib.view;

import android.content.Context;
import android.widget.ImageView;

/** The image view the library draws frames, glyphs and flash screens on. */
public class TYTLibImageView extends ImageView {

    public TYTLibImageView(Context context) {
        super(context);
    }
}
