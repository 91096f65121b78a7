/*
 * Applies the shared G.font in all three constructors, including the one with a default style
 * attribute, so styled declarations keep the font too; G.font must be loaded first.
 */
package ir.zenrerix.android.store.demo.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.zenrerix.android.store.demo.global.G;

/**
 * A TextView in the IRANSans font.
 */
public class IranSansTextView extends TextView {

    public IranSansTextView(Context context) {
        super(context);
        setTypeface(G.font);
    }

    public IranSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(G.font);
    }

    public IranSansTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(G.font);
    }
}
