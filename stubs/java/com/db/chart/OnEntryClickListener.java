// Stand-in for the chart library's entry click callback (a customised williamchart build): told
// which set and which entry of it the user tapped.
package com.db.chart;

public interface OnEntryClickListener {

    void onClick(int setIndex, int entryIndex);
}
