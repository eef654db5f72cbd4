/*
 * Drives MusicActivity under Robolectric: each test launches it fresh, taps rows on the group page
 * and song page of its ViewFlipper, and checks playback, downloads and set-as results. Players are
 * collected as Robolectric creates them, and downloads go to a DownloadServer built on a temporary
 * folder. The steps run in a fixed order: serve or store a file, openGroup, click a row button,
 * then awaitDismissed.
 */
package ez.android.app.ringtones.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import downloads.DownloadServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	/**
	 * The create listener fills this in creation order, so its last entry is always the newest
	 * player.
	 */
	private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
	private DownloadServer server;
	private MusicActivity activity;
	private ViewFlipper flipper;

	@Before
	public void setUp() throws Exception {
		// Gives every data source a 1000 ms duration and no preparation delay, so any file path
		// can be set, prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		server = new DownloadServer(served.getRoot());
		// Runs before buildActivity, so the activity's HTTP requests reach server from the start.
		server.useAsProxy();
		activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
		flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startShowsEveryGroup() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(flipper.getChildAt(0) instanceof MusicComplexView);
		assertTrue(flipper.getChildAt(1) instanceof MusicListView);
		ListView groups = (ListView) flipper.getCurrentView();
		String[] names = activity.getResources().getStringArray(R.array.group_name);
		// 54 is the length of R.array.group_name; the loop then checks that the rows hold those
		// names in order.
		assertEquals(54, groups.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], groups.getItemAtPosition(i));
		}
	}

	@Test
	public void openGroupShowsItsSongsOrTheMessage() {
		// Calls the listener method directly with an empty array to reach the no-songs branch.
		activity.onGroupItemsSelect(0, "Empty", new String[0]);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.msg).getVisibility());
		assertEquals(View.GONE, songs().getVisibility());
		assertEquals("0 songs", text(activity.findViewById(R.id.play_list)));
		back();

		// Group 15 has two songs: row 0 is titled Tone AA but its file is aa1.mp3, and row 1 is
		// aa2.
		openGroup(15);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("AA", text(activity.findViewById(R.id.type_name)));
		assertEquals("2 songs", text(activity.findViewById(R.id.play_list)));
		assertEquals(View.GONE, activity.findViewById(R.id.msg).getVisibility());
		assertEquals(2, songs().getCount());
		assertEquals("Tone AA", text(row(0).findViewById(R.id.music_name)));
		assertEquals("aa2", text(row(1).findViewById(R.id.music_name)));
	}

	@Test
	public void backStopsAndReturnsThenReleasesAndFinishes() throws Exception {
		File stored = store("aa1.mp3");
		openGroup(15);
		row(0).findViewById(R.id.play).performClick();
		MediaPlayer player = assertPlaying(stored);

		// The first back, on the song page, only stops playback and flips to page 0; the second,
		// on page 0, releases the player and finishes the activity.
		back();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertFalse(activity.isFinishing());

		back();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playsStoredSongAtOnce() throws Exception {
		File stored = store("aa1.mp3");
		openGroup(15);
		row(0).findViewById(R.id.play).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// A file already in the root path plays with no dialog and no server request.
		assertTrue(server.requests.isEmpty());
		assertPlaying(stored);
	}

	@Test
	public void downloadsMissingSongFromItsGroupsFolderThenPlays() throws Exception {
		// Each group fetches from its own folder and extension; group 53's .ogg is still stored as
		// bm1.mp3.
		download(0, "ringtones/mms1.mp3", "mms1");
		download(15, "ring/aa1.mp3", "aa1");
		download(53, "ring/bm1.ogg", "bm1");
	}

	@Test
	public void failedDownloadClosesTheDialogAndKeepsNoFile() throws Exception {
		// Nothing is served yet, so the download fails; play and set must each close the dialog
		// and leave no file, and serving afterwards must let the same song download.
		File stored = new File(RingtoneUtils.getRootPath(), "aa1.mp3");
		openGroup(15);
		row(0).findViewById(R.id.play).performClick();
		awaitDismissed(ShadowDialog.getLatestDialog());
		assertFalse(stored.exists());
		row(0).findViewById(R.id.set).performClick();
		awaitDismissed(ShadowDialog.getLatestDialog());
		assertFalse(stored.exists());
		download(15, "ring/aa1.mp3", "aa1");
	}

	@Test
	public void setAsMakesTheSongTheDefaultOfTheChosenKind() throws Exception {
		byte[] body = serve("ring/aa2.mp3");
		File stored = new File(RingtoneUtils.getRootPath(), "aa2.mp3");
		// Kept in the dialog's row order, so clicking row 1 must set IS_ALARM, which is setVoice
		// type 2.
		String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
				MediaStore.Audio.Media.IS_NOTIFICATION};
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		openGroup(15);
		for (int which = 0; which < 3; which++) {
			row(1).findViewById(R.id.set).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(3, dialog.getListView().getCount());
			// Only the first pass downloads aa2.mp3; later passes reuse the stored file, so they
			// skip the dialog wait and the byte check.
			if (which == 0) {
				awaitDismissed(ShadowDialog.getLatestDialog());
				assertArrayEquals(body, Files.readAllBytes(stored.toPath()));
			}
			Uri[] before = defaults();
			shadowOf(dialog).clickOnItem(which);

			List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
			ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
			assertEquals(stored.getPath(), values.getAsString(MediaStore.MediaColumns.DATA));
			// Assumes the resolver numbers inserted rows 1, 2, 3 in order, so the third pass
			// expects the table Uri plus /3.
			Uri inserted = Uri.parse(inserts.get(inserts.size() - 1).getUri() + "/" + inserts.size());
			Uri[] after = defaults();
			for (int k = 0; k < 3; k++) {
				assertEquals(k == which, values.getAsBoolean(flags[k]));
				// Only the chosen kind moves to the new row; the other two keep what defaults()
				// read before the click.
				assertEquals(k == which ? inserted : before[k], after[k]);
			}
			assertEquals(activity.getString(R.string.ringtone_set_success), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void setVoiceTypeThreeSetsAllThree() throws Exception {
		File stored = store("all.mp3");
		RingtoneUtils.setVoice(stored.getPath(), 3, activity);
		Uri[] after = defaults();
		assertNotNull(after[0]);
		// One insert yields one Uri, so all three defaults must match it.
		assertEquals(after[0], after[1]);
		assertEquals(after[0], after[2]);
	}

	/**
	 * Serves path, opens the group and plays row 0. The spinner must show and then close, name.mp3
	 * must hold the served bytes, and the last request must be /path. back() returns to page 0, so
	 * the helper can run again.
	 */
	private void download(int group, String path, String name) throws Exception {
		byte[] body = serve(path);
		openGroup(group);
		row(0).findViewById(R.id.play).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomProgressDialog);
		assertTrue(dialog.isShowing());
		awaitDismissed(dialog);
		File stored = new File(RingtoneUtils.getRootPath(), name + ".mp3");
		assertArrayEquals(body, Files.readAllBytes(stored.toPath()));
		assertEquals("/" + path, server.requests.get(server.requests.size() - 1));
		assertPlaying(stored);
		back();
	}

	private byte[] serve(String path) throws Exception {
		File file = new File(served.getRoot(), path);
		file.getParentFile().mkdirs();
		// Each file's content contains its path, so no two served files match each other or
		// store()'s bytes.
		Files.write(file.toPath(), ("served " + path).getBytes());
		return Files.readAllBytes(file.toPath());
	}

	private File store(String name) throws Exception {
		File file = new File(RingtoneUtils.getRootPath(), name);
		// RingtoneUtils never creates the folder, so the test makes it here.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "stored".getBytes());
		return file;
	}

	private void openGroup(int group) {
		ListView groups = (ListView) flipper.getChildAt(0);
		// Reaches MusicComplexView.onItemClick with group as both position and id; no row view is
		// needed.
		groups.performItemClick(null, group, group);
	}

	private void back() {
		// Calls onKeyDown directly, so only the activity's own back handling runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private ListView songs() {
		return (ListView) activity.findViewById(R.id.listview);
	}

	private View row(int position) {
		return songs().getAdapter().getView(position, null, songs());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private void awaitDismissed(Dialog dialog) throws InterruptedException {
		// Allows up to 10 s. Each pass idles the main looper so work posted there, such as the
		// dismiss, can run; if time runs out, the final assert fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (dialog.isShowing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
	}

	private MediaPlayer assertPlaying(File file) {
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// Checks that the newest player is started on exactly this file's path.
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
		return player;
	}

	/** The defaults in the set-as dialog's row order: phone, alarm, notify. */
	private Uri[] defaults() {
		int[] kinds = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM,
				RingtoneManager.TYPE_NOTIFICATION};
		Uri[] uris = new Uri[kinds.length];
		for (int k = 0; k < kinds.length; k++) {
			uris[k] = RingtoneManager.getActualDefaultRingtoneUri(activity, kinds[k]);
		}
		return uris;
	}
}
