/*
 * Writes a report table to a UTF-8 CSV file and hands it to AccountUtils for sharing or opening.
 * The constructor opens the file; callers then fill the public fields and call export once, which
 * writes the header lines, a column-title row read from on-screen TextViews, the table rows and an
 * optional footer, and then closes the writer. Each cell is followed by a comma, including the
 * last in a row.
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class CsvExporter {
	public String period = "";
	public OutputStreamWriter writer;
	public File file;
	public boolean openAfterSave;
	public String companyName = "";
	public String companyCode = "";
	public String customerName = "";
	public String note = "";
	public ReportData table;
	/**
	 * Holds up to ten footer cells; footerCount says how many of them export writes.
	 */
	public final String[] footerLines = new String[10];
	public int footerCount = 0;
	public String fileTitle;

	public final void export() {
		try {
			writeHeader();
			for (int col = 0;col < table.cells.length;col++) {
				// A column is written only when it is visible and its ratio is positive, and the
				// row loop applies the same test so titles and values line up; a NaN ratio also
				// fails it.
				if (!(table.columns[col].ratio > 0d) || !table.columns[col].visible) continue;
				String viewName = "text";

				// Builds view names such as "text05" for column 5 and "text10" for column 10.
				if (col <= 9) viewName += "0";
				viewName += Integer.toString(col);
				final int viewID = ArbFile.getLayoutID(table.activity, viewName);
				if (viewID == 0) continue;
				writeCell(((TextView) table.activity.findViewById(viewID)).getText().toString());
			}
			writer.append("\n");
			// Cells are indexed [column][row], and rowCount rather than the array length bounds
			// the rows.
			for (int row = 0;row < table.rowCount;row++) {
				for (int col = 0;col < table.cells.length;col++) {
					if (!(table.columns[col].ratio > 0d) || !table.columns[col].visible) continue;
					String text = table.cells[col][row];

					// Null cells write no text but keep their comma, so later values in that row
					// stay in their columns.
					if (text != null) {
						writer.append(text);
					}
					writer.append(",");
				}
				writer.append("\n");
			}
			try {
				if (footerCount != 0) {
					writer.append("\n");
					for (int i = 0;i < footerCount;i++) {
						writeCell(footerLines[i]);
					}
					writer.append("\n");
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc457", e);
			}
			writer.append("\n");
			writer.flush();
			// The writer is closed here, so a second export on the same instance fails and is only
			// logged.
			writer.close();
			AccountUtils.shareFileOrWhatsapp(AppContext.mainActivity, file, "csv", openAfterSave);
		} catch (Exception e) {
			ArbGlobal.addError("Acc619", e);
		}
	}

	public final void writeHeader() {
		try {
			writeCell(fileTitle);
			writer.append("\n");
			// The company line needs both name and code; each other optional line is skipped when
			// its field is empty.
			if (!companyName.equals("") && !companyCode.equals("")) {
				writeCell(ReportHelper.periodText(companyName, companyCode));
				writer.append("\n");
			}
			if (!customerName.equals("")) {
				writeCell(AppContext.getLang(R.string.billUserName) + ": " + customerName);
				writer.append("\n");
			}
			if (!period.equals("")) {
				writeCell(AppContext.getLang(R.string.billPeriod) + ": " + period);
				writer.append("\n");
			}
			if (!note.equals("")) {
				writeCell(note);
				writer.append("\n");
			}
			writer.append("\n");
		} catch (Exception e) {
			ArbGlobal.addError("Acc456", e);
		}
	}

	/**
	 * The content is appended as given, without quoting; Writer.append writes a null content as
	 * the text null.
	 */
	public final void writeCell(String content) throws IOException {
		writer.append(content);
		writer.append(",");
	}

	public CsvExporter(String title, boolean openAfterSave) {
		try {
			this.openAfterSave = openAfterSave;
			fileTitle = title;
			String str = AppConstants.getDatabaseFolder() + "files" + File.separator;
			str = str + ArbFile.correctFileTitle(title) + ".csv";
			File file = new File(AccountUtils.getFilesDirectory(AppContext.context), str);

			this.file = file;
			FileOutputStream outputStream = new FileOutputStream(this.file);
			writer = new OutputStreamWriter(outputStream, "UTF-8");
		} catch (Exception e) {
			ArbGlobal.addError("Acc618", e);
		}
	}
}
