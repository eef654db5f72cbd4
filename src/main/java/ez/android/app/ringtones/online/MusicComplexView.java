/*
 * Fills itself from R.array.group_name when inflated and handles its own row taps, passing each on
 * as group index, group name and that group's song array to the single registered listener.
 */
package ez.android.app.ringtones.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Group page: lists the names in R.array.group_name; a tap hands the group's song array, the one
 * numbered R.array.group_name + 1 + index, to the listener.
 */
public class MusicComplexView extends ListView implements AdapterView.OnItemClickListener {

	private String[] mGroupNames;
	private OnMusicGroupSelectListener mListener;

	public MusicComplexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGroupNames = getResources().getStringArray(R.array.group_name);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mGroupNames));
		setOnItemClickListener(this);
	}

	public void setOnMusicGroupSelectListener(OnMusicGroupSelectListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The song arrays must follow group_name in resource id order: a tap on row 15 reads the
		// array whose id is group_name + 16. There is no null check, so the listener must be set
		// before the first tap.
		mListener.onGroupItemsSelect(position, mGroupNames[position],
				getResources().getStringArray(R.array.group_name + 1 + position));
	}
}
