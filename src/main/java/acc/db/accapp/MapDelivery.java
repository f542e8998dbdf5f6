/*
 * Shows the delivery bills waiting for the current host in a list, and opens a detail dialog for
 * one bill after a scan. onCreate reads the host's print, close and delivery flags once from Hosts
 * and PosPatterns, and these flags later decide whether printBill runs and which dialog buttons
 * are enabled. reloadBills builds one filtered, paged query for the database dialect in use and
 * stores a new BillItemsLoader in billLoader. checkNewBills compares its own count with that
 * loader's loadedCount, so it needs reloadBills to have run first. connectWeb lazily opens a
 * second, web-type connection in db, and updateBillState writes bill states through it.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.tasks.BackgroundTaskRunner;
import acc.db.tasks.BillItemsLoader;
import acc.db.tasks.DialogDismissListener;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

public class MapDelivery extends BaseActivity2 {    
    /**
     * This flag and the next three are overwritten from the first matching Hosts row in onCreate;
     * without such a row they keep the constructor defaults.
     */
    public boolean printEnabled;
    public boolean closed;
    public boolean deliveryEnabled;
    public boolean printOrdersAuto;
    public int billCount;
    /**
     * Web connection opened by connectWeb; it stays null until connectWeb gets a non-empty server
     * option, and updateBillState uses it.
     */
    public ArbDbSQL db;
    /**
     * Starts as "-" so the first connectWeb call gets past its empty check; once the stored option
     * reads back empty, later connectWeb calls return at once without reading the option again.
     */
    public String webServer;

    // controls
    public TextView titleView;
    public ListView billList;

    // constants
    public static final int NO_STATE = 0;

    // task
    public BillItemsLoader billLoader;
    /**
     * onCreate schedules the delayed timer task only while this is true; finish clears it.
     */
    public boolean refreshEnabled;

    /**
     * printOrdersAuto defaults to true while the other host flags default to false, so a host with
     * no Hosts row still auto-prints orders if printing is reached.
     */
    public MapDelivery() {
        // init values
        this.printEnabled = false;
        this.closed = false;
        this.deliveryEnabled = false;
        this.printOrdersAuto = true;
        this.billCount = 0;
        this.webServer = "-";
        this.refreshEnabled = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // go to form
        setContentView(R.layout.activity_map_delivery);        
            
        // Any exception in the setup below is logged as Acc948, leaving the screen with whatever
        // controls were wired before the failure.
        try {
            // load theme controls
            this.setLayoutColorAndLang();
            
            // find controls									
            ((ImageView) findViewById(R.id.imageOption)).setOnClickListener(new BackOrRunClickListener(this, 0));
            ((ImageView) findViewById(R.id.imageRefresh)).setOnClickListener(new DeliveryClickListener(this, 1));
            ((ImageView) findViewById(R.id.imageReport)).setOnClickListener(new DeliveryClickListener(this, 0));			
			titleView = ((TextView) findViewById(R.id.textTitle));
            titleView.setText(AppContext.getLang(R.string.mnu_web_orders));
			titleView.setOnClickListener(new NavClickListener(5));
            titleView.setOnLongClickListener(new LongClickHandler2(this, 1));
            billList = (ListView) findViewById(R.id.billList);
            
            // get info from Hosts
            ArbDbCursor cur = null;

			// The inner finally closes the cursor even when the query throws; the exception still
			// reaches the outer catch, which skips the timer scheduling.
			try {
				String sql = " select Hosts.IsPrint, Hosts.IsClose, Hosts.IsDelivery, PosPatterns.IsPrintOrdersAuto from Hosts " +
					" inner join PosPatterns on PosPatterns.GUID = Hosts.PosPatternsGUID " +
					" where Hosts.GUID = '" + SettingsStore.hostGuid + "'";
				ArbGlobal.addMes("Hosts hostGUID:" + SettingsStore.hostGuid);

				cur = AppContext.getDb().rawQuery(sql);
				cur.moveToFirst();

				// When no row matches the host GUID, the four flags keep their constructor values.
				if (!cur.isAfterLast()) {
					printEnabled = cur.getBool("IsPrint");
					closed = cur.getBool("IsClose");
					// Billing mode 3 turns delivery on even when the host's IsDelivery flag is
					// off.
					deliveryEnabled = cur.getBool("IsDelivery") || (AccountUtils.billingMode == 3);
					printOrdersAuto = cur.getBool("IsPrintOrdersAuto");
				}
			} finally {
				if (cur != null) {
					cur.close();
					cur = null;
				}
			}
            
            if (refreshEnabled) {
                // The Handler is created here on the thread running onCreate, so the timer thread
                // can use it to post work back to that thread's looper.
                final Handler handler = new Handler();
                Timer timer = new Timer();
                TimerTask doAsynchronousTask = new DelayedPostTask(this, handler, 3);
                // Timer.schedule with only a delay runs the task once, 1000 ms after creation, not
                // repeatedly.
                timer.schedule(doAsynchronousTask, 1000L);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc948", e);
        }
    }

    /**
     * Returns early when the server option is known to be empty or when the existing connection
     * reports isContact; a failure in that check is logged and a new connection is attempted
     * anyway.
     */
    public final void connectWeb() {
        if (webServer.equals("")) {
            return;
        }
        try {
            if (db != null && db.isContact()) {
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        try {
            // The server option is re-read for the current user each time a new connection has to
            // be made.
            webServer = SettingsStore.readOption("serverWeb", "", AppContext.userGuid);
            if (webServer.equals("")) {
                return;
            }
            ArbSQLClass.TConnection conn = new ArbSQLClass.TConnection(0);
            conn.type = ArbSQLClass.TypeSQL.Web;
            conn.server = webServer;
            // db is replaced even if open fails below; the result is only logged, so the next call
            // checks isContact on this object again.
            db = new ArbDbSQL(this, conn, false);
            boolean res = db.open();
            ArbGlobal.addMes(res ? "ExportWeb: true" : "ExportWeb: false");
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
    }

    /**
     * The state argument is only written to the log; each call shows a new indeterminate progress
     * dialog and hands it to a BackgroundTaskRunner with code 14.
     */
    public final void reloadBillsWithProgress(int state) {
        try {
            ArbGlobal.addMes("reloadBillsThread:" + state);
            ProgressDialog progress = ProgressDialog.show(this, "", getLang(R.string.rep_loading), true);
    		new BackgroundTaskRunner(this, progress, 14).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1207", e);
        }
    }

    public final void refreshBills() {
        this.runOnUiThread(new MapDeliveryTask(this, 0));
    }

    /**
     * Static and driven by the activity it receives; it returns early with a message when the
     * connection check fails, and every other error is logged as Acc464.
     */
    public static void reloadBills(MapDelivery delivery) {
        try {
            ArbGlobal.addMes("***reloadBills");

            // check
            if (!AppContext.checkConnection(delivery)) {
                AppContext.showMessage(R.string.db_not_selected);
                return;
            }

            // get sql
            String sql = "";

            // The page limit is applied per dialect: MSSQL gets TOP here, the others get LIMIT at
            // the end. With pageLimit 50, MSSQL starts with " select  top 50" and MySQL ends with
            // " LIMIT 50".
            sql += (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top " + Integer.toString(SettingsStore.pageLimit) : " select ");
            sql += " Pos.StateBill, Pos.Number, Pos.GUID, '' as Code, ";
            sql += " Pos.DateTime as Time, ";
            sql += " Pos.TotalNet as Price, ";
            // The Name column is concatenated per dialect. MSSQL puts the bill number first and
            // prefers Pos.CustName over the customer's name unless it is empty; the other branches
            // use the customer name. The host name falls back to the localized company label when
            // the left join finds no host.
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += " CONVERT(varchar, Pos.Number) ";
                sql += " + '/n' + ";
                sql += " case Pos.CustName    when '' then Customers." + AppContext.getNameField() + "   else Pos.CustName  end ";
                sql += " + '/n' + coalesce(Hosts." + AppContext.getNameField() + ", '" + delivery.getLang(R.string.name_company_possitive) + "') ";
            } else if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MySQL || AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.Web) {
                sql += " concat(coalesce(Customers." + AppContext.getNameField() + ", '') ";
                sql += " , '/n' , coalesce(Hosts." + AppContext.getNameField() + ", '" + delivery.getLang(R.string.name_company_possitive) + "')) ";
            } else {
                sql += " (coalesce(Customers." + AppContext.getNameField() + ", '') ";
                sql += " || '/n' || coalesce(Hosts." + AppContext.getNameField() + ", '" + delivery.getLang(R.string.name_company_possitive) + "') )";
            }
            sql += " as Name, ";
            // Bill fields are returned under generic aliases (Extra0GUID to Extra2GUID, Hold1 to
            // Hold6, Notes, Notes2) instead of their own column names.
            sql += " Customers.GUID as Extra0GUID, ";
            sql += " Pos.HostGUID as Extra1GUID, ";
            sql += " Pos.PosPatternsGUID as Extra2GUID, ";
            sql += " Pos.AddressID as Hold1, Pos.PayType as Hold2, Pos.WebGUID as Hold3, Pos.CustName as Hold4, Pos.CustPhone as Hold5, Pos.QtyItems as Hold6, Pos.Notes as Notes, NumberDay as Notes2 ";

            sql += " from Pos ";
            // The inner join drops bills whose customer is missing; the left join keeps bills with
            // no matching host.
            sql += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
            sql += " left join Hosts on Pos.HostGUID = Hosts.GUID ";

            // With barcodes enabled only this host's bills are listed; otherwise bills carrying
            // the all-zero host GUID are included as well.
            if (SettingsStore.isBarcodeEnabled) {
                sql += " where (Pos.HostGUID = '" + SettingsStore.hostGuid + "') ";
            } else {
                sql += " where (Pos.HostGUID = '" + SettingsStore.hostGuid + "' or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
            }
            sql += " and Pos.TypeBill = " + Integer.toString(3);
            // filter by user pattern
            sql += " and Pos.PosPatternsGUID = '" + SettingsStore.firstPosPatternGuid + "' ";
            // In billing mode 3 only bills with StateBill 0 or 1 are listed.
            if (AccountUtils.billingMode == 3) {
                sql += " and StateBill < " + Integer.toString(2);
            }
            sql += " and (IsRecycleBin = 0) and (IsExport = 0) ";
            // Lower states come first, and within a state the newest date and then the highest
            // number lead.
            sql += " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT " + Integer.toString(SettingsStore.pageLimit);
            }

            // Each reload replaces the loader, and checkNewBills compares against this new
            // loader's loadedCount.
            delivery.billLoader = new BillItemsLoader(10);
            delivery.billLoader.loadData(delivery, null, AppContext.getDb(), sql, true, AppConstants.getDatabaseFolder(), "Name", -1, SettingsStore.isVisible);
            // The UI task is posted before menu is assigned on the next line.
            delivery.runOnUiThread(new MapDeliveryTask(delivery, 1));
            delivery.billLoader.menu = new CallbackDispatcher(delivery, 20);
        } catch (Exception e) {
            ArbGlobal.addError("Acc464", e);
        }
    }

    public static void checkNewBills(MapDelivery delivery) {
        try {
            // This count uses the same filters as reloadBills, so the comparison below means "new
            // bills".
            String sql = " select count(*) as Num from Pos ";
            sql += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
            if (SettingsStore.isBarcodeEnabled) {
                sql += " where (Pos.HostGUID = '" + SettingsStore.hostGuid + "') ";
            } else {
                sql += " where (Pos.HostGUID = '" + SettingsStore.hostGuid + "' or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
            }
            sql += " and TypeBill = " + Integer.toString(3);
            // Unlike reloadBills, the pattern GUID is quoted through SqlLiterals.quoteGuid, and
            // Hosts is not joined; a left join adds no rows, so the count is unaffected.
            sql += " and Pos.PosPatternsGUID = " + SqlLiterals.quoteGuid(SettingsStore.firstPosPatternGuid);
            if (AccountUtils.billingMode == 3) {
                sql += " and StateBill < " + Integer.toString(2);
            }
            sql += " and (IsRecycleBin = 0) and (IsExport = 0) ";

            // getIntSQL returns the given default 0 when no value comes back, which the check
            // below treats as no new bills.
            int count = AppContext.getDb().getIntSQL(sql, "Num", 0);

            // A reload is triggered only when the count differs from the number of rows the loader
            // last loaded and the new count is non-zero. A drop to zero leaves the old list on
            // screen with no sound. This count has no page-limit filter, so it differs from
            // loadedCount while more bills wait than one page holds.
            if (delivery.billLoader.loadedCount != count) {
                if (count != 0) {
                    delivery.reloadBillsWithProgress(5);
                    // The reload is started before the alert sound is created and played.
                    MediaPlayer m = MediaPlayer.create(delivery, R.raw.alert02);
                    m.start();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc058", e);
        }
    }

    /**
     * Returns true only when execSQL completes. If connectWeb left db null or the update throws,
     * the error is logged as Acc143 and false is returned.
     */
    public static boolean updateBillState(MapDelivery delivery, String guidBill, int state) {
        boolean res = false;

        try {
            delivery.connectWeb();
            // The update targets the statebill table on the web connection, not on
            // AppContext.getDb().
            String sql = " update statebill set State = " + Integer.toString(state) + " where BillGUID = '" + guidBill + "' ";
            ArbGlobal.addMes(sql);
            delivery.db.execSQL(sql);

            res = true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc143", e);
        }

        return res;
    }

    /**
     * Opens PosWaiter for one bill, passing the bill GUID and its pattern GUID as the "GUID" and
     * "PatternsGUID" extras.
     */
    public static void openWaiter(MapDelivery delivery, String guid, String patternsGUID) {
        try {
            ArbGlobal.addMes("patternsGUID: " + patternsGUID);
            Intent intent = new Intent(delivery, PosWaiter.class);
            intent.putExtra("GUID", guid);
            intent.putExtra("PatternsGUID", patternsGUID);
            delivery.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Acc465", e);
        }
    }

    //print delivery bill
    public static void printBill(MapDelivery delivery, String billGUID) {
        //check
        if (!delivery.printEnabled) { //receipt printing is disabled
            // Both printing and delivery must be enabled for this host; otherwise nothing is
            // marked or printed.
            return;
        }

        if (!delivery.deliveryEnabled) { //no delivery privileges assigned
            return;
        }

        // print receipt
        try {
            // prepare bill						
            PosSalesBase.markPrinted(billGUID, delivery.closed);

            // The print title is the localized shift_start string.
            PrintOptions printOptions = new PrintOptions(0);
            printOptions.title = AppContext.getLang(R.string.shift_start);

			// The host's auto-print flag read in onCreate is passed through here together with the
			// global print-remote and preview settings.
			AppContext.printerManager.startDocumentThread(delivery, billGUID, "00000000-0000-0000-0000-000000000000", true, false, AppContext.userGuid, AccountSelection.isPrintRemoteSystem, AccountSelection.isPrintPreview, false, delivery.printOrdersAuto, printOptions);

            // update list
            delivery.reloadBillsWithProgress(2);
        } catch (Exception e) {
            ArbGlobal.addError("Acc466", e);
            // The exception message is shown to the user as well as logged.
            delivery.showMes(e.getMessage());
        }
    }

    @Override
    public final void finish() {
        // Cleared before super.finish so the refresh flag is already off while the activity
        // closes.
        this.refreshEnabled = false;
        super.finish();
    }

    @Override
    public final void onResume() {
        // Runs on every resume, including the first one after onCreate, so the list is loaded
        // without an explicit call in onCreate.
        super.onResume();
        
        // reload orders
        reloadBillsWithProgress(4);
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // scanner
        if (requestCode == 6) {
            // Request code 6 is the scanner result; any failure inside is logged as Acc058.
            try {
                if (resultCode == RESULT_OK) {
                    // get Guid from scan
                    String scanText = data.getStringExtra("SCAN_RESULT");
                    // The scan text is trimmed before parsing, so surrounding whitespace does not
                    // break the GUID check.
                    scanText = scanText.trim();

                    EntityKey ibid;
                    ibid = AppContext.parseKey(scanText);

                    // check that this is a guid or a bill number
                    if (! (ArbSQLGlobal.isValueGUID(ibid.text) || ibid.type != 0) ) { 
                        return;
                    }

                    ArbDbCursor cur = null;
                    try {
                        String sql;
                        // When the text equals the all-zero GUID and the type is non-zero, type is
                        // used as the bill number; for example a type of 1234 gives "where (Number
                        // = 1234)".
                        if (ibid.text.equals("00000000-0000-0000-0000-000000000000") && ibid.type != 0) { // search by number
                            sql = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, WebGUID, QtyItems, PosPatternsGUID, AddressID, Notes, PayType, TotalNet, CustName, CustPhone from Pos ";
                            sql += " where (Number = " + Integer.toString(ibid.type) + ") ";
                        } else {
                            // A non-zero type paired with text that is not a valid GUID ends here
                            // without a query.
                            if (!ArbSQLGlobal.isValueGUID(ibid.text)) {
                                return;
                            }
                            sql = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, WebGUID, QtyItems, PosPatternsGUID, AddressID, Notes, PayType, TotalNet, CustName, CustPhone from Pos ";
                            sql += " where (GUID = '" + ibid.text + "') ";
                        }

                        cur = AppContext.getDb().rawQuery(sql);
                        cur.moveToFirst();
                        // Only the first row is used, so a number search that matches several
                        // bills opens the first one returned.
                        if (!cur.isAfterLast()) {
                            String billGUID = cur.getGuid("GUID");
                            String customerGUID = cur.getGuid("CustomerGUID");
                            String hostGUID = cur.getGuid("HostGUID");
                            String number = cur.getStr("Number");
                            String patternsGUID = cur.getGuid("PosPatternsGUID");
                            // The day number is formatted by AppContext before it is shown in the
                            // dialog.
                            String numberDay = AppContext.formatDayNumber(cur.getInt("NumberDay"));

                            int addressID = cur.getInt("AddressID");
                            int payType = cur.getInt("PayType");
                            String webGUID = cur.getGuid("WebGUID");
                            String notess = cur.getStr("Notes");

                            String qtyItems = AccountUtils.formatPrice(cur.getDouble("QtyItems"), false);
                            String total = AccountUtils.formatAmountDigits(cur.getDouble("TotalNet"), false);

                            String custName = cur.getStr("CustName");
                            String custPhone = cur.getStr("CustPhone");

                            // show dialog
                            if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                showBillDialog(billGUID, customerGUID, hostGUID, patternsGUID, number, addressID, payType, webGUID, notess, numberDay, total, custName, custPhone, qtyItems);
                            }
                        }
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }					
				} else if (resultCode == RESULT_CANCELED) {
                	AppContext.showMessage(R.string.scan_cancel);
				}

            } catch (Exception e) {
                ArbGlobal.addError("Acc058", e);
            }
        }
    }

    // dialog for bill detail
    public final void showBillDialog(String billGUID, String customerGUID, String hostGUID, String patternsGUID, String number, int addressID, int payType, String webGUID, String notessVal, String numberDay, String total, String custName, String custPhone, String qtyItemsVal) {
        try {
            // Without delivery permission the dialog is never built, whatever the scan found.
            if (!deliveryEnabled) {
                return;
            }
            ArbGlobal.addMes("open: " + billGUID);

            final AlignedDialog dlgBill = new AlignedDialog(this, R.layout.dialog_bill, R.string.menu_print);

            // fill data
            EntityKey[] list = new EntityKey[10];
            String address = "";
            String latitude = "";
            String longitude = "";

            // fill data
            for (int i = 0; i < list.length; i++) {
                list[i] = new EntityKey(1);
            }
            list[0].text = getLang(R.string.bl_number);
            list[0].value = number;
            list[1].text = getLang(R.string.order_number);
            list[1].value = numberDay;										

            // data from Customers
            ArbDbCursor cur = null;
            try {

                String sql = " select Customers." + AppContext.getNameField() + " as Name, Phone, Mobile, Address, Address2, Latitude, Longitude from Customers ";
                sql += " where (GUID = '" + customerGUID + "') ";

                cur = AppContext.getDb().rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    // An addressID of 1 selects the customer's second address; any other value
                    // selects the first.
                    address = cur.getStr( addressID == 1 ? "Address2" : "Address");
                    latitude = cur.getStr("Latitude");
                    longitude = cur.getStr("Longitude");

                    // fill data
                    list[2].text = getLang(R.string.mnu_customers_menu2);
                    // A customer name stored on the bill wins; the customer record's name is used
                    // only when the bill's name is empty.
                    if (! custName.equals("") ) {
                        list[2].value = custName;
                    } else {
                        list[2].value = cur.getStr("Name");
                    }
                    list[3].text = getLang(R.string.payment);
                    // payType is used directly as an index into labelIdsH; a value outside that
                    // array throws, and the catch below logs Acc757 without showing the dialog.
                    list[3].value = getLang(LabelIdTables.labelIdsH[payType]);
                    list[4].text = getLang(R.string.qty_items);
                    list[4].value = qtyItemsVal;
                    list[5].text = getLang(R.string.total);
                    list[5].value = total;
                    list[6].text = getLang(R.string.mobile);
                    // As with the name, a phone stored on the bill overrides the customer's Phone.
                    if (! custPhone.equals("") ) {
                        list[6].value = custPhone;
                    } else {
                        list[6].value = cur.getStr("Phone");
                    }
                    list[6].type = 2;
                    list[7].text = getLang(R.string.phone2);
                    // The second phone row stays without a value when Mobile equals Phone, so the
                    // same number is not listed twice.
                    if (!cur.getStr("Phone").equals(cur.getStr("Mobile"))) {
                        list[7].value = cur.getStr("Mobile");
                    }
                    list[7].type = 3;
                    list[8].text = getLang(R.string.mnu_customers_address);
                    list[8].value = address;
                    list[8].type = 4;
                    list[9].text = getLang(R.string.notess);
                    list[9].value = notessVal;
                    list[9].type = 5;
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }			

            // show info
            ListView listInfo = (ListView) dlgBill.findViewById(R.id.listInfo);
            ItemListAdapter2 adapter = new ItemListAdapter2(this, listInfo, list);
            listInfo.setAdapter(adapter);

            // map
            final Button btnMap = (Button) dlgBill.findViewById(R.id.buttonMap);
            btnMap.setOnClickListener(new ActionClickListener2(this, latitude, longitude, address)); 
            // The map button is disabled only when a coordinate is missing and the address is
            // empty; with a latitude, no longitude and an address it stays enabled.
            if (latitude.equals("") || longitude.equals("")) {
                if (address.equals("")) {
                    btnMap.setEnabled(false);
                }
            }

            // no bill
            Button btnNoBill = (Button) dlgBill.findViewById(R.id.buttonReject);
            btnNoBill.setOnClickListener(new DialogClickListener6(this, billGUID, patternsGUID, 2));

            // call
            Button btnCall = (Button) dlgBill.findViewById(R.id.buttonCall);
            btnCall.setOnClickListener(v -> {
                Intent card = new Intent(this, CardCustomers.class);
                card.putExtra("GUID", customerGUID);
                startActivity(card);
            });
            // Calling is allowed when printing is enabled, or always in billing mode 3.
            if (!printEnabled && (AccountUtils.billingMode != 3)) {
                // not enable depending on printing permission
                btnCall.setEnabled(false);
            }

            // edit
            Button btnEdit = (Button) dlgBill.findViewById(R.id.buttonEdit);
            btnEdit.setOnClickListener(new DialogClickListener6(this, billGUID, dlgBill, 3)); 

            // print
            Button btnPrint = (Button) dlgBill.findViewById(R.id.printBill);
            final String anHostGUID = hostGUID;
            // The button label depends on whether the bill's host GUID is the all-zero GUID.
            btnPrint.setText(anHostGUID.equals("00000000-0000-0000-0000-000000000000") ? getLang(R.string.recycle_bin) : getLang(R.string.mnu_web_orders));
            btnPrint.setOnClickListener(new DeliveryConfirmListener(this, anHostGUID, billGUID, webGUID, dlgBill));

            if (!printEnabled || !deliveryEnabled) { // editing needs printing and delivery
                btnEdit.setEnabled(false);
            }
            // Printing stays enabled when the host has its close flag set or when the bill's host
            // GUID is the all-zero GUID.
            if (!closed && !anHostGUID.equals("00000000-0000-0000-0000-000000000000")) {
                btnPrint.setEnabled(false);
            }

            // close
            Button btnClose = (Button) dlgBill.findViewById(R.id.buttonClose);
            btnClose.setOnClickListener(new DialogDismissListener(dlgBill, 9));

            // show
            dlgBill.setCanceledOnTouchOutside(true);
            dlgBill.show();

        } catch (Exception e) {
            ArbGlobal.addError("Acc757", e);
        }
    }

}
