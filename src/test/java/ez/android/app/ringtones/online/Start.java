/*
 * Prints the app name, the class and row count of the page the ViewFlipper shows first, then each
 * group's index and name.
 */
package ez.android.app.ringtones.online;

import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches MusicActivity as Android's launcher does and prints the group
 * page. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() {
		// setup() takes the activity through create, start and resume to visible before its views
		// are read.
		MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
		ListView groups = (ListView) flipper.getCurrentView();
		System.out.println(activity.getString(R.string.app_name) + " - "
				+ groups.getClass().getSimpleName() + ", " + groups.getCount() + " groups:");
		for (int i = 0; i < groups.getCount(); i++) {
			System.out.println(i + "\t" + groups.getItemAtPosition(i));
		}
	}
}
