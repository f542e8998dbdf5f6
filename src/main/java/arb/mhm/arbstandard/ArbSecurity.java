/*
 * Builds device identification strings from hardware serials, the telephony device id, ANDROID_ID
 * and Build fields. getDiviceSerial tries the platform serial API first and falls back to
 * getDiviceSerial2, which probes several system properties through reflection and then
 * Build.SERIAL, accepting the first value that isSerialNull does not reject as a placeholder.
 * getIMEI and getInfoID join these pieces with underscores and tag missing parts with NotFound,
 * NotAll or Not. Failures are logged through ArbGlobal and turned into empty strings rather than
 * thrown.
 */
package arb.mhm.arbstandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;

import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class ArbSecurity
{
    /**
     * Returns ANDROID_ID, or an empty string if the lookup throws.
     */
    private static String getDiviceID(Context context)
    {
        try
        {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch(Exception e)
        {
            ArbGlobal.addMes("ArbStandard015");
        }

        return "";
    }

    /**
     * Brand and model appear as they are; each of the trailing eight digits is a Build field's
     * length modulo 10, so a BOARD of length 7 gives 7 and one of length 12 gives 2.
     */
    public static String getDiviceInfo()
    {
        try
        {
            return "Info#" + Build.BRAND + "#" + Build.MODEL + "#" +
                    Integer.toString(Build.BOARD.length() % 10)
                    + Integer.toString(Build.CPU_ABI.length() % 10)
                    + Integer.toString(Build.DEVICE.length() % 10) +
                    Integer.toString(Build.MANUFACTURER.length() % 10)
                    + Integer.toString(Build.PRODUCT.length() % 10)
                    + Integer.toString(Build.TAGS.length() % 10) +
                    Integer.toString(Build.TYPE.length() % 10) + Integer.toString(Build.USER.length() % 10);
        }
        catch(Exception e)
        {
            ArbGlobal.addMes("ArbStandard015");
        }

        return "";
    }

    @SuppressLint("HardwareIds")
    @RequiresPermission(android.Manifest.permission.READ_PHONE_STATE)
    public static String getDiviceSerial(Context context, boolean isID)
    {
        try
        {
            String serial = null;

            boolean isSerialNull = true;

            try
            {
                // getSerial exists only above N_MR1; without phone state permission it throws
                // SecurityException, which leaves isSerialNull true and sends the lookup to the
                // fallback.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                {
                    serial = android.os.Build.getSerial();
                    isSerialNull = isSerialNull(serial);
                }
            }
            catch(SecurityException e)
            {
            }

            if(isSerialNull)
                serial = getDiviceSerial2(context, isID);

            // Non-null on every path: either a serial that isSerialNull accepted or the fallback's
            // string.
            return serial;
        }
        catch(Exception e)
        {
            ArbGlobal.addMes("ArbStandard015");
        }

        return "";
    }

    @SuppressLint({"PrivateApi", "HardwareIds"})
    private static String getDiviceSerial2(Context context, boolean isID)
    {
        try
        {
            String res = "";

            try
            {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);

                // The hidden SystemProperties.get(key, default) is static, so the receiver is
                // ignored; an unset key yields the empty default, which isSerialNull rejects.
                res = (String) (get.invoke(c, "ril.serialnumber", ""));
                res = res.trim();
            }
            catch(Exception e)
            {
                ArbGlobal.addMes("ArbStandard015");
            }

            boolean isSerialNull = isSerialNull(res);

            // Each later probe runs only while every earlier one produced a rejected value, in the
            // order ril.serialnumber, ro.serialno, gsm.sn1, sys.serialnumber, then Build.SERIAL.
            if(isSerialNull)
            {
                try
                {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class, String.class);

                    res = (String) (get.invoke(c, "ro.serialno", ""));
                    res = res.trim();

                    isSerialNull = isSerialNull(res);
                }
                catch(Exception e)
                {
                    ArbGlobal.addMes("ArbStandard015");
                }
            }

            if(isSerialNull)
            {
                try
                {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class, String.class);

                    res = (String) (get.invoke(c, "gsm.sn1", ""));
                    res = res.trim();

                    isSerialNull = isSerialNull(res);
                }
                catch(Exception e)
                {
                    ArbGlobal.addMes("ArbStandard015");
                }
            }

            if(isSerialNull)
            {
                try
                {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class, String.class);

                    res = (String) (get.invoke(c, "sys.serialnumber", ""));
                    res = res.trim();

                    isSerialNull = isSerialNull(res);
                }
                catch(Exception e)
                {
                    ArbGlobal.addMes("ArbStandard015");
                }
            }

            if(isSerialNull)
            {
                try
                {
                    // This is the last source; a value such as "unknown" is rejected here like the
                    // others.
                    res = android.os.Build.SERIAL;
                    res = res.trim();

                    isSerialNull = isSerialNull(res);
                }
                catch(Exception e)
                {
                    ArbGlobal.addMes("ArbStandard015");
                }
            }

            String serial = "";

            // With no usable serial, isID chooses between "Not" plus ANDROID_ID and an empty
            // string.
            if(isSerialNull && isID)
                serial = "Not" + getDiviceID(context);
            else if(!isSerialNull)
                serial = res;

            return serial;
        }
        catch(Exception e)
        {
            ArbGlobal.addMes("ArbStandard015");
        }

        return "";
    }

    @SuppressLint("HardwareIds")
    @RequiresPermission(android.Manifest.permission.READ_PHONE_STATE)
    public static String getIMEI(Context context)
    {
        String imei = "";

        try
        {
            String s = "";

            try
            {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // getDeviceId can return null, and any exception from the lookup is caught below;
                // both cases leave s empty.
                if(telephonyManager.getDeviceId() != null)
                    s = telephonyManager.getDeviceId().trim();

                // The same placeholder rules as for serials apply, so an all-zero id counts as
                // missing.
                if(isSerialNull(s))
                    s = "";
            }
            catch(Exception e)
            {
                s = "";
            }

            // The first pass uses isID false, so a missing serial comes back empty instead of
            // falling back to ANDROID_ID.
            String serial = getDiviceSerial(context, false);

            // With serial A and device id B the result is "A_B"; only A gives "A_NotFound"; only B
            // gives "NotFound_B".
            if(!serial.equals("") && !s.equals(""))
                imei = serial + "_" + s;
            else if(!serial.equals("") && s.equals(""))
                imei = serial + "_" + "NotFound";
            else if(serial.equals("") && !s.equals(""))
                imei = "NotFound_" + s;
            else
            {
                // Reached only when both are empty; the second pass with isID true yields "Not"
                // plus ANDROID_ID unless a serial is found this time.
                serial = getDiviceSerial(context, true);

                // s is always empty in this branch, so the result is "NotAll_", then the serial,
                // "_" and the getDiviceInfo string.
                if(s.equals(""))
                    imei = "NotAll" + "_" + serial + "_" + getDiviceInfo();
                else
                    imei = "NotAll" + "_" + serial + "_" + s;
            }
        }
        catch(Exception e)
        {
            // The exception is logged and imei is returned as it stood.
            ArbGlobal.addError("ArbStandard015", e);
        }

        return imei;
    }

    /**
     * Uses only the reflection and Build.SERIAL sources, falling back to "Not" plus ANDROID_ID,
     * followed by "_" and the device info string.
     */
    public static String getInfoID(Context context)
    {
        String imei = "";

        try
        {
            imei = getDiviceSerial2(context, true) + "_" + getDiviceInfo();
        }
        catch(Exception e)
        {
            ArbGlobal.addError("ArbStandard015", e);
        }

        return imei;
    }

    /**
     * Rejects null, empty, three characters or fewer, "unknown" and "systemserialnumber" in any
     * letter case, and strings made only of zeros; for example "0000000" and "abc" are rejected
     * while "a0b1" is accepted.
     */
    private static boolean isSerialNull(String s)
    {
        if(s == null)
            return true;

        try
        {
            if(s.equals(""))
                return true;
            else if(s.length() <= 3)
                return true;
            else if(s.toLowerCase().equals("unknown"))
                return true;
            else if(s.toLowerCase().equals("systemserialnumber"))
                return true;

            // Returns false at the first character that is not "0"; finishing the loop means every
            // character was zero.
            for(int n = 0; n < s.length(); n++)
            {
                String ss = s.substring(n, n + 1);
                if(!ss.equals("0"))
                    return false;
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addMes("ArbStandard015");
            // Any error during the checks treats the value as missing.
            return true;
        }

        return true;
    }
}
