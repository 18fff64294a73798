package com.evterio.managers;

import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.ormmodels.UserModel;

/**
 * class to handle all TargetGlucoseRange logic
 * 
 */
public class TargetGlucoseRangeManager {
	/**
	 * @param targetGlucoseValue
	 *        - get range default based on Blood Sugar level, default: level - 2 and level + 3.
	 *        If first one is below 4 then return 4.
	 * @return default TargetGlucoseRange object
	 */
	public TargetGlucoseRange getDefault(double targetGlucoseValue) {
		// Example: target 7.2 gives min round(5.2) = 5 and max round(10.2) = 10.
		TargetGlucoseRange targetGlucoseRange = new TargetGlucoseRange();

		int hypo = (int) Math.round(targetGlucoseValue - 2.0);
		// Only the low bound is held at 4 or more; target 5.5 gives min 4 and max 9.
		if (hypo < 4) {
			hypo = 4;
		}

		// The high bound has no upper limit.
		int hyper = (int) Math.round(targetGlucoseValue + 3.0);

		targetGlucoseRange.setMinRange(hypo);
		targetGlucoseRange.setMaxRange(hyper);

		return targetGlucoseRange;
	}

	/**
	 * Type 2 and non-diabetic users get a fixed range of 4.0 to 8.0, whatever their target
	 * level. Other types get a range derived from the target level.
	 */
	public void setDefaultRange(UserModel user) {
		if (new DiabetesTypeManager().isType2OrNoneDiabetic(user.getUserType())) {
			user.setRangeLow(4.0);
			user.setRangeHigh(8.0);
		} else {
			TargetGlucoseRange targetGlucoseRange = getDefault(user.getTargetGlucoseLevel());
			user.setRangeLow(targetGlucoseRange.getMinRange());
			user.setRangeHigh(targetGlucoseRange.getMaxRange());
		}
	}

}
