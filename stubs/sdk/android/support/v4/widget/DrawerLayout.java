// Stand-in for DrawerLayout of the Android support library (the support-v4 r7 jar in use has none),
// written for this app; not the real class.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children with layout_gravity left/start or right/end are drawers: hidden
 * until opened, then shown over the content, which is dimmed; a tap on the content closes them.
 * Opening and closing are immediate and reported to the DrawerListener.
 */
public class DrawerLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_SETTLING = 2;

    public interface DrawerListener {

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener drawerListener;
    private final Paint scrimPaint = new Paint();

    public DrawerLayout(Context context) {
        super(context);
        init();
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scrimPaint.setColor(0x99000000);
        setWillNotDraw(false);
    }

    public void setDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(View.GONE);
            // touches on the drawer stay in the drawer
            child.setClickable(true);
        }
    }

    /**
     * Opening is immediate here: the drawer is made visible at once, and the listener gets
     * settling, slide 1, opened and idle within this call. The support library's DrawerLayout
     * instead animates the drawer and reports slide offsets and state changes over the course of
     * the animation.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        if (drawer.getVisibility() == View.VISIBLE) {
            return;
        }
        drawer.setVisibility(View.VISIBLE);
        drawer.bringToFront();
        invalidate();
        if (drawerListener != null) {
            drawerListener.onDrawerStateChanged(STATE_SETTLING);
            drawerListener.onDrawerSlide(drawer, 1f);
            drawerListener.onDrawerOpened(drawer);
            drawerListener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        close(drawer);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                close(child);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    /**
     * Closing is likewise immediate, with one slide report of 0, where the library class animates
     * the drawer out first. Closed drawers here are set to GONE and take no layout space.
     */
    private void close(View drawer) {
        if (drawer.getVisibility() != View.VISIBLE) {
            return;
        }
        drawer.setVisibility(View.GONE);
        invalidate();
        if (drawerListener != null) {
            drawerListener.onDrawerStateChanged(STATE_SETTLING);
            drawerListener.onDrawerSlide(drawer, 0f);
            drawerListener.onDrawerClosed(drawer);
            drawerListener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for content. */
    private int drawerSide(View child) {
        if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    private boolean isDrawer(View child) {
        return drawerSide(child) != 0;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) == side) {
                return child;
            }
        }
        return null;
    }

    private View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private static boolean isInside(View view, MotionEvent event) {
        return event.getX() >= view.getLeft() && event.getX() < view.getRight()
                && event.getY() >= view.getTop() && event.getY() < view.getBottom();
    }

    /**
     * Any touch outside an open drawer is taken by this layout and closes the drawers on release.
     * The library class also lets drawers be dragged open and closed from the edge, which this
     * stub does not do.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View open = findOpenDrawer();
        if (open != null && !isInside(open, event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View open = findOpenDrawer();
        if (open != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && !isInside(open, event)) {
                closeDrawers();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawer(child) && findOpenDrawer() != null) {
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), scrimPaint);
        }
        return result;
    }
}
