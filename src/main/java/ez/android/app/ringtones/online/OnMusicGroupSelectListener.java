/*
 * Callback carrying a selected group's number, name and item strings.
 */
package ez.android.app.ringtones.online;

public interface OnMusicGroupSelectListener {

	public void onGroupItemsSelect(int num,String groupName,String[] items);
	
}
