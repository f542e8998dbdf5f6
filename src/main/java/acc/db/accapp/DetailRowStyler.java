package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stores and styles detail rows in the layout
 */
public final class DetailRowStyler
{
    public final ItemEditor settings;

    public LinearLayout    line15;
    public LinearLayout    line16;
    public LinearLayout    line17;
    public LinearLayout    line18;
    public LinearLayout    line19;
    public LinearLayout    line20;
    public LinearLayout    line21;
    public LinearLayout    line22;
    public LinearLayout    line23;
    public LinearLayout    line24;
    public LinearLayout    line25;
    public LinearLayout    line26;
    public LinearLayout    line35Layout;
    public LinearLayout    layoutInfo;
    public LinearLayout    layoutCos;
    public LinearLayout    layoutSize;
    public LinearLayout    layoutType;
    public LinearLayout    layoutWaranty;

    public TextView        labelRate;
    public TextView        labelDiscount;
    public TextView        labelAddition;
    public TextView        labelCos;
    public TextView        labelSize;
    public TextView        line10;
    public TextView        line11;
    public TextView        line12;
    public TextView        line13;
    public TextView        line14;
    public TextView        line1;
    public TextView        line2;
    public TextView        line3;
    public TextView        line4;
    public TextView        line5;
    public TextView        line6;
    public TextView        line7;
    public TextView        line35;

    public ImageView       image13;
    public ImageView       image14;
    public ImageView       image15;

    //  ---------------------------------------------------------------------------

    public DetailRowStyler(ItemEditor ItemEditor)
    {
        settings = ItemEditor;
    }

    public void applyVisibility(int paramInt)
    {
        if (this.settings.showExtended)
            {
                image13.setVisibility(paramInt);
                image14.setVisibility(paramInt);
                }
        image15.setVisibility(paramInt);
    }

    public void applyTextColor(int paramInt)
    {
        line10.setTextColor(paramInt);
        line11.setTextColor(paramInt);
        if (!this.settings.showExtended)
            {
                line12.setTextColor(paramInt);
                line13.setTextColor(paramInt);
                line14.setTextColor(paramInt);
            }
        line1.setTextColor(paramInt);
        line2.setTextColor(paramInt);
        line3.setTextColor(paramInt);
        line4.setTextColor(paramInt);
        line5.setTextColor(paramInt);
        line6.setTextColor(paramInt);
        line7.setTextColor(paramInt);
        line35.setTextColor(paramInt);
        labelRate.setTextColor(paramInt);
        labelDiscount.setTextColor(paramInt);
        labelAddition.setTextColor(paramInt);
        labelCos.setTextColor(paramInt);
        labelSize.setTextColor(paramInt);
    }

    public void applyBackground(int paramInt)
    {
        layoutInfo.setBackgroundColor(paramInt);
        line10.setBackgroundColor(paramInt);
        line11.setBackgroundColor(paramInt);
        if (!this.settings.showExtended)
            {
                line12.setBackgroundColor(paramInt);
                line13.setBackgroundColor(paramInt);
                line14.setBackgroundColor(paramInt);
            }
        line1.setBackgroundColor(paramInt);
        line2.setBackgroundColor(paramInt);
        line3.setBackgroundColor(paramInt);
        line4.setBackgroundColor(paramInt);
        line5.setBackgroundColor(paramInt);
        line6.setBackgroundColor(paramInt);
        line7.setBackgroundColor(paramInt);
        line35.setBackgroundColor(paramInt);
        labelRate.setBackgroundColor(paramInt);
        labelDiscount.setBackgroundColor(paramInt);
        labelAddition.setBackgroundColor(paramInt);
        labelCos.setBackgroundColor(paramInt);
        labelSize.setBackgroundColor(paramInt);
    }
}
