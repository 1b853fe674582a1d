/*
 * Codes for a geofence type, kept by GeoFence as int values.
 */
package com.zentaro.gpstracker.common.model;

public enum GeofenceType {
	IN(1),
	OUT(2),
	BOTH(3);
	
	private int value;
	
    GeofenceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
