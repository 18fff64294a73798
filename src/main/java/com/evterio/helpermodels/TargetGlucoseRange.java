package com.evterio.helpermodels;

import java.io.Serializable;

/**
 * Hypo (min) and hyper (max) limits of the user's target range, in mmol/L.
 */
public class TargetGlucoseRange implements Serializable {
	private static final long serialVersionUID = 1L;
	private double minRange;
	private double maxRange;

	public TargetGlucoseRange() {

	}

	public double getMinRange() {
		return minRange;
	}

	public void setMinRange(double minRange) {
		this.minRange = minRange;
	}

	public double getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(double maxRange) {
		this.maxRange = maxRange;
	}

}
