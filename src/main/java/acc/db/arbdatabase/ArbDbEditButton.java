/*
 * Edit field whose button forwards the click to an OnClickButtonListener and shows the search
 * image, which is loaded once and cached.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.ArbCompatEdit;

public class ArbDbEditButton extends ArbCompatEdit {
    public ArbDbEditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void clickButton() {
        try {
            // With no listener set, this call throws; the error is logged under DB195 and does not
            // reach the caller.
            listener.onClick();
        } catch (Exception e) {
            ArbGlobal.addError("DB195", e);
        }
    }

    @Override
    public final void reloadImage() {
        if (image == null)
            image = getResources().getDrawable(R.drawable.arb_db_search);
    }

    public OnClickButtonListener listener;

    public interface OnClickButtonListener {
        void onClick();
    }

    public void setOnClickButton(OnClickButtonListener listener) {
        this.listener = listener;
    }
}
