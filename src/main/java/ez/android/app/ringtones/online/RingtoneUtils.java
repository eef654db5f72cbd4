/*
 * Holds the song folder and the set-as step: setVoice maps the type code to three flags, inserts
 * one media-store row carrying them, then points each flagged system default at that row's Uri and
 * shows a toast.
 */
package ez.android.app.ringtones.online;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class RingtoneUtils {

	/**
	 * The folder songs are stored in, with its trailing slash.
	 */
	public static String getRootPath() {
		// Nothing here creates the folder; callers that write into it must make it first.
		return Environment.getExternalStorageDirectory() + "/FashionRingtones/";
	}

	/**
	 * Registers the file with the media store and makes it the default sound: type 0 phone
	 * ringtone, 1 notification, 2 alarm, 3 all three.
	 */
	public static void setVoice(String path, int type, Context context) {
		// A type outside 0 to 3 turns on no flag, so a row is still inserted and the toast still
		// shows, but no default changes.
		boolean ringtone = type == 0 || type == 3;
		boolean notification = type == 1 || type == 3;
		boolean alarm = type == 2 || type == 3;
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
		values.put(MediaStore.Audio.Media.IS_ALARM, alarm);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// The single Uri returned here feeds every default set below, which is why type 3 leaves
		// all three defaults equal.
		Uri uri = context.getContentResolver().insert(
				MediaStore.Audio.Media.getContentUriForPath(path), values);
		if (ringtone) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		}
		if (notification) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
		}
		if (alarm) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
		}
		Toast.makeText(context, R.string.ringtone_set_success, Toast.LENGTH_SHORT).show();
	}
}
