/*
 * Click handler for the graph report: type 0 opens the bitmap on the share button in a zoom
 * viewer, and any other type reloads the graph.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import arb.mhm.arbimagezoom.ArbImageZoom;
import arb.mhm.arbstandard.ArbGlobal;

public final class GraphClickListener implements View.OnClickListener
{
    public final int actionType;
    public final GraphReport report;

    public GraphClickListener(GraphReport activity, int type)
    {
        this.actionType = type;
        this.report = activity;
    }

    @Override
    public final void onClick(View view)
    {
		switch (actionType)
		{
			case 0:
				Bitmap graphBitmap;
				final GraphReport report = this.report;

				try
				{
					// The cast throws, and the error is logged, when the button's drawable is not
					// a BitmapDrawable.
					graphBitmap = ((BitmapDrawable) report.shareButton.getDrawable()).getBitmap();

					new ArbImageZoom().Execute(report, graphBitmap);
				}
				catch (Exception ex)
				{
					ArbGlobal.addError("DB370", ex);
				}
				break;

			default:
				this.report.loadGraph();
				break;
		}
    }
}
