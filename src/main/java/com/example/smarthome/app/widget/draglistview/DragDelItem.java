/*
 * Places the content view at full width and the menu just past its right edge, then reveals the
 * menu by scrolling this view horizontally. getScrollX(), from 0 to the menu width, is therefore
 * the row's whole open state. On the first moves of a gesture, the touch code decides whether it
 * is a horizontal swipe. Once it is, the row intercepts the events and follows the finger
 * directly. On release it animates open or closed through the Scroller and computeScroll. Other
 * code closes the row through smoothCloseMenu and checks it with isOpen.
 */
package com.example.smarthome.app.widget.draglistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row that wraps a content view and a menu view (e.g. edit/delete buttons) lying hidden to
 * the right of it. Swiping the row to the left reveals the menu, swiping right or tapping the
 * content hides it again. The row handles the swipe itself, so it also works inside a plain
 * ListView; {@link DragDelListView} additionally closes other open rows.
 */
public class DragDelItem extends ViewGroup {
    /**
     * Length of every open or close animation.
     */
    private static final int ANIMATION_MS = 250;

    private final View contentView;
    private final View menuView;
    private final Scroller scroller;
    /**
     * Pixels a finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    /**
     * downX and downY mark where the gesture began and decide whether it is a swipe; lastX is the
     * previous x, used for step-by-step scrolling.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public DragDelItem(View contentView, View menuView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        this.scroller = new Scroller(getContext());
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Animates the menu closed. */
    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    void smoothOpenMenu() {
        smoothScrollTo(menuView.getMeasuredWidth());
    }

    /**
     * Any non-zero scroll counts as open, including partway through an animation or a drag.
     */
    boolean isOpen() {
        return getScrollX() != 0;
    }

    private void smoothScrollTo(int x) {
        // Stops any running animation, so the new one starts from the current position.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIMATION_MS);
        // Requests a redraw, which calls computeScroll for the first animation step.
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current x and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row's height follows its content rather than a fixed height from the list.
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            contentView.measure(widthMeasureSpec, heightSpec);
        } else {
            contentView.measure(MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightSpec);
        }
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        // The menu takes its own width, up to the row width, and exactly the row's height.
        menuView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        contentView.layout(0, 0, width, height);
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        // If the menu became narrower, pulls the scroll back so no empty space shows past it.
        if (getScrollX() > menuView.getMeasuredWidth()) {
            scrollTo(menuView.getMeasuredWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Down is never intercepted, so children inside the content still get taps.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal swipe is detected, the row takes the rest of the gesture.
                return dragging || startDragIfNeeded(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Claims the gesture when no child did, so move events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfNeeded(ev)) {
                    // A finger moving left increases the scroll and shows more of the menu.
                    // Example: scroll 40 and a finger moving from 200 to 170 give x = 70, then
                    // clamped to between 0 and the menu width.
                    int x = (int) (getScrollX() - (ev.getX() - lastX));
                    scrollTo(Math.max(0, Math.min(menuView.getMeasuredWidth(), x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Releasing past half the menu width snaps open, otherwise closed; for
                    // example, a 160 px menu at scroll 90 opens.
                    if (getScrollX() > menuView.getMeasuredWidth() / 2) {
                        smoothOpenMenu();
                    } else {
                        smoothCloseMenu();
                    }
                } else if (isOpen()) {
                    // a tap on the content of an open row closes it
                    smoothCloseMenu();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // the list took over, e.g. for a vertical scroll
                smoothCloseMenu();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        scroller.forceFinished(true);
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A swipe needs more than touchSlop of sideways travel and more sideways than vertical
        // travel, so vertical scrolls still reach the list.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            // Restarting lastX here stops the first drag step from jumping by the slop distance.
            lastX = ev.getX();
            if (getParent() != null) {
                // Stops the list from intercepting and cancelling the swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}
