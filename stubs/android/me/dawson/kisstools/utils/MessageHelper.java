// Stand-in for the KissTools library's MessageHelper: a ProgressDialog shown at once.
package me.dawson.kisstools.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待框模块
 */
public class MessageHelper {

	/**
	 * 显示等待框，参数同ProgressDialog.show，另加转圈用的图片
	 * 
	 * @return 已经显示的等待框，用完后dismiss
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, int iconRes) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (title != null)
			dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(iconRes));
		dialog.show();
		return dialog;
	}
}
