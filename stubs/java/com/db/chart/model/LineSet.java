// Stand-in for the chart library's line data set (a customised williamchart build): its points in
// order plus the style settings it is given; only the line colour and thickness are drawn.
package com.db.chart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters store values as given and return this for chaining; getPoints returns the stored list
 * itself, not a copy, so edits to it change what is drawn.
 */
public class LineSet {

    private final List<Point> points = new ArrayList<>();
    private boolean fill;
    private boolean dots;
    private int dotsColor;
    private float dotsRadius;
    private int fillColor;
    private int lineColor;
    private float lineThickness;
    private boolean dashed;
    private boolean smooth;

    public void addPoint(Point point) {
        points.add(point);
    }

    public List<Point> getPoints() {
        return points;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineThickness() {
        return lineThickness;
    }

    public LineSet setFill(boolean fill) {
        this.fill = fill;
        return this;
    }

    public LineSet setDots(boolean dots) {
        this.dots = dots;
        return this;
    }

    public LineSet setDotsColor(int dotsColor) {
        this.dotsColor = dotsColor;
        return this;
    }

    public LineSet setDotsRadius(float dotsRadius) {
        this.dotsRadius = dotsRadius;
        return this;
    }

    public LineSet setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public LineSet setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public LineSet setLineThickness(float lineThickness) {
        this.lineThickness = lineThickness;
        return this;
    }

    public LineSet setDashed(boolean dashed) {
        this.dashed = dashed;
        return this;
    }

    public LineSet setSmooth(boolean smooth) {
        this.smooth = smooth;
        return this;
    }
}
