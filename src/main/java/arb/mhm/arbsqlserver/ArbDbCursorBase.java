/*
 * Runs one SQL query against whichever backend the TypeSQL value picks and exposes the rows
 * through a single cursor-style API. The backend can be an Android SQLite cursor, an ArbCursor
 * from the client or web source, or a JDBC prepared statement for MySQL or MSSQL. Every method
 * branches on typeSQL, so only the fields for that backend are ever set or read. Callers pass
 * zero-based column indexes, which the JDBC branches shift by one. For JDBC the query runs only in
 * moveToFirst, so the expected order is: construct, moveToFirst, read columns and call moveToNext
 * until isAfterLast, then close.
 */
package arb.mhm.arbsqlserver;

import android.database.Cursor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ArbDbCursorBase {
    /**
     * Only the handles for the chosen backend are assigned; the rest stay null for the object's
     * whole life.
     */
    private Cursor cursorLite = null;
    private ArbCursor cursor = null;
    private ResultSet result = null;
    private PreparedStatement statement = null;
    private ArbSQLClass.TypeSQL typeSQL;
    /**
     * Holds the result of the last ResultSet.next() call, so it is true only while a JDBC row is
     * current; isAfterLast reports its negation.
     */
    private boolean isEnableNext = false;
    
    /**
     * Row counter kept on top of every backend: moveToFirst sets it to 0 and each moveToNext adds
     * 1, so after moveToFirst and two moveToNext calls it is 2.
     */
    public int indexRow = 0;
    
    /**
     * Only the connection argument that matches typeSQL is used. SQLite, client and web queries
     * run at once, while the JDBC branches only prepare the statement and leave execution to
     * moveToFirst.
     */
    public ArbDbCursorBase(ArbSQLClass.TypeSQL typeSQL, ArbSQLite sqLite, ArbMySQL mySQL, ArbMSSQL msSQL, ArbSQLClient clientSQL, ArbSQLUrl sqlUrl, String query) throws Exception {
    	this.typeSQL = typeSQL;

    	if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {	
			cursorLite = sqLite.rawQuery(query);
    	} else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {	
    		cursor = clientSQL.rawQuery(query);
    	} else if (this.typeSQL == ArbSQLClass.TypeSQL.Web) {	
    		cursor = sqlUrl.rawQuery(query);
    	} else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL) {	
    		statement = mySQL.con.prepareStatement(query);
    	} else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {	
    		statement = msSQL.con.prepareStatement(query);
    	}
    }
    
    /**
     * Guesses a column type from its name alone, after lowercasing it. Checks run in order: exact
     * integer names, then names containing a date fragment, then image names, then exact
     * money/quantity names, and finally any name starting with "is" becomes Integer. Because the
     * date check comes first, "isdate" maps to DateTime, while "isactive" maps to Integer and
     * "customer" falls through to String.
     */
    private ArbSQLClass.TypeField fieldNameToType(String fieldName) {
    	fieldName = fieldName.toLowerCase();
    	
    	if (fieldName.equals("number") ||
        		fieldName.equals("numberday") ||
        		fieldName.equals("noitems") ||
        		fieldName.equals("isnotpart") ||
        		fieldName.equals("fact")) {
    		
    		return ArbSQLClass.TypeField.Integer;
    	} else if (fieldName.contains("dateTime") ||
    		fieldName.contains("date") ||
    		fieldName.contains("dime")) {
    		
    		return ArbSQLClass.TypeField.DateTime;
    	} else if (fieldName.equals("image") ||
    		fieldName.equals("data")) {
    		
    		return ArbSQLClass.TypeField.Image;
    	} else if (fieldName.equals("qtyitems") ||
    		fieldName.equals("priceitems") ||
    		fieldName.equals("totalitems") ||
    		fieldName.equals("totalfinal") ||
    		fieldName.equals("totalnet") ||
    		fieldName.equals("qtytotal") ||
    		fieldName.equals("vattotal") ||
    		fieldName.equals("totalbalance") ||
    		fieldName.equals("vatvalueitems") ||
    		fieldName.equals("discvalueitems") ||
    		fieldName.equals("extravalueitems") ||
    		fieldName.equals("pricefinalitems") ||
    		fieldName.equals("totalfinalitems") ||
    		fieldName.equals("debititems") ||
    		fieldName.equals("credititems") ||
    		fieldName.equals("vatitems") ||
    		fieldName.equals("balanceitems")) {
    	
    		return ArbSQLClass.TypeField.Double;
    	} else {
    		if (fieldName.indexOf("is") == 0) {
    			return ArbSQLClass.TypeField.Integer;
    		} else {
    			return ArbSQLClass.TypeField.String;
    		}
    	}
    }
    
    /**
     * Each handle is null-checked because a backend may never have produced one. For JDBC, result
     * stays null until moveToFirst has run, so the statement is still closed even when no query
     * was executed.
     */
    public void close() throws SQLException {
    	if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
    		if (cursorLite != null) {
    			cursorLite.close();
    		}
    	} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
    		if (cursor == null) {
    			return;
    		}
    		cursor.close();
    		
    	} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
    		if (cursor == null) {
    			return;
    		}
    		cursor.close();
    		
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
    		if (statement != null) {
    			statement.close();
    		}
    		if (result == null) {
    			return;
    		}
    		result.close();
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
    		if (statement != null) {
    			statement.close();
    		}
    		if (result == null) {
    			return;
    		}
    		result.close();
    	}
    }
    
    /**
     * Only the SQLite and MSSQL branches return bytes; the other backends return null. The MSSQL
     * branch reads from result, so moveToFirst must have run first.
     */
    public byte[] getByte(int columnIndex) throws SQLException {
    	if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
    		return cursorLite.getBlob(columnIndex);
    	} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
    		return null;
    	} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
    		return null;
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
    		return null;
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
    		return result.getBytes(columnIndex + 1);
    	}
    	
    	return null;
    }
    
    /**
     * For JDBC the column count comes from the result metadata. If no result exists yet,
     * moveToFirst is called here, which executes the query, fetches the first row and resets
     * indexRow to 0. An unrecognised typeSQL gives -1.
     */
    public int getColumnCount() throws SQLException {
    	if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
    		return cursorLite.getColumnCount();
    	} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
    		return cursor.getColumnCount();
    	} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
    		return cursor.getColumnCount();
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
    		if (result == null) {
    			moveToFirst();
    		}
    		ResultSetMetaData meta = result.getMetaData();
    		return meta.getColumnCount();
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
    		if (result == null) {
    			moveToFirst();
    		}
    		ResultSetMetaData meta = result.getMetaData();
    		return meta.getColumnCount();
    	}
    	
    	return -1;
    }
    
    /**
     * The JDBC branches return -1 because a default prepared statement yields a forward-only
     * result, and nothing here walks it to count rows. An unrecognised type returns 0.
     */
    public int getCountRow() {
    	if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
    		return cursorLite.getCount();
    	} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
    		return cursor.getCount();
    	} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
    		return cursor.getCount();
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
    		return -1;
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
    		return -1;
    	}

    	return 0;
    }
	
	public double getDouble(int columnIndex) throws SQLException {
    	if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
    		return cursorLite.getDouble(columnIndex);
    	} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
    		return cursor.getDouble(columnIndex);
    	} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
    		return cursor.getDouble(columnIndex);
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
    		return result.getDouble(columnIndex + 1);
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
    		return result.getDouble(columnIndex + 1);
    	}
    	
    	return 0.0;
    }
	
	/**
	 * Unlike getColumnCount, the JDBC branches do not start the query themselves, so result must
	 * already exist.
	 */
	public String getFieldName(int columnIndex) throws SQLException {
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return cursorLite.getColumnName(columnIndex);
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return cursor.getColumnName(columnIndex);
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return cursor.getColumnName(columnIndex);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			ResultSetMetaData meta = result.getMetaData();
			// The label carries any SQL alias. When it is empty, the underlying column name is
			// used instead; the MSSQL branch uses the column name only.
			String nameField = meta.getColumnLabel(columnIndex + 1);

			if (nameField.equals("")) {
				nameField = result.getMetaData().getColumnName(columnIndex + 1);
			}
			return nameField;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return result.getMetaData().getColumnName(columnIndex + 1);
		}
	
		return "";
    }
	
	/**
	 * Starts from String and narrows it per backend. ClientSQL and Web always fall back to the
	 * name-based guess in fieldNameToType.
	 */
	public ArbSQLClass.TypeField getFieldType(int columnIndex, String fieldName, int row) throws SQLException {
    	ArbSQLClass.TypeField typeField = ArbSQLClass.TypeField.String;
    	
    	if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
    		// When row is 0 the cursor type is not read, and the value stays 0, which equals
    		// Cursor.FIELD_TYPE_NULL. So the first row is typed by field name, and later rows use
    		// the stored SQLite type.
    		int type = 0;
    		if (row > 0) {
    			type = cursorLite.getType(columnIndex);
    		}

    		switch (type) {
	            case Cursor.FIELD_TYPE_INTEGER: {
	            	typeField = ArbSQLClass.TypeField.Integer;
	            	break;
	            }
	            case Cursor.FIELD_TYPE_FLOAT: {
	            	typeField = ArbSQLClass.TypeField.Double;
	            	break;
	            }
	            // A string column keeps the String default.
	            case Cursor.FIELD_TYPE_STRING: {
	            	break;
	            }
	            // A NULL value carries no type of its own, so the column name decides.
	            case Cursor.FIELD_TYPE_NULL: {
	            	typeField = fieldNameToType(fieldName);
	            	break;
	            }
	            case Cursor.FIELD_TYPE_BLOB: {
	    	        typeField = ArbSQLClass.TypeField.Image;
	            	break;
	            }
    		}
    	} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
    		typeField = fieldNameToType(fieldName);
    	} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
    		typeField = fieldNameToType(fieldName);
    	} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
    		// Only DOUBLE, INTEGER and TIMESTAMP are mapped for MySQL; every other JDBC type stays
    		// String.
    		ResultSetMetaData meta = result.getMetaData();
    		int type = meta.getColumnType(columnIndex + 1);
    		
    		if (type == Types.DOUBLE) {
    			typeField = ArbSQLClass.TypeField.Double;
    		} else if (type == Types.INTEGER) {
    			typeField = ArbSQLClass.TypeField.Integer;
    		} else if (type == Types.TIMESTAMP) {
    			typeField = ArbSQLClass.TypeField.DateTime;
    		}

    	} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
    		ResultSetMetaData meta = result.getMetaData();
    		int type = meta.getColumnType(columnIndex + 1);
    		
    		if (type == Types.INTEGER) {
    			typeField = ArbSQLClass.TypeField.Integer;
    		} else if (type == Types.TIMESTAMP) {
    			typeField = ArbSQLClass.TypeField.DateTime;
    		} else if (type == Types.DOUBLE) {
    			typeField = ArbSQLClass.TypeField.Double;
    		} else if (type == Types.BLOB) {
    			typeField = ArbSQLClass.TypeField.Image;
    		} else if (type == Types.BIT) {
    			typeField = ArbSQLClass.TypeField.Boolean;
    		} else if (type == Types.CHAR) {
    			// A fixed-width CHAR column is reported as GUID, not as String.
    			typeField = ArbSQLClass.TypeField.GUID;
    		}
    	}
    	
    	return typeField;
    }
	
	/**
	 * For every backend a null column value, or an unrecognised type, comes back as an empty
	 * string, so callers never receive null.
	 */
	public String getStr(int columnIndex) throws SQLException {
		String value;
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			value = cursorLite.getString(columnIndex);
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			value = cursor.getString(columnIndex);
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			value = cursor.getString(columnIndex);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			value = result.getString(columnIndex + 1);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			value =result.getString(columnIndex + 1);
		} else {
			value = "";
		}
		
		return value != null ? value : "";
    }
	
	public boolean isAfterLast() {
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return cursorLite.isAfterLast();
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return cursor.isAfterLast();
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return cursor.isAfterLast();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			// Before moveToFirst, isEnableNext is still false, so JDBC cursors report being after
			// the last row.
			return !isEnableNext;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return !isEnableNext;
		}
		
		return false;
	}

	/**
	 * For JDBC this executes the prepared statement each time and reads the first row. Calling it
	 * again therefore restarts from a freshly executed result rather than rewinding the old one.
	 * An empty result leaves isEnableNext false.
	 */
	public void moveToFirst() throws SQLException {
		indexRow = 0;
		
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			cursorLite.moveToFirst();
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			cursor.moveToFirst();
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			cursor.moveToFirst();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			result = statement.executeQuery();
			isEnableNext = result.next();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			result = statement.executeQuery();
			isEnableNext = result.next();
		}
	}

	/**
	 * indexRow is incremented even when the move runs past the end. Callers must check isAfterLast
	 * after each call, and for JDBC that check reflects the next() result stored here.
	 */
	public void moveToNext() throws SQLException {
		indexRow += 1;

		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			cursorLite.moveToNext();
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			cursor.moveToNext();
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			cursor.moveToNext();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			isEnableNext = result.next();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			isEnableNext = result.next();
		}
	}
}
