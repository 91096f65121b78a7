// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves: a menu that
// opens from the right over the activity's content. Only the members the app calls; no animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;

    private View overlay;
    private View shadow;
    private FrameLayout behind;
    private int shadowWidth;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        // The overlay covers the content while the menu shows; a tap on the uncovered part closes it.
        overlay = new View(context);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        shadow = new View(context);
        behind = new FrameLayout(context);
        // Taps between the menu rows stay in the menu.
        behind.setClickable(true);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showBehind(false);
    }

    /** The menu always opens from the right, the only mode the app uses. */
    public void setMode(int mode) {
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
        layoutBehind();
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        layoutBehind();
    }

    /** Without the slide animation there is nothing to fade. */
    public void setFadeDegree(float degree) {
    }

    /**
     * Puts this view where the window's content frame (android.R.id.content) was and moves the frame
     * into it, so setContentView works before or after this call and the menu shares the window tree.
     * Needs a window without a platform action bar (the app's NoActionBar theme).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is never read and the content frame is always moved, whereas the library,
        // given SLIDING_WINDOW, wraps the decor view's child instead.
        View content = activity.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);
        parent.addView(this, index, params);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        showBehind(true);
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * animate is ignored and the menu shows or hides at once, while the library slides it when
     * animate is true.
     */
    public void toggle(boolean animate) {
        showBehind(!isMenuShowing());
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == VISIBLE;
    }

    // The menu is as wide as this view minus the behind offset; the shadow sits just left of it.
    private void layoutBehind() {
        LayoutParams params = (LayoutParams) shadow.getLayoutParams();
        params.width = shadowWidth;
        params.leftMargin = behindOffset - shadowWidth;
        shadow.setLayoutParams(params);
        params = (LayoutParams) behind.getLayoutParams();
        params.leftMargin = behindOffset;
        behind.setLayoutParams(params);
    }

    private void showBehind(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        overlay.setVisibility(visibility);
        shadow.setVisibility(visibility);
        behind.setVisibility(visibility);
    }
}
