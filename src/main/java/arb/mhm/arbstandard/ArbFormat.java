/*
 * Turns doubles into short display strings and trims date-time text. Price(double, boolean) does
 * all the number work. It cuts or rounds to FormatNumCount decimals, strips trailing zeros, and
 * maps zero to "" unless isZero is set. Every other number overload parses with
 * ArbConvert.StrToDouble, divides by a factor or fixes isZero, then delegates. The two static
 * fields are shared settings read on each call.
 */
package arb.mhm.arbstandard;

import java.text.NumberFormat;

public class ArbFormat
{

	/**
	 * Decimal places kept; a negative value is reset to 0 on the next format call.
	 */
	public static int FormatNumCount = 2;
	public static boolean IsFormatNumSystem = false; // تنسيق رقم بطريقة System

	public static String Double( double x)
	{
		return Price(x, true);
	}

	public static String Price( double x)
	{
		return Price(x, false);
	}

	public static String Qty( double x)
	{
		return Price(x);
	}

	public static String Price( String x)
	{
		return Price(ArbConvert.StrToDouble(x));
	}

	public static String Price( String x, double Changed)
	{
		return Price(ArbConvert.StrToDouble(x), Changed);
	}

	public static String Qty( String x)
	{
		return Qty(ArbConvert.StrToDouble(x));
	}

	public static String Price( double x, boolean isZero)
	{
		String ss = "";
		try
		{

			if (FormatNumCount < 0)
			{
				FormatNumCount = 0;
			}

			int mDigts = FormatNumCount;

			// System mode rounds with String.format in the default locale. The other branch
			// truncates: 12.3456 with two digits gives p=2, len=7, 2<4, so "12.34".
			if (IsFormatNumSystem)
			{
				String newS = Integer.toString(mDigts);
				ss = String.format("%." + newS + "f", x);
			} else
			{
				ss = Double.toString(x);
				// Scientific output such as 1.0E7 is redone by NumberFormat without grouping,
				// giving 10000000.
				if (ss.indexOf("E") > 0)
				{
					NumberFormat formatter = NumberFormat.getInstance();
					formatter.setGroupingUsed(false);
					ss = formatter.format(x);
				}

				if (ss.indexOf(".") > 0)
				{
					int p = ss.indexOf(".");
					if (p > 0)
					{
						int len = ss.length();
						if (p < len - mDigts - 1)
						{
							ss = ss.substring(0, mDigts == 0 ? p : p + mDigts + 1);
						}
					}
				}
			}

			if (ss.indexOf(".") > 0 && ss.indexOf(".0") == ss.length() - 2)
			{
				ss = ss.replace(".0", "");
			}
			if (ss.indexOf(".") > 0 && ss.indexOf(".00") == ss.length() - 3)
			{
				ss = ss.replace(".00", "");
			}
			if (ss.indexOf(".") > 0 && ss.indexOf(".000") == ss.length() - 4)
			{
				ss = ss.replace(".000", "");
			}
			// Drops zeros from the right until a non-zero digit is met, so "12.50" becomes "12.5".
			if (ss.indexOf(".") > 0)
			{
				int s = ss.indexOf(".");
				int e = ss.length() - 1;
				boolean b = true;
				for (int i = e; i > s; i--)
				{
					if (b)
					{
						if (ss.substring(i, i + 1).equals("0"))
						{
							ss = ss.substring(0, i);
						} else
						{
							b = false;
						}
					}
				}
			}
			// -0.001 with two digits truncates to "-0.00", then becomes "-0", and is shown as "0".
			if (ss.equals("-0"))
			{
				ss = "0";
			}
			if (ss.equals("0"))
			{
				if (!isZero)
				{
					ss = "";
				}
			}
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard010", e);
			ss = "0";
		}
		return ss;
	}

	public static String Price( double x, double Changed)
	{
		double ChangedNew = Changed;
		// A zero factor counts as 1, so the value is never divided by zero.
		if (ChangedNew == 0)
		{
			ChangedNew = 1;
		}

		x = x / ChangedNew;
		return Price(x);
	}

	public static String date( String mDateStr)
	{
		String Result = mDateStr;
		try
		{
			if (mDateStr.trim().equals(""))
			{
				return "";
			}
			if (Result.length() > 10)
			{
				Result = Result.substring(0, 10);
			}
		} catch (Exception e)
		{

		}
		return Result;
	}

	public static String priceNone( double mValue)
	{
		String mResult = Double.toString(mValue);
		return mResult;
	}

	public static String qtyNone( double mValue)
	{
		String mResult = Double.toString(mValue);
		return mResult;
	}

	public static String time( String mDateStr)
	{
		String mResultDate = "";

		try
		{
			if (mDateStr.trim().equals(""))
			{
				return mResultDate;
			}

			mResultDate = mDateStr;
			// Characters 11 to 16 of a "yyyy-MM-dd HH:mm" text are the HH:mm part. A null input
			// falls into the catch and returns null.
			if (mResultDate.length() > 16)
			{
				mResultDate = mResultDate.substring(11, 16);
			}

			return mResultDate;
		} catch (Exception e)
		{
			mResultDate = mDateStr;
		}
		return mResultDate;
	}
}
