/*
 * Call modes, each with the fixed int code stored in GPSTracker.
 */
package com.zentaro.gpstracker.common.model;

public enum CallModeType {

	RINGTONE(1),

	VIBRATION(2),

	BOTH(3);

	private int value;

	private CallModeType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
