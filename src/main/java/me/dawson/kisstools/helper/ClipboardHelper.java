/*
 * Writes and reads plain text on the system clipboard through the text-only ClipboardManager
 * service.
 */
package me.dawson.kisstools.helper;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardHelper {

	public static final String TAG = "ClipboardHelper";
	
	/**
	 * Returns true whenever setText returns; the write is not checked.
	 */
	public static boolean setClipboard(Context context, String text) {
			
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		
		return true;
	}
	
	public static String getClipboard(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// Gives "" rather than null when the clipboard holds no text.
		return clipboard.getText() == null ? "" : clipboard.getText().toString();
	}
}
