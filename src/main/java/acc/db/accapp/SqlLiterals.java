/*
 * Builds SQL literal text from Java values by adding quotes and handling embedded single quotes.
 * Null text becomes an empty literal, and a null GUID becomes the all-zero GUID string. The
 * methods differ in whether quotes are doubled or replaced by spaces, and whether an N prefix is
 * added.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class SqlLiterals
  {
    public static String quoteUnicode(String fieldName)
      {
        String value = fieldName;
        if (fieldName == null)
          {
            value = "";
          }
        // Quotes are replaced by spaces, not doubled: O'Neil gives N'O Neil'.
        return TextBuilder.concat3("N'", value.replace("'", " "), "'");
      }

    public static String quoteString(String fieldName)
      {
        String value = fieldName;
        if (fieldName == null)
          {
            value = "";
          }
        // Doubling keeps the quote: O'Neil gives 'O''Neil', and null gives ''.
        return TextBuilder.concat3("'", value.replace("'", "''"), "'");
      }

    public static String quoteSqlString(String fieldName)
      {
        String value = fieldName;
        if (fieldName == null)
          {
            value = "";
          }
        String s = value.replace("'", " ");
        // The N prefix depends on the database type read from AppContext.getDb() on each call.
        // Other types get plain quotes around the same space-replaced text.
        if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
          {
            return TextBuilder.concat3("N'", s, "'");
          }
        return TextBuilder.concat3("'", s, "'");
      }

    public static String quoteGuid(String fieldName)
      {
        String s = fieldName;
        if (fieldName == null)
          {
            s = "00000000-0000-0000-0000-000000000000";
          }
        // A wrong length is only logged; the value is still quoted and returned.
        if (s.length() != 36)
          {
            ArbGlobal.addMes("/////////////////quotedGuid: ".concat(s));
          }
        return TextBuilder.concat3("'", s.replace("'", "''"), "'");
      }

    public static String quoteGuidOrEmpty(String fieldName)
      {
        String s = fieldName;
        if (fieldName == null)
          {
            s = "00000000-0000-0000-0000-000000000000";
          }
        return TextBuilder.concat3("'", s.replace("'", "''"), "'");
      }

    public static String quotePlain(String text)
      {
        String value = text;
        if (text == null)
          {
            value = "";
          }
        return TextBuilder.concat3("'", value.replace("'", "''"), "'");
      }

    /** For text whose quotes the caller has already doubled: only the outer quotes are added. */
    public static String quoteEscaped(String text)
      {
        return TextBuilder.concat3("'", text, "'");
      }

    public static String toIntText(int id)
      {
        return Integer.toString(id);
      }

    public static String toNationalIntLiteral(int id)
      {
        // Any negative id yields the empty national literal N''.
        if (id < 0)
          {
            return "N''";
          }
        // The id goes between the two strings: 5 gives N'5;'.
        return TextBuilder.concatIntStringString(id, "N'", ";'");
      }

    public static String toSqlBit(boolean flag)
      {
        if (flag)
          {
            return "1";
          }
        return "0";
      }
  }
