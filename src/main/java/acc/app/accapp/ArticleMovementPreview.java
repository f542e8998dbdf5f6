/*
 * Turns an item movement report into display rows. When mssqlMode is set it only formats rows that
 * arrive with balances already filled in; otherwise it builds them locally. The local path reads
 * two intent flags and can load opening balances per item and store from sqlPrevious into
 * previousRows. It then walks the movement rows in order, inserting a header row whenever item or
 * store changes, an optional previous-balance row, and a running balance quantity and average
 * price on each movement. Finally it trims the buffers, formats columns and fills row colours,
 * keys and source ids on ReportData.
 */
package acc.app.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import utils.SqlFormat;

import core.AppContext;

import java.lang.reflect.Array;

public class ArticleMovementPreview extends ReportPreview{
	public boolean effectPrice=false;

	@Override
	public final void onAdapterChanged(ReportData data){
		// Any exception from either path, including an overrun of the fixed buffers, is logged
		// under an error code instead of propagating.
		try{
			if(mssqlMode)
				formatRows(data);
			else
				buildRows(data);
		}
		catch(Exception e){
			ArbGlobal.addError("Acc364", e);
		}
	}
	
	public boolean previousBalance=true;
	public double previousBalanceQty=0;
	public double previousUnitPrice=0;
	/**
	 * Opening balances stored column-major as [column][row]: column 0 is matched to the item key
	 * and 4 to the store key, while 1, 2 and 3 give quantity and unit price. If the query fails
	 * the field keeps whatever it held before.
	 */
	public String[][] previousRows;
	
	public final void buildRows(ReportData data) {
		effectPrice=this.getIntent().getExtras().getBoolean("isEffectPrice");
		
		previousBalance=this.getIntent().getExtras().getBoolean("isPreviousBalance");
		if(previousBalance){
			ArbDbCursor curs = null;
			try{
				try{
					curs = AppContext.getDatabase().rawQuery(sqlPrevious);
					curs.moveToFirst();
					int len=curs.getColumnCount();
					String[]colName=new String[len];
					for(int i=0;i<len;i++)
						colName[i]=curs.getColumnName(i);
					// Sized from the cursor's row count so every fetched row has a slot.
					previousRows=(String[][]) Array.newInstance(String.class, len, curs.getCountRow());
						
					int row=-1;
					while(!curs.isAfterLast()){
						++row;
						for(int col=0;col<len;++col)
							previousRows[col][row]=curs.getStr(colName[col]);
						curs.moveToNext();
					}
				}finally{
					if(curs!=null)
						curs.close();
				}
			}catch(Exception e){
				ArbGlobal.addError("Acc023", e);
			}
		}
		
		// Fixed working buffers of 100000 rows; the output, counting header and previous-balance
		// rows, must fit or the index overruns and onAdapterChanged logs the error. Only rows up
		// to rowsNow are copied out later.
		String[][] newData=new String[data.cells.length][100000];

		int[] rowColor=new int[100000];
		int[] textColor=new int[100000];
		String[] rowId=new String[100000];
		String[] sourceId=new String[100000];
		for(int i=0; i<100000;++i){
			rowColor[i]=-1;
			textColor[i]=-2;
			rowId[i]="00000000-0000-0000-0000-000000000000";
			sourceId[i]="00000000-0000-0000-0000-000000000000";
		}
		
		// Every cell starts as empty text, so columns a row never sets, such as column 1 on
		// movement rows, show blank rather than null.
		for(int i=0; i<newData[1].length;++i)
			for(int col=0;col<newData.length;++col)
				newData[col][i]="";

		String itemKey="";
		String storeKey="";
		
		int rowsNow=-1;
		
		double sumQty=0;
		double avgPrice=0;
		boolean havePrevious=false;
		
		for(int i=0;i<data.cells[1].length;++i){
			double amount0=ArbConvert.StrToDouble(data.cells[22][i]);
			double discount=ArbConvert.StrToDouble(data.cells[9][i]);
			double additon=ArbConvert.StrToDouble(data.cells[11][i]);
			double dQty=ArbConvert.StrToDouble(data.cells[8][i]);
			double oQty=ArbConvert.StrToDouble(data.cells[10][i]);
			boolean isAverage=ArbConvert.StrToBool(data.cells[23][i]);
			
			// Column 9 becomes amount per in quantity plus its own value, e.g. amount0 50, dQty 10
			// and discount 20 give 25. The locals keep the original values for the average below.
			if(discount>0 && amount0>0 && dQty!=0)
				data.cells[9][i]=Double.toString((amount0/dQty)+discount);
			if(additon>0 && amount0>0 && oQty!=0)
				data.cells[11][i]=Double.toString((amount0/oQty)+additon);
				
			double itemTaxRate=ArbConvert.StrToDouble(data.cells[20][i]);
			if(itemTaxRate!=0 && effectPrice){

				// Prices are scaled by column 21 over column 20: with 15 and 10 the ratio is 150,
				// so a price of 20 becomes 30.
				double ratio=100*ArbConvert.StrToDouble(data.cells[21][i])/itemTaxRate;
				
				double d=ArbConvert.StrToDouble(data.cells[9][i]);
				if(d!=0)
					data.cells[9][i]=Double.toString(d*ratio/100);
				
				double s=ArbConvert.StrToDouble(data.cells[11][i]);
				if(s!=0)
					data.cells[11][i]=Double.toString(s*ratio/100);
			}
			
			// A change in either item or store starts a new group, so the same item in another
			// store gets its own header and fresh totals.
			if(itemKey.equals(data.cells[17][i]) && storeKey.equals(data.cells[19][i])){

			}else{
				itemKey=data.cells[17][i];
				storeKey=data.cells[19][i];
				
				++rowsNow;
				// The header row carries the name in column 1 and the item key as its row key.
				newData[1][rowsNow]=data.cells[1][i];
				rowColor[rowsNow]=Color.RED;
				textColor[rowsNow]=-983041;
				rowColor[rowsNow]=-13945117;
				textColor[rowsNow]=-3803963;
				rowId[rowsNow]=data.cells[17][i];
				havePrevious=false;
				sumQty=0;avgPrice=0;
				
				if(previousBalance && previousRows!=null){
					for(int k=0;k<previousRows[0].length;++k){
						try{
							if(
									previousRows[0][k].equals(itemKey) && 
									previousRows[4][k].equals(storeKey)
								){
								// Opening quantity is column 1 minus column 3, and unit price is
								// column 2 over column 1; e.g. 10, 50 and 4 give 6 at 5. The first
								// matching row wins.
								previousBalanceQty=
										ArbConvert.StrToDouble(previousRows[1][k])
										-ArbConvert.StrToDouble(previousRows[3][k]);

								if( ArbConvert.StrToDouble(previousRows[1][k])==0 )
									previousUnitPrice=0;
								else
									previousUnitPrice=ArbConvert.StrToDouble(previousRows[2][k])
									/
									ArbConvert.StrToDouble(previousRows[1][k]);
								
								havePrevious=true;
								break;
							}
						}catch(Exception e){
							ArbGlobal.addError("Acc519", e);
							// An exception stops the search, leaving havePrevious false for this
							// group.
							break;
						}
					}
				}
				
				if(havePrevious){
					++rowsNow;
					newData[1][rowsNow]=AppContext.getString( R.string.previous_balance);
					newData[12][rowsNow]=Double.toString(previousBalanceQty);
					newData[13][rowsNow]=Double.toString(previousUnitPrice);

					rowColor[rowsNow]=-16738752;
					// The previous quantity and unit price seed the running balance and average,
					// so the first movement row builds on them.
					sumQty+=previousBalanceQty;
					avgPrice=previousUnitPrice;
				}
			}
			
			
			++rowsNow;
			
			// Movement rows copy every input column except the name column, which stays blank
			// under the header.
			for(int col=0;col<newData.length;++col)
			{
					if(1!=col)
						newData[col][rowsNow]=data.cells[col][i];
				}
			
			// A row counts as open unless column 5 converts to false, with true passed as the
			// fallback.
			boolean isOpen = ArbConvert.StrToBool( data.cells[5][i],true);
			if(isOpen){
				rowColor[rowsNow]=-16777216;
				double sumNew=sumQty+dQty;
				// Weighted average of held stock and incoming quantity, e.g. sumQty 6 at 5 plus
				// dQty 4 at 10 gives (40 + 30) / 10 = 7. A negative held balance resets the
				// average to the incoming price instead.
				if(dQty!=0 && isAverage && sumNew!=0 && sumQty>=0)
					avgPrice=( (discount*dQty) + (avgPrice*sumQty) ) / (sumNew);
				else{
					if(sumQty<0)
						avgPrice=discount;
				}
			}else{
				// Rows that are not open keep the current average and only get a different colour.
				rowColor[rowsNow]=-13026817;
			}
			
			// The average is written before the balance moves, so it includes this row's inflow;
			// out quantity lowers the balance but never changes the average.
			newData[13][rowsNow]=Double.toString(avgPrice);
			// balance qty
			sumQty+=dQty; 
			sumQty-=oQty;
			
			newData[12][rowsNow]=Double.toString(sumQty); 
			if( newData[12][rowsNow].equals("") )
				newData[12][rowsNow]="0";
			
		}
		
		// Trim to rowsNow + 1 rows, the count actually written.
		String[][] nData=new String[newData.length][];
		for(int i=0;i<newData.length;++i)
			nData[i]=new String[rowsNow+1];
		data.cells=nData;
		
		for(int i=0;i<data.cells[1].length;++i){
			for(int col=0;col<data.cells.length;++col)
				data.cells[col][i]=newData[col][i];
		}
		
		for(int i=0;i<data.cells[1].length;++i)
		{
			if(!data.cells[6][i].equals("")){
				data.cells[6][i]+=": "+data.cells[3][i];
				
				sourceId[i]=data.cells[18][i];
			}
			
			// Only cells holding exactly "0" are blanked; text such as "0.0" from Double.toString
			// is left to the formatter.
			for(int col=8; col<=11;++col){
				if(data.cells[col][i].equals("0"))
					data.cells[col][i]="";
			}
			
			data.cells[8][i]=SqlFormat.formatQty(data.cells[8][i]);
			data.cells[9][i]=SqlFormat.formatPrice(data.cells[9][i]);
			data.cells[10][i]=SqlFormat.formatQty(data.cells[10][i]);
			data.cells[11][i]=SqlFormat.formatPrice(data.cells[11][i]);
			data.cells[12][i]=SqlFormat.formatQty(data.cells[12][i]);
			data.cells[13][i]=SqlFormat.formatPrice(data.cells[13][i]);
			
			if(ArbConvert.StrToDouble(data.cells[12][i])<0)
				rowColor[i]=Color.RED;
		}

		data.rowCount=data.cells[1].length;
		data.rowColors=new int[data.rowCount];
		data.textColors=new int[data.rowCount];
		// Header rows get the item key as their key, while other rows keep the default; source ids
		// come from column 18 only where column 6 is non-empty.
		data.rowInfos=new ReportData.ReportRow2[data.rowCount];
		
		for(int i=0;i<data.rowCount;++i){
			data.rowColors[i]=rowColor[i];
			data.textColors[i]=textColor[i];
			data.rowInfos[i]=new ReportData.ReportRow2();
			data.rowInfos[i].key=rowId[i];
			
			data.rowInfos[i].sourceId=sourceId[i];
		}
	}
	
	public final void formatRows(ReportData data){
		// Balances arrive ready on this path, so it only formats columns and sets keys, and it
		// expects rowInfos to exist for every row.
		data.prepareColumns(24, 25);
		
		for(int i=0;i<data.cells[0].length;++i)
		{
			data.cells[8][i]=SqlFormat.formatQty(data.cells[8][i]);
			data.cells[9][i]=SqlFormat.formatPrice(data.cells[9][i]);
			data.cells[10][i]=SqlFormat.formatQty(data.cells[10][i]);
			data.cells[11][i]=SqlFormat.formatPrice(data.cells[11][i]);
			data.cells[12][i]=SqlFormat.formatQty(data.cells[12][i]);
			data.cells[13][i]=SqlFormat.formatPrice(data.cells[13][i]);

			
			if(!data.cells[6][i].equals("")){
				data.cells[6][i]+=": "+data.cells[3][i];
				
				data.rowInfos[i].sourceId=data.cells[18][i];
			}
			
			data.rowInfos[i].key=data.cells[17][i];
		}
	}
}
