/*
 * Index constants that tell a FROM (0) selection from a TO (1) selection.
 */
package com.zentaro.gpstracker.common.model;

public class DateTimeType {

	public static final int FROM = 0;
	public static final int TO = 1;
}
