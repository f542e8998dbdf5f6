/*
 * Opens a full-screen dialog showing a zoomable GestureImageView, loaded from either a resource id
 * or a bitmap, with a close button that cancels it. The dialog field is shared with the inner
 * close listener. IsViewClose must be set before Execute, which reads it while building the
 * dialog.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbimagezoom.GestureImageView;

public class ArbDialogImage {
    public boolean IsViewClose = true;
    private Dialog dialog;


    public void Execute(ArbCompatActivity ca, int idResImage) {
		Execute(ca, idResImage, null);
	}    
	public void Execute(ArbCompatActivity ca, Bitmap bitmap) {
		Execute(ca, 0, bitmap);
	}
	public void Execute(ArbCompatActivity ca, int idResImage, Bitmap bitmap) {
		// With neither a resource id nor a bitmap, no dialog is created.
		if (idResImage == 0 && bitmap == null) return;
		try {
			dialog = new Dialog(ca, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
			dialog.setContentView(R.layout.arb_dialog_image);
			dialog.setTitle(ca.getString(R.string.arb_pictures));

			ImageView del = (ImageView) dialog.findViewById(R.id.imageClose);
			del.setOnClickListener(new close_click());
			if(!IsViewClose){
				del.setVisibility(View.GONE);
			}
			GestureImageView pic = (GestureImageView) dialog.findViewById(R.id.image_dialog);
			// A non-zero resource id takes priority, and the bitmap is used only when the id is 0.
			if (idResImage != 0)
			    pic.setImageResource(idResImage);
			else
				pic.setImageBitmap(bitmap);

			dialog.setCanceledOnTouchOutside(true);

			dialog.show();
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard006", ex);
		}
	}

    /**
     * An inner, non-static class, so it cancels whichever dialog the latest Execute call stored in
     * the field.
     */
    public class close_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
			try {
				dialog.cancel();
			} catch (Exception ex) {
				ArbGlobal.addError("ArbStandard006", ex);
			}
        }
    }
}
