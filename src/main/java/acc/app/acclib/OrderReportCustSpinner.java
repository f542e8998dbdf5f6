/*
 * Adds no behavior to ArbBaseView; it only passes the layout-inflation constructor through.
 */
package acc.app.acclib;

import android.content.Context;
import android.util.AttributeSet;

import d.ArbBaseView;

public class OrderReportCustSpinner extends ArbBaseView
{
    public OrderReportCustSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
