/*
 * Checks an activation key against a key built from this device and keeps the outcome in the
 * shared static activationState, which the query methods read. storeActivation builds the device
 * key through encryptDeviceKey, getManualSerial and getDeviceKey, then passes it with the saved
 * key to validateKey. validateKey decodes a hex flag block in the key and compares the key's
 * remainder with AES-encrypted candidates: one per day over 375 days for dated keys, and a single
 * one for manual keys. Other helpers keep an encrypted serial number in a shared file, plus two
 * small integer files on external storage. Queries such as isTrialExpired and hasLicense only
 * reflect the last validateKey run.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LicenseHelper {
    /**
     * Shared mutable result written by validateKey and read by every licence query.
     */
    public static LicenseState activationState = new LicenseState();

    /**
     * If building or checking the key throws, the error is logged as DB431 and the state is
     * replaced with a fresh LicenseState, so no licence from an earlier call survives.
     */
    public static void storeActivation(BaseActivity2 a) {
        try {
            validateKey(SettingsStore.keyRegister, encryptDeviceKey(a));
        } catch (Exception ex) {
            ArbGlobal.addError("DB431", ex);
            try {
                activationState = new LicenseState();
            } catch (Exception ex2) {
                ArbGlobal.addError("DB418", ex2);
            }
        }
    }

    /**
     * Clears manuallyActivated, remainingDays and flags first, so every early false return leaves
     * those three fields unset.
     */
    public static boolean validateKey(String saveKey, String encryptedKey) {
        boolean isActivate = false;
        activationState.manuallyActivated = false;
        activationState.remainingDays = 0;
        activationState.flags = "";
        if (encryptedKey.equals("")) return false;
        // The length check runs before newlines are removed, so a key of five or fewer characters
        // fails at once.
        if (saveKey.length() <= 5) return false;

        // Newlines are removed here and from every encrypted candidate, so line breaks inside the
        // stored key do not affect the match.
        saveKey = saveKey.replace("\n", "");

        // Key layout: a three-character prefix, six hex flag characters at positions 3 to 8, then
        // the encrypted part from position 9. Only V2_ and V3_ prefixes are checked.
        String strProgram = saveKey.substring(0, 3);

        if (strProgram.equals("V3_") || strProgram.equals("V2_")) {
            ArbGlobal.addMes("Key V2");
            String strFlag = saveKey.substring(3, 9);
            String strRemainingSaveKey = saveKey.substring(9, saveKey.length());
            String strFlagTemp = "";
            try {
                // The hex flags become a binary string with no leading zeros, so "FFFFFF" gives 24
                // ones. The substrings below need at least 19 digits, a value of 0x40000 or more;
                // a shorter string throws out of validateKey to the caller.
                strFlagTemp = new BigInteger(strFlag, 16).toString(2);
            } catch (Exception ex) {
                ArbGlobal.addError("DB402", ex);
            }
            // Binary position 1 marks a dated key and 13 a manual key. Positions 11, 12, 16 and 18
            // are the feature bits copied into activationState.
            boolean dated = ArbConvert.StrToBool(strFlagTemp.substring(1, 2));
            boolean featureC = ArbConvert.StrToBool(strFlagTemp.substring(11, 12));
            boolean featureD = ArbConvert.StrToBool(strFlagTemp.substring(12, 13));
            boolean featureE = ArbConvert.StrToBool(strFlagTemp.substring(16, 17));
            boolean featureF = ArbConvert.StrToBool(strFlagTemp.substring(18, 19));
            boolean manual = ArbConvert.StrToBool(strFlagTemp.substring(13, 14));

            // The device key is rebuilt from AppContext.mainActivity, not from any activity the
            // caller holds.
            String dk = encryptDeviceKey(AppContext.mainActivity);
            if (dated) {
                Date dt = new Date();
                // Tries today and the next 374 days. Each candidate encrypts device key + prefix +
                // flag hex + the date as yyyy-MM-dd, and the date that matches is the key's end
                // date.
                for (int i = 0; i < 375; i++) {
                    String saveKeyTemp = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(dt);
                    String enc = encryptDated(dk + strProgram + strFlag, saveKeyTemp);
                    enc = enc.replace("\n", "");
                    if (strRemainingSaveKey.equals(enc) || strRemainingSaveKey.replace("\n", "").equals(enc)) {
                        try {
                            Date dtNow = new Date();
                            Date dtKey = ArbDateTime.strToDate(saveKeyTemp);
                            int yearNow = ArbDateTime.getYear(dtNow);
                            int yearKey = ArbDateTime.getYear(dtKey);
                            int dayNow = ArbDateTime.getDay(dtNow);
                            int dayKey = ArbDateTime.getDay(dtKey);
                            // For each year the end date lies ahead, 365 is added to its day
                            // number. For example, dayNow 360 and dayKey 5 one year on give 370 -
                            // 360 + 1 = 11 days.
                            if (yearKey > yearNow) {
                                int pl = yearKey - yearNow;
                                for (int u = 0; u < pl; u++) {
                                    dayKey = dayKey + 365;
                                }
                            }
                            activationState.remainingDays = dayKey - dayNow + 1;
                            // Counts above 375 or below 0 become 0, and only a positive count
                            // grants the licence and its features.
                            if (activationState.remainingDays > 375 || activationState.remainingDays < 0)
                                activationState.remainingDays = 0;
                            if (activationState.remainingDays > 0) {
                                activationState.flags = strFlagTemp;
                                activationState.featureC = featureC;
                                activationState.featureD = featureD;
                                activationState.featureE = featureE;
                                activationState.featureF = featureF;
                                return true;
                            }
                        } catch (Exception ex) {
                            // A date that fails to parse is logged and the search goes on with the
                            // next day.
                            ArbGlobal.addError("DB420", ex);
                            activationState.remainingDays = 0;
                        }
                    }
                    dt = ArbDateTime.addDay(dt, 1);
                }
                return false;
            } else {
                // An undated key is accepted only with the manual bit set, through one comparison
                // with no date appended. manuallyActivated then makes isTrialExpired false
                // whatever remainingDays holds.
                if (manual) {
                    String enc = aesEncrypt(dk + strProgram + strFlag);
                    enc = enc.replace("\n", "");
                    if (strRemainingSaveKey.equals(enc) || strRemainingSaveKey.replace("\n", "").equals(enc)) {
                        activationState.flags = strFlagTemp;
                        activationState.featureC = featureC;
                        activationState.featureD = featureD;
                        activationState.featureE = featureE;
                        activationState.featureF = featureF;
                        activationState.manuallyActivated = true;
                        return true;
                    } else return false;
                } else {
                    return false;
                }
            }
        }
        // Reached only for prefixes other than V2_ and V3_, giving false.
        return isActivate;
    }

    /**
     * Returns the current device info from ArbSecurity, unless the near-match checks below return
     * the stored value instead. Errors inside those checks are ignored, and any other error gives
     * "".
     */
    public static String getDeviceKey() {
        String k = "";
        try {
            k = ArbSecurity.getDiviceInfo();
            try {
            // keep the stored device info when it differs from the current one in one or two adjacent characters
            if (SettingsStore.deviceInfo.length() == k.length() && !SettingsStore.deviceInfo.equals(k) && !SettingsStore.deviceInfo.equals("") && !k.equals("")) {
                // Single-character case at index 4 or later: stored "ABCDEFG" against current
                // "ABCDXFG" differs only at index 4, so the stored value is returned.
                for (int i = 4; i < k.length(); i++) {
                    if (k.substring(i + 1).equals(SettingsStore.deviceInfo.substring(i + 1)) && k.substring(0,i).equals(SettingsStore.deviceInfo.substring(0,i))) {
                        return SettingsStore.deviceInfo;
                    }
                }
                for (int i3 = 3; i3 <= 4; i3++) {
                    // Two adjacent characters i2 and i2+1, starting at index 3 or 4, are allowed
                    // to differ.
                    for (int i2 = i3; i2 < k.length() - 1; i2++) {
                        if (k.substring(i2 + 2).equals(SettingsStore.deviceInfo.substring(i2 + 2)) && k.substring(0,i2).equals(SettingsStore.deviceInfo.substring(0,i2))) {
                            return SettingsStore.deviceInfo;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
            // With no near match, a changed non-empty value replaces the stored one and the
            // settings are saved.
            if (!SettingsStore.deviceInfo.equals(k) && !k.equals("")) {
                SettingsStore.deviceInfo = k;
                SettingsStore.saveSettings();
            }
        } catch (Exception ex) {
            k = "";
        }
        return k;
    }

    /**
     * Encrypts product prefix + manual serial, then trims it and removes newlines. Because
     * validateKey compares against values derived from this, changing any part changes which keys
     * are accepted. An empty serial gives "", and only SecurityException is caught here.
     */
    public static String encryptDeviceKey(BaseActivity2 a) {
        String enc = "";
        try {
            String k = getManualSerial(a);
            String p = getProductPrefix();
            if (k.equals("")) return "";
            k = p + k;
            enc = ArbSQLGlobal.encrypt(k).trim();
            enc = enc.replace("\n", "");
        } catch (SecurityException ex) {
            ArbGlobal.addError("DB415", ex);
        }
        return enc;
    }

    /**
     * The fingerprint GUID is created and saved once, while it is still all-zero. The ID is the
     * encryption of "Fing" + IMEI + that GUID.
     */
    public static String getFingerprintId(BaseActivity2 a) {
        String s = "";
        try {
            if (SettingsStore.fingerprintGUID.equals("00000000-0000-0000-0000-000000000000")) {
                SettingsStore.fingerprintGUID = ArbSQLGlobal.newGuid();
                SettingsStore.saveSettings();
            }
            String k = ArbSecurity.getIMEI(a);
            k = "Fing" + k + SettingsStore.fingerprintGUID;
            ArbGlobal.addMes("FingerprintID: " + k);
            s = ArbSQLGlobal.encrypt(k).trim();
            s = s.replace("\n", "");
        } catch (SecurityException ex) {
            ArbGlobal.addError("DB416", ex);
        }
        return s;
    }

    /**
     * The IMEI string is returned as it is unless it contains "NotAll". In that case the result is
     * "<serial>_<device key>_Manually", with the serial kept in the settings and in the shared
     * info file.
     */
    public static String getManualSerial(BaseActivity2 a) {
        String s = "";
        try {
            if (SettingsStore.deviceGUID.equals("00000000-0000-0000-0000-000000000000")) {
                SettingsStore.deviceGUID = ArbSQLGlobal.newGuid();
                SettingsStore.saveSettings();
            }
            ArbGlobal.addMes("deviceGUID:"+SettingsStore.deviceGUID);
            String k = ArbSecurity.getIMEI(a);
            if (k.contains("NotAll")) {
                ArbGlobal.addMes("-----isManuallyActive:OK");
                ArbGlobal.addMes("--sn" + SettingsStore.serialNumber);

                if (SettingsStore.serialNumber.equals("")) {
                    // While ArbGlobal.indexRunApp is below 10, a false from ensureWritable ends
                    // the call with an empty serial.
                    if (ArbGlobal.indexRunApp < 10) {

                        if (AccountUtils.ensureWritable(null, "", false) == false) return "";

                    }
                    String ser = readStoredSerial();
                    ArbGlobal.addMes("*****getFile: " + ser);
                    if (!ser.equals("")) {
                        SettingsStore.serialNumber = ser;
                        SettingsStore.saveSettings();
                    }
                }

                // A serial shorter than 10 characters, including one still empty after the file
                // read, is replaced by a new GUID and saved.
                if (SettingsStore.serialNumber.length() < 10) {
                    SettingsStore.serialNumber = ArbSQLGlobal.newGuid();
                    SettingsStore.saveSettings();
                }

                if (SettingsStore.serialNumber.equals("")) return "";

                String ser = readStoredSerial();
                ArbGlobal.addMes("getFile: " + ser);
                // The file is rewritten with the encrypted serial whenever it is empty or differs,
                // so the file and the settings agree afterwards.
                if (ser.equals("") || !ser.equals(SettingsStore.serialNumber)) {
                    ArbGlobal.addMes("setFile: " + SettingsStore.serialNumber);
                    try {
                        AccountUtils.writeShareFile(AppConstants.getGoldenAccountPath() + AppConstants.getInfoFileName(), ArbSQLGlobal.encrypt(SettingsStore.serialNumber));
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB427", ex);
                    }
                }
                ArbGlobal.addMes("SerialNumber: " + SettingsStore.serialNumber);
                k = SettingsStore.serialNumber + "_" + getDeviceKey() + "_Manually";
                s = k;
            } else {
                s = k;
            }
        } catch (SecurityException ex) {
            ArbGlobal.addError("DB414", ex);
        }
        return s;
    }

    /**
     * Encrypts with ArbAES under the fixed key string and trims the result; any failure gives ""
     * and is logged as DB410.
     */
    public static String aesEncrypt(String saveKey) {
        String enc = "";
        try {
            String ENCRYPTION_KEY = "LICENSE_AES_KEY_PLACEHOLDER";
            ArbAES ae = new ArbAES();
            enc = ae.encrypt(saveKey, ENCRYPTION_KEY);
            enc = enc.trim();
        } catch (Exception ex) {
            enc = "";
            ArbGlobal.addError("DB410", ex);
        }
        return enc;
    }

    /**
     * The date string is appended to the input before encryption, so each day yields a different
     * candidate.
     */
    public static String encryptDated(String saveKey,String saveKeyTemp) {
        String enc = "";
        try {
            enc = aesEncrypt(saveKey+saveKeyTemp);
            enc = enc.replace("\n", "");
        } catch (Exception ex) {
            enc = "";
            ArbGlobal.addError("DB411", ex);
        }
        return enc;
    }

    /**
     * Decrypts the last line of the shared info file. An empty line, a missing file or any error
     * gives "".
     */
    public static String readStoredSerial() {
        String result = "";

        try {
            String path = AppConstants.getGoldenAccountPath() + AppConstants.getInfoFileName();
            result = AccountUtils.readLastLine(path);
            if (!result.equals("")) result = ArbSQLGlobal.decrypt(result.trim());

        } catch (Exception ex) {
            result = "";
            ArbGlobal.addError("DB426", ex);
        }

        return result;
    }

    /**
     * The prefix is part of the encrypted device key, so a billingMode change changes the key.
     * Modes not listed fall back to "mhm".
     */
    public static String getProductPrefix() {
        if (AccountUtils.billingMode == 1) return "acc";
        if (AccountUtils.billingMode == 12) return "business";
        if (AccountUtils.billingMode == 4) return "pocket";
        if (AccountUtils.billingMode == 11) return "pos";
        if (AccountUtils.billingMode == 5) return "catalogue";
        if (AccountUtils.billingMode == 6) return "part";
        if (AccountUtils.billingMode == 2) return "waiter";
        if (AccountUtils.billingMode == 3) return "delivery";
        if (AccountUtils.billingMode == 14) return "smartpos";
        if (AccountUtils.billingMode == 10) return "admin";
        if (AccountUtils.billingMode == 9) return "customer";
        if (AccountUtils.billingMode == 8) return "display";
        if (AccountUtils.billingMode == 13) return "simplified";
        if (AccountUtils.billingMode == 15) return "activation";
        if (AccountUtils.billingMode == 7) return "distribution";
        return "mhm";
    }

    /**
     * Gives the not-trial text for a manual activation, a sentence with the day count while days
     * remain, and "" otherwise.
     */
    public static String getTrialMessage() {
        try {
            if (activationState.manuallyActivated) {
                return AppContext.getLang(R.string.msg1_not_trial);
            } else if (activationState.remainingDays > 0) {
                return AppContext.getLang(R.string.TrialPeriod)+" "+Integer.toString(activationState.remainingDays)+" "+ AppContext.getLang(R.string.toEndTrialPeriod);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB409", ex);
        }
        return "";
    }

    /**
     * Returns true only when the file's last line parses to 1. No writable storage or no file
     * gives false, and an error keeps whatever was read before it.
     */
    public static boolean readLicenseFlag() {
        boolean result = false;
        int rrr = 0;

        try {
            if (!AccountUtils.canWriteStorage()) return false;

            File inputFile = new File(AccountUtils.getExternalDir(), AppConstants.dataPath + AppConstants.getBackupMediaDbName());

            if (inputFile.exists()) {

                FileInputStream fra = new FileInputStream(inputFile);
                InputStreamReader isr = new InputStreamReader(fra);
                // The reader is closed by try-with-resources and the underlying streams again in
                // finally.
                try (BufferedReader br = new BufferedReader(isr)) {
                    String strLine = null;
                    while ((strLine = br.readLine()) != null) {
                        rrr = ArbConvert.StrToInt(strLine);
                    }
                } finally {
                    fra.close();
                    isr.close();
                }
            }
            if (rrr == 1) result = true;
        } catch (Exception ex) {
            result = rrr == 1;
            ArbGlobal.addError("DB424", ex);
        }


        return result;
    }

    /**
     * The module of the given number (a tax system's e-invoicing, CardBranchs) is part of the
     * validated key: its bit in the key's flags. Without a valid key there is none.
     */
    public static boolean hasLicense(int module) {
        // flags is the binary string left by validateKey, and module is a position in it. Position
        // 0 and positions past the end never count, so with flags "0110" module 2 is licensed and
        // module 3 is not.
        String flags = activationState.flags;
        return !isTrialExpired() && module > 0 && module < flags.length() && flags.charAt(module) == '1';
    }

    /** The bills and POS bills a database may hold without a licence (the start screen shows it). */
    public static int getFreeRecordLimit() {
        // billingMode 12 allows 1000 records, and every other mode 100.
        return AccountUtils.billingMode == 12 ? 1000 : 100;
    }

    /**
     * Without a licence a local database may be used only while it holds no more records than
     * the free limit; past it the login asks for a licence, as for a server database.
     */
    public static boolean requiresLicense() {
        // The comparison is strict: with 100 records and a limit of 100, no licence is required
        // yet.
        return AppContext.getRecordCount() > getFreeRecordLimit();
    }

    /**
     * True unless the last validation left a manual activation or a positive day count.
     */
    public static boolean isTrialExpired() {
        try {
            if (activationState.manuallyActivated)
                return false;
            else if (activationState.remainingDays > 0) {
                return false;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB408", ex);
        }
        return true;
    }

    /**
     * Reads the last line of the media file as an integer and writes that same value back,
     * truncating the file. A missing file or a read error gives 0.
     */
    public static int loadLaunchCount() {
        int result = 0;
        try {
            if (AccountUtils.canWriteStorage()) {
                File inputFile = new File(AccountUtils.getExternalDir(), AppConstants.dataPath + AppConstants.getMediaDbName());

                if (inputFile.exists()) {

                    FileInputStream fra = new FileInputStream(inputFile);
                    InputStreamReader isr = new InputStreamReader(fra);
                    try (BufferedReader br = new BufferedReader(isr)) {
                        String tempString = "", strLine = null;
                        while ((strLine = br.readLine()) != null) {
                            tempString = strLine;
                            result = ArbConvert.StrToInt(tempString);
                        }
                    } finally {
                        fra.close();
                        isr.close();
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB422", ex);
        }

        try {
            String fileName = AppConstants.dataPath + AppConstants.getMediaDbName();
            File outputFile = new File(AccountUtils.getExternalDir(), fileName);

            // The value is written only when storage is writable, with no trailing newline.
            if (!AccountUtils.canWriteStorage()) return result;
            AccountUtils.ensureDirectories(AppConstants.dataPath);

            FileOutputStream osw = new FileOutputStream(outputFile);
            OutputStreamWriter ow = new OutputStreamWriter(osw, "UTF-8");

            String temp = "";
            temp += Integer.toString(result);
            ow.append(temp);
            ow.flush();
            ow.close();
        } catch (Exception ex) {
            ArbGlobal.addError("DB423", ex);
        }
        return result;
    }

    /**
     * true writes "1" followed by a newline, which readLicenseFlag reads as true; false deletes
     * the file, so readLicenseFlag then returns false.
     */
    public static void saveLicenseFlag(boolean featureE) {
        try {
            String fileName = AppConstants.dataPath + AppConstants.getBackupMediaDbName();
            File outputFile = new File(AccountUtils.getExternalDir(), fileName);

            if (!AccountUtils.canWriteStorage()) return;
            AccountUtils.ensureDirectories(AppConstants.dataPath);

            if (!featureE) {
                if (outputFile.exists()) outputFile.delete();
                return;
            } else {
                FileOutputStream osw = new FileOutputStream(outputFile);
                OutputStreamWriter ow = new OutputStreamWriter(osw, "UTF-8");
                String temp = "";
                temp += Integer.toString(1) + "\n";
                ow.append(temp);
                ow.flush();
                ow.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB425", ex);
        }
    }

    /**
     * True only in billingMode 15 while a licence is valid.
     */
    public static boolean isActivationLocked() {
        return AccountUtils.billingMode == 15 && !isTrialExpired();
    }

    /**
     * Three cases in order. DB version 1 or 2 with featureF gives false. Otherwise an expired
     * licence in mode 12 on SQLite2 without procedures gives true. Everything else returns
     * featureD.
     */
    public static boolean hasPrivilegeFlag() {
        boolean result = false;

        if ((AccountUtils.getDbVersion() == 1 || AccountUtils.getDbVersion() == 2) && activationState.featureF)
            result = false;
        else if (isTrialExpired() && AccountUtils.billingMode == 12 && (AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2) && !SettingsStore.usesProcedures()) {
            result = true;
        }
        else result = activationState.featureD;

        return result;
    }
}
