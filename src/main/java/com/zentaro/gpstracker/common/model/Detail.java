/*
 * Immutable entry holding a name, description, icon resource, an Activity class and a parameter
 * string; the constructor overwrites the empty-string defaults, so null arguments stay null.
 */
package com.zentaro.gpstracker.common.model;

public class Detail {

	private String name = "";
	private String description = "";
	private int iconID;
	private Class<?> activity;
	private String parameter = "";

	public Detail(String name, String description, int iconID, Class<?> activity, String parameter) {
		this.name = name;
		this.description = description;
		this.iconID = iconID;
		this.activity = activity;
		this.parameter = parameter;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public int getIconID() {
		return this.iconID;
	}

	public Class<?> getActivity() {
		return this.activity;
	}

	public String getParameter() {
		return this.parameter;
	}
}
