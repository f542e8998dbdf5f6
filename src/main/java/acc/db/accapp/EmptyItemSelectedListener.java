/*
 * Item-selection listener whose callbacks do nothing, for spinners that need a listener but no
 * reaction.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

public final class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
