/*
 * Two operation mode codes, INTERVAL as 1 and SHOCK as 2.
 */
package com.zentaro.gpstracker.common.model;

public enum OperationModeType {
	INTERVAL(1),
	SHOCK(2);
	
	private int value;
	
	OperationModeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
