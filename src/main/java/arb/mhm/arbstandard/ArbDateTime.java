/*
 * Date helpers work on "yyyy-MM-dd" strings with an optional text suffix after a space, and on
 * java.util.Date through Calendar in the default time zone. The string parsers split on the first
 * two dashes and the first space. They require the first dash at index 4, otherwise returning 0 or
 * the input unchanged, and they rebuild results with two-digit month and day. Failures are logged
 * under ArbStandard005, and a fallback is returned.
 */
package arb.mhm.arbstandard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ArbDateTime {
    public static String getDateNowMySQL() {
		String res = "";
		try {
			Calendar cal = Calendar.getInstance();
			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH);
			int d = cal.get(Calendar.DAY_OF_MONTH);
			res = Integer.toString(y);
			// Calendar.MONTH is zero-based, so it is incremented before the month is padded to two
			// digits.
			m++;
			if (Integer.toString(m).length() == 1)
				res += "-0" + Integer.toString(m);
			else
				res += "-" + Integer.toString(m);
			if (Integer.toString(d).length() == 1)
				res += "-0" + Integer.toString(d);
			else
				res += "-" + Integer.toString(d);
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard005", ex);
		}
		// The time part is a fixed midnight suffix; if the try fails, only " 00:00:00.0" is
		// returned.
		return res + " 00:00:00.0";
    }
    public static String getDateTimeNowMySQL() {
		String res = "";
		try {
			Calendar cal = Calendar.getInstance();
			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH);
			int d = cal.get(Calendar.DAY_OF_MONTH);
			String s = Integer.toString(y);
			m++;
			if (Integer.toString(m).length() == 1)
				s += "-0" + Integer.toString(m);
			else
				s += "-" + Integer.toString(m);
			if (Integer.toString(d).length() == 1)
				s += "-0" + Integer.toString(d);
			else
				s += "-" + Integer.toString(d);

			Date dt = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			// The time comes from a second clock read through new Date(), so around midnight it
			// can belong to a different day than the date part.
			res = s + " " + dateFormat.format(dt);
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard005", ex);
		}
		return res;
    }

	/**
	 * Returns the day of the year (1–366), not the day of the month.
	 */
	public static int getDay(Date pdate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pdate);
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	public static int getYear(String pDate) {
		try {
			int p;
			p = pDate.indexOf("-");
			if (p != 4) return 0;
			return ArbConvert.StrToInt(pDate.substring(0, p));
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard005", ex);
			return 0;
		}
	}
	public static int getYear(Date pdate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pdate);
		return cal.get(Calendar.YEAR);
	}
    /**
     * The colons are dropped and the digits read as one number: "12:30:45" gives 123045; anything
     * non-numeric gives 0 through StrToInt.
     */
    public static int TimeToInt(String ptime){
		try {
			String res = ptime.replace(":", "");
			return ArbConvert.StrToInt(res);
		}catch (Exception ex){
			ArbGlobal.addError("ArbStandard005", ex);
			return 0;
		}
    }
	public static Date addDay(Date pdate, int i) {
		Calendar c = Calendar.getInstance();
		c.setTime(pdate);
		c.add(Calendar.DAY_OF_YEAR, i);
		return c.getTime();
	}
	/**
	 * Calendar.add clamps the day, so day 31 plus one month lands on the last day of a shorter
	 * month; negative i goes backwards.
	 */
	public static Date addMonth(Date pdate, int i) {
		Calendar c = Calendar.getInstance();
		c.setTime(pdate);
		c.add(Calendar.MONTH, i);
		return c.getTime();
	}

	public static Date addYear(Date pdate, int i) {
		Calendar c = Calendar.getInstance();
		c.setTime(pdate);
		c.add(Calendar.YEAR, i);
		return c.getTime();
	}

	/**
	 * Builds a sortable ordinal, not a real day count: every month counts 30 days and every year
	 * 365. For year 1, month 2, day 3: 1*365 + 1*30 + 3 = 398. A missing second dash makes
	 * substring(0, -1) throw, and 0 is returned.
	 */
	public static int getDayOfDate(String pDate) {
		int res = 0;
		int n = 30, y, p, d, m;

		try {
			p = pDate.indexOf("-");
			if (p != 4) return res;
			String s = pDate.substring(0, p);
			y = ArbConvert.StrToInt(s);
			String rest = pDate.substring(p + 1, pDate.length());
			p = rest.indexOf("-");
			m = ArbConvert.StrToInt(rest.substring(0, p));
			s = rest.substring(p + 1, rest.length());
			p = s.indexOf(" ");
			if (p > 0) {
				d = ArbConvert.StrToInt(s.substring(0, p));
				s.substring(p, s.length());
			} else {
				d = ArbConvert.StrToInt(s);
			}
			res = y * (n * 12 + 5) + (m - 1) * n + d;
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard005", ex);
			return res;

		}
		return res;

	}

	public static String incDay(String pDate, int i) {
		String res = pDate;
		try {
			int p, d, m, y;
			p = pDate.indexOf("-");
			if (p != 4) return pDate;
			String s = pDate.substring(0, p);
			y = ArbConvert.StrToInt(s);
			String rest = pDate.substring(p + 1, pDate.length());
			p = rest.indexOf("-");
			m = ArbConvert.StrToInt(rest.substring(0, p));
			s = rest.substring(p + 1, rest.length());
			p = s.indexOf(" ");
			String sl = "";
			if (p > 0) {
				d = ArbConvert.StrToInt(s.substring(0, p));
				sl = s.substring(p, s.length());
			} else {
				d = ArbConvert.StrToInt(s);
			}
			Calendar cal = Calendar.getInstance();
			// Calendar.add handles month and year rollover, so day 31 of month 12 plus 1 gives
			// month 01, day 01 of the next year. The suffix sl, starting with its space, is
			// reattached after the day.
			cal.set(y, m - 1, d);
			cal.add(Calendar.DATE, i);
			y = cal.get(Calendar.YEAR);
			m = cal.get(Calendar.MONTH);
			d = cal.get(Calendar.DAY_OF_MONTH);
			res = Integer.toString(d) + sl;
			if (d <= 9)
				res = "0" + res;
			res = "-" + res;
			m++;
			res = Integer.toString(m) + res;
			if (m <= 9)
				res = "0" + res;
			res = "-" + res;
			res = Integer.toString(y) + res;
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard005", ex);
		}
		return res;
	}

	public static String incMonth(String pDate, int i) {
		String res = pDate;
		try {
			int p, d, m, y, n;

			p = pDate.indexOf("-");
			if (p != 4) return pDate;
			String s = pDate.substring(0, p);
			y = ArbConvert.StrToInt(s);
			String rest = pDate.substring(p + 1, pDate.length());
			p = rest.indexOf("-");
			m = ArbConvert.StrToInt(rest.substring(0, p)) - 1;
			s = rest.substring(p + 1, rest.length());
			p = s.indexOf(" ");
			String sl = "";
			if (p > 0) {
				d = ArbConvert.StrToInt(s.substring(0, p));
				sl = s.substring(p, s.length());
			} else {
				d = ArbConvert.StrToInt(s);
			}
			// m is zero-based here, so month 11 with i = 3 gives n = 13, and the month stays 11;
			// the day is carried over unchanged.
			n = m + i;
			// the month only changes when it stays within the same year
			if (n <= 11 && n >= 0) {
				m = n;
			}
			res = Integer.toString(d) + sl;
			if (d <= 9)
				res = "0" + res;
			res = "-" + res;
			m++;
			res = Integer.toString(m) + res;
			if (m <= 9)
				res = "0" + res;
			res = "-" + res;
			res = Integer.toString(y) + res;
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard005", ex);
		}
		return res;

	}

	/**
	 * Seconds are split into hours, minutes and seconds by repeated subtraction: 3725 gives
	 * "01:02:05" and 125 gives "02:05". The hour part appears only when it is non-zero.
	 */
	public static String intToTime(long i) {
		int hour = 0;
		int minute = 0;
		int second = 0;

		while (i >= 3600) {
			i = i - 3600;
			hour++;
		}
		while (i >= 60) {
			i = i - 60;
			minute++;
		}
		second = (int) i;
		String res = "";
		try {
			if (hour > 0) {
				if (hour < 10)
					res += "" + "0";
				res += Integer.toString(hour);
				res += ":";
			}
			if (minute < 10)
				res += "0";
			res += Integer.toString(minute);
			res += ":";
			if (second < 10)
				res += "0";
			res += Integer.toString(second);
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard005", ex);
		}
		return res;
	}

	public static Date strToDate(String pDate) {
		try {
			// The US locale keeps digit parsing independent of the device language. On a parse
			// failure the current moment is returned, not null.
			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			return simpledateformat.parse(pDate);
		}catch (Exception ex){
			ArbGlobal.addError("ArbStandard005", ex);
			return new Date();
		}
	}
}
