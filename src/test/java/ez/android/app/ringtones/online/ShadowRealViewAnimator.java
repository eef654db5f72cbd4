package ez.android.app.ringtones.online;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Named in robolectric.properties: Robolectric's default ViewAnimator shadow keeps its
 * own child index and, unlike Android, doesn't wrap it when MusicActivity adds its pages at
 * indexes 0 and 1, so the group page would start hidden. With this empty shadow ViewFlipper runs
 * Android's own code.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
