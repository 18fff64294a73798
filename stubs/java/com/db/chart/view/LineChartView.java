// Stand-in for the chart library's line chart view (a customised williamchart build): keeps the
// sets and settings it is given, draws each set as straight segments and reports taps on entries.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.db.chart.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {

    /** How far from an entry, in dp, a tap still selects it. */
    private static final float TOUCH_RADIUS_DP = 24;

    private final List<LineSet> sets = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnEntryClickListener onEntryClickListener;
    private int maxAxisValue;
    private int axisStep;
    private int rangeMax;
    private int rangeMin;
    private int step;
    private boolean grid;
    private boolean horizontalGrid;
    private int clickedCircleId = -1;
    private int glucoseUnit;
    private Bitmap foodImage;
    private Bitmap activityImage;
    private Bitmap selectedFoodImage;
    private Bitmap selectedActivityImage;
    private String selectedValue;
    private boolean selectedValueHasFood;
    private boolean selectedValueHasActivity;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Removes all sets. The other settings are kept.
     */
    public void reset() {
        sets.clear();
    }

    public void addData(LineSet set) {
        sets.add(set);
    }

    /**
     * Redraws the chart.
     */
    public void show() {
        invalidate();
    }

    public LineChartView setGrid(boolean grid) {
        this.grid = grid;
        return this;
    }

    public LineChartView setHorizontalGrid(boolean horizontalGrid) {
        this.horizontalGrid = horizontalGrid;
        return this;
    }

    public LineChartView setStep(int step) {
        this.step = step;
        return this;
    }

    public LineChartView setOnEntryClickListener(OnEntryClickListener listener) {
        this.onEntryClickListener = listener;
        return this;
    }

    /**
     * The y axis runs from 0 (bottom) to max (top).
     */
    public void setMaxAxisValue(int max, int step) {
        this.maxAxisValue = max;
        this.axisStep = step;
    }

    public void setMaxMinRangeValues(int max, int min) {
        this.rangeMax = max;
        this.rangeMin = min;
    }

    public void setClickedCircleId(int clickedCircleId) {
        this.clickedCircleId = clickedCircleId;
    }

    public void setGlucoseUnit(int glucoseUnit) {
        this.glucoseUnit = glucoseUnit;
    }

    public void setFoodImage(Bitmap foodImage) {
        this.foodImage = foodImage;
    }

    public void setActivityImage(Bitmap activityImage) {
        this.activityImage = activityImage;
    }

    public void setSelectedFoodImage(Bitmap selectedFoodImage) {
        this.selectedFoodImage = selectedFoodImage;
    }

    public void setSelectedActivityImage(Bitmap selectedActivityImage) {
        this.selectedActivityImage = selectedActivityImage;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setSelectedValueHasFood(boolean selectedValueHasFood) {
        this.selectedValueHasFood = selectedValueHasFood;
    }

    public void setSelectedValueHasActivity(boolean selectedValueHasActivity) {
        this.selectedValueHasActivity = selectedValueHasActivity;
    }

    /**
     * Entries are spread evenly from the left edge to the right edge. A segment is drawn only
     * between two neighbouring entries that are both not hidden.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LineSet set : sets) {
            linePaint.setColor(set.getLineColor());
            linePaint.setStrokeWidth(set.getLineThickness());
            List<Point> points = set.getPoints();
            for (int i = 1; i < points.size(); i++) {
                Point from = points.get(i - 1);
                Point to = points.get(i);
                if (!from.isHideOnGraph() && !to.isHideOnGraph()) {
                    canvas.drawLine(entryX(i - 1, points.size()), entryY(from),
                            entryX(i, points.size()), entryY(to), linePaint);
                }
            }
        }
    }

    /**
     * On ACTION_UP the nearest entry that is not hidden and lies within TOUCH_RADIUS_DP of the
     * touch is reported to the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onEntryClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float radius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
            float nearest = radius;
            int setIndex = -1;
            int entryIndex = -1;
            for (int s = 0; s < sets.size(); s++) {
                List<Point> points = sets.get(s).getPoints();
                for (int e = 0; e < points.size(); e++) {
                    Point point = points.get(e);
                    float distance = (float) Math.hypot(entryX(e, points.size()) - event.getX(),
                            entryY(point) - event.getY());
                    if (!point.isHideOnGraph() && distance <= nearest) {
                        nearest = distance;
                        setIndex = s;
                        entryIndex = e;
                    }
                }
            }
            // The listener may rebuild the sets, so it is called after the search.
            if (setIndex >= 0) {
                onEntryClickListener.onClick(setIndex, entryIndex);
            }
        }
        return true;
    }

    private float entryX(int index, int count) {
        return count > 1 ? index * getWidth() / (float) (count - 1) : 0;
    }

    private float entryY(Point point) {
        return getHeight() - point.getValue() * getHeight() / maxAxisValue;
    }
}
