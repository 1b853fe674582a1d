/*
 * Turns raw server error text into localized, branded messages and shows them in an OK-only alert
 * dialog, optionally finishing the calling Activity when the dialog is dismissed.
 */
package com.zentaro.gpstracker.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorHelper {

	private ErrorHelper() {
	}

	/**
	 * Matching is by substring and the first code found in the order below wins; text with no
	 * known code is returned unchanged, and null comes back as null.
	 */
	public static String translateError(String error) {

		if (error == null)
			return error;

		if (error.indexOf("MC-MAS-002") >= 0)
			error = Branding.getString(R.string.Error_McMas002);
		else if (error.indexOf("MC-MAS-004") >= 0)
			error = Branding.getString(R.string.Error_McMas004);
		else if (error.indexOf("MC-MAS-005") >= 0)
			error = Branding.getString(R.string.Error_McMas005);
		else if (error.indexOf("MC-MAS-013") >= 0)
			error = Branding.getString(R.string.Error_McMas013);
		else if (error.indexOf("MC-MAS-017") >= 0)
			error = Branding.getString(R.string.Error_McMas017);

		return error;
	}

	public static void reportError(Context context, int titleId, int messageId, String error) {
		reportErrorInt(context, titleId, messageId, error, false);
	}

	public static void reportErrorAndClose(Context context, int titleId, int messageId, String error) {
		reportErrorInt(context, titleId, messageId, error, true);
	}

	/**
	 * For example, the message "Login failed." with the error "MC-MAS-004 ..." loses its period
	 * and becomes "Login failed: " followed by the translated text; an empty message gets no ": "
	 * prefix.
	 */
	private static void reportErrorInt(Context context, int titleId, int messageId, String error, boolean close) {

		String msg = Branding.getString(messageId);
		if (error != null && error.length() > 0) {

			if (msg.endsWith("."))
				msg = msg.substring(0, msg.length() - 1);

			if (msg.length() > 0)
				msg += ": ";

			msg += translateError(error);
		}

		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setTitle(Branding.getString(titleId));
		bld.setMessage(msg);
		// A null listener means the button just dismisses the dialog.
		bld.setNegativeButton(Branding.getString(R.string.Common_Ok), null);

		AlertDialog dlg = bld.create();

		// Closing works only when the context is an Activity; any dismissal, including back, then
		// finishes it.
		if ((context instanceof Activity) && close) {
			final Activity activity = (Activity) context;
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					activity.finish();
				}
			});
		}

		dlg.show();
	}
}
