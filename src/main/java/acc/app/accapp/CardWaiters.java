/*
 * Shows and edits one record of the Hosts table, with a masked password, a user, two POS patterns,
 * a branch, a phone, nine permission check boxes and a type spinner. The base class drives the
 * card lifecycle: initView builds the layout and calls startSetting, and registerColumnTypes
 * declares the columns. Records are read through loadFromCursor and written through bindParams,
 * and the view fields carry the values between them. validateType adjusts a few fields and rejects
 * incomplete input before it is saved, and resetForNewAccount restores the defaults for a blank
 * record.
 */
package acc.app.accapp;

import a.AppConstants;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaiterTypeSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DbCardBase;

import android.text.InputType;
import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.BaseEditActivity;

public class CardWaiters extends BaseEditActivity 

  {
  
  /**
   * Each view field maps to one column: loadFromCursor fills it, and bindParams reads it back in
   * the same column order that registerColumnTypes declares.
   */
  public ArbDBEditText password;
  public UsersEdit user;
  public PosPatternsEdit pattern;
  public PosPatternsEdit pattern2;
  public BranchsEdit branch;
  public ArbDBEditText phone;
  public CheckBox isClose;
  public CheckBox isCancelOrder;
  public CheckBox isPrint;
  public CheckBox isEdit;
  public CheckBox isSetting;
  public CheckBox isDelivery;
  public CheckBox isPayment;
  public CheckBox isChangePrice;
  public CheckBox isViewPos;
  public WaiterTypeSpinner type;

  //---------------------------------------------------------------------------------------

  @Override
  public void startSetting()
    {
    try {
      cardTitle = AppContext.getLangString(R.string.card_waiters);
      tableName = "Hosts";
      
      initCard("card_waiters", false, false);
      
      // The array is sized for exactly the two relations added next, and addRelation writes by
      // index, so adding a relation means enlarging this size as well.
      relations = new DbCardBase.TableRelation [2];
      addRelation(0, "Parts");      
      addRelation(1, "Pos");      
            
      password = findViewById(R.id.editPassword);
      // The text class combined with the password variation masks the typed characters.
      password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      
      user = findViewById(R.id.editUsers);
      // The label view is set before attach, so the picker already has it when it hooks into this
      // activity.
      user.labelView = findViewById(R.id.textUsers);
      user.attach(this);
      
      pattern = findViewById(R.id.editPatterns);
      pattern.attach(this);
      pattern2 = findViewById(R.id.editPatterns2);
      pattern2.attach(this);
      branch = findViewById(R.id.editBranch);
      branch.labelView = findViewById(R.id.textBranch);
      branch.attach(this);
      
      phone = findViewById(R.id.editPhone);
      isClose = findViewById(R.id.checkIsClose);
      isCancelOrder = findViewById(R.id.checkCancelOrder);
      isPrint = findViewById(R.id.checkIsPrint);
      isEdit = findViewById(R.id.checkIsEdit);
      isSetting = findViewById(R.id.checkIsSetting);
      isDelivery = findViewById(R.id.checkIsDelivery);
      isPayment = findViewById(R.id.checkIsPayment);
      isChangePrice = findViewById(R.id.checkIsChangePrice);
      isViewPos = findViewById(R.id.checkViewPos);
      type = findViewById(R.id.spinnerType);
      // This inner try keeps a failed spinner load from skipping settingsReady; the failure is
      // logged under its own code.
      try {
        type.load(this, null, AppConstants.waiterTypes);
        }
        
      catch (Exception e) {ArbGlobal.addError("Acc229", e);}
      
      // This is reached only when every lookup above succeeded, while super.startSetting below
      // runs in either case.
      settingsReady = true;
      }
      
    catch (Exception e) {ArbGlobal.addError("Acc181", e);}
        
    super.startSetting();    
    
    } 
    
  //---------------------------------------------------------------------------------------
          
  @Override
  public int bindParams(ArbDbStatement st, int n)
    {
    // n is the last parameter index already used, and each value is bound at the next index. From
    // n = 3 the sixteen values take indexes 4 to 19, and 19 is returned so the caller can keep
    // binding after them.
    try {
      // The password is trimmed, encrypted and trimmed again before storage, and loadFromCursor
      // decrypts it on the way back.
      st.bindStr(++n, AppContext.encrypt(password.getStr().trim()).trim());
      st.bindGuid(++n, user.getGUID());
      st.bindGuid(++n, pattern.getGUID());
      st.bindGuid(++n, pattern2.getGUID());
      st.bindGuid(++n, branch.getGUID());
      st.bindStr(++n, phone.getStr());
      st.bindBool(++n, isClose.isChecked());      
      st.bindBool(++n, isCancelOrder.isChecked());      
      st.bindBool(++n, isPrint.isChecked());
      st.bindBool(++n, isEdit.isChecked());
      st.bindBool(++n, isSetting.isChecked());
      st.bindBool(++n, isDelivery.isChecked());
      st.bindBool(++n, isPayment.isChecked());
      st.bindBool(++n, isChangePrice.isChecked());
      st.bindBool(++n, isViewPos.isChecked());
      // The spinner position is stored, not a value from its item list, and loadFromCursor
      // restores it with setIndex.
      st.bindInt(++n, type.getIndex());
      }
      
    catch (Exception e) {ArbGlobal.addError("Acc580", e);}
    
    return n;    
    
    }
    
  //---------------------------------------------------------------------------------------

  @Override
  public void resetForNewAccount(boolean p_b) 
    {
    // The base reset always gets true, whatever the caller passed.
    super.resetForNewAccount(true);

    try {
      password.setText("");
      phone.setText("");
      isClose.setChecked(false);
      isCancelOrder.setChecked(false);
      isPrint.setChecked(false);
      isEdit.setChecked(false);
      // Only the setting permission starts checked on a new record, and every other flag starts
      // cleared.
      isSetting.setChecked(true);
      isDelivery.setChecked(false);
      isPayment.setChecked(false);
      isChangePrice.setChecked(false);
      isViewPos.setChecked(false);
      branch.reset();
      type.setIndex(0);
      }
      
    catch (Exception e) {ArbGlobal.addError("Acc183", e);}      
        
    }  
  
  //---------------------------------------------------------------------------------------

  @Override
  public void loadFromCursor(ArbDbCursor c_)
    { 
    try {
      // It reverses the encryption applied in bindParams, so the field shows plain text for
      // editing.
      password.setText(AppContext.decrypt(c_.getStr("Password")));
      user.setGUID(c_.getGuid("UserBillGUID"));
      pattern.setGUID(c_.getGuid("PosPatternsGUID"));
      pattern2.setGUID(c_.getGuid("PosPatterns2GUID"));
      branch.setGUID(c_.getGuid("BranchGUID"));
      phone.setText(c_.getStr("Phone"));
      isClose.setChecked(c_.getBool("IsClose"));
      isCancelOrder.setChecked(c_.getBool("IsCancelOrder"));
      isPrint.setChecked(c_.getBool("IsPrint"));
      isEdit.setChecked(c_.getBool("IsEdit"));
      isSetting.setChecked(c_.getBool("IsSetting"));
      isDelivery.setChecked(c_.getBool("IsDelivery"));
      isPayment.setChecked(c_.getBool("IsPayment"));
      isChangePrice.setChecked(c_.getBool("IsChangePrice"));
      isViewPos.setChecked(c_.getBool("IsViewPos"));
      type.setIndex(c_.getInt("Type"));
      }
      
    catch (Exception e) {ArbGlobal.addError("Acc1048", e);}                  
                     
    }  
  
  //---------------------------------------------------------------------------------------

  @Override
  public void initView()
    {
    // The layout must be set first, because startSetting looks up its views with findViewById.
    setContentView(R.layout.card_waiters);
    
    startSetting();      
        
    }

  //---------------------------------------------------------------------------------------

  @Override
  public void registerColumnTypes() 
    {    
    // The columns are listed in the same order that bindParams binds them. Each code goes with one
    // binder: 2 with bindStr, 7 with bindGuid, 6 with bindBool and 3 with bindInt.
    addColumn("Password", 2);  
    addColumn("UserBillGUID", 7);  
    addColumn("PosPatternsGUID", 7);  
    addColumn("PosPatterns2GUID", 7);  
    addColumn("BranchGUID", 7);  
    addColumn("Phone", 2);  
    addColumn("IsClose", 6);  
    addColumn("IsCancelOrder", 6);  
    addColumn("IsPrint", 6);  
    addColumn("IsEdit", 6);  
    addColumn("IsSetting", 6);  
    addColumn("IsDelivery", 6);  
    addColumn("IsPayment", 6);  
    addColumn("IsChangePrice", 6);  
    addColumn("IsViewPos", 6);  
    addColumn("Type", 3);  
        
    }

  //---------------------------------------------------------------------------------------    
    
  @Override
  public boolean validateType()
    {  
    try {
      // The delivery flag is derived from the type here, checked only when the type number is 2,
      // so any manual choice is overwritten on save.
      isDelivery.setChecked(type.getNumber() == 2);
      
      // The two patterns are compared case-insensitively. When both match, the second one is
      // replaced with the constant GUID before the checks that follow.
      if (pattern.getGUID().toUpperCase().equals(pattern2.getGUID().toUpperCase()))
        pattern2.setGUID("00000000-0000-0000-0000-000000000000");
      
      // The user and the first pattern may not hold the constant GUID; if either does, a message
      // is shown and the save is refused.
      if (user.getGUID().equals("00000000-0000-0000-0000-000000000000"))
        {AppContext.showMessage(R.string.meg_check_user);
        return false;
        }
        
      if (pattern.getGUID().equals("00000000-0000-0000-0000-000000000000"))
        {AppContext.showMessage(R.string.meg_check_pattern);
        return false;
        }  
        
      // The base class checks run only after these local checks pass.
      return super.validateType(); 
      }
            
    catch (Exception e) {ArbGlobal.addError("Acc742", e);}
    
    // Reached only after an exception, so a failed check also blocks the save.
    return false;      
          
    }
  
  }
