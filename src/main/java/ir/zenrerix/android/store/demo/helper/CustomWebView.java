/*
 * Adds no behaviour of its own; both constructors pass straight to WebView, so it acts exactly
 * like one.
 */
package ir.zenrerix.android.store.demo.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that shows article and product descriptions.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
