/*
 * Parses a delimited text record set into an in-memory string table and gives a forward cursor
 * over it. The constructor first counts the data records. It then walks the records split on ";",
 * taking the first as column names and the rest as rows of values split on ",", where each piece
 * must end with its delimiter. Getters read the row at indexRow, which moveToFirst and moveToNext
 * set and isAfterLast bounds.
 */
package arb.mhm.arbsqlserver;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbCursor 
{
	private final String Error001="ArbCursor001";
	private final String Error002="ArbCursor002";
	private final String Error003="ArbCursor003";
	private final String Error004="ArbCursor004";
	private final String Error005="ArbCursor005";
	private final String Error006="ArbCursor006";
	private final String Error007="ArbCursor007";
	private final String Error008="ArbCursor008";
	private final String Error009="ArbCursor009";
	private final String Error010="ArbCursor010";
	/**
	 * Static, so it turns ArbGlobal.addMes tracing of parsing on or off for every instance at
	 * once.
	 */
	public static boolean isMesApp=false;
	private int indexRow=0;
	private int countRow=0;
	private int countColumn=0;
	private String[] columnsName;
	private String[][] fieldsValue;
	public ArbCursor(String recordSet) throws Exception
	{
		indexRow=0;
		countRow=0;
		countColumn=0;
		if(isMesApp)
		{
			ArbGlobal.addMes("ArbCursor:Start");
			ArbGlobal.addMes(recordSet);
		}
		indexRow=0;
		String row="";
		String col="";
		countRow=getCountRow(recordSet);
		// Starts at -2 so the header record raises it to -1 and the first data record to 0, which
		// is that row's index in fieldsValue.
		int index=-2;
		int i=0;
		// A ";" at position 0 stops the walk just as a missing one does, so an empty record ends
		// parsing and text after the last ";" is ignored; "a,b,;1,2,;" gives header "a,b," and one
		// row.
		while(recordSet.indexOf(";")>0)
		{
			row=recordSet.substring(0,recordSet.indexOf(";")).trim();
			recordSet=recordSet.substring(recordSet.indexOf(";")+1,recordSet.length());
			index++;
			if(index==-1)
			{
				// first record holds the column names
				countColumn=getCountCol(row);
				if(isMesApp)
					ArbGlobal.addMes("row: "+Integer.toString(countRow)+"_col: "+Integer.toString(countColumn));
				int n=0;
				int cycle=0;
				columnsName=new String[countColumn];
				fieldsValue=new String[countRow][countColumn];
				// Each name must end with ","; an empty name before a comma ends the header.
				while(row.indexOf(",")>0)
				{
					n++;
					col=row.substring(0,row.indexOf(",")).trim();
					columnsName[n-1]=col;
					row=row.substring(row.indexOf(",")+1,row.length());
					cycle++;
					if(cycle>100000)
					{
						ArbGlobal.addMes("Exception: "+Error002);
						throw new Exception(Error002);
					}
				}
			}
			else
			{
				if(isMesApp)
					ArbGlobal.addMes("0:"+row);
				int n=0;
				int cycle=0;
				// Unlike the header loop, >=0 accepts empty values; a row with more
				// comma-terminated values than header columns indexes past the array and throws.
				while(row.indexOf(",")>=0)
				{
					n++;
					String value="";
					col=row.substring(0,row.indexOf(",")).trim();
					// Values pass through ArbGlobal.restoreCurrect before storage; getters
					// return the restored text.
					value=ArbGlobal.restoreCurrect(col);
					fieldsValue[index][n-1]=value;
					cycle++;
					row=row.substring(row.indexOf(",")+1,row.length());
					if(isMesApp)
						ArbGlobal.addMes("1:"+row);
					if(cycle>100000)
					{
						ArbGlobal.addMes("Exception: "+Error003);
						throw new Exception(Error003);
					}
				}
			}
			i++;
			// Each loop here caps its passes at 100000 and logs, then throws, its own error code.
			if(i>100000)
			{
				ArbGlobal.addMes("Exception: "+Error001);
				throw new Exception(Error001);
			}
		};
		if(isMesApp)
			ArbGlobal.addMes("ArbCursor:End");
	}
	/**
	 * Counts commas after a non-empty piece, so "a,b," gives 2 but "a,b" gives 1, dropping the
	 * last name.
	 */
	private int getCountCol(String row) throws Exception
	{
		int count=0;
		int i=0;
		while(row.indexOf(",")>0)
		{
			row=row.substring(row.indexOf(",")+1,row.length());
			count++;
			i++;
			if(i>100000)
			{
				ArbGlobal.addMes("Exception: "+Error005);
				throw new Exception(Error005);
			}
		}
		return count;
	}
	/**
	 * Counts ";" found past position 0, starting at -1 to leave out the header: "a,b,;1,2,;3,4,;"
	 * gives 2.
	 */
	private int getCountRow(String row) throws Exception
	{
		int i=0;
		int count=-1;
		while(row.indexOf(";")>0)
		{
			count++;
			row=row.substring(row.indexOf(";")+1,row.length());
			i++;
			if(i>100000)
			{
				ArbGlobal.addMes("Exception: "+Error004);
				throw new Exception(Error004);
			}
		}
		return count;
	}
	public void close()
	{
		columnsName=null;
		fieldsValue=null;
	}
	public int getColumnCount()
	{
		return countColumn;
	}
	/**
	 * Matching ignores case; the result is -1 when no name matches.
	 */
	public int getColumnIndex(String colName)
	{
		for(int i=0;i<columnsName.length;i++)
		{
			if(colName.toLowerCase().equals(columnsName[i].toLowerCase()))
			{
				return i;
			}
		}
		return -1;
	}
	public String getColumnName(int colIndex)
	{
		return columnsName[colIndex];
	}
	public int getCount()
	{
		return countRow;
	}
	/**
	 * No row check is made: call getters only while isAfterLast is false and before close, which
	 * nulls the arrays.
	 */
	public double getDouble(int colIndex)
	{
		double Result=ArbConvert.StrToDouble(fieldsValue[indexRow][colIndex],0.0);
		return Result;
	}
	public int getInt(int colIndex)
	{
		int Result=ArbConvert.StrToInt(fieldsValue[indexRow][colIndex],0);
		return Result;
	}
	public String getString(int colIndex)
	{
		return fieldsValue[indexRow][colIndex];
	}
	public boolean isAfterLast()
	{
		return indexRow>=countRow;
	}
	public void moveToFirst()
	{
		indexRow=0;
	}
	public void moveToNext()
	{
		indexRow++;	
	}
}
