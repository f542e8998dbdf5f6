/*
 * Holds the views of one list row, an image, seventeen text cells and three layouts, and gives two
 * setters that restyle them together.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowViewHolder4
{
/**
 * These fields are assigned from outside and must be non-null before either setter is called.
 */
public ImageView cellImage;
public TextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12, cell13, cell14, cell15, cell16, cell17;
public LinearLayout rowLayout1, rowLayout2, rowLayout3;

/**
 * Paints rowLayout2 and all seventeen cells; rowLayout1, rowLayout3 and cellImage keep their
 * backgrounds. A null cell throws partway through, leaving earlier views already changed.
 */
public final void setBackgroundAll(int backGroundColor)
{
rowLayout2.setBackgroundColor(backGroundColor);
cell1.setBackgroundColor(backGroundColor);
cell2.setBackgroundColor(backGroundColor);
cell3.setBackgroundColor(backGroundColor);
cell4.setBackgroundColor(backGroundColor);
cell6.setBackgroundColor(backGroundColor);
cell5.setBackgroundColor(backGroundColor);
cell7.setBackgroundColor(backGroundColor);
cell8.setBackgroundColor(backGroundColor);
cell9.setBackgroundColor(backGroundColor);
cell10.setBackgroundColor(backGroundColor);
cell13.setBackgroundColor(backGroundColor);
cell14.setBackgroundColor(backGroundColor);
cell15.setBackgroundColor(backGroundColor);
cell16.setBackgroundColor(backGroundColor);
cell11.setBackgroundColor(backGroundColor);
cell12.setBackgroundColor(backGroundColor);
cell17.setBackgroundColor(backGroundColor);
}

/**
 * Applies the colour to all seventeen cells in the same order as setBackgroundAll; the layouts and
 * the image are not touched.
 */
public final void setTextColorAll(int textColor)
{
cell1.setTextColor(textColor);
cell2.setTextColor(textColor);
cell3.setTextColor(textColor);
cell4.setTextColor(textColor);
cell6.setTextColor(textColor);
cell5.setTextColor(textColor);
cell7.setTextColor(textColor);
cell8.setTextColor(textColor);
cell9.setTextColor(textColor);
cell10.setTextColor(textColor);
cell13.setTextColor(textColor);
cell14.setTextColor(textColor);
cell15.setTextColor(textColor);
cell16.setTextColor(textColor);
cell11.setTextColor(textColor);
cell12.setTextColor(textColor);
cell17.setTextColor(textColor);
}
}
