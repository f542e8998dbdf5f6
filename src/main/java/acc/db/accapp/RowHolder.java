/*
 * Groups the title, subtitle, two panels and two icons of one row; setRowColor paints the row's
 * background.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RowHolder
{
  public TextView titleView;
  public TextView subtitleView;
  public LinearLayout leftPanel;
  public LinearLayout rightPanel;
  public ImageView leftIcon;
  public ImageView rightIcon;
  
  /**
   * Colors the texts and panels only; the icons are left unchanged.
   */
  public void setRowColor(int color)
  {
    titleView.setBackgroundColor(color);
    subtitleView.setBackgroundColor(color);
    leftPanel.setBackgroundColor(color);
    rightPanel.setBackgroundColor(color);
  }
}
