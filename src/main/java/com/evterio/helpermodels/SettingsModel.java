package com.evterio.helpermodels;

/**
 * One settings row: a title and the current value shown under it. Utils.setSwitchView compares
 * the summary with the switch labels, so it must not be null there.
 */
public class SettingsModel {

	private String title;
	private String summary;

	public SettingsModel(String title, String summary) {
		this.title = title;
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}
}
