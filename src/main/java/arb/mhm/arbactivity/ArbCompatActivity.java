/*
 * AppCompatActivity base that gives subclasses empty hooks for message and ad events. It also
 * provides two reusable view listeners: one finishes the activity on click, and the other, on long
 * click, calls addBeforeMes and then runs ArbProcessMes for this activity.
 */
package arb.mhm.arbactivity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbProcessMes;

@SuppressWarnings({"WeakerAccess", "unused", "EmptyMethod", "UnusedParameters", "RedundantSuppression"})
public class ArbCompatActivity extends AppCompatActivity {

    public void addBeforeMes() {
    }

    public void closeAdsInterstitialLevel() {
    }

    public void closeAdsRewarded() {
    }

    public void setGiftRewarded() {
    }

    public void setLoadAdsFacebook(boolean isLoadAdsFacebook) {
    }

    public void settingHeightBanner(boolean isLoadBannerAd) {
    }

    // Inner class so it can finish the enclosing activity; attach it to any view that should close
    // the screen.
    public class close_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    @SuppressWarnings("EmptyMethod")
    public class show_mes_dialog implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                // The hook runs first so a subclass can prepare before ArbProcessMes executes.
                addBeforeMes();
                new ArbProcessMes(ArbCompatActivity.this).execute();
            } catch (Exception ex) {
                ArbGlobal.addError("ArbActivity 010", ex);
            }

            // Returned even after a failure, so the long press is always consumed and no normal
            // click follows it.
            return true;
        }
    }
}
