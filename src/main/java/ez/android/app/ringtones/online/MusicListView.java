/*
 * Shows one group's ringtones as a list, plays them, and sets them as the phone, alarm or
 * notification sound. setDatas parses the item strings into entities that the adapter's rows
 * display. A row's play button plays the local file under FashionRingtones on external storage; if
 * the file is missing, it first downloads it on a worker thread and plays it afterwards. The set
 * button opens a choice dialog and, when the file is missing, starts the same download. Every
 * download shows a progress dialog, which the handler dismisses on the UI thread when message 0
 * arrives, and the group number from setNum picks the download URL.
 */
package ez.android.app.ringtones.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MusicListView extends LinearLayout {

	private Context mContext;
	private ListView mListView;
	private ListAdapter mAdapter;
	private TextView mGroupName;
	private TextView mPlayList;
	private TextView mMsg;
	private RingMediaPlayer mPlay;
	private CustomProgressDialog progressDialog = null;

	private ArrayList<Entity> mSource;

	private int num;

	/**
	 * Built while the view is constructed, so it is bound to that thread's looper; worker threads
	 * send message 0 here so the progress dialog is dismissed on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public MusicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	private void initViews() {
		// The player is built off the UI thread, so mPlay stays null until this runs; stop and
		// release check for that.
		new Thread(new Runnable() {
			public void run() {
				mPlay = new RingMediaPlayer();
			}
		}).start();
		LayoutInflater.from(mContext).inflate(R.layout.composition_play_layout, this, true);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		mGroupName = (TextView) findViewById(R.id.type_name);
		mPlayList = (TextView) findViewById(R.id.play_list);
		mMsg = (TextView) findViewById(R.id.msg);
	}

	private void startProgressDialog() {
		// An existing dialog is reused; stopProgressDialog clears the field, so the next call
		// after a stop builds a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog is open.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs on a worker thread: copies the URL body into f, plays sdPath if play is set, then posts
	 * message 0. If an exception is thrown first, message 0 is not sent: the callers delete f and
	 * send it.
	 */
	private void setDataSource(String urlPath, String sdPath, File f, boolean play)
			throws Exception {
		URL myURL = new URL(urlPath); // 获得URL对象
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// A null stream becomes an exception, so the callers' catch deletes the file and sends
		// message 0.
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		FileOutputStream fos = new FileOutputStream(f);
		try {
			byte buf[] = new byte[128];
			// Copies up to 128 bytes per pass until read returns zero or -1 at end of stream.
			do {
				int numread = is.read(buf);
				if (numread <= 0)
					break;
				fos.write(buf, 0, numread);
			} while (true);
		} finally {
			// Closing in finally releases both streams even if a read or write throws; a failure
			// while closing the input is ignored.
			fos.close();
			try {
				is.close();
			} catch (Exception ex) {

			}
		}

		// Playback starts only after the whole body is on disk.
		if (play) {
			mPlay.play(sdPath);
		}
		Message message = new Message();
		message.what = 0;
		handler.sendMessage(message);
	}

	/**
	 * A null or empty array shows the message view in place of the list.
	 */
	public void setDatas(String[] datas) {
		if (datas==null || datas.length == 0) {
			mMsg.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mMsg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		// Each call replaces the previous list rather than appending to it.
		mSource = new ArrayList<Entity>();
		if (datas != null) {
			for (String str : datas) {
				Entity entity = new Entity();
				LogEx.e("test", "str" + str);
				// Without '-', an entry must contain '.': "bell.mp3" gives name and path "bell".
				// With '-': "Bell-b01" gives name "Bell", path "b01".
				if (!str.contains("-")) {
					int index = str.indexOf('.');
					entity.name = str.substring(0, index);
					entity.path = entity.name;
				} else {
					String[] t = str.split("-");
					entity.name = t[0];
					entity.path = t[1];
				}
				mSource.add(entity);
			}
		}
		mAdapter.setSize(mSource.size());
		mAdapter.notifyDataSetChanged();
	}

	class DialogOnClickListener implements DialogInterface.OnClickListener {
		private Entity entity;
		public DialogOnClickListener(Entity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// For example, an entity path of b01 gives the root path followed by b01.mp3.
			String path = RingtoneUtils.getRootPath() + entity.path + ".mp3";
			// Rows 0, 1, 2 are phone, alarm, notify, as in showSetAsDialog's items, and map to
			// setVoice types 0, 2 and 1.
			switch (which) {
			case 0:
				RingtoneUtils.setVoice(path, 0, mContext);
				break;
			case 1:
				RingtoneUtils.setVoice(path, 2, mContext);
				break;
			case 2:
				RingtoneUtils.setVoice(path, 1, mContext);
				break;
			case 3:
				RingtoneUtils.setVoice(path, 3, mContext);
				break;
			}
			dialog.dismiss();
		}
	}

	/**
	 * Group number that selects the download source. Below 15 uses the ringtones base, 15 to 52
	 * the ring base with .mp3, and exactly 53 the ring base with .ogg; larger values start no
	 * download.
	 */
	public void setNum(int num) {
		this.num = num;
	}

	public void setGroupName(String groupName) {
		mGroupName.setText(groupName);
	}

	public void setPlayList(int size) {
		mPlayList.setText(String.format(mContext.getString(R.string.play_list),
				size + ""));
	}

	private class ListAdapter extends CompositionBaseAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and cached only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_play_list, null);
				holder.name = (TextView) convertView.findViewById(R.id.music_name);
				holder.play = (ImageView) convertView.findViewById(R.id.play);
				holder.set = (ImageView) convertView.findViewById(R.id.set);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set again on every bind, so a recycled row acts on the entity now at
			// its position.
			final Entity entity = mSource.get(position);
			holder.name.setText(entity.name);
			holder.set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MusicListView.this.showSetAsDialog(entity);
				}
			});

			holder.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = new File(RingtoneUtils.getRootPath());
					if (!file.exists()) {
						file.mkdirs();
					}
					// The local name always ends in .mp3, whatever the URL's extension. For
					// example, path b01 with num 20 downloads from the ring base as b01.mp3 into
					// FashionRingtones/b01.mp3.
					final String fp = Environment.getExternalStorageDirectory()
							+ "/FashionRingtones/" + entity.path + ".mp3";
					final File f = new File(fp);
					// An existing file plays at once, with no download or progress dialog.
					if (f.exists())
						mPlay.play(fp);
					else {
						startProgressDialog();
						try {
							// The empty file is created before the download starts, so a second
							// tap during the download finds it present and does not start another
							// download.
							f.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

						Runnable r = new Runnable() {
							public void run() {
								try {
									if (MusicListView.this.num < 15) {
										MusicListView.this
												.setDataSource(
														"http://downloads.example/ringtones/"
																+ entity.path
																+ ".mp3", fp,
														f, true);
									} else if (MusicListView.this.num < 53) {
										MusicListView.this.setDataSource(
												"http://downloads.example/ring/"
														+ entity.path + ".mp3",
												fp, f, true);
									} else if (MusicListView.this.num == 53) {
										MusicListView.this.setDataSource(
												"http://downloads.example/ring/"
														+ entity.path + ".ogg",
												fp, f, true);
									}
								} catch (Exception e) {
									// On failure the partial file is removed so a later tap
									// downloads again, and message 0 closes the progress dialog
									// that setDataSource never reached.
									e.printStackTrace();
									f.delete();
									handler.sendEmptyMessage(0);
								}
							}
						};
						new Thread(r).start();
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			ImageView play;
			ImageView set;
		}
	}

	private class Entity {
		public boolean selector;
		public String name;
		public String path;
	}

	private void showSetAsDialog(final Entity entity) {
		File file = new File(RingtoneUtils.getRootPath());
		if (!file.exists()) {
			file.mkdirs();
		}
		final String fp = Environment.getExternalStorageDirectory()
				+ "/FashionRingtones/" + entity.path + ".mp3";
		final File f = new File(fp);
		// The choice dialog appears at once, while the download below, if needed, runs in parallel
		// and also plays the tone once it is fetched.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.android_ring_set)
				.setItems(
						new String[] {
								getResources().getString(
										R.string.android_phone_set),
								getResources().getString(
										R.string.android_alarm_set),
								getResources().getString(
										R.string.android_notify_set)},
						new DialogOnClickListener(entity)).show();

		// Same existence check and URL choice by num as the row's play button.
		if (!f.exists()) {
			startProgressDialog();
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Runnable r = new Runnable() {
				public void run() {
					try {
						if (MusicListView.this.num < 15) {
							MusicListView.this.setDataSource(
									"http://downloads.example/ringtones/"
											+ entity.path + ".mp3", fp, f, true);
						} else if (MusicListView.this.num < 53) {
							MusicListView.this.setDataSource(
									"http://downloads.example/ring/"
											+ entity.path + ".mp3", fp, f, true);
						} else if (MusicListView.this.num == 53) {
							MusicListView.this.setDataSource(
									"http://downloads.example/ring/"
											+ entity.path + ".ogg", fp, f, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						f.delete();
						handler.sendEmptyMessage(0);
					}
				}
			};
			new Thread(r).start();
		}
	}

	/**
	 * MusicActivity calls this when leaving the group page and again in onDestroy.
	 */
	public void release() {
		if (mPlay != null) {
			mPlay.release();
		}
	}

	/**
	 * Called when returning from the list page; unlike release, it leaves the player field set for
	 * later rows.
	 */
	public void stop() {
		if (mPlay != null) {
			mPlay.stop();
		}
	}
}
