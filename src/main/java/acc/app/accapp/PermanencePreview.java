/*
 * Rewrites the raw rows of a report into a table of header rows and day rows before display. Each
 * change in the column 1 value starts a header row, and each new date starts a day row. Rows are
 * read as alternating entries and exits: entries collect in column 4, exits in column 5, and the
 * minutes between each pair are summed in column 6. An exit on a later date is accepted only under
 * the checks in the loop; otherwise it is marked as an error and the row is read as a new entry.
 * After the pass, data.cells is rebuilt with the real row count, and the minute totals are
 * formatted by formatMinutes. They are also compared with expected hours to fill column 8 and, for
 * day rows, to pick a row colour.
 */
package acc.app.accapp;

import a.SqlFormat;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

import java.lang.reflect.Array;

public class PermanencePreview extends ReportPreview {
	
	/**
	 * Indexed [column][row] like data.cells; it is filled by onAdapterChanged and then copied into
	 * a rebuilt data.cells.
	 */
	public String[][] tableData;

	
	@Override
	public final void onAdapterChanged(ReportData data) {
		try{
			// Result table has the same column count and at most twice as many rows as the input
			// (a header row and a day row per input row); row 1 length is used as the row count.
			tableData=(String[][]) Array.newInstance(String.class, data.cells.length, data.cells[1].length*2);
			int[] bgTableColor=new int[data.cells[1].length*2];
			int[] fgTableColor=new int[data.cells[1].length*2];
			// خالی کردن ماتریس و ست کردن رنگ ها
			for (int i=0;(i<tableData[1].length);i++){
				for (int j=0;(j<tableData.length);j++){
					tableData[j][i]="";
					bgTableColor[i]=0xffffffff;//اولیه است
					fgTableColor[i]=0xfff4f4f4;					}
			}
			// Running state: headerText is the current column 1 value, dateText the current day
			// and timeText the last entry time. sumMinutes totals the current day row,
			// sumDayMinutes the current header row, and startRangeIndex points at that header.
			String headerText="";
			String dateText="";
			String timeText="";
			int sumMinutes=0;
			int sumDayMinutes=0;
			boolean isStart=true;
			int startRangeIndex=0;
			int	resultIndex=-1;
			boolean groupFlag=true;
			for (int i=0;(i<data.cells[0].length);i++){
				// باخوندن تاریخ شروع پرسنل
				data.cells[2][i]= SqlFormat.formatDate(data.cells[2][i]);
				// A new header row resets the day, the sums and isStart, so the next time read is
				// treated as an entry; groupFlag is true when column 10 equals 1.
				if (!data.cells[1][i].equals(headerText)){
					resultIndex++;
					tableData[1][resultIndex]=data.cells[1][i];
					tableData[9][resultIndex]=data.cells[9][i];
					tableData[13][resultIndex]=data.cells[13][i];
					tableData[12][resultIndex]=data.cells[12][i];
					groupFlag=ArbConvert.StrToInt(data.cells[10][i])==1;
					bgTableColor[resultIndex]=0xfffeffff;
					fgTableColor[resultIndex]=0xff5edf7d;
					headerText=data.cells[1][i];
					startRangeIndex=resultIndex;
					dateText="";
					sumDayMinutes=0;
					isStart=true;
				}
				// خروج در روز دیگر: بررسی خطای زمان
				if (!isStart&&!data.cells[2][i].equals(dateText)){
					boolean errorFlag=false;
					// جدول روزانه فقط
					if (groupFlag){
						String nextDate= ArbDateTime.incDay(dateText, 1);
						if (!nextDate.equals(data.cells[2][i])){
							errorFlag=true;
						}else{
							// Minutes from the entry to midnight plus the exit's minutes: entry
							// 22:00 (1320) and exit 06:00 give 120+360 = 480, which is accepted;
							// entry 08:00 and exit 10:00 next day give 960+600 = 1560, an error.
							int spanSum=1440-parseTimeToMinutes(SqlFormat.formatTime(timeText))+parseTimeToMinutes(SqlFormat.formatTime(data.cells[3][i]));
							if (spanSum>1000){
								errorFlag=true;
							}
						}
					}else{
						errorFlag=true;
					}
					// The error text is appended to column 5 and the row's background changed.
					// Setting isStart means this time is taken as a fresh entry, and the toggle at
					// the loop end then expects an exit.
					if (errorFlag){
						if (tableData[5][resultIndex].equals("")){
							tableData[5][resultIndex]=AppContext.getResString(R.string.acc_error);
						}else{
							tableData[5][resultIndex]+="/"+AppContext.getResString(R.string.acc_error);
						}
						bgTableColor[resultIndex]=0xffe30613;
						isStart=true;
					}
				}
				// An entry on a new date opens a day row; entry times are joined with "/" in
				// column 4.
				if (isStart){
					if (!data.cells[2][i].equals(dateText)){
						resultIndex++;
						tableData[2][resultIndex]=data.cells[2][i];
						tableData[7][resultIndex]=data.cells[7][i];
						tableData[11][resultIndex]=data.cells[11][i];
						dateText=data.cells[2][i];
						sumMinutes=0;
					}
					timeText=data.cells[3][i];
					if (tableData[4][resultIndex].equals("")){
						tableData[4][resultIndex]=SqlFormat.formatTime(data.cells[3][i]);
					}else{
						tableData[4][resultIndex]+="/"+SqlFormat.formatTime(data.cells[3][i]);
					}
				}else{
					// An exit on the next date gets 1440 added: entry 22:30 (1350) and exit 01:15
					// (75+1440 = 1515) add 165 minutes. Such an exit is shown with a "T" prefix.
					int min1=parseTimeToMinutes(SqlFormat.formatTime(timeText));
					int min2=parseTimeToMinutes(SqlFormat.formatTime(data.cells[3][i]));
					boolean tomorrow=!data.cells[2][i].equals(dateText);
					if (tomorrow){
						min2=parseTimeToMinutes(SqlFormat.formatTime(data.cells[3][i]))+1440;
					}
					sumMinutes=sumMinutes+min2-min1;
					sumDayMinutes+=min2-min1;
					tableData[6][resultIndex]=Integer.toString(sumMinutes);
					tableData[6][startRangeIndex]=Integer.toString(sumDayMinutes);
					String plusText;
					plusText=SqlFormat.formatTime(data.cells[3][i]);
					if (tomorrow){
						plusText="T"+plusText;
					}
					if (tableData[5][resultIndex].equals("")){
						tableData[5][resultIndex]=plusText;
					}else{
						tableData[5][resultIndex]+="/"+plusText;
					}
				}
				// ورود و خروج به نوبت
				isStart=!isStart;
			}
			// Only the resultIndex+1 rows that were written are kept, and the colour arrays are
			// sized to match.
			data.cells=(String[][]) Array.newInstance(String.class, tableData.length, resultIndex+1);
			data.setRowCount(data.cells[1].length);
			data.rowBackColors=new int[data.rowCount];
			data.rowForeColors=new int[data.rowCount];
			for (int i=0;(i<data.cells[1].length);i++){
				data.rowBackColors[i]=bgTableColor[i];
				data.rowForeColors[i]=fgTableColor[i];
				for (int j=0  ; j<data.cells.length ;j++ ){
					// Header rows compare worked minutes with column 9 hours times 60: 510 minutes
					// against 8 gives 30, shown as "00:30", and a shortfall gets a leading "-".
					// Columns 7 and 8 are skipped in the copy because they are filled here.
					if (!tableData[1][i].equals("")){
						if (6==j){
							double redQty= ArbConvert.StrToDouble(tableData[6][i]);
							double todayQty= ArbConvert.StrToDouble(tableData[9][i])*60;
							double sumQty=redQty-todayQty;
							if (sumQty<0){
								data.cells[8][i]="-"+formatMinutes((long)(sumQty*(-1)),false);
							}else{
								data.cells[8][i]=formatMinutes((long)sumQty,false);
							}
							data.cells[7][i]=tableData[9][i];
							data.cells[6][i]=formatMinutes((long) ArbConvert.StrToDouble(tableData[6][i]),false);
							data.rows[i].note=tableData[13][i];
							data.rows[i].link=tableData[12][i];
						}else if (8==j||7==j){
						}else{
							data.cells[j][i]=tableData[j][i];
						}
					}else {
						// Day rows compare against column 7 hours and choose the text colour from
						// the sign of the difference. Column 1 takes the date from column 2, which
						// the ascending j loop has already copied.
						if (6==j){
							double redQty= ArbConvert.StrToDouble(tableData[6][i]);
							double todayQty= ArbConvert.StrToDouble(tableData[7][i])*60;
							double sumQty=redQty-todayQty;
							if (sumQty<0){
								data.cells[8][i]="-"+formatMinutes((long)(sumQty*(-1)),true);
							}else{
								data.cells[8][i]=formatMinutes((long)sumQty,true);
							}
							data.cells[6][i]=formatMinutes( ArbConvert.StrToInt(tableData[6][i]),true);
							if (sumQty==0){
								data.rowForeColors[i]=0xfffffffe;
							}else if (sumQty>0){
								data.rowForeColors[i]=0xffeeeeee;
							}else{
								data.rowForeColors[i]=0xffe5e5e5;
							}
							data.cells[1][i]=data.cells[2][i];
						}else if (8==j||1==j){
						}else{
							data.cells[j][i]=tableData[j][i];
						}
						data.rows[i].extra=tableData[11][i];
					}
				}
			}
		}catch(Exception e){
			ArbGlobal.addError("Acc911", e);
		}
	}
    /**
     * With showDay, whole days are removed first and shown as their hours in parentheses. Hours
     * and minutes are padded to two digits: 1530 gives "(24) 01:30", or "25:30" without showDay;
     * hours above 99 are not cut.
     */
    public final String formatMinutes( long minutes , boolean showDay ){
        String result="";
        int hours = 0 ;
        int days = 0 ;
    	String dayText="";
        // محسابه ساعت و دقیقه
        long minutes_ = minutes;
    	if (showDay){
    	    while ( minutes_>=1440 ){
    	        minutes_ -= 1440;
    	        days+=1;
    	    }
    	    if (days>0){
    	    	dayText=dayText+Integer.toString(days*24);
    	    	dayText="("+dayText+") ";
    	    }
    	}
        while ( minutes_>=60 ){
            minutes_ -= 60;
            hours+=1;
        }
        try{
            int minitis = (int) minutes_;
            int hoursTens,minitisTens;
            // رقم دهگان ساعات
            hoursTens = hours / 10;
            // رقم دهگان دقایق
            minitisTens = minitis / 10;
            result = dayText;
            if ( hoursTens < 1 ){
                    result=result+"0";
            }
            result=result+ Integer.toString(hours);
    
            result=result+":";
            if ( minitisTens < 1 ){
                    result=result+"0";
            }	
            result=result+Integer.toString(minitis);
        }catch(Exception e){
        }		
        return result;
    }

	/**
	 * Reads hours from characters 0–1 and minutes from 3–4, e.g. "07:45" gives 465; any exception,
	 * such as a string shorter than five characters, gives 0.
	 */
	public final int parseTimeToMinutes(String timeText){
		try{
			int hourInt=ArbConvert.StrToInt(timeText.substring(0, 2));
			int minuteInt=ArbConvert.StrToInt(timeText.substring(3, 5));
			return hourInt*60+minuteInt;
		}catch (Exception e){
			return 0;					
		}
	}

}
