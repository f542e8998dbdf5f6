/*
 * Keeps the views of one list row, with code, name, previous, period and last debit and credit
 * cells and a balance cell, and recolors them as a group.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowViewHolder {

    public LinearLayout rowLayout;
    public ImageView iconView;
    public TextView codeView, nameView;
    public TextView previousDebitView, previousCreditView;
    public TextView periodDebitView, periodCreditView;
    public TextView lastDebitView, lastCreditView;
    public TextView balanceView;

    /**
     * Paints the row layout and all nine text cells the same color; iconView is left unchanged.
     * Every field must be assigned first or this throws NullPointerException.
     */
    public void setRowBackground(int color) {
        rowLayout.setBackgroundColor(color);
        codeView.setBackgroundColor(color);
        nameView.setBackgroundColor(color);
        previousDebitView.setBackgroundColor(color);
        previousCreditView.setBackgroundColor(color);
        periodDebitView.setBackgroundColor(color);
        periodCreditView.setBackgroundColor(color);
        lastDebitView.setBackgroundColor(color);
        lastCreditView.setBackgroundColor(color);
        balanceView.setBackgroundColor(color);
    }

    /**
     * Text goes back to black in all nine cells; backgrounds are not touched.
     */
    public void resetTextColors() {
        codeView.setTextColor(Color.BLACK);
        nameView.setTextColor(Color.BLACK);
        previousDebitView.setTextColor(Color.BLACK);
        previousCreditView.setTextColor(Color.BLACK);
        periodDebitView.setTextColor(Color.BLACK);
        periodCreditView.setTextColor(Color.BLACK);
        lastDebitView.setTextColor(Color.BLACK);
        lastCreditView.setTextColor(Color.BLACK);
        balanceView.setTextColor(Color.BLACK);
    }
}
