/*
 * Rewrites each row of the record-usage report before it is shown, reading the 23 columns by their
 * position in RecordUsageStatusReport.addColumns. For every row it builds a "name: number" caption
 * from the first matching document, sets the text color from the state, and copies the document
 * GUIDs onto the row object.
 */
package acc.app.accapp;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import core.AppContext;

public class RecordUsageStatusPreview extends ReportPreview {

	@Override
	public final void onAdapterChanged(ReportData a_ReportData) {
    	try {
	        // Rows are counted by the length of column 1. The first non-empty name wins, checked
	        // in this order: Pos (12), Bills (16), Bonds (18), PosBonds (14). Example: PosName
	        // "Sales" with PosNumber "7" gives "Sales: 7" and sets Number to "7". With no name,
	        // column 1 is replaced by AppContext.getTableName.
	        for (int i = 0; i < a_ReportData.data[1].length; i++) {
	        	if (!a_ReportData.data[12][i].equals("")) { // Pos
		        	a_ReportData.data[1][i] = a_ReportData.data[12][i] + ": " + a_ReportData.data[11][i];
		        	a_ReportData.data[0][i] = a_ReportData.data[11][i];
	        	} else if (!a_ReportData.data[16][i].equals("")) { // Bills
		        	a_ReportData.data[1][i] = a_ReportData.data[16][i] + ": " + a_ReportData.data[15][i];
		        	a_ReportData.data[0][i] = a_ReportData.data[15][i];
	        	} else if (!a_ReportData.data[18][i].equals("")) { // Bonds
	        		a_ReportData.data[1][i] = a_ReportData.data[18][i] + ": " + a_ReportData.data[17][i];
		           	a_ReportData.data[0][i] = a_ReportData.data[17][i];
	        	} else if (!a_ReportData.data[14][i].equals("")) { // PosBonds
	        		a_ReportData.data[1][i] = a_ReportData.data[14][i] + ": " + a_ReportData.data[13][i];
		           	a_ReportData.data[0][i] = a_ReportData.data[13][i];
	        	} else { // Table name
		        	a_ReportData.data[1][i] = AppContext.getTableName(a_ReportData.data[1][i]);
	        	}
	        	
            	// Text color
	        	int fontType = ArbConvert.StrToInt(a_ReportData.data[10][i]);
	        	// Column 10 holds State: 2 gives red, 1 gives 0xFF3939FF, and any other value
	        	// gives black.
	        	if (fontType == 2) { // Delete
	        		a_ReportData.colors[i] = Color.RED;
	        	} else if (fontType == 1) { // Modified
	        		a_ReportData.colors[i] = 0xFF3939FF;
	        	} else { // Add
	        		a_ReportData.colors[i] = Color.BLACK;
	        	}
	        	
            	// Set object data for each row
            	a_ReportData.setPosGUID(i, a_ReportData.data[19][i]);	// PosGUID
            	a_ReportData.setBillGUID(i, a_ReportData.data[21][i]);	// BillGUID
            	
            	// Document GUIDs
            	a_ReportData.rows[i].posBondsGUID = a_ReportData.data[20][i];
            	a_ReportData.rows[i].bondsGUID = a_ReportData.data[22][i];
	        }
		} catch (Exception ee) {
    		ArbGlobal.addError("Acc362", ee);
		}
	}
}
