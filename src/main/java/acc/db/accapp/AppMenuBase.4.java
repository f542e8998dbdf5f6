package acc.db.accapp;

import android.widget.LinearLayout;

import activation.DatabaseConnectThread;
import activation.LicenseManager;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class AppMenuBase extends SocketBaseActivity
{
	private ReportOptions2[] billsPatternsID;
	private ReportOptions2[] bondsPatternsID;
	private ReportOptions2[] posPatternsID;

	private String waiterPos1ID="";
	private String waiterPos2ID="";
	private String catalogue1ID="";
	private String catalogue2ID="";
	private String displayScreenID="";
	private String roleSystemID="";
	private String roleSystemScreenID="";
	private String selfServicePosID="";
	private String customerScreenID="";

	private String adminAppID="";
	private String ordersPOSID="";
	private String mapTableID="";
	private String searchWindowID="";

	private String salesPosReportID="";
	private String taxPosReportID="";
	private String materialsReportID="";
	private String partsReportID="";
	private String usersReportID="";

	private String bondReportPosID="";
	private String bondMovementReportPosID="";
    private String mergerBillingID="";
    private String billMarginsID="";
	private String deliveryPosID="";

	private String activationOptionsID="";
	private String activationReportID="";
	private String activationMovementReportID="";
	private String activationBalanceReportID="";

	private String cardCustomersID="";
	private String cardGroupsID="";
	private String cardMaterialsID="";
	private String cardTaxesID="";
	private String cardPrintersID="";
	private String smartMaterialsID="";
	private String cardUsersID="";
	private String reportLedgerID="";
    private String accountStatementID="";
    private String salesBillReportID="";

	/**
	 * Builds the activation section: clears the bar, then posts one button per visible id on the
	 * UI thread.
	 */
	public final void buildActivationPart() {
		try{
			LinearLayout mainLayer = (LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 4));

			// Returns after the bar has been cleared, so a build with activation not locked leaves
			// this section empty instead of showing stale buttons.
			if(!LicenseHelper.isActivationLocked())
				return;

			// The manager is replaced on every build; the agent name check further down reads this
			// new instance.
			AppContext2.licenseManager = new LicenseManager();
			// The connect thread starts only when activation checks out, and the menu is built
			// either way without waiting for it.
			if (AppContext2.licenseManager.checkActivation(this)) {
				DatabaseConnectThread databaseConnectThread = new DatabaseConnectThread(AppContext2.licenseManager, this);
				databaseConnectThread.start();
			}

			billsPatternsID = new ReportOptions2[1];
			billsPatternsID[0] = new ReportOptions2();
			billsPatternsID[0].title = SettingsStore.cachedWarehouseGUID;
			billsPatternsID[0].subtitle = getLang(2131888376);

			bondsPatternsID=new ReportOptions2[2];
			bondsPatternsID[0] = new ReportOptions2();
			bondsPatternsID[0].title = SettingsStore.cachedRegionGUID;
			bondsPatternsID[0].subtitle = getLang(2131888096);
			bondsPatternsID[0].position = 1;

			bondsPatternsID[1] = new ReportOptions2();
			bondsPatternsID[1].title = SettingsStore.cachedSupplierGUID;
			bondsPatternsID[1].subtitle = getLang(2131888743);
			bondsPatternsID[1].position = 1;

	        // A pattern GUID the user has no view right on is blanked rather than removed, so the
	        // parallel arrays keep their length and alignment.
	        if(!AccountUtils.hasViewId(billsPatternsID[0].title)) {
				billsPatternsID[0].title = "";
			}
			if(!AccountUtils.hasViewId(bondsPatternsID[0].title)){
				bondsPatternsID[0].title = "";
	        }
	        if(!AccountUtils.hasViewId(bondsPatternsID[1].title)){
				bondsPatternsID[1].title = "";
	        }

			// The options entry is also shown when only the report is permitted, so the report
			// stays reachable from its group header.
			if(AccountUtils.hasViewId("activation_options") || AccountUtils.hasViewId("activation_report"))
	            activationOptionsID="activation_options";
			else
	            activationOptionsID="";


			if(AccountUtils.hasViewId("activation_report"))
	            activationReportID="activation_report";
			else
	            activationReportID="";

			if(AccountUtils.hasViewId("activation_movement_report"))
	            activationMovementReportID="activation_movement_report";
			else
	            activationMovementReportID="";

			if(AccountUtils.hasViewId("activation_balance_report"))
	            activationBalanceReportID="activation_balance_report";
			else
	            activationBalanceReportID="";


	        if(AccountUtils.hasViewId("account_statement"))
	            accountStatementID="account_statement";
	        else
	            accountStatementID="";


	        // the sales bill report is only offered to specific agents
	        if(AccountUtils.hasViewId("sales_bill_report") &&
	                (AppContext2.licenseManager.agentName.equals("Agent A")||AppContext2.licenseManager.agentName.equals("Agent B")))
	            salesBillReportID="sales_bill_report";
	        else
	            salesBillReportID="";

	        if(AccountUtils.hasViewId("report_ledger"))
	            reportLedgerID ="report_ledger";
	        else
	            reportLedgerID ="";

	        if(AccountUtils.hasViewId("card_customers"))
	            cardCustomersID ="card_customers";
	        else
	            cardCustomersID ="";


			// The ids, names and images arrays are parallel: entry i of each describes one button,
			// so any insertion must be made at the same index in all three. "-" with image 0 marks
			// a separator; an empty id marks an entry the user may not see.
			String[] ids={activationOptionsID,"-",activationReportID,
	                activationMovementReportID,activationBalanceReportID,"-",
	                cardCustomersID,
	                bondsPatternsID[1].title,
	                bondsPatternsID[0].title,
	                billsPatternsID[0].title,
	                accountStatementID,
	                salesBillReportID,
	                reportLedgerID,
	                cardUsersID
	        };

			String[] names={
					getLang(2131886196),"-",getLang(2131886202),
	                getLang(2131886201), getLang(2131886189),"-",
	                getLang(2131886837),
	                bondsPatternsID[1].subtitle,
	                bondsPatternsID[0].subtitle,
	                billsPatternsID[0].subtitle,
	                getLang(2131886170),
	                getLang(2131886763),
	                getLang(2131887392),
	                getLang(2131886856)
	        };

			int[] images={2131230859,0,2131231179,2131231180,2131231181,
	                0,
	                2131231140,
	                2131231146,
	                2131231129,
	                2131231154,
	                2131231177,
	                2131231178,
	                2131231179,
	                2131231198
	        };

			// Nothing is posted when checkPartMain rejects the ids, so the section then stays
			// empty after the clear above.
			if(checkPartMain(ids))
				runOnUiThread(new LangSectionLoader(this, mainLayer, ids, names, images, 0));
		}catch(Exception e){
			ArbGlobal.addError("Acc240", e);
		}
	}

	/**
	 * Builds the reports section, plus the report list section when one is available.
	 */
	public final void buildReportsPart() {
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 12));

			adminAppID="admin_app_id";

			if(AccountUtils.hasViewId("state_table") && SettingsStore.isPrintModeSingle())
                mapTableID="state_table";
				else
                mapTableID="";
			
			if(AccountUtils.hasViewId("materials_report"))
                materialsReportID="materials_report";
			else
                materialsReportID="";

			if(AccountUtils.hasViewId("sales_report"))
                salesPosReportID="sales_report";
			else
                salesPosReportID="";

			if(AccountUtils.hasViewId("bills_report"))
                partsReportID="bills_report";
			else
                partsReportID="";

			if(AccountUtils.hasViewId("users_report"))
                usersReportID="users_report";
			else
                usersReportID="";


			if(AccountUtils.hasViewId("bond_report"))
                bondReportPosID="bond_report";
			else
                bondReportPosID="";

			if(AccountUtils.hasViewId("bond_movement_report_pos"))
                bondMovementReportPosID="bond_movement_report_pos";
				else
                bondMovementReportPosID="";

            // Holds a single slot; the loop below overwrites it for each permitted row, so the
            // last permitted bond pattern in query order wins, and the title stays empty when none
            // is permitted.
            bondsPatternsID=new ReportOptions2[1];
            
			bondsPatternsID[0] = new ReportOptions2();
			bondsPatternsID[0].title = "";

			String query=" select GUID, "+AppContext.getNameColumn() +" as Name, Type from BondsPatterns  where IsView = 1 and Type = 2 ";


				// With Type DESC then Ord, the row that ends up in the slot is the permitted one
				// with the highest Ord.
				String q=query+" order by Type DESC, Ord ";

			ArbDbCursor wCur=null;
			try {
				wCur = AppContext.getDatabase().rawQuery(q);

				wCur.moveToFirst();
				while (!wCur.isAfterLast()) {
					if(AccountUtils.hasViewId(wCur.getGuid("GUID"))) {

						bondsPatternsID[0].title = wCur.getGuid("GUID");
						bondsPatternsID[0].subtitle = wCur.getStr("Name");
						bondsPatternsID[0].position = wCur.getInt("Type");
                    }
					wCur.moveToNext();
				}
			} finally {
				// Closed in finally so a failing row read does not leak the cursor; the null check
				// covers a rawQuery that throws.
				if(wCur != null)
					wCur.close();
			}

			// searchWindowID is only ever set here, never reset, so once set it stays on for later
			// builds of this activity.
			if(AccountUtils.getCountryCode(false) == 7)
				searchWindowID="search_window";

			// Same parallel layout as the activation section: twelve ids, twelve names and twelve
			// images must stay in step.
			String[] ids={adminAppID,bondsPatternsID[0].title,"-",
					mapTableID,"-",salesPosReportID,materialsReportID,partsReportID,usersReportID,bondReportPosID,bondMovementReportPosID,searchWindowID };
			String[] names={
			getLang(2131886715),bondsPatternsID[0].subtitle,"-",getLang(2131888639),
					"-",
					getLang(2131888382),
					getLang(2131887494),
					getLang(2131888077),getLang(2131888851), getLang(2131886781), getLang(2131886774), getLang(2131888408) };
			
			int[] images={2131231176,2131231177,0,2131231192,
					0,
					2131231177,
					2131231178,
					2131231179,
					2131231180,
					2131231180,
					2131231181,2131231162};
			
			if(checkPartMain(ids)) {

				runOnUiThread(new LangSectionLoader(this, mainLayer, ids, names, images, 8));

			}

            BillHeader reportList=buildReportList();
            // The report list is drawn as a second section under the fixed report buttons, checked
            // separately from them.
            if(reportList!=null && checkPartMain((String[]) reportList.idList)) {
                    runOnUiThread(new PartViewTask(this, mainLayer, reportList, 14));


			}
		}catch(Exception e){
			ArbGlobal.addError("Acc113", e);
		}
	}

	/**
	 * Builds all menu lists first, then draws them either as one combined list or, when
	 * fillCombinedList returns false, as separate sections 5 to 8.
	 */
	public final void addPatternRowsFirst() {
		try {
			LinearLayout mainLayer = (LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 5));

			BillHeader mainMenu = buildMainMenu();

            BillHeader patternMenu = loadPatternMenu();

            BillHeader bondsMenu=buildBondsMenu();

            BillHeader reportList=buildReportList();

			// The separate sections are only drawn when the combined view was not produced, so the
			// two layouts never appear together.
			if(!fillCombinedList(mainLayer,
					mainMenu,
					patternMenu,
					bondsMenu,
					reportList
            )) {
				if(mainMenu!=null && checkPartMain((String[]) mainMenu.idList))
					runOnUiThread(new PartViewTask(this, mainLayer, mainMenu,5));

				if(patternMenu!=null && checkPartMain((String[]) patternMenu.idList))
					runOnUiThread(new PartViewTask(this, mainLayer, patternMenu,6));
				if(bondsMenu!=null && checkPartMain((String[]) bondsMenu.idList))
					runOnUiThread(new PartViewTask(this, mainLayer, bondsMenu,7));
                if(reportList!=null && checkPartMain((String[]) reportList.idList))
					runOnUiThread(new PartViewTask(this, mainLayer, reportList,8));
			}



		}catch(Exception e){
			ArbGlobal.addError("Acc240", e);
		}
	}
	/**
	 * The catalogue section lists both POS patterns, self service, the table map and the search
	 * window.
	 */
	public final void buildCataloguePart() {
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 10));
			
			String catalogue1Name=getPrimaryPosPattern();
			String catalogue2Name=getSecondaryPosPattern();
			catalogue1ID=AppContext.primaryPosPatternID;
			catalogue2ID=AppContext.secondaryPosPatternID;
			mapTableID="state_table";
			searchWindowID="search_window";
			selfServicePosID="self_service_id";

			// The table map is only offered in single print mode.
			if(!SettingsStore.isPrintModeSingle())
			mapTableID="";


			// an empty GUID means there is no second pattern
			if(catalogue2ID.equals("00000000-0000-0000-0000-000000000000"))
				catalogue2ID="";

			String[] catalogueIDs={catalogue1ID,catalogue2ID,selfServicePosID,
					mapTableID,searchWindowID };

			String[] catalogueNames={catalogue1Name,catalogue2Name,getLang(2131888422),
					getLang(2131888639), getLang(2131888408) };
			
			int[] catalogueImages={2131231186,2131231186,2131231194,2131231192,2131231162 };
			if(checkPartMain(catalogueIDs))
				runOnUiThread(new LangSectionLoader(this, mainLayer, catalogueIDs, catalogueNames, catalogueImages, 7));
			
		}catch(Exception e){
			ArbGlobal.addError("Acc261", e);
		}
	}
	public final void buildCustomerScreenPart() {
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 13));
			customerScreenID="customer_screen";
			String[] customerIDs={customerScreenID};
			String[] customerNames={getLang(2131887012)};
			
			int[] customerImages={2131231194 };
			
			if(checkPartMain(customerIDs))
				runOnUiThread(new LangSectionLoader(this, mainLayer, customerIDs, customerNames, customerImages, 9));

			
		}catch(Exception e){
			ArbGlobal.addError("Acc145", e);
		}
	}
	/**
	 * Unlike the other builders this one does not clear the bar first, so its buttons are added to
	 * whatever is already shown.
	 */
	public final void buildWaiterPart() {
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);

			String waiterPos1Name=getPrimaryPosPattern();
			String waiterPos2Name=getSecondaryPosPattern();
			waiterPos1ID=AppContext.primaryPosPatternID;
			waiterPos2ID=AppContext.secondaryPosPatternID;
			deliveryPosID="delivery_pos_id";

			// With waiters disabled only the delivery button is left; the pattern names still fill
			// the names array so indices line up.
			if(!AppContext.waiterEnabled){
                waiterPos1ID="";waiterPos2ID="";}



			// Checked after the waiter switch; both blanking rules lead to the same empty id.
			if(waiterPos2ID.equals("00000000-0000-0000-0000-000000000000"))
				waiterPos2ID="";

			String[] waiterIDs={deliveryPosID,waiterPos1ID,waiterPos2ID };
			String[] WaiterNames={getLang(2131888044),waiterPos1Name,waiterPos2Name };
			
			int[] WaiterImages={2131231186,2131231154,2131231154 };

			if(checkPartMain(waiterIDs))
				runOnUiThread(new LangSectionLoader(this, mainLayer, waiterIDs, WaiterNames, WaiterImages, 6));
			
		}catch(Exception e){
			ArbGlobal.addError("Acc158", e);
		}}
	/**
	 * Display and role screens are added as a pair of plain buttons, with no images.
	 */
	public final void buildDisplayScreenPart() {
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 11));
			displayScreenID="display_screen";
			roleSystemScreenID="role_system_screen";
			String[] pairIDs={displayScreenID,roleSystemScreenID};
			String[] pairNames={getLang(2131887124),getLang(2131888367)};
			
			if(checkPartMain(pairIDs))
				runOnUiThread(new PartButtonAdder(this, mainLayer, pairIDs, pairNames, 0));
			
		}catch(Exception e){
			ArbGlobal.addError("Acc114", e);
		}
	}
	public final void buildOrdersPosPart() {
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 14));
			ordersPOSID="orders_pos_id";
			roleSystemID="role_system";
			String[] pairIDs={ordersPOSID,roleSystemID};
			String[] pairNames={getLang(2131888051),getLang(2131888366)};
			
			if(checkPartMain(pairIDs))
				runOnUiThread(new PartButtonAdder(this, mainLayer, pairIDs, pairNames, 1));
			
		}catch(Exception e){
			ArbGlobal.addError("Acc156", e);
		}
	}
	/**
	 * Same as addPatternRowsFirst, but with clear code 6 and section codes 9 to 12.
	 */
	public final void addPatternRowsSecond() {
		try{

			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 6));

			BillHeader mainMenu=buildMainMenu();

            BillHeader patternMenu = loadPatternMenu();

            BillHeader bondsMenu=buildBondsMenu();

            BillHeader reportList=buildReportList();

			if(!fillCombinedList(mainLayer,mainMenu,patternMenu,bondsMenu,reportList)) {

				if(mainMenu!=null && checkPartMain((String[]) mainMenu.idList))
					runOnUiThread(new PartViewTask(this, mainLayer, mainMenu,9));

				if(patternMenu!=null && checkPartMain((String[]) patternMenu.idList))
					runOnUiThread(new PartViewTask(this, mainLayer, patternMenu,10));
                if(bondsMenu!=null && checkPartMain((String[]) bondsMenu.idList))
					runOnUiThread(new PartViewTask(this, mainLayer, bondsMenu,11));

                if(reportList!=null && checkPartMain((String[]) reportList.idList))
					runOnUiThread(new PartViewTask(this, mainLayer, reportList,12));

			}
			
		}catch(Exception e){
			ArbGlobal.addError("Acc240", e);
		}}
	/**
	 * Builds the card section in two groups: the brand pattern with sales reports, then the quick
	 * card editors.
	 */
	public final void buildCardPart() {
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 7));

            posPatternsID=new ReportOptions2[1];
			posPatternsID[0] = new ReportOptions2();
			posPatternsID[0].title=SettingsStore.cachedBrandGUID;
			posPatternsID[0].subtitle=getLang(2131888763);
			
			// Sized for exactly seven entries, filled index by index below, to match the seven
			// patternImages.
			String[] patternIDs=new String[7];
			String[] patternNames=new String[7];
			int position=0;
			
			patternIDs[0]=posPatternsID[0].title;
			patternNames[0]=posPatternsID[0].subtitle;
			
			// Always 0 here, because position is never changed after it is declared.
			posPatternsID[0].position=position;
			
			cardGroupsID="card_groups";
			cardMaterialsID="card_materials";
			cardPrintersID="card_printers";
			cardTaxesID="card_taxes";
			salesPosReportID="sales_report";
			materialsReportID="materials_report";
			// The tax report id is always empty, so its button is kept as an entry without being
			// offered.
			taxPosReportID="";
            mergerBillingID ="merger_and_send_billing";
			billMarginsID=SettingsStore.cachedWarehouseGUID;
			smartMaterialsID="smart_materials";

			patternIDs[1]="-";
			patternNames[1]="-";
			patternIDs[2]=this.salesPosReportID;
			patternNames[2]=getLang(2131888382);
			patternIDs[3]=materialsReportID;
			patternNames[3]=getLang(2131887494);
			patternIDs[4]=taxPosReportID;
			patternNames[4]=getLang(2131888862);
			patternIDs[5]=mergerBillingID;
			patternNames[5]=getLang(2131887679);
			patternIDs[6]=billMarginsID;
			patternNames[6]=getLang(2131887680);

			int[] patternImages={2131231194,0,2131231176,2131231177,2131231179,2131231163,2131231163 };
			// Unlike the other sections, both groups are posted with no checkPartMain test.
			runOnUiThread(new LangSectionLoader(this, mainLayer, patternIDs, patternNames, patternImages, 1));
			
			
			String[] fastIDs={cardMaterialsID,"-",cardGroupsID,cardTaxesID,cardPrintersID,smartMaterialsID };
			String[] fastNames={getLang(2131886841),"-",getLang(2131886840),
					getLang(2131886855), getLang(2131886850), getLang(2131888620)};
			
			int[] fastImages={2131231162,0,2131231152,2131231193,2131231173,2131231162 };
			
			runOnUiThread(new LangSectionLoader(this, mainLayer, fastIDs, fastNames, fastImages, 2));
		
		}catch(Exception e){
			ArbGlobal.addError("Acc210", e);
		}
	}

}
