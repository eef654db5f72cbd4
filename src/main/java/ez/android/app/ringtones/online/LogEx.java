/*
 * Wraps Android debug and error logging under one fixed tag, putting the caller's tag into the
 * message text while the debug flag is set.
 */
package ez.android.app.ringtones.online;

import android.util.Log;

public class LogEx {
	private static boolean debug = true;
	
	private static final String TAG = "CarExam";
	public static void d(String tag,String message ){
		if(debug)		
			Log.d(TAG, "a"+tag+"a"+message);
	}

	public static void e(String tag, String message) {
		if(debug)		
			Log.e(TAG, "a"+tag+"a"+message);
	};
	
}
