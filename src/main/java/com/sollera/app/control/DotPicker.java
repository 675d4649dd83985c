/*
 * Draws a horizontal row of five equal square dots, with one shown as selected, and lets the user
 * pick a dot by tapping it. onMeasure sets mMarkerBounds, and onDraw and findHitDot both read it,
 * so a measure pass has to come before drawing or touching. Both methods center the row with the
 * same offset, so a tap maps to the dot drawn under it. onTouchEvent stores the touch position in
 * the shared pointerCoords, and findHitDot reads it from there. A newly hit index updates the
 * selection and is passed to the listener.
 */
package com.sollera.app.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sollera.app.R;

public class DotPicker extends View {
    /**
     * Fixed dot count used by measuring, drawing and hit testing.
     */
    private final int NUM_ITEMS = 5;
    /**
     * Upper limit on a dot's side in pixels, however wide the view is.
     */
    private final int MAX_MARKER_SIZE = 30;
    private Rect mMarkerBounds;
    /**
     * Index of the highlighted dot. Any value outside 0..4 leaves every dot drawn unselected.
     */
    private Integer selectedIndex = 0;
    /**
     * Touch position copied by onTouchEvent and read right after by findHitDot.
     */
    private final MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
    /**
     * When set, onTouchEvent ignores every touch. setSelection still changes the highlight.
     */
    private boolean _readOnly;

    private Drawable image;
    private Drawable imageSelected;


    public interface IDotPickedListener {
        public void onDotPicked(int index);
    }

    private IDotPickedListener dotPickedListener;

    public DotPicker(Context context) {
        super(context);
        initView();
    }

    public DotPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DotPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setReadOnly(boolean value)
    {
        _readOnly = value;
    }

    private void initView() {

    }

    public void setDotPickedListener(IDotPickedListener dotPickedListener) {
        this.dotPickedListener = dotPickedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMarkerBounds = measureMarkerBounds(desiredWidth);
        setMeasuredDimension(desiredWidth, mMarkerBounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawables are loaded on the first draw, and their bounds are fixed to the mMarkerBounds
        // in place at that moment.
        if (image == null) {
            image = getResources().getDrawable(R.drawable.dot_unselected);
            image.setBounds(mMarkerBounds);
        }

        if (imageSelected == null) {
            imageSelected = getResources().getDrawable(R.drawable.dot_selected);
            imageSelected.setBounds(mMarkerBounds);
        }

        // Left margin that centers the row. With a width of 400, each dot is 30 and the margin is
        // (400-150)/2 = 125.
        int sx = (getWidth() - mMarkerBounds.width() * NUM_ITEMS) / 2;
        canvas.translate(sx, 0);
        for (int i=0; i<NUM_ITEMS; i++) {

            Drawable drawable = (i == selectedIndex ? imageSelected : image);
            drawable.draw(canvas);
            // Each shift adds up, so dot i lands at sx + i*size.
            canvas.translate(drawable.getBounds().width(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();

        // Only the first finger going down can select a dot, so a drag across the row changes
        // nothing.
        if (_readOnly || action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        int pointerIndex = event.getActionIndex();

        event.getPointerCoords(pointerIndex, pointerCoords);

        int hitDotIndex = findHitDot();
        if (hitDotIndex != -1) {
            // Tapping the dot that is already selected consumes the touch without calling the
            // listener.
            if (hitDotIndex != selectedIndex) {
                setSelection(hitDotIndex);
                if (dotPickedListener != null) {
                    dotPickedListener.onDotPicked(selectedIndex);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Selecting in code redraws the view but does not notify the listener.
     */
    public void setSelection(int position) {
        selectedIndex = position;
        invalidate();
    }

    private int findHitDot() {
        int height = mMarkerBounds.height();
        int width = mMarkerBounds.width();

        // Touches below the row's height miss every dot.
        if ((0f <= pointerCoords.y) && (pointerCoords.y <= height)) {
            int sx = (getWidth() - width * NUM_ITEMS) / 2;
            for (int i=0; i<NUM_ITEMS; i++) {
                int minx = sx + i * width;
                int maxx = minx + width;
                // Both edges count as a hit, so a touch exactly on a shared edge goes to the lower
                // index.
                if (minx <= pointerCoords.x && pointerCoords.x <= maxx) {
                    return i;
                }
            }
        }

        return -1;
    }

    private Rect measureMarkerBounds(int desiredWidth) {

        // A measure spec with no size gives 0, so the screen width is used instead.
        if (desiredWidth <= 0) {
            desiredWidth = getScreenSize().x;
        }

        // For example, a width of 100 gives 20 per dot, and a width of 400 gives 80, which is
        // capped to 30.
        int size = desiredWidth / NUM_ITEMS;
        if (size > MAX_MARKER_SIZE) {
            size = MAX_MARKER_SIZE;
        }

        return new Rect(0, 0, size, size);
    }

    @TargetApi(13)
    private Point getScreenSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize;

        // Newer platforms fill a Point through getSize, and older ones fall back to the separate
        // width and height getters.
        if (Build.VERSION.SDK_INT > 13) {
            screenSize = new Point();
            display.getSize(screenSize);
        } else {
            screenSize = new Point(display.getWidth(), display.getHeight());
        }

        return screenSize;
    }
}
