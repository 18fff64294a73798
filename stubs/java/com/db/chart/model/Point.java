// Stand-in for the chart library's entry (a customised williamchart build): an x label, a y value,
// the text shown for it, and whether it is hidden or marked with food or activity.
package com.db.chart.model;

public class Point {

    private final String label;
    private final float value;
    private final String displayText;
    private boolean hideOnGraph;
    private boolean activityAdded;
    private boolean foodAdded;

    public Point(String label, float value, String displayText) {
        this.label = label;
        this.value = value;
        this.displayText = displayText;
    }

    public float getValue() {
        return value;
    }

    public boolean isHideOnGraph() {
        return hideOnGraph;
    }

    public void setHideOnGraph(boolean hideOnGraph) {
        this.hideOnGraph = hideOnGraph;
    }

    public void setActivityAdded(boolean activityAdded) {
        this.activityAdded = activityAdded;
    }

    public void setFoodAdded(boolean foodAdded) {
        this.foodAdded = foodAdded;
    }
}
