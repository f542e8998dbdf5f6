/*
 * Lenient converters turn strings into numbers and booleans, returning a default instead of
 * throwing on blank or unparsable input, and hex, UTF-8 and Base64 helpers read and build
 * tag-length-value QR bill payloads. getQrBill decodes Base64 to bytes and renders them as a hex
 * string. It then walks records of a one-byte tag, a one-byte length and a value, filling an
 * ArbClass.TFullQR. strToHexBill builds one such record from strToHex_B and intToHex. Failures are
 * logged through ArbGlobal.addError under a fixed code, and the method's fallback value is
 * returned.
 */
package arb.mhm.arbstandard;

import android.util.Base64;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class ArbConvert {
    public static int StrToInt(String inStr){
        return StrToInt(inStr, 0);
    }
    /**
     * Null input throws inside the try and yields defStr. "True" and "False" match
     * case-sensitively only. Decimals such as "1.5" fail parseInt and also return defStr.
     */
    public static int StrToInt(String inStr, int defStr) {
        try {
            String tempStr = inStr.trim();
            if (tempStr.equals(""))
                return defStr;
            if (tempStr.equals("True"))
                return 1;
            if (tempStr.equals("False"))
                return 0;
            return Integer.parseInt(tempStr);
        } catch (Exception e) {
            return defStr;
        }
    }

    public static double StrToDouble(String inStr) {
        return StrToDouble(inStr, 0);
    }

    public static double StrToDouble(String inStr, double defStr) {
        try {
            String tempStr = inStr.trim();
            // Commas are removed as thousands separators, so "1,234.5" gives 1234.5, but a decimal
            // comma such as "1,5" gives 15.
            tempStr = tempStr.replace(",","");
            if (tempStr.equals(""))
                return defStr;
            return Double.parseDouble(tempStr);
        } catch (Exception e) {
            return defStr;
        }
    }

    public static float strToFloat(String inStr) {
        return strToFloat(inStr, 0);
    }

    /**
     * Unlike StrToDouble, commas are not removed; blank or null input makes parseFloat or trim
     * throw, which returns defStr.
     */
    public static float strToFloat(String inStr, float defStr) {
        try {
            return Float.parseFloat(inStr.trim());
        } catch (Exception e) {
            return defStr;
        }
    }

    public static boolean StrToBool(String s) {
        return StrToBool(s, false);
    }

    /**
     * Matching is case-insensitive after trimming. Any other text, such as "yes", reaches
     * Boolean.parseBoolean and gives false rather than defStr; only null input or a blank string
     * yields defStr.
     */
    public static boolean StrToBool(String s, boolean defStr) {
        try {
            String tempStr = s.trim().toLowerCase();
            if (tempStr.equals(""))
                return defStr;
            if (tempStr.equals("0"))
                return false;
            if (tempStr.equals("1"))
                return true;
            if (tempStr.equals("false"))
                return false;
            if (tempStr.equals("true"))
                return true;
            return Boolean.parseBoolean(tempStr.trim());
        } catch (Exception e) {
            return defStr;
        }
    }
    /**
     * A null Boolean throws NullPointerException on unboxing; nothing here catches it.
     */
    public static String BoolToSql(Boolean b) {
        if (b)
            return "1";
        else
            return "0";
    }
    public static int BoolToInt(Boolean b) {
        if (b)
            return 1;
        else
            return 0;
    }

    /**
     * Ceiling division: for 10 and 3, n is 3, 10 > 9, so the result is 4; for 9 and 3 it is 3. A
     * count of 0 throws ArithmeticException.
     */
    public static int GetCount(int lenth, int count) {
        int n = lenth / count;
        if (lenth > n * count)
            return ++n;
        else
            return n;
    }

    public static String GetStr(String pn) {
        try {
            if (pn.equals(""))
                return pn;
            return pn;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard030", e);
            return "";
        }
    }

    /**
     * The cast keeps the low 8 bits, so "300" (0x12C) becomes 44 and "200" becomes -56.
     */
    public static byte StrToByte(String pn) {
        int n = StrToInt(pn, 0);
        return (byte) n;
    }

    /**
     * The value is upper-cased when ArbSQLGlobal.isValueGUID accepts it; otherwise the all-zero
     * GUID string is returned.
     */
    public static String StrToGUID(String pn) {
        if (ArbSQLGlobal.isValueGUID(pn))
            return pn.toUpperCase();
        else
            return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * A non-empty prefix is joined with "_", then dashes and spaces become underscores and the
     * result is lower-cased: "Item" and "Big Box-1" give "item_big_box_1". A null prefix throws.
     */
    public static String textToID(String prefix, String text) {
        return (!prefix.equals("") ? prefix + "_" + text : text).replace("-", "_").replace(" ", "_").toLowerCase().trim();
    }

    /**
     * Each pair of hex digits becomes one byte, so "0aff" gives {10, -1}. An odd length makes the
     * last charAt(hexIndex + 1) throw StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int byteIndex = 0, hexIndex = 0; hexIndex < hex.length(); byteIndex++, hexIndex += 2)
            bytes[byteIndex] = (byte) ((Character.digit(hex.charAt(hexIndex), 16) << 4) + Character.digit(hex.charAt(hexIndex + 1), 16));
        return bytes;
    }
    /**
     * Only the first two hex digits are read, so "1aff" gives 26; a string shorter than two
     * characters throws.
     */
    public static int hexToInt(String hex){
        return (int)Long.parseLong(hex.substring(0, 2), 16);
    }
    public static String base64Encode_Hex(String base64_Hex) {
        // The hex is turned into raw bytes first, so the output encodes those bytes, not the hex
        // text, using Android's Base64.DEFAULT flags.
        return Base64.encodeToString(hexToBytes(base64_Hex), Base64.DEFAULT);
    }
    public static ArbClass.TFullQR getQrBill(String qrText) {
        ArbClass.TFullQR res = new ArbClass.TFullQR();
        if (qrText.equals("")) return res;
        try {
            String base64Code = qrText;
            // The BigInteger with signum 1 is formatted with zero padding to twice the byte count,
            // so leading zero bytes stay in the hex string as "00" pairs.
            byte[] decodedBytes = Base64.decode(base64Code, Base64.DEFAULT);
            BigInteger bigint = new BigInteger(1, decodedBytes);
            String hexText = String.format("%0" + (decodedBytes.length << 1) + "x", bigint);
            // A payload whose first record is not tag 01 is rejected, and an empty result is
            // returned.
            if (!(hexText.substring(0, 2).equals("01"))) return res;
            int c = 0;
            while (!hexText.equals("")) {
                c++;
                // The loop stops after 24 records, and the 25th pass returns whatever has been
                // filled so far.
                if (c >= 25) return res;
                int fc = hexToInt(hexText.substring(0, 2));
                int fl = hexToInt(hexText.substring(2, 4));
                // nposl spans the 4 tag-and-length digits plus 2 digits per value byte. For
                // "0103414243", fc is 1, fl is 3, nposl is 10, the value hex is "414243" and the
                // text is "ABC". A record running past the end throws, and the catch returns the
                // partly filled result.
                int nposl = 2 * fl + 4;
                String hexStr = hexText.substring(0, nposl);
                String hexTextN = hexText.substring(4, nposl);
                String convertedText = hexToStr_B(hexText.substring(4, nposl));
                if (fc == 1) {
                    res.companyNameHex = hexStr;
                    res.companyName = convertedText;
                }
                if (fc == 2) {
                    res.taxNumberHex = hexStr;
                    res.taxNumber = convertedText;
                }
                if (fc == 3) {
                    res.datetimeHex = hexStr;
                    res.datetime = convertedText;
                }
                if (fc == 4) {
                    res.totalFinalHex = hexStr;
                    res.totalFinal = StrToDouble(convertedText);
                }
                if (fc == 5) {
                    res.totalVatHex = hexStr;
                    res.totalVat = StrToDouble(convertedText);
                }
                if (fc == 6) {
                    res.hashHex = hexStr;
                    res.hash = (convertedText);
                }
                // Tags 7, 8 and 9 store the raw value hex in hexTextN instead of decoded text;
                // tags 4 and 5 are parsed as doubles, so bad text there becomes 0.
                if (fc == 7) {
                    res.signatureHex = hexStr;
                    res.signature = (hexTextN);
                }
                if (fc == 8) {
                    res.keyHex = hexStr;
                    res.key = (hexTextN);
                }
                if (fc == 9) {
                    res.zatcaHex = hexStr;
                    res.zatca = (hexTextN);
                }
                if (fc == 10) {
                    res.billGUIDHex = hexStr;
                    res.billGUID = (convertedText);
                }

                hexText = hexText.substring(nposl);
                // isEnable turns true once at least one record has been consumed completely.
                res.isEnable = true;
            }
            // With a tag-6 record but no tag-7 and no tag-10 record, the tag-6 value is moved into
            // billGUID and the hash fields are cleared.
            if(!res.hashHex.equals("") && res.signatureHex.equals("") && res.billGUIDHex.equals("")){
                res.billGUIDHex = res.hashHex;
                res.billGUID = res.hash;

                res.hashHex = "";
                res.hash = "";
            }
            return res;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard006", ex);
            return res;
        }

    }
    /**
     * The record is tag hex + UTF-8 byte length hex + value hex: fc 1 and "ABC" give "0103414243".
     * The length field is two digits only while the byte length is at most 255; 256 and above give
     * four digits.
     */
    public static String strToHexBill(int fc, String str) {
        ArbClass.THexRes hexRes = strToHex_B(str.trim());
        return (ArbConvert.intToHex(fc) + ArbConvert.intToHex(hexRes.len) + hexRes.text).toLowerCase();
    }
    /**
     * Each UTF-16 char is encoded separately, and len counts UTF-8 bytes, not characters: "é" adds
     * "c3a9" and 2 to len. getBytes("UTF-8") declares a checked exception, hence the catch.
     */
    public static ArbClass.THexRes strToHex_B(String str) {
        ArbClass.THexRes result = new ArbClass.THexRes();
        String hex;
        try {

            String w = str.trim();
            int p = 0;
            while (p < w.length()) {
                String thisChar = w.substring(p, p + 1);

                byte[] utf8Bytes = thisChar.getBytes("UTF-8");
                hex = byteToHex(utf8Bytes);
                result.text = result.text + hex.replace("-", "");
                p++;

                result.len += utf8Bytes.length;
            }
            result.text = result.text.toLowerCase();
            return result;
        } catch (Exception ex) {
            return result;
        }
    }
    /**
     * Each hex pair becomes one char with code 0–255, with no UTF-8 decoding, so "4142" gives "AB"
     * but "c3a9" gives two chars. A trailing odd digit is ignored.
     */
    public static String hexToStr(String hex) {
        StringBuilder res = new StringBuilder();
        char[] h = hex.toCharArray();
        for (int i = 0; i < h.length - 1; i += 2) {
            res.append((char) (16 * Character.digit(h[i], 16) + Character.digit(h[i + 1], 16)));
        }
        return res.toString();
    }

    /**
     * Unlike hexToStr, the bytes are decoded as UTF-8 and dashes are dropped first, so "c3-a9"
     * gives "é". A non-hex pair throws NumberFormatException to the caller.
     */
    public static String hexToStr_B(String hex) throws UnsupportedEncodingException {
        hex = hex.replace("-", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Long.parseLong(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, "UTF-8");
    }

    public static String byteToHex(byte[] bytes) {
        char a, b;
        String res = "";
        String tmpStr;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf undoes the sign extension of negative bytes, so -1 gives "ff";
            // digits are always lower-case.
            a = Character.forDigit(((bytes[i] >> 4) & 0xf), 16);
            b = Character.forDigit((bytes[i] & 0xf), 16);
            char[] ch = new char[2];
            ch[0] = a;
            ch[1] = b;
            tmpStr = new String(ch);
            if (tmpStr.length() == 1)
                tmpStr = "0" + tmpStr;
            res += tmpStr;
        }
        return res;
    }
    /**
     * An odd-length result gets one leading zero: 10 gives "0a" and 300 gives "012c". Even lengths
     * are returned as they are.
     */
    public static String intToHex(int i) {
        String res = Integer.toString(i, 16);
        if (res.length() == 1)
            res = "0" + res;
        if (res.length() == 3)
            res = "0" + res;
        if (res.length() == 5)
            res = "0" + res;
        if (res.length() == 7)
            res = "0" + res;

        return res;
    }

    public static String strToHex(String inputString) {
        try {

            String hex;
            // Returns the whole string's UTF-8 bytes as lower-case hex without a length prefix, or
            // "" if encoding fails.
            hex = byteToHex(inputString.getBytes("UTF-8"));
            return hex.replace("-", "");
        } catch (Exception ex) {
            return "";
        }
    }
    /**
     * The colour is padded to 8 hex digits with leading "F"s, and then the top digit is forced to
     * "C". For 0x00FF00, w goes "ff00" → "00ff00" → "FF00ff00", then w3 is "CF00ff00". Negative
     * inputs, which already carry a high alpha bit, are returned unchanged.
     */
    public static int getColorHexTrans(int p) {
        if (p < 0) return p;
        try {
            String w = Integer.toHexString(p);
            while (w.length() < 6)
                w = "0" + w;
            while (w.length() < 8)
                w = "F" + w;
            String w3 = "C" + w.substring(1);
            return (int)Long.parseLong(w3, 16);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard031", ex);
            return p;
        }
    }
    public static double round(double value, double precision)
    {
        // Math.round works on value/precision: 2.345 with 0.01 rounds 234.5 to 235 and gives about
        // 2.35, subject to floating-point error.
        return Math.round(value / precision) * precision;
    }
    public static String trimAll(String value) {
        try {
            value = value.trim();
            if (value.length() == 0) return value;
            String check = value.substring(0, 1);
            // String.trim only strips chars up to U+0020, so a leading U+FEFF survives it; its
            // UTF-8 form is checked here, and the remainder is trimmed again after it is removed.
            byte[] headerBytes = check.getBytes("UTF-8");
            // strip a leading UTF-8 byte order mark
            if (headerBytes.length == 3 && headerBytes[0] == (byte) 0xEF &&
                    headerBytes[1] == (byte) 0xBB && headerBytes[2] == (byte) 0xBF) {
                value = value.substring(1, value.length());
                value = value.trim();
            }
            return value;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard031", ex);
            return value;
        }

    }
}
