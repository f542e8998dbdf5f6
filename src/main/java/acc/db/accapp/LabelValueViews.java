/*
 * Holds two text views, one for a label and one for its value.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class LabelValueViews
{
    public TextView labelView;
    public TextView valueView;
}
