/*
 * Holds three text views together as one unit, with no behaviour of its own.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class LabelTriple {
    public TextView first;
    public TextView second;
    public TextView third;
}
