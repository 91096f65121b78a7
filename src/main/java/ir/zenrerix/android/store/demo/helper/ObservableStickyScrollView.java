/*
 * Keeps section headers pinned to the top of the scroll view. Views tagged with a string
 * containing "sticky" are collected on the first layout. While drawing, the last of them whose top
 * has scrolled past the viewport top is painted again over the content at the top edge. Touches
 * that start inside that pinned area are shifted so that the real header in the content receives
 * them. The collection is kept until notifyStickyAttributeChanged rebuilds it, so views added or
 * re-tagged later are ignored until that call.
 */
package ir.zenrerix.android.store.demo.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.util.ArrayList;

/**
 * An ObservableScrollView whose children tagged "sticky" stay drawn, and touchable, at the top
 * once scrolled past.
 */
public class ObservableStickyScrollView extends ObservableScrollView {

    private ArrayList<View> stickyViews;
    private boolean touchOnSticky;
    private int touchOffset;

    public ObservableStickyScrollView(Context context) {
        super(context);
    }

    public ObservableStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableStickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Finds the sticky views again and redraws, e.g. after a sticky view's content changed.
     */
    public void notifyStickyAttributeChanged() {
        stickyViews = new ArrayList<>();
        findStickyViews(this);
        invalidate();
    }

    private void findStickyViews(View view) {
        // The children of a sticky view are not searched, so sticky tags nested inside it are
        // ignored; the scroll view itself is skipped even if tagged.
        if (view != this && view.getTag() instanceof String && ((String) view.getTag()).contains("sticky")) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (stickyViews == null) {
            notifyStickyAttributeChanged();
        }
    }

    // The last visible sticky view whose top has scrolled above the top edge
    private View currentSticky() {
        View current = null;
        if (stickyViews != null) {
            for (View view : stickyViews) {
                // The list is in depth-first tree order, so when several headers are above the
                // scroll position the later one wins, which is the header of the section now at
                // the top.
                if (view.getVisibility() == VISIBLE && offset(view, true) <= getScrollY()) {
                    current = view;
                }
            }
        }
        return current;
    }

    // Position of a view inside the scrolled content
    private int offset(View view, boolean top) {
        int offset = 0;
        // Adds getTop or getLeft up the parent chain to get the position in this view's content,
        // so view must be a descendant. Example: a header at top 300 inside a child at top 0 gives
        // 300, and it is pinned once scrollY reaches 300.
        while (view != this) {
            offset += top ? view.getTop() : view.getLeft();
            view = (View) view.getParent();
        }
        return offset;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View sticky = currentSticky();
        if (sticky != null) {
            canvas.save();
            // The canvas origin is the top of the content, so translating by getScrollY puts the
            // copy at the visible top edge, and the x offset keeps the header's horizontal place.
            canvas.translate(offset(sticky, false), getScrollY());
            // Clipping to the header's own size keeps any overflow from its children from drawing
            // past it.
            canvas.clipRect(0, 0, sticky.getWidth(), sticky.getHeight());
            sticky.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View sticky = currentSticky();
            // ev.getY is measured from this view's visible top, so a touch within the first
            // header-height pixels hits the pinned copy. The choice is made on ACTION_DOWN and
            // kept for the whole gesture.
            touchOnSticky = sticky != null && ev.getY() < sticky.getHeight();
            if (touchOnSticky) {
                // Example: header top 300 and scrollY 450 give -150, so a touch at y 20 becomes
                // -130. The scroll view then adds scrollY and delivers it at content y 320, inside
                // the real header.
                touchOffset = offset(sticky, true) - getScrollY();
            }
        }
        if (touchOnSticky) {
            // Moves the gesture onto the sticky view's real place in the content
            ev.offsetLocation(0, touchOffset);
        }
        return super.dispatchTouchEvent(ev);
    }
}
