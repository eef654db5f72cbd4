/*
 * Row count is whatever setSize last stored, 0 until then; each position doubles as its own item,
 * boxed to Integer, and as its id.
 */
package ez.android.app.ringtones.online;

import android.widget.BaseAdapter;

/**
 * Adapter whose list length is set from outside; subclasses build the rows.
 */
public abstract class CompositionBaseAdapter extends BaseAdapter {

	private int size;

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
