package com.evterio.helpermodels;

/**
 * Name of one section of the settings screen.
 */
public class SettingsSectionModel {

	private String title;

	public SettingsSectionModel(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
