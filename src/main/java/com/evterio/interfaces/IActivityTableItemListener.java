/*
 * Callback that reports which ActivityModel row of a table was clicked.
 */
package com.evterio.interfaces;

import com.evterio.ormmodels.ActivityModel;

public interface IActivityTableItemListener {
    void setTableItemClick(ActivityModel data);
}
