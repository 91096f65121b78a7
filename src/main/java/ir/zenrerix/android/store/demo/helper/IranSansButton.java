/*
 * Gives every button, whether built in code or from a layout, the shared G.font, which the
 * application must load before inflation.
 */
package ir.zenrerix.android.store.demo.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import ir.zenrerix.android.store.demo.global.G;

/**
 * A Button in the IRANSans font.
 */
public class IranSansButton extends Button {

    public IranSansButton(Context context) {
        super(context);
        setTypeface(G.font);
    }

    public IranSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(G.font);
    }
}
