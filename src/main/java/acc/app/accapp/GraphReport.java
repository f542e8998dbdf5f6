/*
 * Shows a graph report of daily totals for POS, box, bank, expenses and revenue over a date range,
 * with an optional cost center filter. onCreate binds the views and hides each series that the
 * business type or an unset account rules out. It then runs a first load and wires every check box
 * to reload. loadReport reads the filters on the UI thread and runs one grouped query per checked
 * series on a worker thread, filling the shared graphData. It then posts back to draw the bitmap
 * and write each total, and onDestroy frees that bitmap.
 */
package acc.app.accapp;

import a.AccountUtils;
import a.GraphData;
import a.SqlFormat;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.AccBaseActivity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbimagezoom.ArbImageZoom;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

public class GraphReport extends AccBaseActivity {
	/**
	 * Value that account and cost GUIDs are compared against: an account equal to it gets no
	 * series, and a cost GUID equal to it means no cost filter.
	 */
	private static final String	GUID_NULL	= "00000000-0000-0000-0000-000000000000";

	/**
	 * Key passed to AppConfig.showCards and showCardsLoading for the cards in layoutCards.
	 */
	public String				reportKey;

	public ImageView			graphImage;		// Image of the graph bitmap

	public TextView				posBalanceText;
	public TextView				boxBalanceText;
	public TextView				bankBalanceText;
	public TextView				expensesBalanceText;
	public TextView				revenueBalanceText;

	public CheckBox				posCheck;
	public CheckBox				boxCheck;
	public CheckBox				bankCheck;
	public CheckBox				expensesCheck;
	public CheckBox				revenueCheck;

	public CalendarEdit			fromDateEdit;
	public CalendarEdit			toDateEdit;

	public CostEdit				costEdit;

	/**
	 * Holds the series points; the worker thread in loadReport clears and fills it, the UI thread
	 * draws it, and onDestroy frees its bitmap.
	 */
	public GraphData			graphData;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			reportKey = "report_graph";

			setContentView(R.layout.graph_report);

			this.setLayoutColorAndLang();

			ImageView imageMenu = findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());

			ImageView imageRefresh = findViewById(R.id.imageRefresh);
			imageRefresh.setOnClickListener(new RefreshClickListener());

			posBalanceText = findViewById(R.id.textBalancePOS);
			boxBalanceText = findViewById(R.id.textBalanceBox);
			bankBalanceText = findViewById(R.id.textBalanceBank);
			expensesBalanceText = findViewById(R.id.textBalanceExpenses);
			revenueBalanceText = findViewById(R.id.textBalanceRevenue);

			posCheck = findViewById(R.id.checkBalancePOS);
			boxCheck = findViewById(R.id.checkBalanceBox);
			bankCheck = findViewById(R.id.checkBalanceBank);
			expensesCheck = findViewById(R.id.checkBalanceExpenses);
			revenueCheck = findViewById(R.id.checkBalanceRevenue);

			costEdit = findViewById(R.id.editCost);
			// Loaded even when cost centers are disabled, because loadReport always reads
			// getReportGUID from this control.
			costEdit.loadCostCenters(this);

			if (AppSettings.isCostEnabled()) {
				costEdit.setVisibility(View.VISIBLE);
				findViewById(R.id.textCost).setVisibility(View.VISIBLE);
			}

			TextView textTitle = findViewById(R.id.textTitle);
			textTitle.setText(AppContext.text(R.string.graph_report));

			graphImage = findViewById(R.id.imageGraph);
			// Tapping the graph opens the current bitmap in a zoom view.
			graphImage.setOnClickListener(new ImageZoomClickListener());

			fromDateEdit = findViewById(R.id.editFromDate);
			fromDateEdit.setOwnerForm(this);

			toDateEdit = findViewById(R.id.editToDate);
			toDateEdit.setOwnerForm(this);

			// Start from the first day of the current year
			fromDateEdit.setYearMonthDay(fromDateEdit.year, 0, 1);

			gravityTextView(R.id.layoutCards);
			TextView textFromDate = findViewById(R.id.textFromDate);
			TextView textToDate = findViewById(R.id.textToDate);
			TextView textCost = findViewById(R.id.textCost);

			textFromDate.setGravity(Gravity.CENTER);
			textToDate.setGravity(Gravity.CENTER);
			textCost.setGravity(Gravity.CENTER);

			AppContext.text(R.string.graph_report);
			// Created before the first loadReport, which clears and fills it from the worker
			// thread.
			this.graphData = new GraphData();

			AppConfig.showCards(this, R.id.layoutCards, reportKey, false, false);

			// Hides and unchecks the POS series when POS is off or for business types 12, 13 and
			// 15; being unchecked also keeps loadReport from querying it.
			if (!AppSettings.posEnabled || (SqlFormat.businessType == 12 || SqlFormat.businessType == 15
					|| SqlFormat.businessType == 13)) {
				posCheck.setVisibility(View.GONE);
				posBalanceText.setVisibility(View.GONE);
				posCheck.setChecked(false);
			}
			// Business type 11 keeps only the POS series; the four account-based series are hidden
			// and unchecked.
			if (SqlFormat.businessType == 11) {
				boxCheck.setVisibility(View.GONE);
				boxBalanceText.setVisibility(View.GONE);
				boxCheck.setChecked(false);
				bankCheck.setVisibility(View.GONE);
				bankBalanceText.setVisibility(View.GONE);
				bankCheck.setChecked(false);
				expensesCheck.setVisibility(View.GONE);
				expensesBalanceText.setVisibility(View.GONE);
				expensesCheck.setChecked(false);
				revenueCheck.setVisibility(View.GONE);
				revenueBalanceText.setVisibility(View.GONE);
				revenueCheck.setChecked(false);
			}
			// Each account series is hidden and unchecked when its configured account equals
			// GUID_NULL; loadReport repeats the same test, so such an account is never queried.
			if (AppConfig.boxAccountGuid.equals(GUID_NULL)) {
				boxCheck.setVisibility(View.GONE);
				boxBalanceText.setVisibility(View.GONE);
				boxCheck.setChecked(false);
			}
			if (AppConfig.bankAccountGuid.equals(GUID_NULL)) {
				bankCheck.setVisibility(View.GONE);
				bankBalanceText.setVisibility(View.GONE);
				bankCheck.setChecked(false);
			}
			if (AppConfig.expensesAccountGuid.equals(GUID_NULL)) {
				expensesCheck.setVisibility(View.GONE);
				expensesBalanceText.setVisibility(View.GONE);
				expensesCheck.setChecked(false);
			}
			if (AppConfig.revenueAccountGuid.equals(GUID_NULL)) {
				revenueCheck.setVisibility(View.GONE);
				revenueBalanceText.setVisibility(View.GONE);
				revenueCheck.setChecked(false);
			}

			// The first load runs before the listeners below are attached, so the
			// setChecked(false) calls above do not each start a reload.
			loadReport();

			// From here on, toggling any single series reruns the whole report.
			posCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					loadReport();
				}
			});
			boxCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					loadReport();
				}
			});
			bankCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					loadReport();
				}
			});
			expensesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					loadReport();
				}
			});
			revenueCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					loadReport();
				}
			});

		} catch (Exception e) {
			ArbGlobal.addError("DB369", e);
		}
	}

	/**
	 * Frees the graph bitmap and drops the reference; each failure is logged and super.onDestroy
	 * still runs.
	 */
	@Override
	public final void onDestroy() {
		try {
			if (graphData != null) {
				try {
					Bitmap bitmap = graphData.bitmap;
					if (bitmap != null) {
						ArbImage.freeBitmap(bitmap);
						graphData.bitmap = null;
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc526", e);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc526", e);
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds the graph and all totals from scratch. Filters are read here on the UI thread and
	 * kept in finals because the worker thread must not touch views. The progress dialog is shown
	 * before the thread starts and is cancelled in the thread's finally block, even if a query
	 * throws.
	 */
	public final void loadReport() {

		final String costGuid = costEdit.getReportGUID();

		final String fromDate = fromDateEdit.getDate();
		// Both bounds are quoted into the queries and compared inclusively, with getDateEnd
		// supplying the upper one.
		final String toDate = toDateEdit.getDateEnd();

		final boolean posChecked = posCheck.isChecked();
		final boolean boxChecked = boxCheck.isChecked();
		final boolean bankChecked = bankCheck.isChecked();
		final boolean expensesChecked = expensesCheck.isChecked();
		final boolean revenueChecked = revenueCheck.isChecked();

		AppConfig.showCardsLoading(this, R.id.layoutCards, reportKey, true, false);

		final ProgressDialog progress;
		progress = ProgressDialog.show(this, "", AppContext.text(R.string.loading_please_wait), true);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					// Clears the previous points so each load starts empty; every add call below
					// appends to this shared object.
					graphDataOf(GraphReport.this).clear();

					// Running sums shown beside each check box; a series that is unchecked or has
					// no account keeps 0.
					double totalBox = 0;
					double totalBank = 0;
					double totalPos = 0;
					double totalExpenses = 0;
					double totalRevenue = 0;

					final SqlFormat format = null;

					String query;
					ArbDbCursor cursor = null;
					String nullGuid = GUID_NULL;

					// Load Box
					if (boxChecked && !AppConfig.boxAccountGuid.equals(nullGuid)) {

						// Per-date net of Debit minus Credit over the box account list from
						// AccountUtils.guidList, skipping bonds in the recycle bin. Example: on
						// one date, items with debit 500 and credit 200 give a Total of 300.
						query = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "
								+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";

						query += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in ("
								+ AccountUtils.guidList(AppConfig.boxAccountGuid) + ") ";

						query += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";

						// With a cost center chosen, only items booked to it or to a cost whose
						// ParentGUID is it are counted; costs nested deeper are not matched.
						if (!costGuid.equals(GUID_NULL)) {
							query += " and (EntryBondsItems.CostGUID = '" + costGuid + "'"
									+ " or EntryBondsItems.CostGUID in (select GUID from Cost where" + " ParentGUID = '" + costGuid + "'))";
						}

						query += " group by EntryBonds.Date ";
						query += " order by EntryBonds.Date ";

						// Rows come back sorted by date, so points are added in date order; the
						// finally closes the cursor even when reading throws.
						try {
							cursor = AppContext.getMainDatabase().rawQuery(query);
							cursor.moveToFirst();

							while (!cursor.isAfterLast()) {
								String date = format.formatDate(cursor.getDate("Date"));
								double amount = cursor.getDouble("Total");
								totalBox += amount;
								graphDataOf(GraphReport.this).addBox(date, amount);
								cursor.moveToNext();
							}

						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}

					// Load POS

					if (posChecked) {

						// Per-date sum of TotalNet, negated for patterns with TypeMerge 1.
						// Example: bills of 100 with TypeMerge 0 and 30 with TypeMerge 1 on one
						// date give 70.
						query = " select Pos.Date, sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total from Pos "
								+ " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";

						// Only bills with StateBill 2 outside the recycle bin count, and this
						// series ignores the cost center filter.
						query += " where (StateBill = " + Integer.toString(2) + ") and (IsRecycleBin = 0) ";

						query += " and Pos.Date >= '" + fromDate + "' and  Pos.Date <= '" + toDate + "'";

						query += " group by Pos.Date ";
						query += " order by Pos.Date ";

						try {
							cursor = AppContext.getMainDatabase().rawQuery(query);
							cursor.moveToFirst();

							while (!cursor.isAfterLast()) {
								String date = format.formatDate(cursor.getDate("Date"));
								double amount = cursor.getDouble("Total");
								graphDataOf(GraphReport.this).addPos(date, amount);
								cursor.moveToNext();
								// The amount was read before moveToNext, so adding it after the
								// move still counts the current row.
								totalPos += amount;
							}

						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}

					// Load Bank
					if (bankChecked && !AppConfig.bankAccountGuid.equals(nullGuid)) {

						// Same shape and sign as the box query, over the bank account list.
						query = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "
								+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";

						query += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in ("
								+ AccountUtils.guidList(AppConfig.bankAccountGuid) + ") ";

						query += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";

						if (!costGuid.equals(GUID_NULL)) {
							query += " and (EntryBondsItems.CostGUID = '" + costGuid + "'"
									+ " or EntryBondsItems.CostGUID in (select GUID from Cost where" + " ParentGUID = '" + costGuid + "'))";
						}

						query += " group by EntryBonds.Date ";
						query += " order by EntryBonds.Date ";

						try {
							cursor = AppContext.getMainDatabase().rawQuery(query);
							cursor.moveToFirst();

							while (!cursor.isAfterLast()) {
								String date = format.formatDate(cursor.getDate("Date"));
								double amount = cursor.getDouble("Total");
								totalBank += amount;
								graphDataOf(GraphReport.this).addBank(date, amount);
								cursor.moveToNext();
							}

						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}

					// Load Expenses
					if (expensesChecked && !AppConfig.expensesAccountGuid.equals(nullGuid)) {

						// Same Debit minus Credit sign as box and bank, so net debits to the
						// expense accounts show as positive.
						query = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "
								+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";

						query += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in ("
								+ AccountUtils.guidList(AppConfig.expensesAccountGuid) + ") ";

						query += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";

						if (!costGuid.equals(GUID_NULL)) {
							query += " and (EntryBondsItems.CostGUID = '" + costGuid + "'"
									+ " or EntryBondsItems.CostGUID in (select GUID from Cost where" + " ParentGUID = '" + costGuid + "'))";
						}

						query += " group by EntryBonds.Date ";
						query += " order by EntryBonds.Date ";

						try {
							cursor = AppContext.getMainDatabase().rawQuery(query);
							cursor.moveToFirst();

							while (!cursor.isAfterLast()) {
								String date = format.formatDate(cursor.getDate("Date"));
								double amount = cursor.getDouble("Total");
								totalExpenses += amount;
								graphDataOf(GraphReport.this).addExpenses(date, amount);
								cursor.moveToNext();
							}

						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}

					// Load Revenue
					if (revenueChecked && !AppConfig.revenueAccountGuid.equals(nullGuid)) {

						// Credit minus Debit, the reverse of the other account series, so net
						// credits show as positive. Example: credit 800 and debit 50 on one date
						// give 750.
						query = " select EntryBonds.Date, sum(EntryBondsItems.Credit-EntryBondsItems.Debit) as Total from EntryBonds "
								+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";

						query += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in ("
								+ AccountUtils.guidList(AppConfig.revenueAccountGuid) + ") ";

						query += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";

						if (!costGuid.equals(GUID_NULL)) {
							query += " and (EntryBondsItems.CostGUID = '" + costGuid + "'"
									+ " or EntryBondsItems.CostGUID in (select GUID from Cost where" + " ParentGUID = '" + costGuid + "'))";
						}

						query += " group by EntryBonds.Date ";
						query += " order by EntryBonds.Date ";

						try {
							cursor = AppContext.getMainDatabase().rawQuery(query);
							cursor.moveToFirst();

							while (!cursor.isAfterLast()) {
								String date = format.formatDate(cursor.getDate("Date"));
								double amount = cursor.getDouble("Total");
								totalRevenue += amount;
								graphDataOf(GraphReport.this).addRevenue(date, amount);
								cursor.moveToNext();
							}

						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}

					// Load Account Names
					final String boxName = AppContext.getLookupDatabase().getValueStr("Accounts", AppContext.getNameColumn(),
							"GUID = '" + AppConfig.boxAccountGuid + "'", "");
					// Names are looked up for all four accounts, whichever series were loaded.
					final String bankName = AppContext.getLookupDatabase().getValueStr("Accounts", AppContext.getNameColumn(),
							"GUID = '" + AppConfig.bankAccountGuid + "'", "");
					final String expensesName = AppContext.getLookupDatabase().getValueStr("Accounts", AppContext.getNameColumn(),
							"GUID = '" + AppConfig.expensesAccountGuid + "'", "");
					final String revenueName = AppContext.getLookupDatabase().getValueStr("Accounts", AppContext.getNameColumn(),
							"GUID = '" + AppConfig.revenueAccountGuid + "'", "");

					// Copied into finals so the UI runnable can capture them; the running totals
					// are reassigned in the loops and so cannot be captured.
					final double boxSum = totalBox;
					final double posSum = totalPos;
					final double bankSum = totalBank;
					final double expensesSum = totalExpenses;
					final double revenueSum = totalRevenue;

					// Labels and image are set on the UI thread; the finally below may cancel the
					// progress dialog before this runnable runs.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Set text colors
								GraphReport.this.boxBalanceText.setTextColor(-16776961);
								GraphReport.this.posBalanceText.setTextColor(-16748642);
								GraphReport.this.bankBalanceText.setTextColor(-14059483);
								GraphReport.this.expensesBalanceText.setTextColor(-65536);
								GraphReport.this.revenueBalanceText.setTextColor(-6962913);

								// Every label is rewritten on each load, so a skipped series shows
								// its name with a zero total.
								GraphReport.this.posBalanceText.setText(AppContext.text(R.string.sales)
										+ ": " + format.formatMoney(posSum, true));

								GraphReport.this.boxBalanceText.setText(boxName + ": "
										+ format.formatMoney(boxSum, true));

								GraphReport.this.bankBalanceText.setText(bankName + ": "
										+ format.formatMoney(bankSum, true));

								GraphReport.this.expensesBalanceText.setText(expensesName + ": "
										+ format.formatMoney(expensesSum, true));

								GraphReport.this.revenueBalanceText.setText(revenueName + ": "
										+ format.formatMoney(revenueSum, true));

								// The bitmap is drawn at the image view's current size from the
								// points the worker finished adding before posting this runnable.
								int w = GraphReport.this.graphImage.getWidth();
								int h = GraphReport.this.graphImage.getHeight();

								GraphReport.this.graphImage.setImageBitmap(graphDataOf(GraphReport.this).draw(w, h));
							} catch (Exception e) {
								ArbGlobal.addError("Acc526", e);
							}
						}
					});

				} catch (Exception e) {
					// A failed query or lookup is logged and nothing is posted, so the previous
					// image and labels stay while the dialog still closes.
					ArbGlobal.addError("Acc526", e);
				} finally {
					progress.cancel();
				}
			}
		};

		thread.start();
	}

	// Listeners

	public final class RefreshClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {

			// Reruns the full load with the current dates, cost center and checks.
			GraphReport.this.loadReport();

		}
	}

	/**
	 * Opens the current graph bitmap in ArbImageZoom; if the image holds no drawable or not a
	 * BitmapDrawable, the failure is logged as DB370.
	 */
	public final class ImageZoomClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				BitmapDrawable drawable = (BitmapDrawable) graphImage.getDrawable();
				Bitmap bitmap = drawable.getBitmap();

				ArbImageZoom imageZoom = new ArbImageZoom();
				imageZoom.Execute(GraphReport.this, bitmap);
			} catch (Exception e) {
				ArbGlobal.addError("DB370", e);
			}
		}
	}

	/**
	 * Static accessor that the anonymous worker and UI runnables use to reach the given activity's
	 * graphData.
	 */
	public static GraphData graphDataOf(GraphReport self) {
		return self.graphData;
	}

}
