/*
 * Builds a two-sided final-accounts report, either by formatting rows already computed on the
 * server when useMssql is set, or by computing them locally. The local path in buildReport values
 * the period's goods movement from posted bills and loads the whole account tree depth-first from
 * the secondary database. It then posts incoming balances and the goods value into account rows
 * and their ancestors through addToAccount, and nets each group from its members and child groups.
 * Member rows are laid out in columns chosen by side and depth, copied into the ReportData,
 * formatted and coloured, with depth-1 totals in the footer. loadData must run first, because the
 * filters and options come from the intent extras it reads.
 */
package acc.app.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.BarcodeParser;

import util.SqlUtils;

public class FinalAccountsPreview extends ReportPreview {
	/**
	 * Inclusive bounds spliced into the bill query's Bills.Date filter.
	 */
	public String startDate = "";
	public String endDate = "";
	/**
	 * GUID of the account row that receives the period's goods total as the first (debit) argument
	 * of addToAccount.
	 */
	public String lastTimeGoods = "";
	/**
	 * GUID of the account row that receives the period's goods total as the second (credit)
	 * argument of addToAccount.
	 */
	public String endPeriodInventory = "";
	/**
	 * When false, non-group member rows whose two sides net to zero are left out of the output.
	 */
	public boolean isEmptyAccounts = true;
	/**
	 * When false, a negative goods total is clamped to zero before it is posted.
	 */
	public boolean isNegativeBalance = true;
	/**
	 * When set, each material's price comes from BarcodeParser.getMaterialCost with indexCost
	 * instead of the fieldPrice expression.
	 */
	public boolean isCost = false;
	public int indexCost = 0;
	/**
	 * SQL expression inserted verbatim into both the select list and the group by clause, so it
	 * must be valid in both places.
	 */
	public String fieldPrice = "";
	/**
	 * The all-zero GUID means no cost filter; any other value limits bills to this cost and its
	 * direct children.
	 */
	public String costGUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * Working grid indexed [column][row]: column 6 holds the account GUID, column 13 the code-name
	 * label, and columns 8 and 1 the two balance sides.
	 */
	public String[][] grid;
	/**
	 * Output grid, one row per emitted line, copied into the ReportData at the end.
	 */
	public String[][] resultGrid;

	/**
	 * Tree data for one grid row, kept in rowInfos at the same row index as grid.
	 */
	public final class RowInfo {
		public boolean hasChildren = false;
		public boolean isGroup = false;
		public String finalGuid = "00000000-0000-0000-0000-000000000000";
		public String guid = "00000000-0000-0000-0000-000000000000";
		public int depth = 0;
		public String parentGuid = "00000000-0000-0000-0000-000000000000";
	}

	public RowInfo[] rowInfos;
	/**
	 * Tree data aligned with the output rows, read when choosing each row's colours.
	 */
	public RowInfo[] filteredRows;

	/**
	 * One account as read by loadAccounts; depth is 1 for accounts directly under the all-zero
	 * root GUID.
	 */
	public final class AccountNode {
		public String guid = "00000000-0000-0000-0000-000000000000";
		public String finalGuid = "00000000-0000-0000-0000-000000000000";
		public String parentGuid = "00000000-0000-0000-0000-000000000000";
		public String code = "";
		public String name = "";
		public String latinName = "";
		public boolean hasChildren = false;
		public boolean isGroup = false;
		public int depth = 0;
	}

	public AccountNode[] accounts;
	/**
	 * Index of the last filled slot in accounts; it must be -1, with accounts null, before a fresh
	 * load from the root.
	 */
	public int lastAccountIndex = -1;

	/**
	 * Loads the children of parentGuid in Code order and, right after each child, its whole
	 * subtree, so accounts ends up in pre-order: every account is followed by its descendants
	 * before its next sibling. Returns true when parentGuid had at least one child. A query or
	 * cursor failure is logged and yields false for that level only. The array holds at most 10000
	 * accounts.
	 */
	public final boolean loadAccounts(String parentGuid, int depth) {
		if (accounts == null) {
			accounts = new AccountNode[10000];
		}

		boolean hasChildren = false;
		String sql = "";
		sql = sql + " select GUID, Name, Code, LatinName, Type, FinalGUID from Accounts ";
		sql = sql + " where ParentGUID = '" + parentGuid + "' ";
		sql = sql + " order by Code ";

		try {
			ArbDbCursor myCursor = AppContext.getSecondaryDatabase().rawQuery(sql);
			boolean found = false;
			try {

				myCursor.moveToFirst();
				while (!myCursor.isAfterLast()) {
					lastAccountIndex++;
					accounts[lastAccountIndex] = new AccountNode();
					accounts[lastAccountIndex].guid = myCursor.getGuid(myCursor.getColumnIndex("GUID"));
					accounts[lastAccountIndex].code = myCursor.getStr(myCursor.getColumnIndex("Code"));
					accounts[lastAccountIndex].name = myCursor.getStr(myCursor.getColumnIndex("Name"));
					accounts[lastAccountIndex].latinName = myCursor.getStr(myCursor.getColumnIndex("LatinName"));
					// Type 2 marks a group account, which buildReport nets and prints as a section
					// header.
					accounts[lastAccountIndex].isGroup = myCursor.getInt(myCursor.getColumnIndex("Type")) == 2;
					accounts[lastAccountIndex].finalGuid = myCursor.getGuid(myCursor.getColumnIndex("FinalGUID"));
					accounts[lastAccountIndex].parentGuid = parentGuid;
					accounts[lastAccountIndex].depth = depth + 1;

					// the recursive call moves lastAccountIndex, so keep this node's index
					int index = lastAccountIndex;
					if (loadAccounts(accounts[index].guid, accounts[index].depth)) {
						accounts[index].hasChildren = true;
					}
					myCursor.moveToNext();
					found = true;
				}

			} finally {
				myCursor.close();
			}
			hasChildren = found;
		} catch (Exception err) {
			ArbGlobal.addError("Acc554", err);
		}
		return hasChildren;
	}

	/**
	 * Posts a pair of amounts into every row whose GUID in column 6 equals finalGuid, then into
	 * that row's ancestors. The row itself gets only the net: if debit exceeds credit, the
	 * difference is added to column 1; otherwise credit minus debit goes to column 8. Ancestors
	 * get the gross amounts, credit to column 8 and debit to column 1. Requires the pre-order
	 * layout from loadAccounts, with lastIndex as the last filled row.
	 */
	public final void addToAccount(String finalGuid, int lastIndex, double debit, double credit) {
		boolean addedToParent = false;
		int depth = -1;
		for (int a = 0; a <= lastIndex; a++) {
			if (!grid[6][a].equals(finalGuid)) {
				continue;
			}
			if (debit > credit) {
				grid[1][a] = Double.toString(ArbConvert.StrToDouble(grid[1][a]) + (debit - credit));
			} else {
				grid[8][a] = Double.toString(ArbConvert.StrToDouble(grid[8][a]) + (credit - debit));
			}
			addedToParent = false;
			// Walking back from the row, the first earlier row with children at the target depth
			// is the nearest ancestor at that depth, because of the pre-order layout; the target
			// then drops by one. Example: a depth-3 row at index 10 updates the closest preceding
			// depth-2 parent, then the depth-1 one, and stops once the target reaches 0. A depth-1
			// row updates no ancestors.
			depth = rowInfos[a].depth - 1;
			for (int a1 = a - 1; a1 >= 0; a1--) {
				if (addedToParent) {
					break;
				}
				if (!rowInfos[a1].hasChildren) {
					continue;
				}
				if (rowInfos[a1].depth != depth) {
					continue;
				}
				if (depth == -1) {
					depth = rowInfos[a1].depth;
				}
				grid[8][a1] = Double.toString(ArbConvert.StrToDouble(grid[8][a1]) + credit);
				grid[1][a1] = Double.toString(ArbConvert.StrToDouble(grid[1][a1]) + debit);

				depth--;
				if (depth == 0) {
					addedToParent = true;
				}
			}
		}
	}

	/**
	 * Computes the report locally from the incoming ReportData rows, where column 6 gives an
	 * account GUID and columns 8 and 1 the two amounts to post to it. The ReportData grid is then
	 * replaced, keeping its column count.
	 */
	public final void buildReport(ReportData reportData) {
		String sql = "";
		ArbDbCursor myCursor = null;
		String goodsGuid;
		double qty;
		double price;
		double total = 0.0;
		try {
			sql = sql + " select Materials.GUID as MatGUID ";
			// Quantities from input bill patterns count as positive and all others as negative, so
			// each material-and-price group sums to its net movement in the period.
			sql = sql + " ,sum(  \t  BillItems.Qty * ";
			sql = sql + " \t  case BillsPatterns.IsInput ";
			sql = sql + " \t    When 1 then 1 ";
			sql = sql + " \t    else -1 ";
			sql = sql + " \t  end ";
			sql = sql + "  ) as Qty ";
			sql = sql + " ," + fieldPrice + " as Price ";
			sql = sql + " from Bills ";
			sql = sql + "  inner join BillItems ON Bills.GUID = BillItems.ParentGUID ";
			sql = sql + "  inner join BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID ";
			sql = sql + " inner join Materials ON Materials.GUID = BillItems.MaterialGUID ";
			sql = sql + " where Bills.Date >= '" + startDate + "' and Bills.Date <= '" + endDate + "'";
			sql = sql + " and (Bills.IsRecycleBin = 0) ";
			sql = sql + " and (Bills.IsPosted = 1) ";
			if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
				// Only the cost itself and its direct children match; deeper descendants are not
				// included.
				sql += " and (Bills.CostGUID = '" + costGUID + "' or Bills.CostGUID in " + "(select GUID from Cost where ParentGUID = '" + costGUID + "'))";
			}
			sql = sql + " group by Materials.GUID, " + fieldPrice;

			myCursor = AppContext.getDatabase().rawQuery(sql);
			try {
				myCursor.moveToFirst();
				while (!myCursor.isAfterLast()) {
					goodsGuid = myCursor.getGuid("MatGUID");
					qty = myCursor.getDouble("Qty");
					price = myCursor.getDouble("Price");
					// The per-material cost replaces the grouped price, so a material that appears
					// with several prices gets the same cost on each of its rows.
					if (isCost) {
						price = BarcodeParser.getMaterialCost(goodsGuid, indexCost, false, false, startDate, endDate);
					}
					total = total + (qty * price);
					myCursor.moveToNext();
				}
			} finally {
				myCursor.close();
			}
		} catch (Exception err) {
			ArbGlobal.addError("Acc511", err);
			// A failure anywhere in the query discards any partial sum, so no goods value is
			// posted.
			total = 0.0;
		}

		if (total < 0 && !isNegativeBalance) {
			total = 0.0;
		}

		String endGoods = endPeriodInventory;
		String startGoods = lastTimeGoods;
		int color = AppContext.getDefaultColor();
		// Each working row array has 10000 slots to match the accounts array; the loops below run
		// over every slot and rely on unused rows having empty cells and default RowInfo values.
		grid = new String[reportData.grid.length][10000];
		rowInfos = new RowInfo[10000];
		filteredRows = new RowInfo[10000];

		for (int i = 0; i < grid[1].length; i++) {
			for (int a = 0; a < grid.length; a++) {
				grid[a][i] = "";
				rowInfos[i] = new RowInfo();
				filteredRows[i] = new RowInfo();
			}
		}

		// Clearing these makes loadAccounts start from a fresh array at index 0.
		accounts = null;
		lastAccountIndex = -1;
		loadAccounts("00000000-0000-0000-0000-000000000000", 0);

		int lastIndex = -1;
		// Accounts were stored contiguously from index 0, so grid row n is accounts[n], and
		// lastIndex ends at the account count minus one.
		for (int a = 0; a < accounts.length; a++) {
			if (accounts[a] == null) {
				continue;
			}
			lastIndex++;
			if (AppSettings.useLatinName) {
				if (!accounts[a].latinName.equals("")) {
					grid[13][lastIndex] = accounts[a].code + "-" + accounts[a].latinName;
				} else {
					grid[13][lastIndex] = accounts[a].code + "-" + accounts[a].name;
				}
			} else {
				grid[13][lastIndex] = accounts[a].code + "-" + accounts[a].name;
			}
			grid[6][lastIndex] = accounts[a].guid;
			rowInfos[lastIndex].hasChildren = accounts[a].hasChildren;
			rowInfos[lastIndex].isGroup = accounts[a].isGroup;
			rowInfos[lastIndex].finalGuid = accounts[a].finalGuid;
			rowInfos[lastIndex].guid = accounts[a].guid;
			rowInfos[lastIndex].depth = accounts[a].depth;
			rowInfos[lastIndex].parentGuid = accounts[a].parentGuid;
		}

		// Each incoming row posts its column 8 as the debit argument and its column 1 as the
		// credit argument.
		for (int a = 0; a < reportData.grid[0].length; a++) {
			String finalGuid = reportData.grid[6][a];
			double openBalAcc = ArbConvert.StrToDouble(reportData.grid[8][a]);
			double openBalOpp = ArbConvert.StrToDouble(reportData.grid[1][a]);
			addToAccount(finalGuid, lastIndex, openBalAcc, openBalOpp);
		}

		// progress markers, not read afterwards
		String progress = "00\n01\n01";
		progress = progress + "\n03";

		// The goods total goes credit-side to the end-of-period account and debit-side to the
		// opening-goods account; a GUID equal to both takes only the end-of-period branch. With a
		// total of -100 on the end account, debit 0 exceeds credit -100, so 100 is added to that
		// row's column 1.
		if (total != 0.0) {
			for (int a = 0; a <= lastIndex; a++) {
				if (grid[6][a].equals(endGoods)) {
					addToAccount(grid[6][a], lastIndex, 0.0, total);
				} else if (grid[6][a].equals(startGoods)) {
					addToAccount(grid[6][a], lastIndex, total, 0.0);
				}
			}
		}

		progress = progress + "\n04";

		// First pass over groups: each group row's sides are replaced by the net of all leaf rows
		// (rows without children) whose finalGuid is the group's GUID. Example: leaves summing 300
		// in column 8 and 100 in column 1 leave 200 in column 8 and an empty column 1; equal sums
		// give 0 in column 1.
		for (int a = 0; a < grid[1].length; a++) {
			if (!rowInfos[a].isGroup) {
				continue;
			}
			double openBalAcc = 0.0;
			double openBalOpp = 0.0;
			String parentGuid = rowInfos[a].guid;
			for (int i2 = 0; i2 < grid[1].length; i2++) {
				if (rowInfos[i2].hasChildren) {
					continue;
				}
				if (rowInfos[i2].finalGuid.equals(parentGuid)) {
					openBalAcc = openBalAcc + ArbConvert.StrToDouble(grid[8][i2]);
					openBalOpp = openBalOpp + ArbConvert.StrToDouble(grid[1][i2]);
				}
			}
			if (openBalAcc > openBalOpp) {
				grid[8][a] = Double.toString(openBalAcc - openBalOpp);
				grid[1][a] = "";
			} else {
				grid[1][a] = Double.toString(openBalOpp - openBalAcc);
				grid[8][a] = "";
			}
		}

		progress = progress + "\n05";

		// Second pass, from the last row back: each group adds the nets of the groups whose parent
		// it is. Pre-order puts children after their parent, so walking backwards finishes each
		// child group before its parent reads it.
		for (int a = grid[1].length - 1; a >= 0; a--) {
			if (!rowInfos[a].isGroup) {
				continue;
			}
			String parentGuid = rowInfos[a].guid;
			double openBalAcc = ArbConvert.StrToDouble(grid[8][a]);
			double openBalOpp = ArbConvert.StrToDouble(grid[1][a]);
			for (int a2 = 0; a2 < grid[1].length; a2++) {
				if (!rowInfos[a2].isGroup) {
					continue;
				}
				if (rowInfos[a2].parentGuid.equals(parentGuid)) {
					openBalAcc = openBalAcc + ArbConvert.StrToDouble(grid[8][a2]);
					openBalOpp = openBalOpp + ArbConvert.StrToDouble(grid[1][a2]);
				}
			}
			if (openBalAcc > openBalOpp) {
				grid[8][a] = Double.toString(openBalAcc - openBalOpp);
				grid[1][a] = "";
			} else {
				grid[1][a] = Double.toString(openBalOpp - openBalAcc);
				grid[8][a] = "";
			}
		}

		progress = progress + "\n06";

		// One slot per loaded account.
		resultGrid = new String[grid.length][lastIndex + 1];
		for (int i = 0; i < resultGrid.length; i++) {
			for (int a = 0; a < resultGrid[1].length; a++) {
				resultGrid[i][a] = "";
			}
		}

		progress = progress + "\n07";

		double totalDebitOpp = 0.0;
		double totalCreditOpp = 0.0;

		// From here lastIndex counts output rows instead of accounts.
		lastIndex = -1;
		for (int i = 0; i < grid[1].length; i++) {
			if (!rowInfos[i].isGroup) {
				continue;
			}
			// Each group first gets a header row: a positive column 8 goes to the column-13/7
			// side, otherwise a positive column 1 goes to the column-6/0 side, and if neither is
			// positive only the label is placed, in column 13.
			if (ArbConvert.StrToDouble(grid[8][i]) > 0.0) {
				lastIndex++;
				resultGrid[13][lastIndex] = grid[13][i];
				resultGrid[7][lastIndex] = grid[8][i];
				filteredRows[lastIndex] = rowInfos[i];
			} else {
				double openBalOpp = ArbConvert.StrToDouble(grid[1][i]);
				lastIndex++;
				if (openBalOpp > 0) {
					resultGrid[6][lastIndex] = grid[13][i];
					resultGrid[0][lastIndex] = grid[1][i];
					filteredRows[lastIndex] = rowInfos[i];
				} else {
					resultGrid[13][lastIndex] = grid[13][i];
					filteredRows[lastIndex] = rowInfos[i];
				}
			}

			String parentGuid = rowInfos[i].guid;
			// Set by the latest depth-1 parent seen among this group's members and kept for the
			// members after it, so lower rows stay on their section's side until the next depth-1
			// parent.
			boolean isNaturalAccount = false;
			// Scans only the first resultGrid[1].length rows, which are exactly the loaded
			// accounts.
			for (int i2 = 0; i2 < resultGrid[1].length; i2++) {
				if (!rowInfos[i2].finalGuid.equals(parentGuid)) {
					continue;
				}

				double openBalAcc = ArbConvert.StrToDouble(grid[8][i2]);
				double openBalOpp = ArbConvert.StrToDouble(grid[1][i2]);

				if (rowInfos[i2].hasChildren && rowInfos[i2].depth == 1) {
					isNaturalAccount = openBalAcc > openBalOpp;
				}

				if (!rowInfos[i2].isGroup) {
					if (!isEmptyAccounts) {
						if ((openBalAcc - openBalOpp) == 0.0) {
							continue;
						}
					}
				}

				// The amount column depends on depth: on the column-13 side, depths 1 to 5 map to
				// columns 7 to 11 and any other depth to 12; on the column-6 side they map to
				// columns 0 to 4 and otherwise 5. Only depth-1 rows feed the footer totals.
				if (isNaturalAccount) {
					lastIndex++;
					resultGrid[13][lastIndex] = grid[13][i2];
					if (rowInfos[i2].depth == 1) {
						resultGrid[7][lastIndex] = Double.toString(openBalAcc - openBalOpp);
						totalDebitOpp = totalDebitOpp + (openBalAcc - openBalOpp);
					} else if (rowInfos[i2].depth == 2) {
						resultGrid[8][lastIndex] = Double.toString(openBalAcc - openBalOpp);
					} else if (rowInfos[i2].depth == 3) {
						resultGrid[9][lastIndex] = Double.toString(openBalAcc - openBalOpp);
					} else if (rowInfos[i2].depth == 4) {
						resultGrid[10][lastIndex] = Double.toString(openBalAcc - openBalOpp);
					} else if (rowInfos[i2].depth == 5) {
						resultGrid[11][lastIndex] = Double.toString(openBalAcc - openBalOpp);
					} else {
						resultGrid[12][lastIndex] = Double.toString(openBalAcc - openBalOpp);
					}
					filteredRows[lastIndex] = rowInfos[i2];
				} else {
					lastIndex++;
					resultGrid[6][lastIndex] = grid[13][i2];
					if (rowInfos[i2].depth == 1) {
						resultGrid[0][lastIndex] = Double.toString(openBalOpp - openBalAcc);
						totalCreditOpp = totalCreditOpp + (openBalOpp - openBalAcc);
					} else if (rowInfos[i2].depth == 2) {
						resultGrid[1][lastIndex] = Double.toString(openBalOpp - openBalAcc);
					} else if (rowInfos[i2].depth == 3) {
						resultGrid[2][lastIndex] = Double.toString(openBalOpp - openBalAcc);
					} else if (rowInfos[i2].depth == 4) {
						resultGrid[3][lastIndex] = Double.toString(openBalOpp - openBalAcc);
					} else if (rowInfos[i2].depth == 5) {
						resultGrid[4][lastIndex] = Double.toString(openBalOpp - openBalAcc);
					} else {
						resultGrid[5][lastIndex] = Double.toString(openBalOpp - openBalAcc);
					}
					filteredRows[lastIndex] = rowInfos[i2];
				}
			}
		}

		// Resizes the report to the emitted row count before the new grid is swapped in.
		reportData.resize(lastIndex + 1);

		reportData.grid = new String[grid.length][lastIndex + 1];
		for (int a = 0; a < reportData.grid[1].length; a++) {
			for (int i = 0; i < reportData.grid.length; i++) {
				reportData.grid[i][a] = resultGrid[i][a];
			}
		}

		// Formats amount columns 0 to 5 and 7 to 12; label columns 6 and 13 stay as plain text.
		for (int i = 0; i < reportData.grid[1].length; i++) {
			reportData.grid[8][i] = SqlUtils.formatCell(reportData.grid[8][i]);
			reportData.grid[1][i] = SqlUtils.formatCell(reportData.grid[1][i]);
			reportData.grid[9][i] = SqlUtils.formatCell(reportData.grid[9][i]);
			reportData.grid[2][i] = SqlUtils.formatCell(reportData.grid[2][i]);
			reportData.grid[10][i] = SqlUtils.formatCell(reportData.grid[10][i]);
			reportData.grid[3][i] = SqlUtils.formatCell(reportData.grid[3][i]);
			reportData.grid[11][i] = SqlUtils.formatCell(reportData.grid[11][i]);
			reportData.grid[4][i] = SqlUtils.formatCell(reportData.grid[4][i]);
			reportData.grid[12][i] = SqlUtils.formatCell(reportData.grid[12][i]);
			reportData.grid[5][i] = SqlUtils.formatCell(reportData.grid[5][i]);
			reportData.grid[7][i] = SqlUtils.formatCell(reportData.grid[7][i]);
			reportData.grid[0][i] = SqlUtils.formatCell(reportData.grid[0][i]);
		}

		reportData.rowColors = new int[reportData.grid[1].length];
		reportData.rowTextColors = new int[reportData.grid[1].length];
		reportData.rowCount = reportData.grid[1].length;

		// Colours come from each output row's tree data: group rows, leaf accounts and other
		// parent accounts each get their own fixed background.
		for (int i = 0; i < reportData.grid[1].length; i++) {
			reportData.rowColors[i] = Color.WHITE;
			if (filteredRows[i].isGroup) {
				reportData.rowTextColors[i] = color;
				reportData.rowColors[i] = 0xFF008001;
			} else if (!filteredRows[i].hasChildren) {
				reportData.rowTextColors[i] = -2;
				reportData.rowColors[i] = 0xFF4635D8;
			} else {
				reportData.rowTextColors[i] = -2;
				reportData.rowColors[i] = Color.BLACK;
			}
		}

		// Footer totals sum only the depth-1 member rows.
		setFooterText(0, AppContext.getString(R.string.total_debit) + ": " + SqlUtils.formatAmount(totalDebitOpp, false));
		setFooterText(1, AppContext.getString(R.string.total_credit) + ": " + SqlUtils.formatAmount(totalCreditOpp, false));
	}

	@Override
	public final void onAdapterChanged(ReportData reportData) {
		try {
			if (useMssql) {
				formatReport(reportData);
			} else {
				buildReport(reportData);
			}
		} catch (Exception err) {
			ArbGlobal.addError("Acc1067", err);
		}
	}

	@Override
	public final void loadData() {
		try {
			startDate = getIntent().getExtras().getString("StartDate");
			endDate = getIntent().getExtras().getString("EndDate");
			lastTimeGoods = getIntent().getExtras().getString("accLastTimeGoods");
			endPeriodInventory = getIntent().getExtras().getString("accEndPeriodInventory");
			isEmptyAccounts = getIntent().getExtras().getBoolean("isEmptyAccounts");
			isNegativeBalance = getIntent().getExtras().getBoolean("isNegativeBalance");
			isCost = getIntent().getExtras().getBoolean("isCost");
			indexCost = getIntent().getExtras().getInt("indexCost");
			fieldPrice = getIntent().getExtras().getString("fieldPrice");
			costGUID = getIntent().getExtras().getString("costGUID");
		} catch (Exception e) {
			ArbGlobal.addError("Acc493", e);
		}
	}

	/**
	 * Formats server-provided rows: shows columns 16 and 17, formats the same amount columns as
	 * buildReport, and sets each row's value from column 14, or from column 15 when 14 is empty;
	 * when both are empty the value is left unchanged.
	 */
	public final void formatReport(ReportData reportData) {
		reportData.setVisibleColumns(16, 17);
		for (int i = 0; i < reportData.grid[0].length; i++) {
			reportData.grid[1][i] = SqlUtils.formatCell(reportData.grid[1][i]);
			reportData.grid[2][i] = SqlUtils.formatCell(reportData.grid[2][i]);
			reportData.grid[3][i] = SqlUtils.formatCell(reportData.grid[3][i]);
			reportData.grid[4][i] = SqlUtils.formatCell(reportData.grid[4][i]);
			reportData.grid[5][i] = SqlUtils.formatCell(reportData.grid[5][i]);
			reportData.grid[0][i] = SqlUtils.formatCell(reportData.grid[0][i]);
			reportData.grid[8][i] = SqlUtils.formatCell(reportData.grid[8][i]);
			reportData.grid[9][i] = SqlUtils.formatCell(reportData.grid[9][i]);
			reportData.grid[10][i] = SqlUtils.formatCell(reportData.grid[10][i]);
			reportData.grid[11][i] = SqlUtils.formatCell(reportData.grid[11][i]);
			reportData.grid[12][i] = SqlUtils.formatCell(reportData.grid[12][i]);
			reportData.grid[7][i] = SqlUtils.formatCell(reportData.grid[7][i]);
			if (!reportData.grid[14][i].equals("")) {
				reportData.rows[i].value = reportData.grid[14][i];
			} else if (!reportData.grid[15][i].equals("")) {
				reportData.rows[i].value = reportData.grid[15][i];
			}
		}
	}
}
