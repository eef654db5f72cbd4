/*
 * Full-screen activity that shows a two-page ViewFlipper: page 0 holds a MusicComplexView and page
 * 1 a MusicListView. When the complex view reports a selected group through onGroupItemsSelect,
 * the list view gets that group's items, number, name and count, and the flipper slides forward to
 * it. The back key reverses this. On page 1 it stops playback and slides back; on page 0 it
 * releases the player and closes the activity.
 */
package ez.android.app.ringtones.online;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

public class MusicActivity extends Activity implements OnMusicGroupSelectListener{

    public ViewFlipper mViewFlipper;
	private MusicComplexView mMusicComplexView;
	private MusicListView mMusicListView;
	private Animation pushLeftIn;
    private Animation pushLeftOut;
    private Animation pushRightIn;
    private Animation pushRightOut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_layout);
		initAnimation();
	    initViewFlipper();
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only the first back event is handled, so holding the key down does not flip or
	        // finish more than once.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        	
	            if (mViewFlipper.getDisplayedChild() == 1) {
	            	mMusicListView.stop();
	            	displaySubCategoryList();
	            } else {
	            	mMusicListView.release();
	                finish();
	                return false;
	            }
	            return true;
	        } else{
	            return super.onKeyDown(keyCode, event);
	        }
	    }
	 
	@Override
	protected void onDestroy() {
		mMusicListView.release();
		super.onDestroy();
	}	    
	 private void initViewFlipper() {
	        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
	        // Both pages are inflated without a parent and added at fixed indexes; onKeyDown
	        // relies on index 1 being the list.
	        mMusicComplexView = (MusicComplexView) LayoutInflater.from(this).inflate(R.layout.music_complex_view, null);
	        mViewFlipper.addView(mMusicComplexView, 0);
	    	mMusicListView = (MusicListView) LayoutInflater.from(this).inflate(R.layout.music_list_view, null);
	    	mViewFlipper.addView(mMusicListView, 1);
	    	mMusicComplexView.setOnMusicGroupSelectListener(this);
	    } 
	    
	    private void initAnimation() {
	        pushLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
	        pushLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
	        pushRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
	        pushRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
	    }
	    
	    public void displaySubCategoryDetail() {
	        mViewFlipper.setInAnimation(pushLeftIn);
	        mViewFlipper.setOutAnimation(pushLeftOut);
	        mViewFlipper.showNext();
	    }

	    public void displaySubCategoryList() {
	        mViewFlipper.setInAnimation(pushRightIn);
	        mViewFlipper.setOutAnimation(pushRightOut);
	        mViewFlipper.showPrevious();
	    }

		@Override
		public void onGroupItemsSelect(int num,String groupName, String[] musics) {
			mMusicListView.setDatas(musics);
			mMusicListView.setNum(num);
			mMusicListView.setGroupName(groupName);
			// A null item array counts as an empty list and is shown as size 0.
			mMusicListView.setPlayList(musics==null?0:musics.length);
			displaySubCategoryDetail();
		}
}
