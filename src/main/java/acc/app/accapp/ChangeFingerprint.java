/*
 * Lets the signed-in user link a fingerprint check on this device to their user record. onCreate
 * wires the views and buttons and starts a scan at once. The scanner's listeners update the status
 * text and image, and a successful scan stores the device value from SqlFormat.getDeviceMac in
 * fingerprintData. The delete image clears that value and refreshStatus redraws it. The save
 * button writes it to the Mac column of the current user's Users row, after checking that another
 * user does not already hold it.
 */
package acc.app.accapp;

import a.FingerprintThread;
import a.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.FingerprintScanner;

public class ChangeFingerprint extends AccBaseActivity 

  {

  /**
   * Holds either an empty string, meaning nothing is registered, or the device value captured
   * after a successful scan; saving writes whichever it holds.
   */
  public String fingerprintData = "";
  public TextView statusText;
  public ImageView fingerprintImage;
  public ImageView deleteImage;

  //---------------------------------------------------------------------------------------

  public void startFingerprintScan()
    {
    try {    
      // The scan only runs on API level 23 or higher, and older devices just get an
      // unsupported-version message.
      if (Build.VERSION.SDK_INT >= 23)
        {
        statusText.setText(AppContext.getLangString(R.string.mes_please_press_fingerprint_button));
        fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_wait);
  
        FingerprintScanner scanner = new FingerprintScanner();
        
        // The status listener just relays each scanner message to the status text.
        scanner.statusListener = new FingerprintScanner.StatusListener()
          {
          @Override
          public void onStatus(String p_s)
            {
            try {
              statusText.setText(p_s);            
              }
            
            catch (Exception e) {ArbGlobal.addError("Acc837", e);}             
                
            }
          };            
  
        // The result listener sets the image, the message and fingerprintData together, so what is
        // saved always matches what the screen shows.
        scanner.resultListener = new FingerprintScanner.ResultListener()
          {
          @Override
          public void onResult(boolean p_is_ok, String p_mes)
            {
            try {
              if (p_is_ok)
                {
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
                statusText.setText(p_mes);
                // The stored value is the device value, not any fingerprint data, and it only
                // becomes available here after a successful result.
                fingerprintData = SqlFormat.getDeviceMac(ChangeFingerprint.this);
                deleteImage.setVisibility(View.VISIBLE);         
                }
                
              else
                {
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
                statusText.setText(p_mes);
                // A failed scan clears any earlier value, so saving after a failure writes an
                // empty Mac.
                fingerprintData = "";
                }          
              }
                
            catch (Exception e) {ArbGlobal.addError("Acc838", e);}             
              
            }
          };
  
        // Both listeners are attached before the scan starts, so no result is lost.
        scanner.startScan(this);      
        
        new FingerprintThread(this).start();
        }
        
      else
        {
        statusText.setText(AppContext.getLangString(R.string.mes_not_support_versions_android));
        }
      }
                      
    catch (Exception e) {ArbGlobal.addError("Acc839", e);}      
                          
    }

  //---------------------------------------------------------------------------------------

  public void refreshStatus()
    {
    try {
      if (fingerprintData.equals(""))
        {
        fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint);
        deleteImage.setVisibility(View.GONE);
        statusText.setText(AppContext.getLangString(R.string.mes_please_press_fingerprint_button));
        }
        
      else if (fingerprintData.equals(SqlFormat.getDeviceMac(this)))
        {
        // The stored value matches this device, so the success state is shown along with the
        // delete option.
        fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
        deleteImage.setVisibility(View.VISIBLE);
        statusText.setText(AppContext.getLangString(R.string.success));
        }
        
      else
        {
        // A value from another device is shown as a failure, but the delete option stays visible
        // so it can be cleared.
        fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
        deleteImage.setVisibility(View.VISIBLE);
        statusText.setText(AppContext.getLangString(R.string.mes_please_press_fingerprint_button));
        }
      }
        
    catch (Exception e) {ArbGlobal.addError("Acc840", e);}      
        
    }

  //---------------------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle p_savedInstanceState) 
    {
    super.onCreate(p_savedInstanceState);  
    setContentView(R.layout.change_fingerprint);
        
    try {     
      setLayoutColorAndLang();
        
      TextView title = this.findViewById(R.id.textTitle);
      title.setText(AppContext.getLangString(R.string.add_user_fingerprint));
      
      ImageView menu = this.findViewById(R.id.imageMenu);
      menu.setOnClickListener(new MenuClickListener());
     
      statusText = this.findViewById(R.id.textFingerprint);
      fingerprintImage = this.findViewById(R.id.imageFingerprint);
      deleteImage = this.findViewById(R.id.imageFingerprintDelete);
      deleteImage.setOnClickListener(new FingerprintClearListener());
      
      // The base setup runs after the views are looked up, and the status is centered after it.
      super.startSetting();
      
      statusText.setGravity(Gravity.CENTER);
      
      // The scan starts as soon as the screen opens, before the save button is wired.
      startFingerprintScan();
      
      final Button saveButton = (Button) findViewById(R.id.buttontSave);      
      FingerprintSaveListener onlineListener = new FingerprintSaveListener();
      saveButton.setOnClickListener(onlineListener);            
      }
          
    catch (Exception e) {ArbGlobal.addError("Acc797", e);}
    
    }
    
  //---------------------------------------------------------------------------------------  
  
  public final class FingerprintClearListener implements View.OnClickListener
    {
    public FingerprintClearListener()
      {
      super();
      }

    //--------------------------------------------------------------------------------------------
    
    @Override
    public void onClick(View p_v) 
      {
      // Clearing only resets the local value; nothing is written until save is pressed.
      fingerprintData = "";
      refreshStatus();	                
                
      }
    
    }
    
  //------------------------------------------------------------------------------------------------------  
    
  public final class FingerprintSaveListener implements View.OnClickListener
    {
    public FingerprintSaveListener()
      {
      super();
      }

    //--------------------------------------------------------------------------------------------
    
    @Override
    public void onClick(View p_v) 
      {
      try {
        // The duplicate check is skipped for an empty value, so clearing can always be saved.
        if (!fingerprintData.equals(""))
          {
          // The condition matches other users' rows that hold the same device value, leaving out
          // the current user's own row.
          String cond = " GUID <> '" + AppContext.userGUID + "' and Mac = '" +
            fingerprintData + "' ";
                
          // Only a count of exactly one blocks the save.
          if (AppContext.getDb().getCount("Users", cond) == 1)
            {
            AppContext.showMessage(R.string.meg_place_device_fingerprint_user);
            AppContext.showMessage(R.string.meg_place_device_fingerprint_user);        
            AppContext.showMessage(R.string.meg_place_device_fingerprint_user);            
            return;
            }
          }           
                          
        // This update runs whenever the check above did not return, including when the value is
        // empty.
        String updateSql = " update Users set "
          + " Mac = '" + fingerprintData + "' "
          + " where GUID = '" + AppContext.userGUID + "' ";
            
        AppContext.getDb().execSQL(updateSql);
          
        // The success message is shown only when execSQL returned without an exception.
        AppContext.showMessage(R.string.meg_save_successfully);
        
        }
        
      catch (Exception e) {ArbGlobal.addError("Acc643", e);}
                
      }
    
    }
  
  }
