package ralrizo.tytlib.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ralrizo.tytlib.model.TYTLibTextModel;
import ralrizo.tytlib.utils.TYTLibContants;

/** custom Text View. */
public class TYTLibTextView implements TYTLibContants {

    /** char size of draw. */
    private int charHeight;

    /** length of text. */
    private int textLength;

    /** view width avaliable */
    private int viewWidth;

    /** layout of stident view */
    private LinearLayout layoutView;

    /** index drawable of char */
    private int[] drawableList;

    /** character list. */
    private ArrayList<TYTLibTextModel> charListView;

    /** drawable scaleType no-character */
    private TYTLibTextModel drawableFirst;

    /** drawable scale width no-character */
    private int drawableScale;

    /** color of text */
    private int color;

    /** input char width */
    private int[] inputViewWidthList;

    /** input char height */
    private int inputTextHeight;

    /** input char list */
    private char[] charList;

    /** constructure list */
    public TYTLibTextView(Context context, int[] drawableList, int textHeight, int viewWidth,
            int inputTextHeight, int[] inputViewWidthList, char[] charList) {

        this.drawableFirst = null;
        this.drawableList = drawableList;
        this.charHeight = textHeight;
        this.viewWidth = viewWidth;
        this.layoutView = new LinearLayout(context);
        this.charListView = new ArrayList<TYTLibTextModel>();
        this.color = -1;
        this.inputTextHeight = inputTextHeight;
        this.inputViewWidthList = inputViewWidthList;
        this.charList = charList;
    }

    /** method for set color */
    public void setColorFilter(int color) {
        this.color = color;
    }

    /** Get layout of view */
    public LinearLayout getLayout() {
        return layoutView;
    }

    /** Set view in layout */
    public void setText(Context context, String inputText) {

        // The width budget starts with the leading drawable's width, which is 0 until
        // addDrawableFirst is called.
        int textWidth = drawableScale;
        ArrayList<Integer> charIndexList = new ArrayList<Integer>();

        if (drawableFirst != null)
            charIndexList.add(0);

        for (int i = 0; i < inputText.length(); i++) {
            int charIndex = getCharIndex(inputText.charAt(i));
            charIndexList.add(charIndex);
            // Glyph widths are scaled from inputTextHeight to charHeight, e.g. width 40 at
            // inputTextHeight 80 and charHeight 40 gives 20 px.
            textWidth += (inputViewWidthList[charIndex] * charHeight) / inputTextHeight;
            // The first character that overflows viewWidth is dropped and everything after it is
            // cut.
            if (viewWidth < textWidth) {

                if (charIndexList.size() > 0)
                    charIndexList.remove(charIndexList.size() - 1);
                break;
            }
        }

        // Surplus children are hidden rather than removed so later calls can reuse them; only
        // positions past the existing children get new views.
        if (charIndexList.size() < textLength) {
            for (int i = charIndexList.size(); i < layoutView.getChildCount(); i++) {
                layoutView.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            for (int i = layoutView.getChildCount(); i < charIndexList.size(); i++) {
                TYTLibTextModel textInfo = new TYTLibTextModel(context);
                charListView.add(textInfo);
                layoutView.addView(textInfo.getCharView());
            }
        }

        // With a leading drawable, child 0 is already set by addDrawableFirst; the placeholder 0
        // in charIndexList keeps list indices aligned with child indices.
        for (int i = (drawableFirst != null ? 1 : 0); i < charIndexList.size(); i++) {
            layoutView.getChildAt(i).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ((inputViewWidthList[charIndexList.get(i)] * charHeight) / inputTextHeight), charHeight);
            charListView.get(i).setData(drawableList[charIndexList.get(i)], layoutParams, color);
        }

        // The count includes the leading drawable.
        textLength = charIndexList.size();
    }

    public void addDrawableFirst(Context context, int drawableId, int drawableWidth) {

        // Scaled like the glyphs, e.g. width 60 with charHeight 40 and inputTextHeight 80 gives 30
        // px.
        drawableScale = (charHeight * drawableWidth) / inputTextHeight;
        // The view is created and inserted at position 0 only once; later calls just update its
        // image and size.
        if (drawableFirst == null) {
            drawableFirst = new TYTLibTextModel(context);
            charListView.add(0, drawableFirst);
            layoutView.addView(drawableFirst.getCharView(), 0);
            textLength++;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(drawableScale, charHeight);
        drawableFirst.setData(drawableId, layoutParams, color);
    }

    /** method for get index Char in list */
    private int getCharIndex(char character) {
        for (int i = 0; i < charList.length; i++) {
            if (character == charList[i])
                return i;
        }
        // Characters missing from charList use the last drawable.
        return drawableList.length - 1;
    }
}
