/*
 * Holds a value view and its label view as one unit.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class TextViewPair {
    public TextView valueView;
    public TextView labelView;
}
