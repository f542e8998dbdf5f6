/*
 * Holds a result set in memory as a column-major table. fieldInfo describes each column by name
 * and type, and dataTable at the same index holds that column's ControlRow cells, one per row.
 * Rows come either from copying every row of an ArbDbCursorBase, which is then closed, or from
 * presetting a row count and adding empty columns with AddColumns. Name-based getters resolve the
 * column through getIndexCol and delegate to index-based ones that read the row at indexRow. The
 * constructors and close raise and lower ArbGlobal.indexOpenCloseCursor.
 */
package arb.mhm.arbsqlserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import arb.mhm.arbsqlserver.ArbSQLClass.ControlRow;
import arb.mhm.arbsqlserver.ArbSQLClass.FieldTable;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.List;

public class ArbDbCursor
{
	public boolean isOpen=true;
	private int indexRow=0;
	private int rowCount=0;
	private int colCount=0;
	private List<List<ControlRow>> dataTable; 
	private List<FieldTable> fieldInfo;
	/**
	 * Presets rowCount without data so AddColumns can give each new column that many empty cells.
	 */
	public ArbDbCursor(int countRowMemory)
	{
		dataTable= new ArrayList<>();
		fieldInfo= new ArrayList<>();
		ArbGlobal.indexOpenCloseCursor++;
		ArbGlobal.addMes("countRowMemory: "+countRowMemory);
		rowCount=countRowMemory;
	}
	
	/**
	 * Matches names exactly, case included, and changes nothing when no column matches; it writes
	 * the cell of the current row.
	 */
	public void SetValue(String fieldName,double value)
	{
		for(int i=0;i<fieldInfo.size();i++)
		{
			if(fieldInfo.get(i).Name.equals(fieldName))
			{
				// Keeps both the numeric cache and its text, so getDouble and getStr read the same
				// value.
				dataTable.get(i).get(indexRow).amount=value;
				dataTable.get(i).get(indexRow).data=Double.toString(value);
				return;
			}
		}
	}
	public Bitmap getBitmap(int indexCol)
	{
		byte[] b=getBlob(indexCol);
		if(b==null)	return null;
		// BitmapFactory returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
	/**
	 * The cell is cast to byte[], which only Image columns filled by the copying constructor hold;
	 * a text cell throws ClassCastException, and a null cell returns null after logging.
	 */
	public byte[] getBlob(int indexCol)
	{
		ArbGlobal.addMes("getBlob: "+indexCol);
		if(dataTable.get(indexCol).get(indexRow).data==null)
		{
			ArbGlobal.addMes("data: NULL");
		}
		return (byte[]) dataTable.get(indexCol).get(indexRow).data;
	}
	public boolean getBool(int indexCol) throws Exception
	{
		return ArbConvert.StrToBool(getStr(indexCol));
	}
	public int getColor(int indexCol) throws Exception
	{
		return getInt(indexCol);
	}
	/**
	 * Passes true, so the stored text comes back whole.
	 */
	public String getDate(int indexCol) throws Exception
	{
		return getDate(indexCol,true);
	}
	public String getDateTime(int indexCol) throws Exception
	{
		// Null or empty cells become a fixed default date text, so this method never returns null
		// or empty.
		String res=getStr(indexCol);
		if(res==null||res.equals(""))
			res="2000-01-01";
		return res;
	}
	public double getDouble(int indexCol) throws Exception
	{
		if(isNull(indexCol))
			return 0.0;
		double amount=dataTable.get(indexCol).get(indexRow).amount;
		ControlRow row=dataTable.get(indexCol).get(indexRow);
		// -1 means no cached number: SetValue with text stores it, so the text is parsed instead,
		// and a real value of -1 also takes this path.
		if(amount!=-1)
			return row.amount;
		else
			return ArbConvert.StrToDouble(row.data.toString());
	}
	public String getGuid(int indexCol) throws Exception
	{
		String result=getStr(indexCol);
		// An empty cell, a null cell included since getValue returns "" for it, gives the zero
		// GUID text.
		if(result.equals(""))
			result="00000000-0000-0000-0000-000000000000";
		return result;
	}
	public int getInt(int indexCol) throws Exception
	{
		return ArbConvert.StrToInt(getStr(indexCol));
	}
	public String getStr(int indexCol) throws Exception
	{
		return getValue(indexCol);
	}
	public String getTime(int indexCol) throws Exception
	{
		String res=getDateTime(indexCol);
		if(res==null)
			res="00:00";
		// Keeps characters 11 to 15, the hours and minutes for text laid out as "yyyy-MM-dd
		// HH:mm:ss"; text of 16 characters or fewer is returned whole.
		if(!res.trim().equals("")&&res.length()>16)
			res=res.substring(11,16);
		return res;
	}
	public String getTimeS(String fieldName) throws Exception
	{
		int indexCol=this.getIndexCol(fieldName);
		if(indexCol==-1)
			throw new Exception("Error Not Field: "+fieldName);
		
		String res=this.getDateTime(indexCol);
		if(res==null)
			res="00:00";
		// Like getTime but keeps seconds as well (characters 11 to 18) and needs at least 19
		// characters.
		if(!res.trim().equals("")&&res.length()>=19)
			res=res.substring(11,19);
		return res;
	}
	public String getValue(int indexCol) throws Exception
	{
		String Table="";
		if(indexCol==-1)
		{
			Table="Error Not Field: "+indexCol;
			throw new Exception(Table);
		}
		// A null cell returns "" before the row bound is checked.
		if(isNull(indexCol))
			return "";
		if(indexRow>=rowCount)
		{
			Table="Error indexRow: "+indexRow+", rowCount: "+rowCount;
			throw new Exception(Table);
		}
		return dataTable.get(indexCol).get(indexRow).data.toString();
	}
	public boolean isNull(int indexCol) throws Exception
	{
		String Table;
		if(indexCol==-1)
		{
			Table="Error Not Field: "+indexCol;
			throw new Exception(Table);
		}
		// A missing ControlRow and one with null data both count as null.
		if(dataTable.get(indexCol).get(indexRow)==null)
			return true;
		return dataTable.get(indexCol).get(indexRow).data==null;
	}
	public ArbDbCursor(ArbDbCursorBase cr,String sql) throws Exception
	{
		dataTable= new ArrayList<>();
		fieldInfo= new ArrayList<>();
		try
		{
			ArbGlobal.indexOpenCloseCursor++;
			if(cr==null)
			{
				throw new Exception("Error Cursor: Null");
			}
			// Rewinds the source so that every row is copied, wherever it was positioned.
			cr.moveToFirst();
			colCount=cr.getColumnCount();
			rowCount=cr.getCountRow();
			if(colCount==0)
			{
				throw new Exception("Error ColCount: 0"+"\n"+sql);
			}
			for(int i=0;i<colCount;i++)
			{
				FieldTable table=new FieldTable();
				table.Name=cr.getFieldName(i);
				// rowCount here is the source's reported count, used only as an input to the type
				// lookup.
				table.Type=cr.getFieldType(i,table.Name,rowCount);
				fieldInfo.add(table);
			}
			for(int i=0;i<colCount;i++)
			{
				List<ControlRow> list=new ArrayList<>();
				dataTable.add(list);
			}
			String Result="";
			double x;
			// Recounted below from the rows actually read.
			rowCount=0;
			while(!cr.isAfterLast())
			{
				rowCount++;
				for(int i=0;i<colCount;i++)
				{
					ControlRow c=new ControlRow();
					// Double cells keep the number in amount and its text in data, Image cells
					// keep raw bytes, and all others keep text.
					if(fieldInfo.get(i).Type==TypeField.Double)
					{
						x=cr.getDouble(i);
						Result=cr.getStr(i);
						c.amount=x;
						c.data=Result;
					}
					else if(fieldInfo.get(i).Type==TypeField.Image)
					{
						c.data=cr.getByte(i);
					}
					else
					{
						Result=cr.getStr(i);
						c.data=Result;
					}
					dataTable.get(i).add(c);
				}
				cr.moveToNext();
			}
		}
		catch(Throwable t)
		{
			// The source is closed on both failure and success, so callers must not use cr
			// afterwards; a null cr reaches this catch unclosed.
			if(cr!=null)
				cr.close();
			throw t;
		}
		cr.close();
	}
	/**
	 * Stored as text with amount -1, so getDouble parses it; the boolean overload stores 1 or 0
	 * this way.
	 */
	public void SetValue(String fieldName,int value)
	{
		SetValue(fieldName,Integer.toString(value));
	}
	public Bitmap getBitmap(String fieldName) throws Exception
	{
		int indexCol=getIndexCol(fieldName);
		if(indexCol==-1)
			throw new Exception("Error Not Field: "+fieldName);
		return getBitmap(indexCol);
	}
	public byte[] getBlob(String fieldName) throws Exception
	{
		int indexCol=getIndexCol(fieldName);
		if(indexCol==-1)
			throw new Exception("Error Not Field: "+fieldName);
		return getBlob(indexCol);
	}
	public boolean getBool(String fieldName)
	{
		try
		{
			int indexCol=getIndexCol(fieldName);
			if(indexCol==-1)
				throw new Exception("Error Not Field: "+fieldName);
			return getBool(indexCol);
		}
		catch(Throwable t)
		{
			// sneakyThrow lets the checked exception out undeclared and unwrapped; getDouble,
			// getStr and getDate by name work the same way.
			throw sneakyThrow(t);	
		}
	}
	public int getColor(String fieldName) throws Exception
	{
		return getInt(fieldName);
	}
	public String getDate(int indexCol,boolean dateTime) throws Exception
	{
		String res=getDateTime(indexCol);
		// Only false cuts the text to its first 10 characters; true leaves it unchanged.
		if(dateTime==false)
			if(!res.trim().equals("")&&res.length()>10)
				res=res.substring(0,10);
		return res;
	}
	public String getDateTime(String fieldName) throws Exception
	{
		int indexCol=getIndexCol(fieldName);
		if(indexCol==-1)
			throw new Exception("Error Not Field: "+fieldName);
		return getDateTime(indexCol);
	}
	public double getDouble(String fieldName)
	{
		try
		{
			int indexCol=getIndexCol(fieldName);
			if(indexCol==-1)
				throw new Exception("Error Not Field: "+fieldName);
			return getDouble(indexCol);
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);	
		}
	}
	public String getGuid(String fieldName)
	{
		// getStr(String) declares no exceptions but can still throw checked ones through
		// sneakyThrow.
		String result=getStr(fieldName);
		if(result.equals(""))
			result="00000000-0000-0000-0000-000000000000";
		return result;
	}
	public int getInt(String fieldName) throws Exception
	{
		int indexCol=getIndexCol(fieldName);
		if(indexCol==-1)
			throw new Exception("Error Not Field: "+fieldName);
		return getInt(indexCol);
	}
	public String getStr(String fieldName)
	{
		try
		{
			int indexCol=getIndexCol(fieldName);
			if(indexCol==-1)
				throw new Exception("Error Not Field: "+fieldName);
			return getStr(indexCol);
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);	
		}
	}
	public String getTime(String fieldName) throws Exception
	{
        int indexCol=this.getIndexCol(fieldName);
        if(indexCol==-1)
            throw new Exception("Error Not Field: "+fieldName);
        
		return getTime(indexCol);
	}
	public void SetValue(String fieldName,String value)
	{
		for(int i=0;i<fieldInfo.size();i++)
		{
			if(fieldInfo.get(i).Name.equals(fieldName))
			{
				dataTable.get(i).get(indexRow).data=value;
				dataTable.get(i).get(indexRow).amount=-1;
				return;
			}
		}
	}
	public String getDate(String fieldName)
	{
		try
		{
			int indexCol=getIndexCol(fieldName);
			if(indexCol==-1)
				throw new Exception("Error Not Field: "+fieldName);
			return getDate(indexCol);
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);	
		}
	}
	public void SetValue(String fieldName,boolean value)
	{
		SetValue(fieldName,value?1:0);
	}
	public boolean isNull(String fieldName) throws Exception
	{
		int indexCol=getIndexCol(fieldName);
		if(indexCol==-1)
			throw new Exception("Error Not Field: "+fieldName);
		
		return isNull(indexCol);
	}
	public String getDate(String fieldName,boolean dateTime) throws Exception
	{
		int indexCol=getIndexCol(fieldName);
		if(indexCol==-1)
			throw new Exception("Error Not Field: "+fieldName);
		return getDate(indexCol,dateTime);
	}
	/**
	 * Always returns true. A backing list of rowCount empty cells is added only when rowCount is
	 * above 0; otherwise only the field description is added, and fieldInfo and dataTable then
	 * differ in length.
	 */
	public boolean AddColumns(TypeField type,String fieldName)
	{
		FieldTable table=new FieldTable();
		table.Name=fieldName;
		table.Type=type;
		fieldInfo.add(table);
		if(rowCount>0)
		{
			ArrayList<ControlRow> col=new ArrayList<>();
			for(int i=0;i<rowCount;i++)
			{
				ControlRow control=new ControlRow();
				col.add(control);
			}
			dataTable.add(col);
		}
		colCount=fieldInfo.size();
		return true;
	}
	/**
	 * Each call lowers the shared counter, so call it once; afterwards data access throws
	 * NullPointerException because the lists are null.
	 */
	public void close()
	{
		if(dataTable!=null)
		{
			dataTable.clear();
			dataTable=null;
		}
		if(fieldInfo!=null)
		{
			fieldInfo.clear();
			fieldInfo=null;
		}
		ArbGlobal.indexOpenCloseCursor--;
		isOpen=false;
	}
	public int getColumnCount()
	{
		return colCount;
	}
	public String getColumnName(int columnIndex)
	{
		return fieldInfo.get(columnIndex).Name;
	}
	public int getCountRow()
	{
		return rowCount;
	}
	public String getFieldName(int indexField)
	{
		return fieldInfo.get(indexField).Name;
	}
	public TypeField getFieldType(String fieldName)
	{
		for(int i=0;i<fieldInfo.size();i++)
		{
			if(fieldInfo.get(i).Name.equals(fieldName))
			{
				return fieldInfo.get(i).Type;
			}
		}
		// The exact-name pass runs first, so among names that differ only in case the exact one
		// wins; unknown names report String.
		for(int i=0;i<fieldInfo.size();i++)
		{
			if(fieldInfo.get(i).Name.toLowerCase().equals(fieldName.toLowerCase()))
			{
				return fieldInfo.get(i).Type;
			}
		}
		return TypeField.String;
	}
	public FieldTable[] getFields()
	{
		int colCount=getColumnCount();
		// Builds fresh FieldTable objects, so changing them does not alter this cursor's columns.
		FieldTable[] result=new FieldTable[colCount];
		for(int i=0;i<colCount;i++)
		{
			result[i]=new FieldTable();
			result[i].Name=getFieldName(i);
			result[i].Type=getFieldType(result[i].Name);
		}
		return result;
	}
	/**
	 * With columns "Id" and "ID", "ID" returns 1 from the exact pass and "id" returns 0 from the
	 * case-insensitive pass; no match is logged and gives -1.
	 */
	public int getIndexCol(String fieldName)
	{
		int i=0;
		for(i=0;i<fieldInfo.size();i++)
		{
			if(fieldInfo.get(i).Name.equals(fieldName))
				return i;
		}
		for(i=0;i<fieldInfo.size();i++)
		{
			if(fieldInfo.get(i).Name.toLowerCase().equals(fieldName.toLowerCase()))
				return i;
		}
		ArbGlobal.addMes("ColumnIndex: "+fieldName+"_-1");
		return -1;
	}
	public int getIndexRow()
	{
		return indexRow;
	}
	/**
	 * Returns the same position as getIndexRow.
	 */
	public int getToIndex()
	{
		return indexRow;
	}
	public boolean isAfterLast()
	{
		return indexRow>=rowCount;
	}
	public boolean isFieldFound(String fieldName)
	{
		try
		{
			// When columns exist, a null name passes the exact pass but throws in toLowerCase;
			// that is logged and reported as false.
			int indexCol=getIndexCol(fieldName);
			if(indexCol==-1)
				return false;
			else
				return true;
		}
		catch(Exception e)
		{
			ArbGlobal.addMes(e.getMessage());
			ArbGlobal.addMes("isFieldFoundError: "+fieldName); 
		}
		return false;
	}
	public void moveToFirst()
	{
		indexRow=0;
	}
	public void moveToIndex(int rowIndex)
	{
		// Indexes out of range leave the position unchanged.
		if(rowIndex>=0&&rowIndex<rowCount)
		{
			indexRow=rowIndex;
		}
	}
	public void moveToLast()
	{
		// On an empty cursor this sets -1.
		indexRow=rowCount-1;
	}
	public void moveToNext()
	{
		indexRow++;
	}
	public void printFieldValue()
	{
		ArbGlobal.addMes("******printFieldValue******");
		FieldTable[] fields=getFields();
		for(int i=0;i<fields.length;i++)
		{
			ArbGlobal.addMes(fields[i].Name+": "+fields[i].Type.name());
		}
		// Walks every row and leaves the cursor after the last one; the local indexRow only
		// numbers the output blocks.
		moveToFirst();
		int indexRow=-1;
		while(!isAfterLast())
		{
			indexRow++;
			ArbGlobal.addMes("---------------------------"+indexRow);
			for(int i=0;i<fields.length;i++)
			{
				ArbGlobal.addMes(fields[i].Name+": "+getStr(fields[i].Name));
			}
			moveToNext();
		}
	}
	// rethrows a checked exception without wrapping it or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased, so the throwable passes through unchanged; the
		// RuntimeException return type only lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
