package acc.db.accapp;

import android.widget.CheckBox;
import arb.mhm.arbsqlserver.ArbDbStatement;

/**
 * The string and statement helpers that the code shares: joins of a few strings, builders started
 * from them, and the binding of an edit field's value at the next statement position.
 * A builder argument comes last when a value is appended to it, first when strings are appended;
 * the int of a concat is written after the strings it follows.
 */
public abstract class TextBuilder
  {
    /**
     * A null argument is written as "null", as in any Java string concatenation.
     */
    public static String concat2(String a, String b)
      {
        return a + b;
      }

    public static String concat3(String a, String b, String c)
      {
        return a + b + c;
      }

    public static String concat4(String a, String b, String c, String d)
      {
        return a + b + c + d;
      }

    public static String concat5(String a, String b, String c, String d, String e)
      {
        return a + b + c + d + e;
      }

    /** "Error Not Field: " and 5 give "Error Not Field: 5". */
    public static String concatIntString(int value, String text)
      {
        return text + value;
      }

    /** 5, "N'" and ";'" give "N'5;'". */
    public static String concatIntStringString(int value, String start, String end)
      {
        return start + value + end;
      }

    /**
     * new StringBuilder(null) throws NullPointerException, unlike the concat methods, which accept
     * null.
     */
    public static StringBuilder newBuilder1(String a)
      {
        return new StringBuilder(a);
      }

    public static StringBuilder newBuilder2(String a, String b)
      {
        return new StringBuilder(a).append(b);
      }

    public static StringBuilder newBuilder3(String a, String b, String c)
      {
        return new StringBuilder(a).append(b).append(c);
      }

    /**
     * The append methods change the builder passed in and return its whole text, so a reused
     * builder keeps everything appended before.
     */
    public static String appendTwo(StringBuilder builder, String a, String b)
      {
        return builder.append(a).append(b).toString();
      }

    public static String appendThree(StringBuilder builder, String a, String b, String c)
      {
        return builder.append(a).append(b).append(c).toString();
      }

    public static String appendFour(StringBuilder builder, String a, String b, String c, String d)
      {
        return builder.append(a).append(b).append(c).append(d).toString();
      }

    /** Appends an SQL argument: the number as it is. */
    public static String appendAndBuild(StringBuilder builder, int value)
      {
        // An int is written in decimal, e.g. -7 gives "-7".
        return builder.append(value).toString();
      }

    /** Appends an SQL argument: a flag as 1 or 0. */
    public static String appendAndBuild(StringBuilder builder, boolean value)
      {
        return builder.append(SqlLiterals.toSqlBit(value)).toString();
      }

    /** Appends an SQL argument: the number as it is. */
    public static String appendAndBuild(StringBuilder builder, double value)
      {
        // Java's double text is used: 2.5 gives "2.5", but 1e7 gives "1.0E7" and 10 gives "10.0".
        return builder.append(value).toString();
      }

    /**
     * Same result as appendAndBuild(builder, int); only the argument order differs.
     */
    public static String appendInt(int value, StringBuilder builder)
      {
        return builder.append(value).toString();
      }

    /** Appends a GUID as a quoted SQL literal: "GUID = " and x give "GUID = 'x'". */
    public static String appendEncoded(String guid, StringBuilder builder)
      {
        return builder.append(SqlLiterals.quoteGuid(guid)).toString();
      }

    public static String appendFormattedDouble(double amount, boolean hideZero, StringBuilder builder)
      {
        return builder.append(AccountUtils.formatAmountDigits(amount, hideZero)).toString();
      }

    /** Appends the text of a string resource, then the separator. */
    public static String appendNamed(String separator, int resId, StringBuilder builder)
      {
        return builder.append(AppContext.getLang(resId)).append(separator).toString();
      }

    /**
     * Binds the checked state at position, and returns base + offset, the position that follows
     * the field: idx = bindBool(check, st, idx, base, 5).
     */
    public static int bindBool(CheckBox check, ArbDbStatement statement, int position, int base, int offset)
      {
        statement.bindBool(position, check.isChecked());
        return base + offset;
      }

    /**
     * Same contract as bindBool: the value goes at position, and base + offset is returned, e.g.
     * base 10, offset 3 gives 13.
     */
    public static int bindString(NumberEditText edit, ArbDbStatement statement, int position, int base, int offset)
      {
        statement.bindStr(position, edit.getStr());
        return base + offset;
      }

    public static int bindDouble(NumberEditText edit, ArbDbStatement statement, int position, int base, int offset)
      {
        statement.bindDouble(position, edit.getDouble());
        return base + offset;
      }

    public static int bindGuid(DbSearchEditText edit, ArbDbStatement statement, int position, int base, int offset)
      {
        statement.bindGuid(position, edit.getGUID());
        return base + offset;
      }

    /** The values of an enum of count constants, kept as ints 1..count. */
    public static int[] enumValues(int count)
      {
        // For 3 this gives {1, 2, 3}; count 0 gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
          {
            values[i] = i + 1;
          }
        return values;
      }

    /** The name sent for a country code (AccountUtils.getCountryCode): its number. */
    public static String typeName(int code)
      {
        // -5 gives "-5"; no name table is looked up.
        return Integer.toString(code);
      }
  }
