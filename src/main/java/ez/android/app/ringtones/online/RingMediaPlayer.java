/*
 * Keeps at most one MediaPlayer, and every method locks on this, so play, stop and release never
 * interleave across threads.
 */
package ez.android.app.ringtones.online;

import android.media.MediaPlayer;

/**
 * Plays one file at a time: a new play replaces whatever played before.
 */
public class RingMediaPlayer {

	private MediaPlayer mPlayer;

	public synchronized void play(String path) {
		release();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			LogEx.e("RingMediaPlayer", "play " + path + ": " + e);
			// After a failed source or prepare, mPlayer is null, so a later stop or release does
			// nothing.
			release();
		}
	}

	public synchronized void stop() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	public synchronized void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
