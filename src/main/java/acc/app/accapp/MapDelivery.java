/*
 * Shows a polled list of delivery bills for the current host and pattern and lets the user scan a
 * bill code, view customer and bill details, print, open the bill, and start delivery or receipt
 * of orders. onCreate reads the host's print, close and delivery permissions and starts a
 * one-second self-rescheduling timer. onResume and the refresh button reload the list on a worker
 * thread into a new ListDialogFactory. Each timer check counts matching bills and reloads when
 * that count no longer matches the list. The permission flags gate showBillDetails and printBill,
 * and running, cleared by finish, stops the timer chain.
 */
package acc.app.accapp;

import a.AppConstants;
import a.AppContext2;
import a.BillListUpdater;
import a.DataLoadedListener;
import a.InfoAdapter;
import a.OrderDeliveryTask;
import a.OrderReceiveTask;
import a.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.BillPreviewData;
import d.BillRecord;
import d.EditDialog;
import d.InfoField;
import d.ParsedBarcode;
import d.PriceTypes;

import java.util.Timer;
import java.util.TimerTask;

public class MapDelivery extends AccBaseActivity {
	public static final int zero = 0;
	/**
	 * Replaced by a new factory on every reload, from the worker thread. checkNewBills compares
	 * its itemCount with the database count; until the first reload sets it, that comparison
	 * throws and only the error is logged.
	 */
	public b.ListDialogFactory billsView;
	public TextView titleView;
	public ListView billList;
	/**
	 * Permission flags loaded in onCreate; they keep these defaults when the host row is missing
	 * or the query fails.
	 */
	public boolean canPrint = false;
	public boolean canClose = false;
	public boolean canDeliver = false;
	public boolean autoPrintOrders = true;
	/**
	 * Cleared only by finish; scheduleRefresh and each timer pass check it, so clearing it ends
	 * the polling chain.
	 */
	public boolean running = true;
	/**
	 * Counts one-second timer passes since the last bill count check.
	 */
	public int refreshCounter = 0;
	/**
	 * Starts as "-" so the first connectWeb call reaches the settings lookup; once a lookup stores
	 * an empty value, later calls return at the first check.
	 */
	public String serverUrl = "-";
	/**
	 * Web connection used by updateBillState; connectWeb keeps it while isContact reports true.
	 */
	public ArbDbSQL webDb;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_delivery);

		try {
			// Apply Layout Color.
			setLayoutColorAndLang();

			// Menu.
			ImageView menuView = (ImageView) findViewById(R.id.imageMenu);
			menuView.setOnClickListener(new MenuClickListener());

			// Refresh Bills.
			ImageView refreshView = (ImageView) findViewById(R.id.imageRefresh);
			refreshView.setOnClickListener(new RefreshListener());

			// Scan Code.
			ImageView qrView = (ImageView) findViewById(R.id.imageQr);
			qrView.setOnClickListener(new QrScanListener());

			// Current page.
			titleView = (TextView) findViewById(R.id.textTitle);
			titleView.setText(AppContext.getText(R.string.order_delivery));
			titleView.setOnClickListener(new TitleClickListener());
			titleView.setOnLongClickListener(new TitleLongClickListener());

			// Bills List.
			billList = (ListView) findViewById(R.id.listBills);

			ArbDbCursor c1 = null;

			try {
				// Get permession.
				String sql = " select Hosts.IsPrint, Hosts.IsClose, Hosts.IsDelivery, PosPatterns.IsPrintOrdersAuto from Hosts ";
				sql += " inner join PosPatterns on PosPatterns.GUID = Hosts.PosPatternsGUID ";
				sql += " where Hosts.GUID = '" + AppContext.hostGuid + "'";
				ArbGlobal.addMes("Hosts hostGUID:" + AppContext.hostGuid);
				c1 = AppContext.getCustomerDb().rawQuery(sql);
				c1.moveToFirst();
				// Without a row for this host the flags stay at their field defaults.
				if (!c1.isAfterLast()) {
					canPrint = c1.getBool("IsPrint");
					canClose = c1.getBool("IsClose");
					// Business type 3 grants delivery regardless of the host's IsDelivery flag.
					canDeliver = c1.getBool("IsDelivery")
							|| SqlFormat.businessType == 3;
					autoPrintOrders = c1.getBool("IsPrintOrdersAuto");
				}
			} finally {
				if (c1 != null)
					c1.close();
			}

			// Polling starts only if every step above succeeded; an exception earlier skips it,
			// leaving only manual and onResume reloads.
			scheduleRefresh();
		} catch (Exception e) {
			ArbGlobal.addError("Acc948", e);
		}
	}

	/**
	 * Arms a one-shot Timer that fires after 1000 ms and posts the tick to a Handler bound to the
	 * calling thread's looper, so when called from onCreate the tick runs on the UI thread. Each
	 * tick increments refreshCounter and reschedules; once the counter exceeds
	 * AppConfig.refreshInterval it resets and checks for new bills. Example: with an interval of
	 * 10, the check runs on every 11th tick, about every 11 seconds.
	 */
	public final void scheduleRefresh() {
		if (!running) {
			return;
		}
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public final void run() {
				// Cancelling ends this Timer's background thread; each pass creates a fresh Timer.
				timer.cancel();
				// post a runnable to the handler
				handler.post(new Runnable() {
					@Override
					public final void run() {
						try {
							if (running) {
								// Check for new bills once the counter passes the interval.
								refreshCounter++;
								if (refreshCounter > AppConfig.refreshInterval) {
									refreshCounter = 0;
									checkNewBills(MapDelivery.this);
								}
								// Rescheduling sits inside the running check, so a tick that finds
								// running cleared ends the chain.
								scheduleRefresh();
							}
						} catch (Exception ex) {
							ArbGlobal.addError("Acc270", ex);
						}
					}
				});
			}
		};

		timer.schedule(timerTask, 1000);
	}

	/**
	 * Makes sure webDb is open for the web server set for the current user. An existing connection
	 * that reports contact is kept; otherwise the URL is reread from settings and a new Web-type
	 * ArbDbSQL is opened, logging whether open succeeded. A failed open still leaves the new webDb
	 * assigned.
	 */
	public final void connectWeb() {
		if (serverUrl.equals(""))
			return;
		// A failure while probing the old connection is logged and a new connection is still
		// attempted.
		try {
			if (webDb != null && webDb.isContact())
				return;
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
		try {
			// Server.
			serverUrl = AppSettings.getSetting("serverWeb", "", AppContext.userGuid);
			if (serverUrl.equals(""))
				return;
			ArbSQLClass.TConnection conn = new ArbSQLClass.TConnection(0);
			conn.type = ArbSQLClass.TypeSQL.Web;
			conn.server = serverUrl;
			webDb = new ArbDbSQL(this, conn, false);
			String msg = webDb.open() ? "ExportWeb: true" : "ExportWeb: false";
			ArbGlobal.addMes(msg);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
	}

	public final class QrScanListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Request code 6 is the one onActivityResult handles.
			AppContext.startBarcodeScan(MapDelivery.this, 6);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {

			case 6:
				if (resultCode == RESULT_OK) {
					// Get result message.
					String msg = data.getStringExtra("SCAN_RESULT");
					msg = msg.trim();

					// Check from valid numbers.
					BillRecord bil = AppContext.parseBarcode(msg);
					// A scan that yields neither a valid GUID nor a nonzero number is ignored.
					if (!ArbSQLGlobal.isValueGUID(bil.guid) && bil.number == 0)
						break;

					ArbDbCursor c1 = null;

					try {
						// Get bill details.
						String sql = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, WebGUID, QtyItems, PosPatternsGUID, AddressID, Notes, PayType, TotalNet, CustName, CustPhone from Pos ";
						// An all-zero GUID with a nonzero number selects the bill by number;
						// otherwise the GUID must be valid and selects it.
						if (bil.guid.equals("00000000-0000-0000-0000-000000000000") && bil.number != 0) {
							sql += " where (Number = " + Integer.toString(bil.number) + ") ";
						} else {
							if (!ArbSQLGlobal.isValueGUID(bil.guid))
								break;
							sql += " where (GUID = '" + bil.guid + "') ";
						}
						c1 = AppContext.getSqlConnection().rawQuery(sql);
						c1.moveToFirst();

						// Open details.
						if (!c1.isAfterLast()) {
							String guid = c1.getGuid("GUID");
							String cGUID = c1.getGuid("CustomerGUID");
							String hostGUID = c1.getGuid("HostGUID");
							String number = c1.getStr("Number");
							String pGUID = c1.getGuid("PosPatternsGUID");
							int addressID = c1.getInt("AddressID");
							int payType = c1.getInt("PayType");
							String dayNumber = AppContext2.formatNumberDay(c1
									.getInt("NumberDay"));
							String webGUID = c1.getGuid("WebGUID");
							String notes = c1.getStr("Notes");
							String couBill = SqlFormat.formatQuantity(
									c1.getDouble("QtyItems"), false);
							String netBill = SqlFormat.formatMoney(
									c1.getDouble("TotalNet"), false);
							String custName = c1.getStr("CustName");
							String custPhone = c1.getStr("CustPhone");

							// A row whose GUID reads as all-zero opens no dialog.
							if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
								showBillDetails(guid, cGUID, hostGUID, pGUID,
										number, addressID, payType, webGUID,
										notes, dayNumber, netBill, custName,
										custPhone, couBill);
							}
						}
					} finally {
						if (c1 != null)
							c1.close();
					}
				} else if (resultCode == RESULT_CANCELED) {
					AppContext.showMessage(R.string.cancel_barcode);
				}
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc058", e);
		}
	}

	/**
	 * Counts bills with the same host, pattern, type, state, recycle-bin and export filters as
	 * reloadBills, without its row limit. A reload with an alert sound follows only when the count
	 * is nonzero and differs from the list's item count: 4 shown and 5 counted triggers it, while
	 * 0 counted never does, even if 3 are shown.
	 */
	public static void checkNewBills(MapDelivery mapDelivery) {
		try {
			String sql = " select count(*) as Num from Pos ";
			sql += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
			// In single-host mode only this host's bills count; otherwise bills carrying the
			// all-zero host GUID are counted too.
			if (AppSettings.singleHost) {
				sql += " where (Pos.HostGUID = '" + AppContext.hostGuid + "') ";
			} else {
				sql += " where (Pos.HostGUID = '" + AppContext.hostGuid + "'";
				sql += " or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
			}
			sql += " and TypeBill = " + Integer.toString(3);
			sql += " and Pos.PosPatternsGUID = '" + AppContext.patternsGuid + "' ";
			sql += " and (IsRecycleBin = 0) ";

			if (SqlFormat.businessType == 3)
				sql += " and StateBill < " + Integer.toString(2);
			sql += " and (IsExport = 0) ";

			int num = AppContext.getSqlConnection().getIntSQL(sql, "Num", 0);
			if (mapDelivery.billsView.itemCount != num && num != 0) {
				// Refresh Bills.
				mapDelivery.reloadBillsAsync(5);

				// Play Audio.
				MediaPlayer mp = MediaPlayer.create(mapDelivery, R.raw.sms);
				mp.start();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc058", e);
		}
	}

	@Override
	public final void finish() {
		running = false;
		super.finish();
	}

	public final class RefreshListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Manual reload, logged with tag 1.
			reloadBillsAsync(1);
		}
	}

	/**
	 * Sets State for the bill in the web database's statebill table after connectWeb. Returns true
	 * once execSQL returns; any exception, including one from a webDb that connectWeb left unset,
	 * is logged and gives false.
	 */
	public static boolean updateBillState(MapDelivery mapDelivery, String guid, int state) {
		try {
			// Check web db.
			mapDelivery.connectWeb();

			String sql = " update statebill ";
			sql += " set State = " + Integer.toString(state);
			sql += " where BillGUID = '" + guid + "' ";
			ArbGlobal.addMes(sql);

			// Update state bill.
			mapDelivery.webDb.execSQL(sql);

			return true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc143", e);
		}
		return false;
	}

	/**
	 * Opens PosWaiter for the bill, passing its GUID and pattern GUID as the GUID and PatternsGUID
	 * extras.
	 */
	public static void openDetails(MapDelivery mapDelivery, String guid, String pGUID) {
		try {
			ArbGlobal.addMes("patternsGUID: " + pGUID);
			Intent intent = new Intent(mapDelivery, PosWaiter.class);
			intent.putExtra("GUID", guid);
			intent.putExtra("PatternsGUID", pGUID);

			mapDelivery.startActivity(intent);
		} catch (Exception e) {
			ArbGlobal.addError("Acc465", e);
		}
	}

	/**
	 * Posts reloadBillsAsync to the UI thread so a caller on any thread can request a reload while
	 * the progress dialog is still created on the UI thread.
	 */
	public final void reloadBillsLater() {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				try {
					reloadBillsAsync(3);
				} catch (Exception e) {
					ArbGlobal.addError("Acc464", e);
				}
			}
		});
	}

	/**
	 * Shows an indeterminate progress dialog, runs reloadBills on a new thread and cancels the
	 * dialog in finally, so it closes even when loading fails. The mes tag is only logged, to tell
	 * callers apart: 1 refresh button, 2 after printing, 3 reloadBillsLater, 4 onResume, 5
	 * new-bill check.
	 */
	public final void reloadBillsAsync(int mes) {
		try {
			ArbGlobal.addMes("reloadBillsThread:" + mes);

			// Use ProgressDialog.
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					getLang(R.string.loading_please_wait), true);

			// Load bills on a background thread.
			new Thread() {
				@Override
				public final void run() {
					try {
						// Calling the method and do the long task.
						reloadBills(MapDelivery.this);
					} catch (Exception e) {
						ArbGlobal.addError("Acc526", e);
					} finally {
						// Dismiss Dialog.
						dialog.cancel();
					}
				}
			}.start();
		} catch (Exception e) {
			ArbGlobal.addError("Acc621", e);
		}
	}

	/**
	 * Builds a dialect-specific bill query and loads it into a new ListDialogFactory on the
	 * calling thread, then posts BillListUpdater to the UI thread and sets the data-loaded
	 * listener. A database that is not ready aborts with a message before any query.
	 */
	public static void reloadBills(MapDelivery mapDelivery) {
		try {
			ArbGlobal.addMes("***reloadBills");

			if (!AppContext.isDbReady(mapDelivery)) {
				AppContext.showMessage(R.string.meg_error_saving);
				return;
			}

			String sql = "";
			// Get sql.
			if (AppContext.getSqlConnection().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = " select ";
				sql += " top " + Integer.toString(AppSettings.rowLimit);
			} else {
				sql = " select ";
			}

			sql += " Pos.StateBill, Pos.Number, Pos.GUID, '' as Code, ";
			sql += " Pos.DateTime as Time, ";
			sql += " Pos.TotalNet as Price, ";

			// Name is built per dialect. MSSQL joins the bill number, then the bill's CustName
			// (the customer's name when CustPhone is empty), then the host name or the localized
			// none text, with the literal '/n' between parts. MySQL and Web use CONCAT, other
			// dialects use ||, both with only the customer name and host name.
			if (AppContext.getSqlConnection().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql += " CONVERT(varchar, Pos.Number) ";
				sql += " + '/n' + ";
				sql += " case Pos.CustPhone ";
				sql += "   when '' then Customers." + AppContext.getNameColumn();
				sql += "   else Pos.CustName ";
				sql += " end ";
				sql += " + '/n' + coalesce(Hosts." + AppContext.getNameColumn();
				sql += ", '" + mapDelivery.getLang(R.string.none) + "') ";
			} else if (AppContext.getSqlConnection().typeSQL == ArbSQLClass.TypeSQL.MySQL
					|| AppContext.getSqlConnection().typeSQL == ArbSQLClass.TypeSQL.Web) {
				// This branch opens a CONCAT call; the closing parenthesis is at its end.
				sql += " CONCAT(coalesce(Customers." + AppContext.getNameColumn()
						+ ", '') ";
				sql += " , '/n' , coalesce(Hosts." + AppContext.getNameColumn();
				sql += ", '" + mapDelivery.getLang(R.string.none) + "')) ";
			} else {
				sql += " (coalesce(Customers." + AppContext.getNameColumn()
						+ ", '') ";
				sql += " || '/n' || coalesce(Hosts." + AppContext.getNameColumn();
				sql += ", '" + mapDelivery.getLang(R.string.none) + "') )";
			}

			sql += " as Name, ";
			// Customer, host and pattern GUIDs go out under the generic Extra0GUID to Extra2GUID
			// aliases.
			sql += " Customers.GUID as Extra0GUID, ";
			sql += " Pos.HostGUID as Extra1GUID, ";
			sql += " Pos.PosPatternsGUID as Extra2GUID, ";

			// Bill Details.
			sql += " Pos.AddressID as Hold1, Pos.PayType as Hold2, Pos.WebGUID as Hold3, Pos.CustName as Hold4, Pos.CustPhone as Hold5, Pos.QtyItems as Hold6, Pos.Notes as Notes, NumberDay as Notes2 ";

			sql += " from Pos ";
			sql += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
			// The left join keeps bills whose host has no Hosts row; coalesce then supplies the
			// none text.
			sql += " left join Hosts on Pos.HostGUID = Hosts.GUID ";

			if (AppSettings.singleHost) {
				sql += " where (Pos.HostGUID = '" + AppContext.hostGuid + "') ";
			} else {
				sql += " where (Pos.HostGUID = '" + AppContext.hostGuid + "'";
				sql += " or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
			}
			sql += " and Pos.TypeBill = " + Integer.toString(3);
			sql += " and Pos.PosPatternsGUID = '" + AppContext.patternsGuid + "' ";

			if (SqlFormat.businessType == 3)
				sql += " and StateBill < " + Integer.toString(2);

			sql += " and (IsRecycleBin = 0) ";
			sql += " and (IsExport = 0) ";

			// Sort By Date.
			sql += " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";

			// Limit rows.
			if (AppContext.getSqlConnection().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				// Pairs with the TOP clause above so every dialect returns at most rowLimit rows.
				sql += " LIMIT " + Integer.toString(AppSettings.rowLimit);
			}

			// Show bills list.
			mapDelivery.billsView = new b.ListDialogFactory(10);
			mapDelivery.billsView.load(mapDelivery, null,
					AppContext.getSqlConnection(), sql, true,
					PriceTypes.getDefault(), "Name", -1, AppSettings.pageSize);

			// List is ready to show.
			mapDelivery.runOnUiThread(new BillListUpdater(mapDelivery));

			// The listener is attached after load returns and after the UI update has been posted.
			mapDelivery.billsView.onDataLoaded = new DataLoadedListener(mapDelivery);
		} catch (Exception e) {
			ArbGlobal.addError("Acc464", e);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The list is first loaded here rather than in onCreate, and again each time the activity
		// comes back to the foreground.
		reloadBillsAsync(4);
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	/**
	 * Prints only when the host may both print and deliver and AppContext2.checkPrintAllowed
	 * accepts the bill for the current close permission. It passes autoPrintOrders through and
	 * then reloads the list with tag 2.
	 */
	public static void printBill(MapDelivery mapDelivery, String guid) {
		if (!mapDelivery.canPrint || !mapDelivery.canDeliver)
			return;

		try {
			if (AppContext2.checkPrintAllowed(guid, mapDelivery.canClose)) {
				// Preview.
				BillPreviewData previewData = new BillPreviewData(0);
				previewData.title = AppContext.getText(R.string.pos);

				// Print bill.
				AppContext2.printer.print(mapDelivery, guid,
						"00000000-0000-0000-0000-000000000000", true, false, AppContext.userGuid,
						AppConfig.printTemplateA4, AppConfig.printTemplateT2, false,
						mapDelivery.autoPrintOrders, previewData);
				mapDelivery.reloadBillsAsync(2);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc466", e);
		}
	}

	/**
	 * Opens the delivery dialog for one bill, only when canDeliver is set. Rows 0 and 1 always
	 * hold the bill and daily numbers. Rows 2 to 9 are filled only when the customer row is found;
	 * otherwise they keep fresh ParsedBarcode values and the map target stays empty. Buttons open
	 * the map, the bill and the customer card, print, and start a receive or delivery task, each
	 * gated by the permission flags.
	 */
	public final void showBillDetails(final String billGUID,
			final String customerGuid, final String hostGUID,
			final String pGUID, String number, final int addressID, int payType,
			final String webGUID, final String notes, String numberDay,
			String netBill, String custName, String custPhone, String couBill) {
		try {
			if (!canDeliver)
				return;

			// Final so the map listener can capture it; both cursor branches assign it.
			final String mapAddress;

			// Message to show.
			ArbGlobal.addMes("open: " + billGUID);

			final EditDialog d = new EditDialog(this, R.layout.delivery_cust_info, R.string.information);

			// Create new array.
			final ParsedBarcode[] rec = new ParsedBarcode[10];
			for (int i = 0; i < rec.length; i++) {
				rec[i] = new ParsedBarcode();
			}
			// TextView.
			rec[0].label = getLang(R.string.bill_number);
			rec[0].value = number;
			rec[1].label = getLang(R.string.no_daily);
			rec[1].value = numberDay;

			final String mapLatitude, mapLongitude;

			ArbDbCursor c1 = null;

			try {
				// Get address.
				String sql = " select Customers." + AppContext.getNameColumn();
				sql += " as Name, Phone, Mobile, Address, Address2, ";
				sql += " Latitude, Longitude from Customers ";
				sql += " where (GUID = '" + customerGuid + "') ";
				c1 = AppContext.getCustomerDb().rawQuery(sql);
				c1.moveToFirst();

				if (!c1.isAfterLast()) {
					// An addressID of 1 selects Address2; any other value selects Address.
					if (addressID == 1) {
						mapAddress = c1.getStr("Address2");
					} else {
						mapAddress = c1.getStr("Address");
					}

					mapLatitude = c1.getStr("Latitude");
					mapLongitude = c1.getStr("Longitude");

					// TextView.
					rec[2].label = getLang(R.string.customer);
					// The name and phone stored on the bill take precedence over the customer
					// record when nonempty.
					if (!custName.equals("")) {
						rec[2].value = custName;
					} else {
						rec[2].value = c1.getStr("Name");
					}
					rec[3].label = getLang(R.string.payment_method);
					// payType indexes paymentTypes directly; an out-of-range value throws, is
					// logged, and no dialog is shown.
					rec[3].value = getLang(AppConstants.paymentTypes[payType]);
					rec[4].label = getLang(R.string.qty);
					rec[4].value = couBill;
					rec[5].label = getLang(R.string.total);
					rec[5].value = netBill;
					// Phone.
					rec[6].label = getLang(R.string.phone);
					if (!custPhone.equals("")) {
						rec[6].value = custPhone;
					} else {
						rec[6].value = c1.getStr("Phone");
					}
					rec[6].kind = InfoField.Phone;
					// Mobile.
					rec[7].label = getLang(R.string.mobile);
					// Mobile is left unset when it equals the customer's stored Phone. The
					// comparison uses the record, not the bill's phone.
					if (!c1.getStr("Phone").equals(c1.getStr("Mobile")))
						rec[7].value = c1.getStr("Mobile");
					rec[7].kind = InfoField.Mobile;
					// Address.
					rec[8].label = getLang(R.string.address);
					rec[8].value = mapAddress;
					rec[8].kind = InfoField.Address;
					// Notes.
					rec[9].label = getLang(R.string.notes);
					rec[9].value = notes;
					rec[9].kind = InfoField.Notes;
				} else {
					mapAddress = "";
					mapLatitude = "";
					mapLongitude = "";
				}
			} finally {
				if (c1 != null)
					c1.close();
			}

			// ListView.
			ListView listView = (ListView) d.findViewById(R.id.listDelivery);
			listView.setAdapter(new InfoAdapter(this, listView, rec));

			// Map button.
			Button buttonMap = (Button) d.findViewById(R.id.buttonLocation);
			buttonMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					try {
						String address = "http://maps.google.com/maps?q=loc:";
						// Coordinates are used only when both are nonempty. Example: latitude
						// "31.9" with an empty longitude and address "Main St" gives ...loc:Main
						// St.
						if (mapLatitude.equals("") || mapLongitude.equals("")) {
							address += mapAddress;
						} else {
							address += mapLatitude + "," + mapLongitude;
						}
						ArbInternet.openURL(MapDelivery.this, address);
					} catch (Exception e) {
						ArbGlobal.addError("Acc754", e);
					}
				}
			});

			// Disable button.
			if ((mapLatitude.equals("") || mapLongitude.equals(""))
					&& mapAddress.equals("")) {
				buttonMap.setEnabled(false);
			}

			// Details.
			Button buttonDetails = (Button) d.findViewById(R.id.buttonDetails);
			buttonDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					try {
						openDetails(MapDelivery.this, billGUID, pGUID);
					} catch (Exception e) {
						ArbGlobal.addError("Acc754", e);
					}
				}
			});

			// Customer Card.
			Button buttonCard = (Button) d.findViewById(R.id.buttonCard);
			buttonCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					try {
						Intent intent = new Intent(MapDelivery.this,
								CardCustomers.class);
						intent.putExtra("GUID", customerGuid);
						startActivity(intent);
					} catch (Exception e) {
						ArbGlobal.addError("Acc754", e);
					}
				}
			});
			// Disable button.
			if ((canPrint || SqlFormat.businessType == 3) == false) {
				buttonCard.setEnabled(false);
			}

			// Print button.
			Button buttonPrint = (Button) d.findViewById(R.id.buttonPrint);
			buttonPrint.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					try {
						printBill(MapDelivery.this, billGUID);
						// The dialog closes after the print attempt whether or not printBill
						// printed.
						d.dismiss();
					} catch (Exception e) {
						ArbGlobal.addError("Acc754", e);
					}
				}
			});

			// Delivery button.
			Button buttonCloseBill = (Button) d.findViewById(R.id.buttonCloseBill);
			// A bill with the all-zero host GUID is offered for receiving; any other host gets the
			// delivery action.
			if (hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
				buttonCloseBill.setText(getLang(R.string.order_receive));
			} else {
				buttonCloseBill.setText(getLang(R.string.order_delivery));
			}
			buttonCloseBill.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					try {
						if (hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
							// Receive.
							if (canDeliver) {
								ProgressDialog pd = ProgressDialog.show(MapDelivery.this,
										"", getLang(R.string.loading_please_wait), true);
								new OrderReceiveTask(MapDelivery.this, billGUID, webGUID, pd).start();
							}
						} else {
							// Deliver.
							if (canClose) {
								if (canDeliver) {
									ProgressDialog pd = ProgressDialog.show(MapDelivery.this,
											"", getLang(R.string.loading_please_wait), true);
									new OrderDeliveryTask(MapDelivery.this, billGUID, webGUID, pd).start();
								}
							} else {
								// No permission to close the bill.
								showMes(R.string.mes_you_have_power_modify);
							}
						}
						// Dismissed in every branch, including after the no-permission message.
						d.dismiss();
					} catch (Exception e) {
						ArbGlobal.addError("Acc754", e);
					}
				}
			});
			// Disable button.
			if ((canPrint && canDeliver) == false) {
				buttonPrint.setEnabled(false);
			}
			// The close button stays enabled for receiving even without canClose.
			if ((canClose
					|| hostGUID.equals("00000000-0000-0000-0000-000000000000")) == false) {
				buttonCloseBill.setEnabled(false);
			}

			// Cancel button.
			Button buttonCancel = (Button) d.findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new DismissListener(d));

			// Touching outside closes the dialog the same way as the Cancel button.
			d.setCanceledOnTouchOutside(true);
			d.show();
		} catch (Exception e) {
			ArbGlobal.addError("Acc757", e);
		}
	}
}
