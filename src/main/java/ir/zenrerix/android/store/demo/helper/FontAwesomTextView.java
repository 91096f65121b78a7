/*
 * Applies the shared G.font to every instance when it is built, so the application must have
 * loaded G.font before such a view is inflated.
 */
package ir.zenrerix.android.store.demo.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.zenrerix.android.store.demo.global.G;

/**
 * An icon label; without an icon font it shows the text the layout gives it.
 */
public class FontAwesomTextView extends TextView {

    public FontAwesomTextView(Context context) {
        super(context);
        setTypeface(G.font);
    }

    public FontAwesomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(G.font);
    }
}
