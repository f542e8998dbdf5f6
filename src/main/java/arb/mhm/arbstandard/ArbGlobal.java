/*
 * Static app-wide helpers shared by the whole program. Diagnostics go through addMes, addProcess,
 * addDraw, addSQL and addError into five in-memory text buffers, each reset to "Restart" once it
 * passes ArbConst.maxMessage. addError also writes to Logcat and, by default, to ArbError's file.
 * Text-escaping pairs swap delimiter characters for two-character tokens, optionally wrapped in
 * Base64. UI helpers show toasts and read or write views by id. openConnection fills the shared
 * con field and runs first-time database setup.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.os.Debug;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbactivity.ArbLangSetting;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbGlobal
{
	/**
	 * Set by openConnection; stays null until a connection is created.
	 */
	public static ArbDbSQL con = null;
	/**
	 * Database name. It also serves as the setup version stored through ArbLangSetting.
	 */
	public static String dataBase = "Data03";

	public static int getVersionCode(ArbCompatActivity compatActivity)
	{
		try
		{
			return compatActivity.getPackageManager().getPackageInfo(compatActivity.getPackageName(), 0).versionCode;
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard050", e);
			return 0;
		}
	}

	public static String  getVersionName( ArbCompatActivity compatActivity)
	{
		try
		{
			return compatActivity.getPackageManager().getPackageInfo(compatActivity.getPackageName(), 0).versionName;
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard051", e);
			// Fixed fallback name returned when the package lookup fails.
			return "1.0.0.1";
		}
	}

	public static int indexRunApp = 0;
	public static int indexOpenCloseCursor = 0;

	public static boolean isTab( ArbCompatActivity compatActivity)
	{
		try
		{
			boolean isTabletDevice = false;
			isTabletDevice = compatActivity.getResources().getBoolean(R.bool.is_tablet);
			return isTabletDevice;
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard052", e);
			// Fallback when the boolean resource cannot be read: a non-zero isTab dimension counts
			// as a tablet.
			return (int) compatActivity.getResources().getDimension(R.dimen.isTab) != 0;
		}
	}

	// التعامل مع حروف \n ، ;
	public static String currectString(String str)
	{
		// Round trip with restoreCurrect holds only for text that contains none of the tokens __,
		// _-, _^ or -^.
		String result = str;
		try
		{
			if (result.trim().equals(""))
			{
				return result;
			}
			result = result.replace(",", "__");
			result = result.replace("\n", "_-");
			result = result.replace(";", "_^");
			result = result.replace("?", "-^");
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard053", e);
		}
		return result;
	}

	// التعامل مع حروف \n ، ;
	public static String restoreCurrect(String str)
	{
		String result = str;
		try
		{
			if (result.trim().equals(""))
			{
				return result;
			}
			result = result.replace("__", ",");
			result = result.replace("_-", "\n");
			result = result.replace("_^", ";");
			result = result.replace("-^", "?");
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard059", e);
		}
		return result;
	}

	// التعامل مع حروف \n ، ; بعد الترميز Base64
	public static String currectString64(String str)
	{
		String result = str;
		try
		{
			if (result.trim().equals(""))
			{
				return result;
			}

			byte[] data = result.getBytes("UTF-8");
			// Base64.DEFAULT breaks lines and ends with a newline. Those newlines become "_-"
			// below, and "+" from the Base64 alphabet becomes "_!".
			String base64 = Base64.encodeToString(data, Base64.DEFAULT);

			result = base64;

			result = result.replace(",", "__");
			result = result.replace("\n", "_-");
			result = result.replace(";", "_^");
			result = result.replace("+", "_!");

			result = result.replace("?", "-^");

			// The text now has no comma, newline, semicolon or question mark, so this pass leaves
			// it unchanged.
			result = currectString(result);

		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard053", e);
		}
		return result;
	}

	// التعامل مع حروف \n ، ; وفك الترميز Base64
	public static String restoreCurrect64(String str)
	{
		String result = str;
		try
		{

			if (result.trim().equals(""))
			{
				return result;
			}

			// Undoes the token swaps of currectString64 before Base64 decoding. On a decode
			// failure the input and the partly restored text are logged, and the input is returned
			// as is.
			result = result.replace("__", ",");

			result = result.replace("_-", "\n");
			result = result.replace("_^", ";");
			result = result.replace("_!", "+");

			result = result.replace("-^", "?");

			byte[] data = Base64.decode(result, Base64.DEFAULT);
			result = new String(data, "UTF-8");
		} catch (Exception e)
		{
			ArbGlobal.addMes("----------------------------------");
			ArbGlobal.addError("ArbStandard058", e);
			ArbGlobal.addMes("");
			ArbGlobal.addMes(str);
			ArbGlobal.addMes("");
			ArbGlobal.addMes(result);
			ArbGlobal.addMes("");

			result = str;
		}
		return result;
	}

	// التعامل مع حروف '
	public static String restoreCurrectSQL(String str)
	{
		String result = str;
		try
		{
			// Doubles each single quote so the value can sit inside a quoted SQL literal.
			result = result.replace("'", "''");
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard059", e);
		}

		return result;
	}

	public static void sleepThread(long mdSeconds)
	{
		sleepThread(mdSeconds, "");
	}

	public static void sleepThread(long mdSeconds, String code)
	{
		// mdSeconds is passed to Thread.sleep, so it is in milliseconds. A negative value makes
		// Thread.sleep throw, and that is caught and logged.
		if (0 == mdSeconds)
		{
			return;
		}
		try
		{

			boolean isThread = ArbGlobal.isRunThread();

			if (isThread)
			{
				Thread.sleep(mdSeconds);
			} else
			{

				if (ArbConst.isMesSleepThread)
				{
					String str = "Not_" + code + "_" + Long.toString(mdSeconds);
					ArbGlobal.addMes("sleepThread: " + str);
					ArbGlobal.addProcess("sleepThread: " + str);
				}

				// انتظار بحلقة عمل بدلا من ايقاف الواجهة
				String testStr = "";
				// On the main thread the code busy-loops mdSeconds * ArbConst.sleepThread times
				// instead of blocking with sleep. testStr is cleared every 20 * sleepThread steps
				// so the string stays short.
				for (double i = 0; i < mdSeconds * ArbConst.sleepThread; i++)
				{
					if (i % (20 * ArbConst.sleepThread) == 0)
					{
						testStr = "";
					}

					testStr = testStr + Double.toString(i);
				}
			}
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard055", e);
		}
	}

	public static boolean isRunThread()
	{
		try
		{
			// A thread with no Looper has myLooper() null, so it also counts as a background
			// thread.
			return Looper.myLooper() != Looper.getMainLooper();
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard055", e);
		}
		return false;
	}

	public static void addMes(String mes)
	{
		// Once the buffer passes the cap it restarts from "Restart" and then appends, so its
		// length stays near maxMessage.
		if (messageMain.length() > ArbConst.maxMessage)
		{
			messageMain = "Restart";
		}
		messageMain = ArbGlobal.messageMain + "\n" + mes;
	}

	public static void addProcess(String mes)
	{
		if (messageProcess.length() > ArbConst.maxMessage)
		{
			messageProcess = "Restart";
		}
		messageProcess = ArbGlobal.messageProcess + "\n" + mes;
	}

	public static void addProcess(String processName, String mes)
	{
		addProcess(processName + ": " + mes);
	}

	public static void addDraw(String mes)
	{
		if (messageDraw.length() > ArbConst.maxMessage)
		{
			messageDraw = "Restart";
		}
		messageDraw = ArbGlobal.messageDraw + "\n" + mes;
	}

	public static void addSQL(String mes)
	{
		if (messageSQL.length() > ArbConst.maxMessage)
		{
			messageSQL = "Restart";
		}
		messageSQL = ArbGlobal.messageSQL + "\n" + mes;
	}

	public static void addError(String nameFrom, Exception e)
	{
		addError(nameFrom, e, true, "");
	}
	
	public static void addError(String nameFrom, Exception e, String file)
	{
		addError(nameFrom, e, true, file);
	}

	public static void addError(String nameFrom, Exception e, boolean isFile)
	{
		addError(nameFrom, e, isFile, "");
	}

	/**
	 * Writes the error to messageMain, messageError, Logcat and, when isFile is true, to the error
	 * file. Everything is inside a try, so logging never throws. A null file throws at the equals
	 * call and silently skips the remaining steps.
	 */
	public static void addError(String nameFrom, Exception e, boolean isFile, String file)
	{
		try
		{
			ArbGlobal.addMes("Error:" + nameFrom + ": " + e.getMessage());

			if (!file.equals(""))
			{
				ArbGlobal.addMes(file);
			}

			if (messageError.length() > ArbConst.maxMessage)
			{
				messageError = "Restart";
			}
			ArbGlobal.messageError = ArbGlobal.messageError + "\n" + nameFrom;
			ArbGlobal.messageError = ArbGlobal.messageError + "\n" + e.getMessage();
			Log.d("Error:" + nameFrom + ": ", e.getMessage());
			if (isFile)
			{
				ArbError.addErrorFile("Error:" + nameFrom + ": " + e.getMessage(), file);
			}
		} catch (Exception error)
		{
		}
	}

	public static void showMesC( Context mContext,
			int resInt)
	{
		try
		{
			// Toasts are shown only on the main thread; calls from other threads show nothing. Use
			// showMes there.
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				Toast.makeText(mContext, resInt, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ee)
		{
			ArbGlobal.addError("ArbStandard004", ee);
		}
	}

	public static void showMesC( final Context mContext,
			final String str)
	{
		try
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ee)
		{
			ArbGlobal.addError("ArbStandard016", ee);
		}
	}

	// يدار العرض من داخل Thread
	public static void showMes(ArbCompatActivity compatActivity,
			final int mes)
	{
		// Posts the toast to the UI thread, so this is callable from any thread.
		compatActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					Toast.makeText(compatActivity, mes, Toast.LENGTH_SHORT).show();
				} catch (Exception ee)
				{
					ArbGlobal.addError("ArbStandard049", ee);
				}
			}
		});
	}

	// يدار العرض من داخل Thread
	public static void showMes(ArbCompatActivity compatActivity,
			final String mes)
	{
		compatActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					Toast.makeText(compatActivity, mes, Toast.LENGTH_SHORT).show();
				} catch (Exception ee)
				{
					ArbGlobal.addError("ArbStandard048", ee);
				}
			}
		});
	}

	public static boolean getCheckBox(ArbCompatActivity compatActivity,
			int viewID)
	{
		// A missing id gives a NullPointerException, and a view of another type gives a
		// ClassCastException. Neither is caught here or in the sibling view helpers.
		CheckBox checkBox = (CheckBox) compatActivity.findViewById(viewID);
		return checkBox.isChecked();
	}

	public static void setCheckBox(ArbCompatActivity compatActivity,
			int viewID,
			boolean val)
	{
		CheckBox checkBox = (CheckBox) compatActivity.findViewById(viewID);
		checkBox.setChecked(val);
	}

	public static String getEditText(ArbCompatActivity compatActivity,
			int viewID)
	{
		EditText editText = (EditText) compatActivity.findViewById(viewID);
		return editText.getText().toString();
	}

	public static void setEditText( ArbCompatActivity compatActivity,
			int viewID, String value)
	{
		EditText editText = (EditText) compatActivity.findViewById(viewID);
		editText.setText(value);
	}

	public static void setTextView( ArbCompatActivity compatActivity,
			int viewID, String value)
	{
		TextView textView = (TextView) compatActivity.findViewById(viewID);
		textView.setText(value);
	}

	public static void about(ArbCompatActivity compatActivity,
			int layoutID)
	{

		Dialog dialog = new Dialog(compatActivity);
		dialog.setContentView(layoutID);
		dialog.setTitle("About");
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static String getTimeNowUS()
	{
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
		return formatter.format(currentTime);
	}

	// Get date only
	public static String getDateNowUS()
	{
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return formatter.format(currentTime);
	}

	public static String getDateTimeNowUS()
	{
		Date currentTime = new Date();
		// Seconds are the literal 00, so the value is minute precision.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US);
		return formatter.format(currentTime);
	}

	public static String getMemory()
	{
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		// The MemoryInfo totals are in kilobytes; dividing by 1024 gives megabytes.
		double privList = (double) memInfo.getTotalPss() / 1024;
		double priv = (double) memInfo.getTotalPrivateDirty() / 1024;
		double shar = (double) memInfo.getTotalSharedDirty() / 1024;

		return String.format("App Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB", privList, priv, shar);
	}

	public static int encodeNumber(int Index, int GroupID)
	{
		// Packs two numbers: encodeNumber(5, 3) = 3005, decodeNumber(3005, true) = 3,
		// decodeNumber(3005, false) = 5. The round trip holds for Index 0 to 999 and a
		// non-negative GroupID.
		return Index + 1000 * GroupID;
	}

	public static int decodeNumber(int Index, boolean isGroupID)
	{
		if (isGroupID)
		{
			return Math.abs(Index / 1000);
		} else
		{
			return (Index) % 1000;
		}
	}

	// التعامل مع تشكيله اللغة العربية
	public static String getDeleteCompositionAr(String str)
	{
		String result = str;
		// Removes the eight Arabic diacritic marks: fatha, fathatan, damma, dammatan, kasra,
		// kasratan, sukun and shadda.
		result = result.replace("َ", "");
		result = result.replace("ً", "");

		result = result.replace("ُ", "");
		result = result.replace("ٌ", "");

		result = result.replace("ِ", "");
		result = result.replace("ٍ", "");

		result = result.replace("ْ", "");
		result = result.replace("ّ", "");
		return result;
	}

	// اصلاح الكلمة في اللغة الإنجليزية
	public static String correctWordEnglish(String inStr)
	{
		// Input must be non-empty, or substring(0, 1) throws. The first letter is upper-cased and
		// the rest lower-cased.
		String str = inStr.substring(0, 1).toUpperCase() + inStr.substring(1, inStr.length()).toLowerCase();
		if (str.indexOf(".") > 0)
		{
			int y = str.indexOf(".");
			// Only the first period is examined. "hello. world" has y=5 and " w" trims to one
			// character, so it becomes "Hello. World". "hi.there" has "th" of length two, so ".t"
			// becomes ". T", giving "Hi. There". At least one character must follow those two.
			if (y + 3 < str.length() && str.substring(y + 1, y + 3).trim().length() == 1)
			{
				String s = str.substring(y, y + 3);
				String ff = s.substring(2, s.length()).toUpperCase();
				s = s.substring(0, 2) + ff;
				str = str.replace(str.substring(y, y + 3), s);
			} else if (y + 3 < str.length() && str.substring(y + 1, y + 3).trim().length() == 2)
			{
				String s = str.substring(y, y + 2);
				str = str.replace(s, s.substring(0, 1) + " " + s.substring(1, s.length()).toUpperCase());
			}
			str = str.replace(" .", ".");
			str = str.replace(" ,", ",");
			str = str.replace(" ?", "?");
			str = str.replace(" !", "!");
		}
		return str;
	}

	public static String correctWordSpeak(String str)
	{
		String result = str;
		result = result.replace(" .", " ");
		result = result.replace(" ,", " ");
		result = result.replace(" ?", " ");
		result = result.replace(" !", " ");
		result = result.replace(" _", " ");
		result = result.replace(" -", " ");
		result = result.replace(".", " ");
		result = result.replace(",", " ");
		result = result.replace("?", " ");
		result = result.replace("!", " ");
		result = result.replace("_", " ");
		result = result.replace("-", " ");
		return result;
	}

	public static int getSizeText(int mInt)
	{
		// 0 selects small, 2 large, and any other value medium.
		int mText = android.R.style.TextAppearance_Medium;
		if (mInt == 0)
		{
			mText = android.R.style.TextAppearance_Small;
		} else if (mInt == 2)
		{
			mText = android.R.style.TextAppearance_Large;
		}
		return mText;
	}

	public static boolean openConnection(ArbCompatActivity compatActivity)
	{
		boolean isSucc = false;
		try
		{
			con = new ArbDbSQL(compatActivity, dataBase, true);
			if (con.open())
			{
				isSucc = true;

				// Setup runs whenever the stored version differs from dataBase. It creates tables,
				// loads the optional raw "db" resource, and records the version last, so an
				// interrupted setup repeats on the next call. The method returns true once open
				// succeeds, even if setup then throws.
				if (!ArbLangSetting.getVersion().equals(dataBase))
				{
					showMesC(compatActivity, R.string.arb_start_setting);
					ArbGlobal.con.executeFile(R.raw.arb_tables, ArbSQLClass.ConvertFile.None);

					int res_id = arb.mhm.arbstandard.ArbFile.getRawID(compatActivity, "db");
					if (res_id != 0)
					{
						ArbGlobal.con.exampleDB(res_id);
					}

					ArbLangSetting.setVersion(dataBase);
				}
			}
		} catch (Exception e)
		{
			addError("ArbActivity " + "001", e);
		}
		return isSucc;
	}

	/**
	 * The message buffers start with these labels and are appended to by the add methods above.
	 */
	public static String messageMain = "Hi";
	public static String messageProcess = "Process";
	public static String messageDraw = "Draw";
	public static String messageSQL = "SQL";
	public static String messageError = "";
}
