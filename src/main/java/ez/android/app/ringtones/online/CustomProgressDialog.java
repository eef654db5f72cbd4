/*
 * Builds the download spinner: createDialog passes the R.style.CustomProgressDialog theme to the
 * constructor, sets R.layout.customprogressdialog as content and returns the dialog unshown.
 */
package ez.android.app.ringtones.online;

import android.app.Dialog;
import android.content.Context;

/**
 * The spinner shown while a song downloads.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}
}
