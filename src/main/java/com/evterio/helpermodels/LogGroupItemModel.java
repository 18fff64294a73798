/*
 * Groups log entries under a date string with an in-range percentage. The child list can hold
 * further groups, so groups can be nested into a tree.
 */
package com.evterio.helpermodels;

import com.evterio.ormmodels.MeasureModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogGroupItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;
	private int inRangeProcent;
	private List<MeasureModel> logItems;
	private List<LogGroupItemModel> child;

	/**
	 * Creates an empty child list so children can be added straight away; date, percentage and
	 * logItems stay unset.
	 */
	public LogGroupItemModel() {
		child = new ArrayList<LogGroupItemModel>();
	}

	/**
	 * Does not create child, so getChild returns null for groups built this way. logItems is
	 * stored as the caller's list, not copied.
	 */
	public LogGroupItemModel(String date, int inRangeProcent,
			List<MeasureModel> logItems) {
		this.date = date;
		this.inRangeProcent = inRangeProcent;
		this.logItems = logItems;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getInRangeProcent() {
		return inRangeProcent;
	}

	public void setInRangeProcent(int inRangeProcent) {
		this.inRangeProcent = inRangeProcent;
	}

	public List<MeasureModel> getLogItems() {
		return logItems;
	}

	public void setLogItems(List<MeasureModel> logItems) {
		this.logItems = logItems;
	}

	public List<LogGroupItemModel> getChild() {
		return child;
	}

	public void setChild(List<LogGroupItemModel> child) {
		this.child = child;
	}
}
