package com.evterio.helpermodels;

public class TimeSpanModel {
	private int second;
	private int minutes;
	private int hours;
	private int days;

	/**
	 * Each part but days wraps: 90,061,000 ms gives 1 d, 1 h, 1 min and 1 s, and a negative span
	 * gives negative parts.
	 */
	public TimeSpanModel(long milliseconds) {
		this.second = (int) (milliseconds / 1000) % 60;
		this.minutes = (int) ((milliseconds / (1000 * 60)) % 60);
		this.hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
		this.days = (int) (milliseconds / (1000L * 60 * 60 * 24));
	}

	public int getSecond() {
		return second;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getHours() {
		return hours;
	}

	public int getDays() {
		return days;
	}
}
