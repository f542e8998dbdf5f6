/*
 * Post-processes bond account movement rows after loading: it totals debtor, creditor and VAT
 * amounts and links each row to its entry. onAdapterChanged picks summarizeTotals on MSSQL, which
 * sums the values as they are and registers link columns 19 and 20. Otherwise it picks
 * summarizeDetailed, which also relabels rows, moves negative VAT out of debtor or creditor,
 * reformats the amounts and shades rows.
 */
package acc.app.accapp;

import a.SqlFormat;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

public class BondAccMovementPreview extends ReportPreview
{
    public final void summarizeDetailed(ReportData reportData)
    {
        double totalDebtor = 0;
        double totalCreditor = 0;
        double totalVAT = 0;
        double valDebtor;
        double valCreditor;
        double valVAT;

	    for(int i = 0; i < reportData.data[0].length; i++)
	    {
	        // Column 1 is rewritten as "column1: column0" for display.
	        reportData.data[1][i] = reportData.data[1][i] + ": " + reportData.data[0][i];

            valVAT = ArbConvert.StrToDouble(reportData.data[8][i]);
            valDebtor = ArbConvert.StrToDouble(reportData.data[6][i]);
            valCreditor = ArbConvert.StrToDouble(reportData.data[7][i]);

            // A negative VAT beside a positive debtor is taken off the debtor and made positive;
            // e.g. debtor 115 with VAT -15 becomes 100 with VAT 15. Because VAT is then positive,
            // the creditor check below is skipped for that row.
            if(valDebtor > 0 && valVAT < 0)
            {
                valDebtor += valVAT;
                valVAT *= -1;
            }

            if(valCreditor > 0 && valVAT < 0)
            {
                valCreditor += valVAT;
                valVAT *= -1;
            }

            // Totals use the adjusted values, not the raw cells.
            totalVAT += valVAT;
            totalDebtor += valDebtor;
            totalCreditor += valCreditor;

            reportData.data[6][i] = SqlFormat.formatDouble(valDebtor, false);
            reportData.data[7][i] = SqlFormat.formatDouble(valCreditor, false);
            reportData.data[8][i] = SqlFormat.formatDouble(valVAT, false);

		    // A row whose formatted debtor or creditor is an empty string gets a tint; the
		    // creditor check runs second, so its color wins when both are empty.
		    if(reportData.data[6][i].equals(""))
			    reportData.rowColors[i] = 0xffe6e6e6;

		    if(reportData.data[7][i].equals(""))
			    reportData.rowColors[i] = 0xffffffff - 0x01;
			
			// Column 15 links to the entry and column 17 to its parent.
			reportData.rowLinks[i].entryGUID = reportData.data[15][i];
			reportData.rowLinks[i].parentGUID = reportData.data[17][i];
		}

        setTotal(0, getLang(R.string.total_debtor) + ": " + SqlFormat.formatDouble(totalDebtor, true));
        setTotal(1, getLang(R.string.total_creditor) + ": " + SqlFormat.formatDouble(totalCreditor, true));

        // The VAT total is shown only when it is nonzero.
        if(totalVAT != 0)
            setTotal(2, getLang(R.string.vat) + ": " + SqlFormat.formatDouble(totalVAT, false));
    }

    public final void summarizeTotals(ReportData reportData)
    {
        double totalDebtor = 0;
        double totalCreditor = 0;
        double totalVAT = 0;
        double valDebtor;
        double valCreditor;
        double valVAT;

        // No VAT adjustment or reformatting happens here; the cells are summed exactly as
        // returned.
        reportData.setLinkColumns(19, 20);

        for(int i = 0; i < reportData.data[0].length; i++)
        {
            valVAT = ArbConvert.StrToDouble(reportData.data[8][i]);
            valDebtor = ArbConvert.StrToDouble(reportData.data[6][i]);
            valCreditor = ArbConvert.StrToDouble(reportData.data[7][i]);

            reportData.rowLinks[i].entryGUID = reportData.data[15][i];
            reportData.rowLinks[i].parentGUID = reportData.data[17][i];

            totalVAT += valVAT;
            totalDebtor += valDebtor;
            totalCreditor += valCreditor;
        }

        setTotal(0, getLang(R.string.total_debtor) + ": " + SqlFormat.formatDouble(totalDebtor, true));
        setTotal(1, getLang(R.string.total_creditor) + ": " + SqlFormat.formatDouble(totalCreditor, true));

        if(totalVAT != 0)
            setTotal(2, getLang(R.string.vat) + ": " + SqlFormat.formatDouble(totalVAT, false));
    }

    @Override
	public final void onAdapterChanged(ReportData reportData)
	{
		try
		{
			if(useMssql)
                summarizeTotals(reportData);
			else
                summarizeDetailed(reportData);
		}
		catch(Exception er)
		{
			ArbGlobal.addError("Acc472", er);
		}
	}
}
