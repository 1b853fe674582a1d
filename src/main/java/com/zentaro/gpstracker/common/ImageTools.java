/*
 * Converts bitmaps to and from Base64 PNG text for storage as strings.
 */
package com.zentaro.gpstracker.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageTools {

	public static String bitMapToString(Bitmap bitmap) {

		if (bitmap == null)
			throw new NullPointerException();
		else {

			Context context = ApplicationEx.getApplication();
			Bitmap iconBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			int maxWidth = iconBG.getWidth();
			int maxHeight = iconBG.getHeight();
			// Scales to the launcher icon's size without keeping the aspect ratio; false turns off
			// filtering.
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] b = baos.toByteArray();
			return Base64.encodeToString(b, Base64.DEFAULT);
		}
	}

	public static Bitmap StringToBitMap(String bitmap) {
		Bitmap bitmapResult = null;

		if (bitmap == null)
			throw new NullPointerException();
		else {

			// Bad Base64 or bytes that are not an image leave the result null instead of throwing.
			try {
				byte[] encodeByte = Base64.decode(bitmap, Base64.DEFAULT);
				bitmapResult = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			} catch (Exception e) {
				e.getMessage();
			}
		}

		return bitmapResult;
	}
}
