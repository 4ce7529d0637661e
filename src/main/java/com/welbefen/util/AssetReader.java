/*
 * Reads a text file from the app's assets and returns its contents as one string; lines are joined
 * with no separator between them, and any read error is printed and whatever was read so far is
 * returned.
 */
package com.welbefen.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetReader {

	public static String readAsset(Context context,String templateResouce) {

		StringBuffer fileData = new StringBuffer();
		BufferedReader reader = null;
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(context.getResources().getAssets()
					.open(templateResouce));
			reader = new BufferedReader(isr);
			String line = null;

			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so "a\nb" comes back as "ab".
				fileData.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both the reader and its underlying stream are closed in finally, so they are
			// released even when open or read fails.
			try {
				if (isr != null)
					isr.close();
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileData.toString();

	}

}
