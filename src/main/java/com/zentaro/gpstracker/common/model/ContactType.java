package com.zentaro.gpstracker.common.model;

/**
 * Contact stores and encodes these ints, so renumbering changes saved data.
 */
public enum ContactType {
	SOS(1),
	FAMILY(2),
	WHITELIST(3);

	private int value;

	ContactType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
