/*
 * Builds a per-material profit report on top of ReportPreview. loadData reads the cost and date
 * options from the launching intent. onAdapterChanged first runs sql2 into queryData and, when
 * emptyMaterials is off, drops rows whose opening balance is zero. It then either formats the
 * profit columns already computed by the server (useMssql) or computes cost, unit price, profit
 * and margin for each row itself. Each row is colored by the sign of its profit, and three footer
 * totals are set.
 */
package acc.app.accapp;

import android.graphics.Color;
import android.os.Bundle;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BarcodeParser;

import utils.SqlUtils;

public class MaterialsProfitsPreview extends ReportPreview {

	public MaterialsProfitsPreview(){
		super();
	}

	public boolean isCost=true;	
	public int indexCost=1;
	public String startDate="", endDate="";
	public boolean includeTax=false;
	public boolean emptyMaterials=true;
	/**
	 * Column-major copy of the sql2 result, indexed [column][row]; getBalanceBegin reads material
	 * keys from column 0 and quantities from column 1.
	 */
	public String[][] queryData = null;
	public String[][] filteredCells;
	
	@Override
	public final void loadData(){
		try{
	        
			Bundle b = this.getIntent().getExtras();			 
			// Keys absent from the extras fall back to Bundle defaults: false, 0 or null.
			isCost= b.getBoolean("isCost");
			indexCost = b.getInt("indexCost");
			startDate = b.getString("StartDate");
			endDate = b.getString("EndDate");
			includeTax = b.getBoolean("isIncludeTax");
			emptyMaterials = b.getBoolean("isEmptyMaterials");

			if(isCost)
				ArbGlobal.addMes("indexCost: " + Integer.toString(indexCost));

		}
		catch(Exception ex){
			ArbGlobal.addError("Acc493", ex);
		}

	}
	
	@Override	
	public final void onAdapterChanged(final ReportData rptData){
		try{

			// Must run before the row loop, because getBalanceBegin reads the queryData filled
			// here.
			runQuery();
			// keep only the rows whose opening balance is not zero
			if(!emptyMaterials && !useMssql){
				int iCount = -1;
	
				// cells is indexed [column][row], and the row count is taken from column 1.
				filteredCells = new String[rptData.cells.length][rptData.cells[1].length] ;
				
				for(int i=0; i<rptData.cells[1].length;i++){ 
	
					// Column 4 holds the opening balance; kept rows are packed toward the front
					// using iCount.
					double beginBal = ArbConvert.StrToDouble(rptData.cells[4][i]);
					if(beginBal!=0){ 
						iCount++;
						for(int j=0; j<rptData.cells.length;j++){  
							filteredCells[j][iCount] = rptData.cells[j][i];	
						}
					}
				}
				
				rptData.setRowCount(iCount+1);
				
				// Reallocating trims the unused tail of filteredCells, so later loops see only the
				// kept rows.
				rptData.cells = new String[filteredCells.length][iCount+1];
				
				for(int j=0; j<rptData.cells[1].length;j++){
					for(int i=0; i<rptData.cells.length;i++){ 
						rptData.cells[i][j] = filteredCells[i][j];
					} 
				}
			}
			
			double totalProfit = 0;
			double totalPurchases = 0;
			double totalSales = 0;
			
			for(int i=0; i<rptData.cells[1].length;i++){

				if(useMssql){
					
					totalPurchases += ArbConvert.StrToDouble(rptData.cells[5][i]);
					totalSales += ArbConvert.StrToDouble(rptData.cells[6][i]);
					totalProfit += ArbConvert.StrToDouble(rptData.cells[9][i]);								
					
					// On this path profit (column 9) and percent (column 10) arrive precomputed
					// and are only formatted here.
					double tempProfit = ArbConvert.StrToDouble(rptData.cells[9][i]);
					double tempPercent = ArbConvert.StrToDouble(rptData.cells[10][i]);

					if(tempPercent!=0)
						rptData.cells[10][i] =  SqlUtils.formatAmount(tempPercent, true) + "%";
					else
						rptData.cells[10][i] = "";
					
					rptData.setRowMaterial(i, rptData.cells[12][i]);

					if(tempProfit==0)
						rptData.rowColors[i] = Color.rgb(0, 150, 64);
					else if(tempProfit>0)
						rptData.rowColors[i] = Color.BLACK;
					else // if tempProfit<0
						rptData.rowColors[i] = Color.RED;
				}
				else{
					
					double qStartBalance = ArbConvert.StrToDouble(rptData.cells[5][i]);
					double qTotal = ArbConvert.StrToDouble(rptData.cells[6][i]);
					double itemCost = ArbConvert.StrToDouble(rptData.cells[15][i]);
					
					ArbGlobal.addMes("PreviousBalance: " + Double.toString(getBalanceBegin(rptData.cells[12][i])));
					
					// For example, start 10, total 4 and a previous balance of 3 give 9.
					double qBalance = (qStartBalance  - qTotal) + getBalanceBegin(rptData.cells[12][i]);
					
					if(isCost){
						// With isCost set, the cost becomes the column 13 quantity times the unit
						// cost for the date range; otherwise column 15 is used as read.
						double unitCost = BarcodeParser.getCost(rptData.cells[12][i], indexCost, includeTax, false, startDate, endDate);
						itemCost = ArbConvert.StrToDouble(rptData.cells[13][i]) * unitCost;
					}
					
					double qIncome = ArbConvert.StrToDouble(rptData.cells[8][i]);
					double tax = ArbConvert.StrToDouble(rptData.cells[18][i]); //tax
				
					// Positive tax is added only when tax is included, and negative tax only when
					// it is excluded.
					if((qIncome>0) && (tax>0) && includeTax){
							qIncome  += tax;
					}
				
					if((qIncome>0) && (tax<0) && !includeTax){
							qIncome  += tax;
					}

					double qPriceUnit;
					// A guard against division by zero when nothing was sold.
					if(qTotal!=0)
						qPriceUnit = qIncome/qTotal;
					else
						qPriceUnit = 0;
	
					// Equals qTotal × (price − cost); for example, qTotal 4 and income 100 give a
					// price of 25, and with a cost of 20 the profit is 20 and the percent is 25.
					double qProfit = ( (qTotal * qPriceUnit) - (qTotal*itemCost ));
					double qPercent;
					if(itemCost!=0)
						qPercent = (qPriceUnit - itemCost) * 100 / itemCost;
					else
						qPercent = 100 ;
					
					// A row with no sales gets 0 here, so the percent cell below is left blank.
					if(qTotal==0)
							qPercent = 0;
						
					if(qProfit==0)
						rptData.rowColors[i] = Color.rgb(0, 150, 64);
					else if(qProfit>0)
						rptData.rowColors[i] = Color.BLACK;
					else // if qProfit<0
						rptData.rowColors[i] = Color.RED;
					
					rptData.cells[5][i]  = SqlUtils.formatQuantity(qStartBalance, false);
					rptData.cells[6][i]  =  SqlUtils.formatQuantity(qTotal, false) ;
					rptData.cells[4][i]  =  SqlUtils.formatAmount(qBalance, false);
					rptData.cells[7][i]  =  SqlUtils.formatAmount(itemCost,  false); 
					rptData.cells[8][i]  =  SqlUtils.formatAmount(qPriceUnit, false);
					rptData.cells[9][i]  =  SqlUtils.formatAmount(qProfit, false);

					if(qPercent!=0)
						rptData.cells[10][i]  =  SqlUtils.formatAmount( qPercent, true) + "%";
					else
						rptData.cells[10][i]  =  "";
					
					rptData.setRowMaterial(i, rptData.cells[12][i]);
					
					// These totals sum the raw column 5 and column 6 quantities, not the formatted
					// strings.
					totalPurchases += qStartBalance;
					totalSales += qTotal;
					totalProfit += qProfit;
					
				}
			}
			
			setTotal(0, AppContext.getLabel(R.string.profit) +": " + SqlUtils.formatAmount(totalProfit, true));
			setTotal(1, AppContext.getLabel(R.string.purchases_qty) +": " + SqlUtils.formatAmount(totalPurchases, true));	
			setTotal(2, AppContext.getLabel(R.string.sales_qty) +": " + SqlUtils.formatAmount(totalSales, true));

		}
		catch(Exception ex){
			
			ArbGlobal.addError("Acc1024", ex);

		}
	}
	
	public final double getBalanceBegin(String matKey ) {
		
		try {
			
			if(queryData == null){
				return 0;
			}
			
			int j=0;
	
			// Linear scan where the first matching key wins; with no match the method falls
			// through and returns 0.
			while (j < queryData[0].length){
			
				String temp = queryData[0][j];
			
				if(temp.equals(matKey)){
					String strQty = queryData[1][j];
					
					return ArbConvert.StrToDouble(strQty);
				}
	
				j++;
			}
		}
		catch(Exception ex){
			ArbGlobal.addError("Acc519", ex);
		}
		return 0;
	}
	
	public final void runQuery(){	
		
		// With no secondary query, queryData keeps its previous value, null at first, so every
		// previous balance reads as 0.
		if(sql2.equals(""))
			return;

		ArbDbCursor c = null;
		
		try {
			try {

				int iQueryCol = -1;
				
				c = AppContext.getDatabase().rawQuery(sql2);
				String[] cols = new  String[c.getColumnCount()];
				
				for(int i=0; i < cols.length; i++){
					cols[i] = c.getColumnName(i);
				}
				
				// Sized from the cursor's row count; each loop pass fills one row across all
				// columns.
				queryData = new String[cols.length][c.getCountRow()];
				
				c.moveToFirst();
				while (!c.isAfterLast()){
					iQueryCol++;
					for(int i=0; i < cols.length; i++){
						queryData[i][iQueryCol] = c.getStr(cols[i]);					
					}
					c.moveToNext();
				}		
			}
			finally {
				// Runs in finally, so the cursor is closed even when reading fails.
				if (c != null) {
					c.close();
				}
			}
		}
		catch(Exception ex){
			ArbGlobal.addError("Acc023", ex);
		}
	}
	
}
