/*
 * Opens a full-screen dialog that shows one image in a GestureImageView, with a close button. Both
 * two-argument overloads delegate to the three-argument one, which prefers the resource id when
 * both inputs are given. The dialog is kept in a field so that close_click can cancel it. Failures
 * are logged to ArbGlobal under the code ArbStandard006.
 */
package arb.mhm.arbimagezoom;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

public class ArbImageZoom
{
    private Dialog dialog;

    public void Execute(final ArbCompatActivity activity, int imageResaurce)
    {
        this.Execute(activity, imageResaurce, null);
    }

    public void Execute(final ArbCompatActivity activity, Bitmap bitmap)
    {
        this.Execute(activity, 0, bitmap);
    }

    public void Execute(final ArbCompatActivity activity, int imageResaurce, Bitmap bitmap)
    {
        // A resource id of 0 means no resource, so with no bitmap there is nothing to show and no
        // dialog opens.
        if(bitmap == null && imageResaurce == 0) return;

        try
        {
            dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setContentView(R.layout.arb_image_zoom);
            dialog.setTitle("Image");

            ImageView imageClose = dialog.findViewById(R.id.imageClose);
            imageClose.setOnClickListener(new close_click());

            GestureImageView imageView = dialog.findViewById(R.id.imageView);
            if(imageResaurce != 0) imageView.setImageResource(imageResaurce);
            else imageView.setImageBitmap(bitmap);

            dialog.setCanceledOnTouchOutside(true);

            dialog.show();
        }
        catch (Exception error)
        {
            ArbGlobal.addError("ArbStandard006", error);
        }
    }

    /**
     * Cancels whichever dialog Execute created most recently, because it reads the shared dialog
     * field.
     */
    public class close_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                dialog.cancel();
            }
            catch (Exception error)
            {
                ArbGlobal.addError("ArbStandard006", error);
            }
        }
    }
}
