/*
 * Alarm codes kept by History as int values; NONE, 1, is its default.
 */
package com.zentaro.gpstracker.common.model;

public enum HistoryAlarmType {
	NONE(1), 
	BATTERY(2), 
	SOS(3),
	GEOFENCE(4);
	
	private int value;
	
	HistoryAlarmType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
