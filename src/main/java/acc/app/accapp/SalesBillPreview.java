/*
 * Restores a sales bill from the recycle bin and builds the totals footer of the sales bill
 * report. onSearchText takes the search text as a bill GUID. In one transaction it finds the bill,
 * clears the recycle-bin flag on the bill and on its linked entry bond, marks the transaction
 * successful, then refreshes that bill. onAdapterChanged reads display flags from the intent
 * extras and walks every grid row. It adds each row's amounts into running totals, with returns
 * subtracted, reformats the cells, sets row captions and writes each enabled total into its footer
 * slot.
 */
package acc.app.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import util.SqlUtils;

public class SalesBillPreview extends ReportPreview 
{
    @Override
    public final void onSearchText(String searchText) 
    {
    	// The transaction starts before the try block so that the lookup and both updates share
    	// it; any exception reaches the catch below, which rolls it back.
    	AppContext.getDb().transactionBegin();
		try 
		{
			String sql = "";
			boolean isUnDeleted = false;
			
			String entryGUID = null;
			
			// single quotes are doubled so the GUID text cannot break out of the literal
			sql += " select BillsPatternsGUID, EntryGUID from Bills where GUID = '" + String.valueOf(searchText).replace("'", "''") + "'";
			ArbDbCursor cr = AppContext.getDb().rawQuery(sql);
    		try 
    		{
    			cr.moveToFirst();
    			// An empty result means no bill has this GUID. isUnDeleted then stays false,
    			// nothing is updated and no refresh happens, but the transaction is still marked
    			// successful.
    			if (!cr.isAfterLast())
    			{
    				isUnDeleted = true;
    				entryGUID = cr.getGuid("EntryGUID");
    			}
    			if (isUnDeleted)
    			{
    				sql = "";
    				// Setting IsRecycleBin to false restores the bill, and the other columns
    				// record the device, time and user of the change.
    				sql += " update Bills set " +
    						" IsRecycleBin = ?, " +
    						" DeviceSave = ?, " +
    						" ModifiedDate = ?, " +
    						" UserGUID = ? " +
    						" where GUID = ? ";
    				ArbDbStatement st = AppContext.getDb().compileStatement(sql);
    				st.bindBool(1, false);
    				st.bindInt(2, AppContext.getDeviceNumber());
    				st.bindDateTime(3, AppContext.getDateTimeNow());
    				st.bindGuid(4, AppContext.userGuid);
    				st.bindGuid(5, searchText);
    				st.executeUpdate();

    				sql = "";
    				// The entry bond is matched through the EntryGUID read from the bill row, so
    				// both records are restored together.
    				sql += " update EntryBonds set " +
    						" IsRecycleBin = ?, " +
    						" ModifiedDate = ?, " +
    						" UserGUID = ? " +
    						" where GUID = ? ";
    				ArbDbStatement st2 = AppContext.getDb().compileStatement(sql);
    				st2.bindBool(1, false);
    				st2.bindDateTime(2, AppContext.getDateTimeNow());
    				st2.bindGuid(3, AppContext.userGuid);
    				st2.bindGuid(4, entryGUID);
    				st2.executeUpdate();
    			}
    			AppContext.getDb().transactionSuccess();
    			// The refresh runs only after the transaction is marked successful, and only when
    			// a bill was actually restored.
    			if (isUnDeleted)
    			{
    				BillRefresher.refresh(searchText);
    			}
    		} 
    		finally 
    		{
    			cr.close();
    		}
		} 
		catch (Exception e) 
		{
			ArbGlobal.addError("Acc020", e);
			AppContext.getDb().transactionRollback();
		}
    }
	@Override
	public final void onAdapterChanged(ReportData dt)
    {
        try
        {
        	// Bundle.getBoolean returns false for a missing key, so an absent flag hides its
        	// total. If there is no extras bundle, the call throws and the catch at the end skips
        	// all processing.
        	boolean isDeletedBill = this.getIntent().getExtras().getBoolean("isDeletedBill");
        	boolean isTotalMat = this.getIntent().getExtras().getBoolean("isShowTotalMats");

        	boolean isShowTotal = this.getIntent().getExtras().getBoolean("isShowTotal");
        	boolean isShowDisc = this.getIntent().getExtras().getBoolean("isShowDisc");
        	boolean isShowExtra = this.getIntent().getExtras().getBoolean("isShowExtra");
        	boolean isShowTax = this.getIntent().getExtras().getBoolean("isShowTax");
        	boolean isShowVAT = this.getIntent().getExtras().getBoolean("isShowVAT");
        	boolean isShowTotalFinal = this.getIntent().getExtras().getBoolean("isShowTotalFinal");

        	boolean isShowPayCash = this.getIntent().getExtras().getBoolean("isShowPayCash");
        	boolean isShowPayBank = this.getIntent().getExtras().getBoolean("isShowPayBank");
        	boolean isShowTotalNet = this.getIntent().getExtras().getBoolean("isShowTotalNet");
        	
        	double dTot1 = 0;
        	double dTot2 = 0;
        	double dTot3 = 0;
        	double dTot31 = 0;
        	double dTot4 = 0;
        	
        	double dTot5 = 0;
        	double dTot7 = 0;
        	double dTot71 = 0;       	
        	
        	double dTax = 0;
        	double dTotVat = 0;

        	// The row count comes from column 0. Every column index used below must exist in the
        	// grid, or the loop throws and no totals are shown.
        	for (int ir = 0; ir < dt.cells[0].length; ir++)
        	{
        		// VAT
        		double dVat = 0;
        		// A negative VAT is treated as a discount on the tax. For example, VAT -5 with
        		// column 8 at 100 makes column 8 95 and column 7 5, and 5 is added to the VAT
        		// total. VAT is added for returns as well as sales.
        		if (isShowVAT)
    			{
        			dVat = ArbConvert.StrToDouble(dt.cells[7][ir]);
        			
        			// في حالة وجود خصم على الضريبة
        			if (dVat < 0)
        			{
        				dt.cells[8][ir] = Double.toString((ArbConvert.StrToDouble(dt.cells[8][ir])) + dVat); 
        				dVat = dVat * -1;
        				dt.cells[7][ir] = Double.toString(dVat);
        			}
        			dTotVat+= dVat;
    			}
        		
        		// مرتجعات المبيعات
        		 
        		int billKind = ArbConvert.StrToInt(dt.cells[18][ir]);
        		// Kind 1 rows are returns and are subtracted; every other kind is added. For
        		// example, a sale with total 100 and a return with total 30 give dTot3 = 70.
        		if (billKind == 1)  
        		{
        			// المرتجع يطرح من الاجماليات
        			dTot1 = dTot1 - ArbConvert.StrToDouble(dt.cells[6][ir]);
        			dTot3 = dTot3 - ArbConvert.StrToDouble(dt.cells[8][ir]);
        			 
					dTot2 = dTot2 - ArbConvert.StrToDouble(dt.cells[9][ir]);
					dTot31 = dTot31 - ArbConvert.StrToDouble(dt.cells[10][ir]);
					dTax = dTax - ArbConvert.StrToDouble(dt.cells[11][ir]); 
					dTot4 = dTot4 - ArbConvert.StrToDouble(dt.cells[12][ir]);					

					dTot5 = dTot5 - ArbConvert.StrToDouble(dt.cells[14][ir]);
					dTot7 = dTot7 - ArbConvert.StrToDouble(dt.cells[13][ir]);
					dTot71 = dTot71 - ArbConvert.StrToDouble(dt.cells[15][ir]);
        		}
        		else
        		{
        			dTot1+= ArbConvert.StrToDouble(dt.cells[6][ir]);
        			dTot3+= ArbConvert.StrToDouble(dt.cells[8][ir]);
        			 
    				dTot2+= ArbConvert.StrToDouble(dt.cells[9][ir]);
    				dTot31+= ArbConvert.StrToDouble(dt.cells[10][ir]);
    				dTax+= ArbConvert.StrToDouble(dt.cells[11][ir]); 
    				dTot4+= ArbConvert.StrToDouble(dt.cells[12][ir]);					

    				dTot5+= ArbConvert.StrToDouble(dt.cells[14][ir]);
    				dTot7+= ArbConvert.StrToDouble(dt.cells[13][ir]);
    				dTot71+= ArbConvert.StrToDouble(dt.cells[15][ir]);
        		}
        		
				// The sums above parse the raw cell text, so the cells are formatted only after
				// that.
				dt.cells[3][ir] = SqlUtils.formatCellText(dt.cells[3][ir]);  
				dt.cells[6][ir] = SqlUtils.formatAmountText(dt.cells[6][ir]);	
				dt.cells[8][ir] = SqlUtils.formatAmountText(dt.cells[8][ir]);	
				dt.cells[9][ir] = SqlUtils.formatAmountText(dt.cells[9][ir]);	
				dt.cells[10][ir] = SqlUtils.formatAmountText(dt.cells[10][ir]);	
				dt.cells[11][ir] = SqlUtils.formatAmountText(dt.cells[11][ir]);	
				dt.cells[12][ir] = SqlUtils.formatAmountText(dt.cells[12][ir]);				

				dt.cells[13][ir] = SqlUtils.formatAmountText(dt.cells[13][ir]);	
				dt.cells[14][ir] = SqlUtils.formatAmountText(dt.cells[14][ir]);	
				dt.cells[15][ir] = SqlUtils.formatAmountText(dt.cells[15][ir]);	
				
				// Column 7 is formatted after any negative-VAT rewrite above, so it shows the
				// positive value.
				dt.cells[7][ir] = SqlUtils.formatAmountText(dt.cells[7][ir]);			
        		
        		// For deleted-bill reports, column 22 is also copied into rows, guarded by a
        		// length check so that a shorter rows array is skipped.
        		dt.setRowCaption(ir, dt.cells[22][ir]);
        		if (isDeletedBill)
        		{
    				String sName = dt.cells[22][ir];

    				try 
    				{
    					if (dt.rows.length > ir)
    					{
    						dt.rows[ir].caption = sName;
    					}
    				} 
    				catch (Exception ex) 
    				{
	        			ArbGlobal.addError("Acc043", ex);
    				} 
        		}
        	}
        	
			// The material total and the grand total both write to slot 0, and the grand total
			// call comes second.
			if (isTotalMat)  
			{
				setTotal(0, (getLang( R.string.total_material) + ": " + SqlUtils.formatAmount(dTot1, true))); // مجموع الكميات
			}
			if (isShowTotal)
			{
				setTotal(0, (getLang( R.string.total) + ": " + SqlUtils.formatAmount(dTot3, true))); // الاجمالي
			}
			if (isShowDisc)
			{
				setTotal(1, (getLang( R.string.discount) + ": " +  SqlUtils.formatAmount(dTot2, true))); // الخصم
			}
			if (isShowExtra)
			{
				setTotal(2, (getLang( R.string.acc_extra) + ": " + SqlUtils.formatAmount(dTot31, true))); // فوائد
			}
			if (isShowTax)
			{
				setTotal(3, (getLang( R.string.tax) + ": " + SqlUtils.formatAmount(dTax, true))); // الضريبة
			}
			if (isShowVAT)
			{
				setTotal(4, (getLang( R.string.vat) + ": " + SqlUtils.formatAmount(dTotVat, true))); // الضريبة
			}
			if (isShowTotalFinal)
			{
				setTotal(5, (getLang( R.string.net) + ": " + SqlUtils.formatAmount(dTot4, true))); // الصافي
			}
			if (isShowPayCash)
			{
				// Cash payment uses column 13 and bank payment uses column 14, so slots 6 and 7
				// read dTot7 and dTot5 in that order.
				setTotal(6, (getLang( R.string.cash_payment) + ": " + SqlUtils.formatAmount(dTot7, true))); // دفع كاش
			}
			if (isShowPayBank)
			{
				setTotal(7, (getLang( R.string.bank_payment) + ": " + SqlUtils.formatAmount(dTot5, true))); // دفع بنك
			}
			if (isShowTotalNet)
			{
				setTotal(8, (getLang( R.string.acc_final) + ": " + SqlUtils.formatAmount(dTot71, true))); // النهائي
			}
        }
        catch(Exception e)
        {
        	// An exception anywhere in row processing is logged, and no footer totals are written.
        	ArbGlobal.addError("Acc025", e);
        }
    }

}
