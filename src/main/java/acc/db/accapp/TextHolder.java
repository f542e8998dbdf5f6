/*
 * Holds one TextView reference in a public field.
 */
package acc.db.accapp;

import android.widget.TextView;

public class TextHolder
{
    public TextView textView;
}
