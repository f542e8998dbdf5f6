/*
 * Drives a fingerprint screen. onCreate builds the view, wires the back, status and save controls,
 * and calls startFingerprintAuth. On API 23 and later, startFingerprintAuth starts a
 * FingerprintAuthHelper and an AsyncTaskRunner; on older versions it only shows a message.
 * refreshView then picks the image, icon visibility and text by comparing macAddress with
 * LicenseHelper.getFingerprintId.
 */
package acc.db.accapp;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class ChangeFingerprint extends BaseActivity2
{
    public ImageView statusIcon, fingerprintImage;
    public TextView statusText;
    public String macAddress = "";

    /**
     * Below Android M only the status text changes and nothing is started. Otherwise the waiting
     * image is shown, the helper receives two separate FingerprintStatusListener instances as
     * callback and dialogHolder before startAuth, and an AsyncTaskRunner is started. Exceptions
     * are logged as Acc839.
     */
    public final void startFingerprintAuth()
    {
        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                this.statusText.setText(AppContext.getLang(R.string.software_not_enable_fingger));
            }
            else
            {
                statusText.setText(AppContext.getLang(R.string.fingerprint_waiting));
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_waiting);
                
                FingerprintAuthHelper helper = new FingerprintAuthHelper();
                helper.callback = new FingerprintStatusListener(this);
                helper.dialogHolder = new FingerprintStatusListener(this);
                helper.startAuth(this);
                
                AsyncTaskRunner task = new AsyncTaskRunner(this, 6);
                task.start();
            }
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc839", ex);
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_print_activity);
        try
        {
            setLayoutColorAndLang();
            ((TextView)findViewById(R.id.titleText)).setText(AppContext.getLang(R.string.change_fingerprint));
            
            ((ImageView)findViewById(R.id.backImage)).setOnClickListener(new BackOrRunClickListener(this, 0));
            
            statusText = (TextView)findViewById(R.id.statusText);
            fingerprintImage = (ImageView)findViewById(R.id.fingerprintImage);
            statusIcon = (ImageView)findViewById(R.id.statusIcon);
            statusIcon.setOnClickListener(new FingerprintClickListener(this, 0));
            
            // statusText is centred only after super.startSetting() runs, and the save button is
            // wired only after authentication has started; an exception anywhere in the block
            // skips the remaining steps and is logged as Acc797.
            super.startSetting();
            statusText.setGravity(Gravity.CENTER);
            startFingerprintAuth();
            
            Button saveButton = (Button)findViewById(R.id.saveButton);
            saveButton.setOnClickListener(new FingerprintClickListener(this, 1));
        } 
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc797", ex);
        }
    }

    /**
     * Three outcomes: macAddress equal to "" shows the off image and hides the status icon; a
     * value equal to LicenseHelper.getFingerprintId(this) shows the on image with the verified
     * text; any other value shows the wrong image with the waiting text. The icon is visible in
     * the last two cases.
     */
    public final void refreshView()
    {
        try
        {
            if (macAddress.equals(""))
            {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_off);
                statusIcon.setVisibility(View.GONE);
                statusText.setText(AppContext.getLang(R.string.fingerprint_waiting));
            }
            else if (macAddress.equals(LicenseHelper.getFingerprintId(this)))
            {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_on);
                statusIcon.setVisibility(View.VISIBLE);
                statusText.setText(AppContext.getLang(R.string.fingerprint_verified));
            } 
            else
            {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_wrong);
                statusIcon.setVisibility(View.VISIBLE);
                statusText.setText(AppContext.getLang(R.string.fingerprint_waiting));
            }
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc840", ex);
        }
    }    
}
