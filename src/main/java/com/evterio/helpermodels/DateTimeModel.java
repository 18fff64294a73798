package com.evterio.helpermodels;

import java.util.Calendar;

/**
 * Local date and time split into fields. The month runs from 1 to 12, the hour from 0 to 23.
 */
public class DateTimeModel {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int sec;

	/**
	 * Every field starts at 0.
	 */
	public DateTimeModel() {

	}

	public DateTimeModel(int year, int month, int day, int hour, int minute, int sec) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.sec = sec;
	}

	/**
	 * Fills every field from the device's current local date and time.
	 */
	public void setCurrentDateAndTime() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar months run 0 to 11.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		sec = c.get(Calendar.SECOND);
	}

	/**
	 * True when the held local date and time is earlier than now.
	 */
	public boolean isPastDate() {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day, hour, minute, sec);
		return c.getTimeInMillis() < System.currentTimeMillis();
	}

	/**
	 * The date as day.month.year, e.g. "05.03.2014".
	 */
	public String getDate() {
		return pad(day) + "." + pad(month) + "." + year;
	}

	/**
	 * The time as hours:minutes on the 24-hour clock, e.g. "09:05".
	 */
	public String getTimeText() {
		return pad(hour) + ":" + pad(minute);
	}

	private String pad(int value) {
		return (value < 10 ? "0" : "") + value;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

}
