/*
 * Turns the preview's raw rows, which are alternating opening and closing times per GUID, into
 * per-GUID header rows and per-date rows whenever the stored-procedure path is off. buildTable
 * pairs the times and sums elapsed minutes into both levels. It flags closings that fall on a
 * disallowed date, then rebuilds helper.cells with row colors and GUIDs. parseMinutes and
 * formatMinutes convert between HH:MM text and minute counts for it.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

public class PermanencePreview extends ReportPreview {

	public String[][] mm;

	/**
	 * Reads hours from characters 0-1 and minutes from 3-4, so 08:30 gives 510. A string too short
	 * to cut returns 0, because the exception is swallowed.
	 */
	public static int parseMinutes(String time) {
		int val = 0;
		try {
			val = (60*ArbConvert.StrToInt(time.substring(0, 2))) + (ArbConvert.StrToInt(time.substring(3, 5)));
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * When isDays is set, whole days are removed first and shown as their hour count in
	 * parentheses. The remainder follows as zero-padded hours and minutes. Example: 1570 with
	 * isDays gives (24) 02:10, and without it 26:10.
	 */
	public static String formatMinutes(long totalMinutes, boolean isDays) {

		String text = "";

		try {
			if(isDays) {
				int days = 0;
				while(totalMinutes >= 60*24) {
					totalMinutes -= 60 * 24;
					days++;
				}
				if(days>0) {
					int hours = days * 24;
					text = Integer.toString(hours);
					text = "("+text+")"+" ";
				}
			}

			int h = 0;

			while (totalMinutes >= 60) {

				totalMinutes -= 60;
				h++;
			}

			int m = (int) (totalMinutes);

			if (h < 10) {

				text = text + "0";
			}

			text = text + Integer.toString(h);

			text = text + ":";

			if (m < 10) {

				text = text + "0";
			}

			text = text + Integer.toString(m);

		} catch (Exception e) {
		}

		return text;
	}

	@Override
	public final void onSearchHelperSet(ReportData helper) {

		try {

			final int R = 0;

			if(useStoredProc) {
				helper.applyColors(R, R + 1);
				for (int row = R; row < helper.cells[R].length; row++) {

				}
			} else {

				// Only this path regroups the rows into header and date rows.
				buildTable(helper);
			}

		} catch (Exception e) {

			ArbGlobal.addError("Acc037", e);
		}
	}

	public final void buildTable(ReportData helper) {

		// Sized at twice the rows of column 1 of the input, because every input row adds at most
		// one header row and one date row to the output.
		mm = new String[helper.cells.length][2 * helper.cells[1].length];

		int[] backColors = new int[2 * helper.cells[1].length];

		int[] textColors = new int[2 * helper.cells[1].length];

		for (int y = 0; y < mm[1].length; y++) {

			for (int x = 0; x < mm.length; x++) {

				mm[x][y] = "";
				backColors[y] = -1;
				textColors[y] = -723724;
			}
		}

		// When hasBills is true the next input row is read as an opening time, and the flag flips
		// after every row. totinc sums the current date row, and totIn sums the header row at
		// rowA.
		boolean hasBills = true;
		boolean allowNextDay = true;
		String lastGuid = "";
		String lastBillDate = "";
		String lastBillDateTime = "";
		int totinc = 0;
		int totIn = 0;
		int rowA = 0;
		int rowX = -1;

		// rows alternate between an opening time and a closing time
		for (int row = 0; row < helper.cells[0].length; row++) {

			helper.cells[1][row] = AccountUtils.truncateToDate(helper.cells[1][row]);

			// A change of GUID in column 0 starts a header row that copies columns 8, 12 and 11. A
			// value of 1 in column 9 allows a closing time on the next day.
			if (!helper.cells[0][row].equals(lastGuid)) {

				// start of a new group row

				rowX++;

				mm[0][rowX] = helper.cells[0][row];
				mm[8][rowX] = helper.cells[8][row];
				mm[12][rowX] = helper.cells[12][row];
				mm[11][rowX] = helper.cells[11][row];
				allowNextDay = (1 == ArbConvert.StrToInt(helper.cells[9][row]));
				backColors[rowX] = -65537;
				textColors[rowX] = -10559619;
				
				lastGuid = helper.cells[0][row];
				rowA = rowX;

				lastBillDate = "";

				hasBills = true;

				totIn = 0;
			}

			// a closing time on another date is an error unless it falls on the next day within 1000 minutes

			if (!hasBills && !helper.cells[1][row].equals(lastBillDate)) {

				// A next-day closing is accepted only if closing + 1440 - opening is at most 1000.
				// Example: opening 22:00 (1320) and closing 05:00 (300) gives 420. Otherwise the
				// date row is marked Error and hasBills is forced true, so this row becomes a new
				// opening and the pairing realigns.
				if (!allowNextDay || !(ArbDateTime.incDay(lastBillDate, 1).equals(helper.cells[1][row])
						&& (parseMinutes(AccountUtils.extractTime(helper.cells[2][row])) + (60 * 24)) - parseMinutes(AccountUtils.extractTime(lastBillDateTime)) <= 1000)) {

					if (mm[4][rowX].equals("")) {
						mm[4][rowX] = AppContext.getLang(R.string.Error);
					} else {
						mm[4][rowX] += "/" + AppContext.getLang(R.string.Error);
					}

					backColors[rowX] = -1898989;

					hasBills = true;
				}
			}

			if (hasBills) {

				// new date row

				if (!helper.cells[1][row].equals(lastBillDate)) {

					rowX++;

					mm[1][rowX] = helper.cells[1][row];

					mm[6][rowX] = helper.cells[6][row];
					mm[10][rowX] = helper.cells[10][row];

					lastBillDate = helper.cells[1][row];

					totinc = 0;
				}

				lastBillDateTime = helper.cells[2][row];

				if (mm[3][rowX].equals("")) {

					mm[3][rowX] = AccountUtils.extractTime(helper.cells[2][row]);

				} else {

					mm[3][rowX] += "/" + AccountUtils.extractTime(helper.cells[2][row]);
				}

			} else {

				// The span is closing minus opening, with 1440 added when the closing falls on a
				// later date. It goes into column 5 of both the date row and the header row. The
				// closing time goes into column 4, prefixed with T when it falls on a later date.
				int inStateBill = parseMinutes(AccountUtils.extractTime(lastBillDateTime)); 
				
				int totalNow = parseMinutes(AccountUtils.extractTime(helper.cells[2][row]));

				boolean isNextDay = !helper.cells[1][row].equals(lastBillDate);

				if (isNextDay) {

					totalNow = parseMinutes(AccountUtils.extractTime(helper.cells[2][row])) + (60 * 24);
				}

				totinc += (totalNow - inStateBill);
				totIn += (totalNow - inStateBill);
				
				mm[5][rowX] = Integer.toString(totinc);
				mm[5][rowA] = Integer.toString(totIn);

				String daysTime = AccountUtils.extractTime(helper.cells[2][row]);

				if (isNextDay) {

					daysTime = "T" + daysTime;
				}

				if (mm[4][rowX].equals("")) {

					mm[4][rowX] = daysTime;

				} else {

					mm[4][rowX] = mm[4][rowX] + "/" + daysTime;

				}
			}

			hasBills = !hasBills;

		}

		// helper.cells is replaced with exactly rowX + 1 rows and keeps the input column count.
		helper.cells = new String[mm.length][rowX + 1];
		helper.initRows(helper.cells[1].length);

		for (int row = 0; row < helper.cells[1].length; row++) {

			helper.backColors[row] = backColors[row];

			helper.textColors[row] = textColors[row];

			for (int col = 0; col < helper.cells.length; col++) {
				
				// An empty column 0 marks a date row, and a filled one marks a header row.
				if(mm[0][row].equals("")) {
					
					if (5 == col) {
						
						// Column 6 is multiplied by 60 and subtracted from the minute total.
						// Example: 510 against 8 gives 30, shown as 00:30 in column 7, and the
						// text color follows the sign.
						double reminSalary = ArbConvert.StrToDouble(mm[5][row]) - ArbConvert.StrToDouble(mm[6][row]) * 60;
						
						if(reminSalary < 0) {
							helper.cells[7][row] = "-"+formatMinutes((long) (reminSalary * -1), true);
						} else {
							helper.cells[7][row] = formatMinutes((long) reminSalary, true);
						}
						
						helper.cells[5][row] = formatMinutes(ArbConvert.StrToInt(mm[5][row]), true);
						
						if(reminSalary == 0) {
							helper.textColors[row] = -2;
						} else if(reminSalary > 0) {
							helper.textColors[row] = -1118482;
						} else {
							helper.textColors[row] = -1710619;
						}
						
						// Column 1 is already filled here because col runs upward, so the date is
						// copied into column 0.
						helper.cells[0][row] = helper.cells[1][row];
	
					} else if(7 != col && col != 0) {
						helper.cells[col][row] = mm[col][row];
					}
					
					helper.rows[row].guidJ = mm[10][row];
	
				} else {
					
					if (5 == col) {
						
						// Header rows compare against column 8 instead and show it in column 6.
						// The branch below skips column 6, so it is not overwritten, and these
						// totals are formatted without the day prefix.
						double reminSalary = ArbConvert.StrToDouble(mm[5][row]) - ArbConvert.StrToDouble(mm[8][row]) * 60;
						if(reminSalary < 0) {
							helper.cells[7][row] = "-"+formatMinutes((long) ((reminSalary) * -1), false);
						} else {
							helper.cells[7][row] = formatMinutes((long) (reminSalary), false);
						}
						helper.cells[6][row] = mm[8][row];
						helper.cells[5][row] = formatMinutes((long) (ArbConvert.StrToDouble(mm[5][row])), false);
						
						helper.rows[row].guidB = mm[12][row];
						helper.rows[row].guidI = mm[11][row];
				
					} else if(7 != col && 6 != col) {
						helper.cells[col][row] = mm[col][row];
					}
				}
			}
		}
	}

}
