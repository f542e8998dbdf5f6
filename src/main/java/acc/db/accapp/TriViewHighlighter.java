/*
 * Gives three TextViews the same background color. All three fields must be assigned first, or
 * applyBackground throws a NullPointerException.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class TriViewHighlighter {

	public TextView firstView, secondView, thirdView;

	public final void applyBackground(int colorHex) {
		firstView.setBackgroundColor(colorHex);
		secondView.setBackgroundColor(colorHex);
		thirdView.setBackgroundColor(colorHex);
	}
}
