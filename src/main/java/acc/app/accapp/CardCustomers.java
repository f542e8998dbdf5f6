/*
 * Backs the entry card for the Customers table, where one record can be a customer, a supplier or
 * both, chosen by three radio buttons. startSetting looks up the views, sets table metadata and
 * relations, and hides parts of the form by settings and business type. On load, loadFromCursor
 * fills the widgets and picks the radio from the linked account's TypeBalance. On save, beforeSave
 * copies address and phone defaults, validateInput checks duplicates and phone lengths, and
 * bindRestParams binds the values in the same order as registerFields. The checked radio decides
 * which parent account getParentGuid offers and where setParentGuid stores it.
 */
package acc.app.accapp;

import core.AppContext2;
import core.BaseEntryActivity;
import core.DeleteAccountTask;
import core.LocationCallback;
import core.SqlFormat;

import acc.app.acclib.AddyEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.PriceSpinner;
import acc.app.acclva.ActivationInfo;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DbCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.admin.R;

import sync.SyncTask;

import common.AppContext;
import common.AppSettings;
import common.DatabaseMaintenance;
import common.LocationDialog;

public class CardCustomers extends BaseEntryActivity{

	public RadioButton radioCustomerSupplier, radioCustomer, radioSupplier;
	
	/**
	 * Text fields read by bindRestParams and filled by loadFromCursor and clearFields; each maps
	 * to the same-named column.
	 */
	public ArbDBEditText passwordEdit, phoneEdit,mobileEdit,addressEdit,address2Edit,latitudeEdit,longitudeEdit,
				  emailEdit,taxNumberEdit,commercialRegistryEdit;
	
	public CheckBox isViewPosCheck,isWebCheck;

	public AddyEdit addyEdit,addy2Edit;

	/**
	 * No widget shows this; it is set to today by clearFields, read back by loadFromCursor and
	 * written by bindRestParams.
	 */
	public String dateJoin;
	
	public CostEdit costEdit;
	/**
	 * Only loadFromCursor sets a value; the card can only clear it, and fingerprintLayout is shown
	 * only while it is non-empty.
	 */
	public String fingerprint="";
	public LinearLayout fingerprintLayout;
	
	public PriceSpinner priceSpinner;
	
	/**
	 * Price list position selected on a new record.
	 */
	private static final int defaultIndex = 0;

	@Override
	public final int bindRestParams(ArbDbStatement statement, int index) {
		
		try {
			
			statement.bindStr(++index,passwordEdit.getStr());
			statement.bindStr(++index,phoneEdit.getStr());
			statement.bindStr(++index,mobileEdit.getStr());
			statement.bindStr(++index,addressEdit.getStr());
			statement.bindStr(++index,address2Edit.getStr());
			statement.bindStr(++index,latitudeEdit.getStr());
			statement.bindStr(++index,longitudeEdit.getStr());
		    statement.bindStr(++index,fingerprint);	
			statement.bindStr(++index,emailEdit.getStr());
			statement.bindStr(++index,taxNumberEdit.getStr());
			statement.bindStr(++index,commercialRegistryEdit.getStr());	
			statement.bindInt(++index,this.priceSpinner.getIndex());
			statement.bindBool(++index,this.isViewPosCheck.isChecked());
			statement.bindBool(++index,this.isWebCheck.isChecked());
			statement.bindGuid(++index,costEdit.getGUID());
			statement.bindGuid(++index,addyEdit.getGUID());
			statement.bindGuid(++index,addy2Edit.getGUID());
			statement.bindDate(++index,this.dateJoin);			
			// party type: 1 = customer, 2 = supplier, 0 = customer and supplier
			statement.bindGuid(++index,partyGuid(radioCustomer.isChecked() ? 1 : radioSupplier.isChecked() ? 2 : 0 ));
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc179", e);
		}

		return index;
	}
	
	/**
	 * Returns true when no other row has the same value, ignoring case. For colName Phone and guid
	 * g it counts rows matching GUID <> 'g' and upper(Phone) = the uppercased value, plus
	 * extraCondition when that is non-empty. A count of 0 gives true. On an exception it returns
	 * false, so callers treat a failed check as a duplicate.
	 */
	public final boolean isUniqueValue(String tblName,String colName,String colValue,String guid,String extraCondition){
		try {
			
			String sql= " GUID <> '"+guid+"' and upper(" + colName + ") = '" +
					ArbGlobal.restoreCurrectSQL(colValue.toUpperCase()) +"' ";
			
			if(!extraCondition.equals(""))
				sql+=" and "+extraCondition;				

			return (AppContext.getSqlDb().getCount(tblName,sql)==0);

		}catch(Exception e){
			ArbGlobal.addError("DB242", e);
			return false;
		}
	}
	
	@Override
	public final boolean beforeSave() {

		try{

			if(addressEdit.getStr().equals("")&&!addyEdit.isEmpty()){
				addressEdit.setText(addyEdit.getStr());
			}

			if(address2Edit.getStr().equals("")&&!addy2Edit.isEmpty()){
				address2Edit.setText(addy2Edit.getStr());
			}
			
			
			String ph=phoneEdit.getStr().trim();
			String mob=mobileEdit.getStr().trim();		    
			
			if(!ph.equals("")&&mob.equals(""))
				mobileEdit.setText(ph);
			
			return super.beforeSave();
			
		}		
		catch(Exception ex){
			ArbGlobal.addError("Acc742", ex);
			return false;
		}
		
	}

	@Override
	public final boolean validateInput(){
	    
    	ArbGlobal.addMes("isBeforeTransactionSave:Customer");

		try{

			String ph=phoneEdit.getStr().trim();
			String mob=mobileEdit.getStr().trim();
			
			if(!ph.equals("")&&mob.equals(""))
				mob=ph;
		
			
			// Duplicate checks run only for non-empty values and are switched off by
			// skipDuplicateCheck. The current record is excluded by currentGuid.
			if(!AppSettings.skipDuplicateCheck&&!ph.equals("")){
			  if(!isUniqueValue(tableName,"Phone",ph,currentGuid,extraCondition)){
				showMes(R.string.repeater_phone);
				return false;
			   }
			}

			if(!AppSettings.skipDuplicateCheck&&!mob.equals("")){
			   if(!isUniqueValue(tableName,"Mobile",mob,currentGuid,extraCondition)){
				showMes(R.string.repeater_mobile);
				return false;
			   }
			}						
			
			// A length rule applies only when phoneLength is non-zero. With phoneLength 10, a
			// 9-character phone fails, and an empty one passes.
			if(AppConfig.phoneLength!=0&&ph.length()!=0&&ph.length()!=AppConfig.phoneLength){
				showMes(R.string.meg_check_phone);
				return false;
			}

			if(AppConfig.phoneLength!=0&&mob.length()!=0&&mob.length()!=AppConfig.phoneLength){
				showMes(R.string.meg_check_mobile);
				return false;
			}			
			
			return super.validateInput();
			
		}catch(Exception ex){
			ArbGlobal.addError("Acc827", ex);
			return false;
		}

	}
	
	@Override
	public final void startSetting() {
		
		
		try {

			title=AppContext.getStringRes(R.string.card_customers_supplier);
			tableName = "Customers";
			hasBarcode=true;
			hasSearch=true;
			hasPrint=true;
			// The array size must match the four relation slots filled below, indices 0 to 3.
			relations = new DbCard.Relation[4];
			addRelation(0,"Pos");
			addRelationKey(1,"Bills","CustGUID");
			addRelationKey(2,"PosPatterns","DefCustGUID");
			addRelation(3,"OrdersWeb");
			
			this.phoneColumn="Phone";
			this.mobileColumn="Mobile";
			
		    initLayout("card_customers", true, false);

			radioCustomerSupplier = (RadioButton) this.findViewById(R.id.radioCustomerSupplier);
			radioCustomer = (RadioButton) this.findViewById(R.id.radioCustomer);
			radioSupplier = (RadioButton) this.findViewById(R.id.radioSupplier);

			passwordEdit=(ArbDBEditText) this.findViewById(R.id.editPassword);
			phoneEdit=(ArbDBEditText) this.findViewById(R.id.editPhone);
			mobileEdit=(ArbDBEditText) this.findViewById(R.id.editMobile);
			addressEdit=(ArbDBEditText) this.findViewById(R.id.editAddress);
			address2Edit=(ArbDBEditText) this.findViewById(R.id.editAddress2);
			latitudeEdit=(ArbDBEditText) this.findViewById(R.id.editLatitude);
			longitudeEdit=(ArbDBEditText) this.findViewById(R.id.editLongitude);
			emailEdit=(ArbDBEditText) this.findViewById(R.id.editEmail);
			taxNumberEdit=(ArbDBEditText) this.findViewById(R.id.editTaxNumber);
			commercialRegistryEdit=(ArbDBEditText) this.findViewById(R.id.editCommercialRegistry);
			isViewPosCheck=(CheckBox) this.findViewById(R.id.checkIsViewPos);
			isWebCheck=(CheckBox) this.findViewById(R.id.checkIsWeb);

			
	        ImageView myImgView3 = (ImageView) this.findViewById(R.id.imageLocation2);
	        myImgView3.setOnClickListener(new LocationPickListener());

	        ImageView myImgView4 = (ImageView) this.findViewById(R.id.imageWeb);	        
			myImgView4.setOnClickListener(new OpenMapListener());
			
			// Each radio change resets the account field through applyCustomerGuid. The listener
			// also fires for the button being unchecked, but the result depends only on which
			// radio is checked afterwards.
			radioCustomerSupplier.setOnCheckedChangeListener(
					  new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							applyCustomerGuid();

						}
					});
			
			radioCustomer.setOnCheckedChangeListener(
					  new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							applyCustomerGuid();
							
						}
					});
			
			radioSupplier.setOnCheckedChangeListener(
					  new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							applyCustomerGuid();

						}
					});

			this.findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);

			if(!AppSettings.isViewPosEnabled())
			   this.findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
			
			priceSpinner=(PriceSpinner)this.findViewById(R.id.spinnerDefPrice);
			priceSpinner.loadPriceItems(this,false);					

			costEdit=(CostEdit)this.findViewById(R.id.editCost);
			costEdit.label=(TextView)findViewById(R.id.textCost);
			costEdit.loadCostCenters(this);

			addyEdit=(AddyEdit) this.findViewById(R.id.editAddy);
			if(AppConfig.showAddress)
				addyEdit.label=(TextView)findViewById(R.id.textAddress);
			addyEdit.loadRegions(this);

			addy2Edit=(AddyEdit) this.findViewById(R.id.editAddy2);
			if(AppConfig.showAddress)
				addy2Edit.label=(TextView)findViewById(R.id.textAddress2);
			addy2Edit.loadRegions(this);

		    Button btnClearFingerprint=(Button)findViewById(R.id.buttontFingerprint);
		    btnClearFingerprint.setOnClickListener(new ClearFingerprintListener());
		    
			fingerprintLayout=(LinearLayout) this.findViewById(R.id.layoutFingerprint);

			hasDetails=true;
			
			if(!AppConfig.showAddress){
				this.addyEdit.setVisibility(View.GONE);
				this.addy2Edit.setVisibility(View.GONE);
			}
			
			if(AppSettings.isCostEnabled())
		       this.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
			
			if(!AppSettings.showCode)
			   this.findViewById(R.id.layoutCode).setVisibility(View.GONE);
			
			
			// Business type 11 starts with the customer radio checked.
			if(SqlFormat.businessType==11)
				radioCustomer.setChecked(true);
			
		    int type= SqlFormat.businessType;
			
			// Types 7 and 11 hide the parent account row when a current GUID other than the
			// all-zero GUID is set.
			if((type==7||type==11)&&!SqlFormat.current.guid.equals("00000000-0000-0000-0000-000000000000"))
		       this.findViewById(R.id.layoutPartAcc).setVisibility(View.GONE);
			
			if(SqlFormat.businessType==15)
				this.findViewById(R.id.layoutDelete).setVisibility(View.GONE);
	
		}		
		catch(Exception ex){
			ArbGlobal.addError("Acc175", ex);
		}
		
		// Called outside the try, so the base setup runs even if the lookups above throw.
		super.startSetting();
		
		// Balance is hidden only when both multiBranch and useBalance are off.
		showBalance=(!AppConfig.multiBranch&&!AppSettings.useBalance)?false:true;
		
	}
	
	
	public final class LocationPickListener implements View.OnClickListener{
		  
        @Override
		public void onClick(View v) {
    	   pickLocation();
		}
		
	 }
	
	/**
	 * Opens a map web address built from the latitude and longitude text as entered, separated by
	 * a comma.
	 */
	public final class OpenMapListener implements View.OnClickListener{
		  
        @Override
		public void onClick(View v) {
        	
    		StringBuilder url=new StringBuilder();
    		url.append("http://maps.google.com/maps?q=loc:");
    		url.append(latitudeEdit.getStr());		    		
    		url.append(",");		    		
    		url.append(longitudeEdit.getStr());		    		
    		
    		ArbInternet.openURL(CardCustomers.this,url.toString());

		}
		
	 }	

	/**
	 * Shows a LocationDialog whose callback is built from this card; errors are only logged.
	 */
	private void pickLocation(){
		
		try {

			LocationDialog dialog = new LocationDialog();

			dialog.callback = new LocationCallback(this);
			dialog.show(this);			

		}catch(Exception e) {
			ArbGlobal.addError("Acc985",e);
		}
	}		

	@Override		
	public final String getParentGuid() {

		if(radioCustomer.isChecked())
			return !SqlFormat.current.guid.equals("00000000-0000-0000-0000-000000000000") ? SqlFormat.current.guid : AppSettings.defaultCustomerGuid;
		
		if(radioSupplier.isChecked())
		     return AppConfig.supplierDef;
		else
			 return AppConfig.customerDef;	

	}
	
	@Override
	public final void setParentGuid(String guid) {
		
		if(guid.equals("00000000-0000-0000-0000-000000000000"))
			return;
		
		if(radioCustomerSupplier.isChecked()){
		   AppConfig.customerDef = guid;
		   AppSettings.saveSetting("parentCustomerSupplierDef",guid);		   
		} else if(radioCustomer.isChecked()){
		  	AppSettings.defaultCustomerGuid=guid;
			AppSettings.setStr("parentCustomerDef", guid);			
		}else {
			AppConfig.supplierDef = guid;
			AppSettings.setStr("parentSupplierDef", guid);
		}		
		
	}

	@Override
	public final String getCostGuid() {
		return costEdit.getGUID();
	}
	
	@Override
	public final void loadFromCursor(ArbDbCursor cursor) {
		
		super.loadFromCursor(cursor);
		
		try {

			passwordEdit.setText(cursor.getStr("Password"));
			phoneEdit.setText(cursor.getStr("Phone"));
			mobileEdit.setText(cursor.getStr("Mobile"));
			addressEdit.setText(cursor.getStr("Address"));
			address2Edit.setText(cursor.getStr("Address2"));
			latitudeEdit.setText(cursor.getStr("Latitude"));
			longitudeEdit.setText(cursor.getStr("Longitude"));
			fingerprint = cursor.getStr("Fingerprint");
			
			emailEdit.setText(cursor.getStr("Email"));
			taxNumberEdit.setText(cursor.getStr("TaxNumber"));
			commercialRegistryEdit.setText(cursor.getStr("CommercialRegistry"));
			
			priceSpinner.setSelection(cursor.getInt("DefPrice"));
			isViewPosCheck.setChecked((cursor.getBool("IsViewPos")));
			isWebCheck.setChecked((cursor.getBool("IsWeb")));
			
			costEdit.setGUID(cursor.getGuid("CostGUID"));
			addyEdit.setGUID(cursor.getGuid("AddyGUID"));
			addy2Edit.setGUID(cursor.getGuid("Addy2GUID"));
			dateJoin=cursor.getDate("DateJoin");
			
			String accountGuid=cursor.getGuid("AccountGUID");
			
			// TypeBalance 0, 1 or 2 checks the matching radio. Any other value leaves all three
			// unchecked, and an all-zero AccountGUID leaves the radios as they were.
			if(!accountGuid.equals("00000000-0000-0000-0000-000000000000")){
			  int balance=AppContext.getDb().getValueInt("Accounts","TypeBalance","GUID = '"+accountGuid+"'",0);

			  this.radioCustomerSupplier.setChecked(balance==0);
			  this.radioCustomer.setChecked(balance==1);
			  this.radioSupplier.setChecked(balance==2);

			}
			
			if(fingerprint.equals(""))
			   fingerprintLayout.setVisibility(View.GONE);	
			else{
			   fingerprintLayout.setVisibility(View.VISIBLE);	
			}
			

		} catch (Exception e) {
			ArbGlobal.addError("Acc177", e);
		}
		

	}	

	@Override
	public final void initContentView() {
		setContentView(R.layout.card_customers);
		startSetting();
	}

	@Override
	public final void clearFields(boolean reset) { 

		super.clearFields(true);
		
		try {

			// Business types 7 and 11 reset to customer only. Other types keep the current radio
			// choice.
			if(SqlFormat.businessType==7|| SqlFormat.businessType==11){
				radioCustomerSupplier.setChecked(false);
				radioCustomer.setChecked(true);
				radioSupplier.setChecked(false);
			}

		    passwordEdit.setText("");
		    phoneEdit.setText("");
		    mobileEdit.setText("");
		    addressEdit.setText("");
		    address2Edit.setText("");		    
		    latitudeEdit.setText("");
		    longitudeEdit.setText("");
		    emailEdit.setText("");
		    taxNumberEdit.setText("");
		    commercialRegistryEdit.setText("");
		    dateJoin= AppContext.getDateNow();
		    costEdit.setGUID(SqlFormat.current.costGuid);
		    addyEdit.clear();
		    addy2Edit.clear();
		    fingerprint="";

		    // New records start visible in POS and on the web, with a date of today, the current
		    // cost center and the first price list.
		    isViewPosCheck.setChecked(true);
		    isWebCheck.setChecked(true);
		    fingerprintLayout.setVisibility(View.GONE);

		    priceSpinner.setSelection(defaultIndex);
		    

		}
		catch(Exception ex){
			ArbGlobal.addError("Acc176", ex);
		}
				
	}

	@Override
	public final void registerFields() {

		// field types: 2 string, 3 int, 6 bool, 7 GUID, 9 date
		addField("Password", 2);
		addField("Phone", 2);
		addField("Mobile", 2);
		addField("Address", 2);
		addField("Address2", 2);
		addField("Latitude", 2);
		addField("Longitude", 2);
		addField("Fingerprint", 2);
		addField("Email", 2);
		addField("TaxNumber", 2);
		addField("CommercialRegistry", 2);
		addField("DefPrice", 3);
		addField("IsViewPos", 6);
		addField("IsWeb", 6);
		addField("CostGUID", 7);
		addField("AddyGUID", 7);
		addField("Addy2GUID", 7);
		addField("DateJoin", 9);
		addField("AccountGUID", 7);
	}
	
    /**
     * Fills the account field with getParentGuid for the checked radio. If that leaves the field
     * empty and a current GUID other than the all-zero GUID exists, the current GUID is used
     * instead. It does nothing when the card has no account field.
     */
    private void applyCustomerGuid(){

	try {
			
          if(this.accountsEdit!=null){

           this.accountsEdit.setGUID(getParentGuid());

           boolean hasSpecParent =  !SqlFormat.current.guid.equals("00000000-0000-0000-0000-000000000000");

           if(hasSpecParent&&this.accountsEdit.isEmpty())
        	 this.accountsEdit.setGUID(SqlFormat.current.guid);
			  
		  }
			
	   } catch (Exception e) {
			ArbGlobal.addError("Acc1069", e);
	   }
	}

	@Override
	public final void setPhoneOrMobile(String phoneStr) {

		try {

			if(ArbConvert.StrToDouble(phoneStr)==0)
				idEdit.setText(phoneStr);
			else{
				phoneEdit.setText(phoneStr);
				mobileEdit.setText(phoneStr);
			}

		}catch(Exception e){
			ArbGlobal.addError("Acc746",e);
		}
	}

	@Override
    public final void syncCustomer(boolean isSuccess,boolean isUpdate){

	    if(SqlFormat.businessType==15&&AppContext2.activationInfo!=null){
      	    String vaTypeAction=idEdit.getStr().trim();

      	    ActivationInfo info= AppContext2.activationInfo;
      	    new SyncTask(info,currentGuid,vaTypeAction).start();
        }

	    super.syncCustomer(isSuccess,isUpdate);
    }

	@Override
	public final void openLinkedAccounts() {

		try{

			if(AppSettings.hasAccounts())
				DatabaseMaintenance.deleteRelated(this, tableName, "Accounts",key);

		}catch(Exception e){
			ArbGlobal.addError("Acc179",e);
		}

	}

	private final class CancelListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}


	}

	@Override
	public final void confirmDelete() {

		final String guid=record.getGUID();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setMessage(getLang(R.string.meg_do_want_delete_linked_account));
		dialog.setCancelable(false);

		dialog.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				new DeleteAccountTask(guid).start();
			}
		});

		dialog.setNegativeButton(getLang(R.string.acc_cancel),new CancelListener());

		dialog.create().show();

	}

	/**
	 * Clears only the value held in memory; the cleared fingerprint is written when the record is
	 * next saved through bindRestParams.
	 */
	public final class ClearFingerprintListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			fingerprint="";
			fingerprintLayout.setVisibility(View.GONE);
		}


	}

}
