/*
 * Holds one TextView reference in its public label field.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class LabelHolder {
	public TextView label;
}
