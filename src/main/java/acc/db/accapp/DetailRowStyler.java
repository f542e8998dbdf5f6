/*
 * Holds the views of one detail row and applies a visibility, a text color or a background color
 * to fixed groups of them. The views are public fields assigned after construction. Each apply
 * method dereferences its group, so those fields must be set before it runs. The ItemEditor
 * decides whether the two extra icons take part in visibility changes.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stores and styles detail rows in the layout
 */
public final class DetailRowStyler
{
    /**
     * Only showExpandedView is read from it here.
     */
    public final ItemEditor settings;

    /**
     * Of the panels, only panelV is styled by this class, in applyBackground.
     */
    public LinearLayout    panelA;
    public LinearLayout    panelB;
    public LinearLayout    panelC;
    public LinearLayout    panelD;
    public LinearLayout    panelE;
    public LinearLayout    panelF;
    public LinearLayout    panelG;
    public LinearLayout    panelH;
    public LinearLayout    panelI;
    public LinearLayout    panelJ;
    public LinearLayout    panelK;
    public LinearLayout    panelL;
    public LinearLayout    panelM;
    public LinearLayout    panelV;
    public LinearLayout    panelW;
    public LinearLayout    panelX;
    public LinearLayout    panelY;
    public LinearLayout    panelZ;

    /**
     * All eighteen labels, A through R, receive both the text color and the background color.
     */
    public TextView        labelA;
    public TextView        labelB;
    public TextView        labelC;
    public TextView        labelD;
    public TextView        labelE;
    public TextView        labelF;
    public TextView        labelG;
    public TextView        labelH;
    public TextView        labelI;
    public TextView        labelJ;
    public TextView        labelK;
    public TextView        labelL;
    public TextView        labelM;
    public TextView        labelN;
    public TextView        labelO;
    public TextView        labelP;
    public TextView        labelQ;
    public TextView        labelR;

    /**
     * iconU always follows applyVisibility; iconS and iconT follow it only in the expanded view.
     */
    public ImageView       iconS;
    public ImageView       iconT;
    public ImageView       iconU;

    //  ---------------------------------------------------------------------------

    public DetailRowStyler(ItemEditor ItemEditor)
    {
        settings = ItemEditor;
    }

    /**
     * paramInt is passed straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE.
     * With showExpandedView false, only iconU changes, and iconS and iconT keep their previous
     * state.
     */
    public void applyVisibility(int paramInt)
    {
        if (this.settings.showExpandedView)
            {
                iconS.setVisibility(paramInt);
                iconT.setVisibility(paramInt);
                }
        iconU.setVisibility(paramInt);
    }

    /**
     * Icons and panels are not touched here; only the labels change color.
     */
    public void applyTextColor(int paramInt)
    {
        labelA.setTextColor(paramInt);
        labelB.setTextColor(paramInt);
        labelC.setTextColor(paramInt);
        labelD.setTextColor(paramInt);
        labelE.setTextColor(paramInt);
        labelF.setTextColor(paramInt);
        labelG.setTextColor(paramInt);
        labelH.setTextColor(paramInt);
        labelI.setTextColor(paramInt);
        labelJ.setTextColor(paramInt);
        labelK.setTextColor(paramInt);
        labelL.setTextColor(paramInt);
        labelM.setTextColor(paramInt);
        labelN.setTextColor(paramInt);
        labelO.setTextColor(paramInt);
        labelP.setTextColor(paramInt);
        labelQ.setTextColor(paramInt);
        labelR.setTextColor(paramInt);
    }

    /**
     * panelV is colored along with the labels; panels other than panelV keep their current color.
     */
    public void applyBackground(int paramInt)
    {
        panelV.setBackgroundColor(paramInt);
        labelA.setBackgroundColor(paramInt);
        labelB.setBackgroundColor(paramInt);
        labelC.setBackgroundColor(paramInt);
        labelD.setBackgroundColor(paramInt);
        labelE.setBackgroundColor(paramInt);
        labelF.setBackgroundColor(paramInt);
        labelG.setBackgroundColor(paramInt);
        labelH.setBackgroundColor(paramInt);
        labelI.setBackgroundColor(paramInt);
        labelJ.setBackgroundColor(paramInt);
        labelK.setBackgroundColor(paramInt);
        labelL.setBackgroundColor(paramInt);
        labelM.setBackgroundColor(paramInt);
        labelN.setBackgroundColor(paramInt);
        labelO.setBackgroundColor(paramInt);
        labelP.setBackgroundColor(paramInt);
        labelQ.setBackgroundColor(paramInt);
        labelR.setBackgroundColor(paramInt);
    }
}
