/*
 * The bind methods store values by their 1-based index. executeInsert and executeUpdate then pass
 * them to the one connection that typeSQL selects. The text backends get the SQL with the values
 * written in by getText and toLiteral. The bound values are never cleared, so running the
 * statement again reuses them unless they are bound again.
 */
package arb.mhm.arbsqlserver;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A statement with "?" parameters (numbered from 1). The bound values are kept until it runs:
 * SQLite binds them on an SQLiteStatement, MySQL and MSSQL on a PreparedStatement, and ClientSQL
 * and Web write them into the text as SQL literals, since those backends take SQL text.
 */
public class ArbDbStatement {
    private final ArbDbSQL db;
    private final ArbSQLClass.TypeSQL typeSQL;
    private final ArbSQLite conLite;
    private final ArbMySQL conMy;
    private final ArbMSSQL conSQL;
    private final ArbSQLClient conClient;
    private final ArbSQLUrl conWeb;
    private final String sql;
    /**
     * Slot i holds parameter i + 1, and slots never bound stay null.
     */
    private final List<Object> values = new ArrayList<>();

    public ArbDbStatement(ArbDbSQL db, ArbSQLClass.TypeSQL typeSQL, ArbSQLite conLite, ArbMySQL conMy, ArbMSSQL conSQL, ArbSQLClient conClient, ArbSQLUrl conWeb, String sql) {
        this.db = db;
        this.typeSQL = typeSQL;
        this.conLite = conLite;
        this.conMy = conMy;
        this.conSQL = conSQL;
        this.conClient = conClient;
        this.conWeb = conWeb;
        this.sql = sql;
    }

    /**
     * Pads with nulls, so binding index 3 into an empty list adds three slots and fills slot 2.
     * Binding an index again overwrites it, and an index below 1 makes set throw.
     */
    private void bind(int index, Object value) {
        while (values.size() < index) {
            values.add(null);
        }
        values.set(index - 1, value);
    }

    public void bindGuid(int index, String value) {
        bind(index, value);
    }

    public void bindStr(int index, String value) {
        bind(index, value);
    }

    /**
     * Dates stay text and are bound as strings.
     */
    public void bindDate(int index, String value) {
        bind(index, value);
    }

    public void bindDateTime(int index, String value) {
        bind(index, value);
    }

    public void bindInt(int index, int value) {
        bind(index, value);
    }

    public void bindColor(int index, int value) {
        bind(index, value);
    }

    public void bindDouble(int index, double value) {
        bind(index, value);
    }

    /**
     * A Boolean becomes 1 or 0 for SQLite and in literals, and goes to setObject on JDBC.
     */
    public void bindBool(int index, boolean value) {
        bind(index, value);
    }

    /**
     * The bitmap is stored as PNG bytes; a null bitmap stores NULL.
     */
    public void bindBitmap(int index, Bitmap value) {
        if (value == null) {
            bind(index, null);
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        value.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bind(index, stream.toByteArray());
    }

    public void executeInsert() throws Exception {
        db.IncMesProcessor("executeInsert");
        execute(true);
    }

    public void executeUpdate() throws Exception {
        db.IncMesProcessor("executeUpdate");
        execute(false);
    }

    private void execute(boolean isInsert) throws Exception {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            // A new statement is compiled on each call and closed in finally, even when the run
            // fails.
            SQLiteStatement statement = conLite.con.compileStatement(sql);
            try {
                for (int i = 0; i < values.size(); i++) {
                    Object value = values.get(i);
                    if (value == null) {
                        statement.bindNull(i + 1);
                    } else if (value instanceof String) {
                        statement.bindString(i + 1, (String) value);
                    } else if (value instanceof Integer) {
                        statement.bindLong(i + 1, (Integer) value);
                    } else if (value instanceof Double) {
                        statement.bindDouble(i + 1, (Double) value);
                    } else if (value instanceof Boolean) {
                        statement.bindLong(i + 1, (Boolean) value ? 1 : 0);
                    } else {
                        // Each binder stores a String, Integer, Double, Boolean, byte[] or null,
                        // so only byte[] reaches this cast.
                        statement.bindBlob(i + 1, (byte[]) value);
                    }
                }
                if (isInsert) {
                    // The row id or row count returned here is discarded.
                    statement.executeInsert();
                } else {
                    statement.executeUpdateDelete();
                }
            } finally {
                statement.close();
            }
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL || typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            // Both JDBC backends share this path and ignore isInsert.
            PreparedStatement statement = (typeSQL == ArbSQLClass.TypeSQL.MySQL ? conMy.con : conSQL.con).prepareStatement(sql);
            try {
                for (int i = 0; i < values.size(); i++) {
                    Object value = values.get(i);
                    if (value == null) {
                        // A null is sent with the VARCHAR type.
                        statement.setNull(i + 1, Types.VARCHAR);
                    } else if (value instanceof byte[]) {
                        statement.setBytes(i + 1, (byte[]) value);
                    } else {
                        statement.setObject(i + 1, value);
                    }
                }
                statement.executeUpdate();
            } finally {
                statement.close();
            }
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            // Only the finished SQL text travels to these backends.
            conClient.execSQL(getText());
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            conWeb.execSQL(getText());
        }
    }

    /**
     * The SQL with each "?" outside a quoted string replaced by its value as a literal.
     */
    private String getText() {
        StringBuilder result = new StringBuilder();
        // Each quote toggles the state, and a doubled quote toggles it twice, so in 'it''s ?' the
        // ? stays literal.
        boolean isQuote = false;
        int index = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                isQuote = !isQuote;
            }
            if (c == '?' && !isQuote) {
                // A placeholder with no value becomes NULL, and extra values are ignored.
                result.append(toLiteral(index < values.size() ? values.get(index) : null));
                index++;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private static String toLiteral(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof String) {
            // Quotes are doubled, so O'Neil becomes 'O''Neil'.
            return "'" + ((String) value).replace("'", "''") + "'";
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        } else if (value instanceof byte[]) {
            // Written as a hex literal, so bytes 0x0A and 0xFF give X'0AFF'; %02X prints a
            // negative byte as its unsigned value.
            StringBuilder hex = new StringBuilder("X'");
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02X", b));
            }
            return hex.append("'").toString();
        }
        return value.toString();
    }
}
