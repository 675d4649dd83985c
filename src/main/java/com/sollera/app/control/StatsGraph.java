/*
 * Custom view that draws a daily chart: stacked bars with one coloured chunk per shown network, a
 * thick line for one chosen series, number scales on both sides, date labels below, rotated
 * legends, and a popup for a tapped chunk. setData clears the selection, works out the day count
 * from the stats dates, builds the bar and line series with that count and requests a redraw.
 * onLayout sets the grid rectangle that every draw method measures against. Each bar draw rebuilds
 * a rectangle-to-chunk map, which the tap listener searches to toggle the selection before
 * redrawing. The injected formatters must be set before setData, since the day count parses dates
 * with mTimeFormatter.
 */
package com.sollera.app.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sollera.app.BaseView;
import com.sollera.app.R;
import com.sollera.app.control.graphmodel.Bar;
import com.sollera.app.control.graphmodel.BarChunk;
import com.sollera.app.control.graphmodel.BarSeries;
import com.sollera.app.control.graphmodel.LinearSeries;
import com.sollera.app.control.graphmodel.SocialDataRender;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.model.Stats;
import com.sollera.app.service.NumberFormatter;
import com.sollera.app.service.TimeFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class StatsGraph extends BaseView {

    private Path mLinearPath;
    private String rightLegend;
    private String leftLegend;
    private Paint gridPaint;

    private Stats mData;

    private BarSeries mBarSeries;
    private LinearSeries mLinearSeries;

    private Calendar mStartDate;
    @Inject TimeFormatter mTimeFormatter;
    @Inject NumberFormatter mNumberFormatter;

    private int mLeftLabelWidth;
    private int mTopLabelHeight;
    private int mRightLabelWidth;
    private int mBottomLabelHeight;

    private int mGridLineWidth;
    private int mGridLineColor;
    private int mGridBottomLineColor;

    private Rect mGridBounds;

    /**
     * The grid has this many inner horizontal lines, so its height splits into 6 bands and each
     * scale label sits one band above the last.
     */
    private int mGridLinesHorizontal = 5;

    /**
     * Number of day columns; replaced in setData and used as the divisor for column width, so zero
     * days makes each column width infinite.
     */
    private int mResultsCount =7;

    private RectF mRect;

    private GestureDetector mGestureDetector;

    private Paint labelPaint;

    private Paint popupBackgroundPaint;

    /**
     * Rebuilt on every bar draw; RectF compares by coordinates, so a rectangle is found again only
     * through the exact key object or equal coordinates.
     */
    private Map<RectF, BarChunk> mRectToBarMap;

    private Paint totalPaint;

    /**
     * Re-derived from mSelectedBarChunk during each bar draw, so it always matches the last drawn
     * position of the selected chunk.
     */
    private RectF mSelectedRect;
    private BarChunk mSelectedBarChunk;
    private int mSelectedDateIndex;
    /**
     * Multiplies by white, which leaves each channel unchanged, then adds 0x33 to red, green and
     * blue, so a channel of 0x80 becomes 0xB3 and the selected chunk draws lighter.
     */
    private LightingColorFilter mSelectionColorFilter;

    private Paint popupLegendTextPaint;

    private int mPopupTextSmallSize;

    /**
     * Holds the text_size_small dimension and sets the size of the popup's second line.
     */
    private int mPopupTextSmallLarge;

    private Paint facebookPaint = new Paint();
    private Paint instagramPaint = new Paint();
    private Paint twitterPaint = new Paint();
    private Paint soundcloudPaint = new Paint();
    private Paint youtubePaint = new Paint();
    private Paint mixcloudPaint = new Paint();

    public StatsGraph(Context context) {
        super(context);
        init();
    }

    public StatsGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatsGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        gridPaint = new Paint();
        mGridBounds = new Rect();
        mRectToBarMap = new Hashtable<RectF, BarChunk>();
        popupBackgroundPaint = new Paint();
        labelPaint = new Paint();
        totalPaint = new Paint();
        popupLegendTextPaint = new Paint();
        mSelectionColorFilter = new LightingColorFilter(0xFFFFFFFF, 0x00333333);

        initPaint(facebookPaint, R.color.text_color_facebook);
        initPaint(instagramPaint, R.color.text_color_instagram);
        initPaint(twitterPaint, R.color.text_color_twitter);
        initPaint(soundcloudPaint, R.color.text_color_soundcloud);
        initPaint(youtubePaint, R.color.text_color_youtube);
        initPaint(mixcloudPaint, R.color.text_color_mixcloud);

        mLeftLabelWidth = 10;
        mTopLabelHeight = 10;
        mRightLabelWidth = 10;
        mBottomLabelHeight = 10;

        // Grid attributes
        mGridLineWidth = getResources().getDimensionPixelSize(R.dimen.graph_grid_line_width);
        mLeftLabelWidth = getResources().getDimensionPixelSize(R.dimen.graph_side_legend_width);
        mRightLabelWidth = mLeftLabelWidth;
        mBottomLabelHeight = getResources().getDimensionPixelSize(R.dimen.graph_bottom_legend_height);
        mTopLabelHeight = getResources().getDimensionPixelSize(R.dimen.graph_top_margin);

        // Grid Paint attributes
        mGridLineColor=  getResources().getColor(R.color.graph_grid_line);
        mGridBottomLineColor = getResources().getColor(R.color.graph_grid_bottom_line);
        gridPaint.setColor(mGridLineColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(mGridLineWidth);

        // Line Chart Paint attributes
        totalPaint.setColor(getResources().getColor(R.color.graph_total_line));
        totalPaint.setStyle(Paint.Style.STROKE);
        // The line is three grid-line widths thick, and the corner effect rounds each bend with a
        // 10-pixel radius.
        totalPaint.setStrokeWidth(mGridLineWidth *3);
        totalPaint.setDither(true);
        totalPaint.setStrokeJoin(Paint.Join.ROUND);
        totalPaint.setStrokeCap(Paint.Cap.ROUND);
        totalPaint.setPathEffect(new CornerPathEffect(10));
        totalPaint.setAntiAlias(true);

        labelPaint.setColor(getResources().getColor(R.color.text_color_grey));
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_graph_label));
        labelPaint.setAntiAlias(true);
        // The condensed typeface is requested only on API 16 and newer; older versions keep the
        // default typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            labelPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }

        mPopupTextSmallSize = getResources().getDimensionPixelSize(R.dimen.text_size_graph_label);
        mPopupTextSmallLarge = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        popupLegendTextPaint.setColor(Color.WHITE);
        popupLegendTextPaint.setTextAlign(Paint.Align.LEFT);
        popupLegendTextPaint.setAntiAlias(true);

        initPaint(popupBackgroundPaint, R.color.graph_popup_background);

        leftLegend = getResources().getString(R.string.graph_legend_new);
        rightLegend = getResources().getString(R.string.graph_legend_total);

        mGestureDetector = new GestureDetector(getContext(), new SingleTapGestureListener());
    }

    /**
     * Shared by all chunks of one network, so any colour filter set on it affects every bar using
     * that paint until it is cleared.
     */
    private void initPaint(Paint paint, int colorID){
        paint.setColor(getResources().getColor(colorID));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    public void setData(Stats data, SocialNetworkType type, Set<SocialNetworkType> showSocialNetworkTypes) {
        // Old selection refers to chunks of the previous series, so it is dropped before the new
        // series are built.
        mSelectedBarChunk = null;
        mSelectedRect = null;
        mSelectedDateIndex = 0;

        mData = data;

        // Must run before the series constructors below, since both take mResultsCount.
        setResultsCount();

        // A network adds a chunk only when it is in the shown set and has results; they are added
        // in a fixed order from Mixcloud to Facebook.
        List<SocialDataRender> dataChunks = new ArrayList<SocialDataRender>();
        if (showSocialNetworkTypes.contains(SocialNetworkType.MIXCLOUD) && data.results.mixcloud != null) {
            dataChunks.add(new SocialDataRender(data.results.mixcloud.rows, SocialNetworkType.MIXCLOUD, mixcloudPaint));
        }

        if (showSocialNetworkTypes.contains(SocialNetworkType.YOUTUBE) && data.results.youtube != null) {
            dataChunks.add(new SocialDataRender(data.results.youtube.rows, SocialNetworkType.YOUTUBE, youtubePaint));
        }

        if (showSocialNetworkTypes.contains(SocialNetworkType.SOUNDCLOUD) && data.results.soundCloud != null) {
            dataChunks.add(new SocialDataRender(data.results.soundCloud.rows, SocialNetworkType.SOUNDCLOUD, soundcloudPaint));
        }

        if (showSocialNetworkTypes.contains(SocialNetworkType.INSTAGRAM) && data.results.instagram != null) {
            dataChunks.add(new SocialDataRender(data.results.instagram.rows, SocialNetworkType.INSTAGRAM, instagramPaint));
        }

        if (showSocialNetworkTypes.contains(SocialNetworkType.TWITTER) && data.results.twitter != null) {
            dataChunks.add(new SocialDataRender(data.results.twitter.rows, SocialNetworkType.TWITTER, twitterPaint));
        }

        if (showSocialNetworkTypes.contains(SocialNetworkType.FACEBOOK) && data.results.facebook != null) {
            dataChunks.add(new SocialDataRender(data.results.facebook.rows, SocialNetworkType.FACEBOOK, facebookPaint));
        }

        mBarSeries = new BarSeries(dataChunks, mResultsCount);

        // Stays null when the chosen network has no results; drawLineChart then skips the line
        // because its values are missing.
        List<Stats.Row> lineRows = null;
        switch (type) {
            case FACEBOOK:
                if (data.results.facebook != null) {
                    lineRows = data.results.facebook.rows;
                }
                break;
            case TWITTER:
                if (data.results.twitter != null) {
                    lineRows = data.results.twitter.rows;
                }
                break;
            case INSTAGRAM:
                if (data.results.instagram != null) {
                    lineRows = data.results.instagram.rows;
                }
                break;
            case SOUNDCLOUD:
                if (data.results.soundCloud != null) {
                    lineRows = data.results.soundCloud.rows;
                }
                break;
            case YOUTUBE:
                if (data.results.youtube != null) {
                    lineRows = data.results.youtube.rows;
                }
                break;
            case MIXCLOUD:
                if (data.results.mixcloud != null) {
                    lineRows = data.results.mixcloud.rows;
                }
                break;
            case ALL:
                if (data.results.totals != null) {
                    lineRows = data.results.totals.rows;
                }
                break;
        }

        mLinearSeries = new LinearSeries(lineRows, mResultsCount);
        invalidate();
    }

    private void setResultsCount() {
        // Also keeps the start date, which the popup and the bottom labels count days from.
        Calendar startDate = mTimeFormatter.parseStatsDate(mData.startDate);
        mStartDate = startDate;
        Calendar endDate = mTimeFormatter.parseStatsDate(mData.endDate);

        // Counts whole days, so a start on the 1st and an end on the 8th gives 7 columns.
        mResultsCount = Days.daysBetween(new DateTime(startDate), new DateTime(endDate)).getDays();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Insets the grid by the label areas; for example a 1000-pixel width, 60-pixel side
        // legends and 1-pixel lines give left 60 and right 939. The bottom also subtracts the top
        // margin.
        int gridLeft = mLeftLabelWidth + mGridLineWidth - 1;
        int gridTop = mTopLabelHeight + mGridLineWidth - 1;
        int gridRight = getWidth() - mRightLabelWidth - mGridLineWidth;
        int gridBottom = getHeight() - mBottomLabelHeight - mGridLineWidth - mTopLabelHeight;

        mGridBounds.set(gridLeft, gridTop, gridRight, gridBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawGrid(canvas);

        // Before setData there is no series, so only the empty grid is drawn.
        if (mBarSeries != null ) {
            // Bars go before the line so the line draws on top, and before the popup because this
            // pass refreshes mSelectedRect and mSelectedDateIndex.
            drawBarChart(canvas);
            drawLeftScale(canvas);
            drawLineChart(canvas);
            drawRightScale(canvas);
            drawBottomScale(canvas);
            drawLegend(canvas);

            if (mSelectedBarChunk != null && mSelectedRect != null) {
                // Drawn last so the popup covers everything else.
                drawSelectedBarPopup(mSelectedRect, mSelectedBarChunk, mSelectedDateIndex, canvas);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        // labelPaint is shared, so the bold and centring set here must be reset by the scale
        // methods before they draw.
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        PointF legendPoint = new PointF(labelPaint.getTextSize()+mGridLineWidth*4,getHeight()/2);
        canvas.save();
        // Rotating around the anchor point makes the left text read bottom to top along the left
        // edge; the right legend below turns the other way.
        canvas.rotate(-90, legendPoint.x, legendPoint.y);
        canvas.drawText(leftLegend, legendPoint.x, legendPoint.y, labelPaint);
        canvas.restore();

        PointF rightLegendPoint = new PointF(getWidth()-labelPaint.getTextSize()-mGridLineWidth*4,getHeight()/2);
        canvas.save();
        canvas.rotate(90, rightLegendPoint.x, rightLegendPoint.y);
        canvas.drawText(rightLegend, rightLegendPoint.x, rightLegendPoint.y, labelPaint);
        canvas.restore();
    }

    private void drawLineChart(Canvas canvas) {
        if (mLinearSeries.values == null || mLinearSeries.values.size() == 0) {
            return;
        }

        // Column width; for example a 700-pixel grid over 7 days gives 100 pixels per day.
        float stepX = (float) mGridBounds.width() / mResultsCount;

        // Pixels per unit come from the span between the lowest and highest scale step. For
        // example, steps 0 to 500 over a 300-pixel grid give 0.6, so a value of 250 sits 150
        // pixels above the bottom.
        double singleHeight = mGridBounds.height() / (mLinearSeries.steps[mLinearSeries.steps.length - 1] - mLinearSeries.steps[0]);
        double zeroValue = mLinearSeries.steps[0];

        mLinearPath = new Path();

        // The first point is inset by three line widths to match the first bar's left edge; later
        // points sit on the column boundaries.
        PointF firstPoint = new PointF(mGridBounds.left + mGridLineWidth*3, mGridBounds.bottom - (float) ((mLinearSeries.values.get(0) - zeroValue) * singleHeight));
        mLinearPath.moveTo(firstPoint.x, firstPoint.y);
        for (int i = 1; i < mLinearSeries.values.size(); i++) {
            PointF point = new PointF(i * stepX + mGridBounds.left, mGridBounds.bottom - (float)((mLinearSeries.values.get(i) - zeroValue) * singleHeight));
            mLinearPath.lineTo(point.x, point.y);
        }
        canvas.drawPath(mLinearPath, totalPaint);
    }

    private void drawBarChart(Canvas canvas) {
        float stepX = (float) mGridBounds.width() / mResultsCount;
        // Band height between horizontal grid lines, matching drawGrid and the scale labels.
        float stepY = (float) mGridBounds.height() / (mGridLinesHorizontal + 1);

        // Each bar leaves six line widths of gap per column, starting three line widths into the
        // column.
        float rectWidth = stepX - mGridLineWidth * 6;

        int startFromX = mGridBounds.left + mGridLineWidth * 3;

        double singleHeight = mGridBounds.height() / (mBarSeries.steps[mBarSeries.steps.length - 1] - mBarSeries.steps[0]);
        // Zero sits lineOfZeroIndex bands above the bottom; for example index 1 with 50-pixel
        // bands puts zero 50 pixels up, leaving room below for negative chunks.
        float globalBottom = mGridBounds.bottom - mBarSeries.lineOfZeroIndex * stepY;

        // Cleared so taps cannot hit rectangles from an earlier draw or earlier data.
        mRectToBarMap.clear();
        for (int i = 0; i<mBarSeries.chartBars.size();i++) {
            // Positive chunks stack upward from zero using one cursor, and negative chunks stack
            // downward from zero using a separate cursor.
            float drawableBottom = globalBottom;
            float drawableBottomForLastNegative = globalBottom;
            Bar bar = mBarSeries.chartBars.get(i);
            for (BarChunk chunk : bar.chunks) {
                // The filter is applied only for this chunk's draw and cleared again below, since
                // the paint is shared with the network's other chunks.
                if (chunk.equals(mSelectedBarChunk)) {
                    chunk.paint.setColorFilter(mSelectionColorFilter);
                }
                if (chunk.value >= 0) {
                    mRect = new RectF(startFromX + i * stepX, drawableBottom - (float) (chunk.value * singleHeight), startFromX + rectWidth + i * stepX, drawableBottom);
                    canvas.drawRect(mRect, chunk.paint);
                    drawableBottom = drawableBottom - (float)(chunk.value*singleHeight);

                } else {
                    // For a negative value the top is the cursor and the bottom is the cursor
                    // minus value times the scale, which moves down the screen.
                    mRect = new RectF(startFromX+i*stepX, drawableBottomForLastNegative,
                            startFromX+rectWidth+i*stepX, drawableBottomForLastNegative-(float)(chunk.value*singleHeight));
                    canvas.drawRect(mRect, chunk.paint);

                    drawableBottomForLastNegative = drawableBottomForLastNegative - (float)(chunk.value*singleHeight);
                }

                if (chunk.equals(mSelectedBarChunk)) {
                    chunk.paint.setColorFilter(null);
                    // Saves the drawn rectangle and day column so the popup can be placed and
                    // dated.
                    mSelectedRect = mRect;
                    mSelectedDateIndex = i;
                }

                mRectToBarMap.put(mRect, chunk);
            }
        }
    }

    private void drawSelectedBarPopup(RectF rect, BarChunk selectedBarChunk, int selectedDateIndex, Canvas canvas) {
        DateTime parsedDate = new DateTime(mStartDate);
        // The date is the start date plus the selected column, written out with the full weekday
        // and month names.
        String currentDate = parsedDate.plusDays(selectedDateIndex).toString("EEEE MMMM dd yyyy");

        popupLegendTextPaint.setTextSize(mPopupTextSmallSize);
        // Each line is measured at its own text size, and the popup is as wide as the wider line
        // plus padding on both sides.
        float textMaxWidth = popupLegendTextPaint.measureText(currentDate);

        String followersCount = getResources().getString(R.string.graph_legend_new_formatted, NumberFormat.getIntegerInstance().format(selectedBarChunk.value), selectedBarChunk.type.getName(getContext()));

        popupLegendTextPaint.setTextSize(mPopupTextSmallLarge);
        float followersTextSize = popupLegendTextPaint.measureText(followersCount);

        int textPaddingTB= mGridLineWidth * 6;
        int textPaddingSmallLarge = mGridLineWidth * 4;

        if (followersTextSize>textMaxWidth) {
            textMaxWidth = followersTextSize;
        }

        float popupWidth = textMaxWidth+textPaddingTB*2;

        float popupHeight = mPopupTextSmallSize+mPopupTextSmallLarge+textPaddingTB*2+textPaddingSmallLarge;

        float popupX;
        // When there is room to the left, the popup's right edge lands on the bar's centre;
        // otherwise its left edge does. For example, left 300, width 40 and popup width 200 give
        // popupX 120 and a right edge at 320.
        if (rect.left-popupWidth>0) {
            popupX = rect.left + rect.width()/2 - popupWidth;
        } else {
            popupX = rect.right - rect.width()/2;
        }

        // Vertically centred on the top of the selected chunk.
        float popupY = rect.top - popupHeight/2;

        canvas.drawRect(popupX, popupY, popupX+popupWidth, popupY+popupHeight, popupBackgroundPaint);

        popupLegendTextPaint.setTextSize(mPopupTextSmallSize);
        // Text is drawn at baselines, so each line's y adds its text size below the padding.
        canvas.drawText(currentDate, popupX+textPaddingTB, popupY+textPaddingTB+mPopupTextSmallSize, popupLegendTextPaint);

        popupLegendTextPaint.setTextSize(mPopupTextSmallLarge);

        canvas.drawText(followersCount, popupX+textPaddingTB, popupY+textPaddingTB+mPopupTextSmallSize+textPaddingSmallLarge+mPopupTextSmallLarge, popupLegendTextPaint);
    }

    private void drawLeftScale(Canvas canvas) {
        labelPaint.setFakeBoldText(false);
        float stepY = (float) mGridBounds.height() / (mGridLinesHorizontal + 1);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // One label per bar-series step, each one band higher. Adding a third of the text size
        // moves the baseline down so the text sits roughly centred on its line.
        for (int i = 0; i < mBarSeries.steps.length; i++) {
            canvas.drawText(mNumberFormatter.formatGraphScaleNumber(mBarSeries.steps[i]),
                    mLeftLabelWidth - mGridLineWidth * 5, mGridBounds.bottom - i * stepY + labelPaint.getTextSize() / 3, labelPaint);
        }
    }

    private void drawRightScale(Canvas canvas) {
        labelPaint.setFakeBoldText(false);
        float stepY = (float) mGridBounds.height() / (mGridLinesHorizontal + 1);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        // Uses the same band spacing as the left scale, but with the line series' own steps,
        // left-aligned just right of the grid.
        for (int i = 0; i < mLinearSeries.steps.length; i++) {
            canvas.drawText(mNumberFormatter.formatGraphScaleNumber(mLinearSeries.steps[i]),
                    mGridBounds.right + mGridLineWidth * 5, mGridBounds.bottom - i * stepY + labelPaint.getTextSize() / 3, labelPaint);
        }
    }

    private void drawBottomScale(Canvas canvas) {

        labelPaint.setFakeBoldText(false);

        float stepX = (float) mGridBounds.width() / mResultsCount;

        labelPaint.setTextAlign(Paint.Align.LEFT);
        // Labels every day for up to 7 days and every third day beyond, the same spacing drawGrid
        // uses for its coloured ticks.
        int everyDay = 1;
        if (mResultsCount>7) {
            everyDay = 3;
        }

        DateTime parsedDate = new DateTime(mStartDate);
        canvas.drawText(parsedDate.toString("MMM dd"),
                        mGridBounds.left + mGridLineWidth*3, mGridBounds.bottom + labelPaint.getTextSize() + mGridLineWidth*3, labelPaint);

        // The date moves forward by everyDay each pass, keeping it in step with column i; for 14
        // days labels fall on columns 0, 3, 6, 9 and 12.
        for (int i = everyDay; i < mResultsCount; i=i+everyDay) {

            parsedDate = parsedDate.plusDays(everyDay);

            canvas.drawText(parsedDate.toString("MMM dd"),
                    mGridBounds.left + i * stepX + mGridLineWidth*3, mGridBounds.bottom + labelPaint.getTextSize() + mGridLineWidth*3, labelPaint);
        }
    }

    private void drawGrid(Canvas canvas) {
        float stepX = (float) mGridBounds.width() / mResultsCount;
        float stepY = (float) mGridBounds.height() / (mGridLinesHorizontal + 1);

        float left = mGridBounds.left;
        float top = mGridBounds.top;
        float bottom = mGridBounds.bottom;
        float right = mGridBounds.right;

        int everyDay = 1;
        if (mResultsCount>7) {
            everyDay = 3;
        }

        //vertical lines
        for (int i = 0; i <mResultsCount+1; i++) {
            if (i == 0 || i == mResultsCount) {
                gridPaint.setColor(mGridLineColor);
                canvas.drawLine(left + i * stepX, top,
                        left + i * stepX, bottom, gridPaint);
            } else if (i%everyDay==0) {
                gridPaint.setColor(mGridBottomLineColor);
                canvas.drawLine(left + i * stepX, bottom+ mGridLineWidth*4,
                        left + i * stepX, bottom, gridPaint);
            } else {
                gridPaint.setColor(mGridLineColor);
                canvas.drawLine(left + i * stepX, bottom+ mGridLineWidth*4,
                        left + i * stepX, bottom, gridPaint);
            }
        }

        //horizontal lines
        gridPaint.setColor(mGridLineColor);
        // Draws lines from the top down, one per band, each extending three line widths past both
        // sides.
        for (int i = 0; i <mGridLinesHorizontal+1; i++) {
            canvas.drawLine(left-mGridLineWidth*3, top + i * stepY,
                    right + mGridLineWidth*3, top + i * stepY, gridPaint);
        }

        // The line six bands below the top is the grid bottom, drawn in its own colour.
        gridPaint.setColor(mGridBottomLineColor);
        canvas.drawLine(left-mGridLineWidth*3, top + (mGridLinesHorizontal+1) * stepY,
                right + mGridLineWidth*3, top + (mGridLinesHorizontal+1) * stepY, gridPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            // Selection happens in the detector's onDown. Returning false declines the rest of the
            // gesture, so later move and up events are not delivered here.
            mGestureDetector.onTouchEvent(event);
        }

        return false;
    }

    private class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (mRectToBarMap != null) {
                // Linear search over the drawn rectangles. Tapping the selected chunk again clears
                // it, and a tap that misses every rectangle leaves the selection unchanged.
                for (RectF rect : mRectToBarMap.keySet()) {
                    if (rect.contains(e.getX(), e.getY())) {
                        BarChunk newSelectedChunk = mRectToBarMap.get(rect);
                        if (newSelectedChunk.equals(mSelectedBarChunk)) {
                            mSelectedBarChunk = null;
                        } else {
                            mSelectedBarChunk = newSelectedChunk;
                        }
                        break;
                    }
                }

                // Redraws in every case; the popup's rectangle and day are worked out during the
                // next bar draw.
                invalidate();

                return super.onDown(e);
            }
            return false;
        }
    }
}
