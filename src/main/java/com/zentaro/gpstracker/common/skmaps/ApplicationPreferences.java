/*
 * Wraps the app's default SharedPreferences, fetched once from the given Context in the
 * constructor and kept in a private field.
 */
package com.zentaro.gpstracker.common.skmaps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app's shared preferences.
 */
public class ApplicationPreferences {

	private SharedPreferences _preferences;

	public ApplicationPreferences(Context context) {
		_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
