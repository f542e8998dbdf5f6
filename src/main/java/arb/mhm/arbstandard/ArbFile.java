/*
 * Static helpers for files and app resources. They copy bytes from streams or files into files,
 * look up a MIME type for a file extension through two parallel string-array resources, turn
 * resource names into numeric ids, read a raw resource as text or as comma-separated pieces, and
 * make a name usable as a file title. Errors are logged through ArbGlobal.addError and turned into
 * false, 0, null or a fallback value instead of being thrown.
 */
package arb.mhm.arbstandard;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ArbFile {

    /**
     * Takes ownership of in: both streams are closed in nested finally blocks even when the copy
     * fails. An existing outFile is overwritten, and any IOException gives false.
     */
    public static boolean copyFileSystem(InputStream in, File outFile) {
        try {
            try {
                OutputStream out = new FileOutputStream(outFile);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[4096];
                    int len;
                    // Copies in 4096-byte chunks, and each write uses only the len bytes actually
                    // read.
                    while ((len = in.read(buf)) >= 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            ArbGlobal.addError("ArbStandard009", e);
            return false;
        }
        return true;
    }

    /**
     * Same copy, starting from a file. If inFile cannot be opened, outFile is never created and
     * false is returned.
     */
    public static boolean copyFileSystem(File inFile, File outFile) {

        try {
            InputStream in = new FileInputStream(inFile);
            try {
                OutputStream out = new FileOutputStream(outFile);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) >= 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            ArbGlobal.addError("ArbStandard009", e);
            return false;
        }
        return true;
    }

    /**
     * Matches the lowercased name against rid, with or without a leading dot, and returns the
     * entry at the same index of ars; for example, "PDF" is compared as "pdf" and ".pdf". With no
     * match the type is "application/" plus the name with dots removed, so ".xyz" gives
     * "application/xyz".
     */
    public static String getTypeApp(Context con, String nam) {
        try {
            nam = nam.toLowerCase();
            String[] rid = con.getResources().getStringArray(R.array.arb_type_file);
            String[] ars = con.getResources().getStringArray(R.array.arb_type_app);

            String dotNam = "." + nam;
            int n = 0;
            while (n < rid.length) {
                if (dotNam.equals(rid[n]) || nam.equals(rid[n])) {
                    return ars[n];
                }
                n += 1;
            }
            return "application/" + nam.replace(".", "").toLowerCase();
        }catch (Exception exception){
            // Any failure, such as ars being shorter than rid, falls back to "application/" plus
            // nam as it stands at that point.
            return "application/" + nam;
        }
    }

    public static int getRawID(Context con, String fil) {
        return fileToID(con, "", fil, "raw");
    }

    public static int getDrawableID(Context con, String fil) {
        return fileToID(con, "", fil, "drawable");
    }

    /**
     * getIdentifier returns 0 when no resource of type th has the converted name, and exceptions
     * also give 0.
     */
    public static int fileToID(Context con, String pre, String fil, String th) {
        try {
            String ffi = ArbConvert.textToID(pre, fil);
            int nid = con.getResources().getIdentifier(ffi, th, con.getApplicationInfo().packageName);
            return nid;
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Every line, the last one included, is followed by "\n", so "a\r\nb" becomes "a\nb\n". On a
     * read error the text read so far is returned.
     */
    public static String getFileText(Context con, int fid) {
        InputStream iFs = con.getResources().openRawResource(fid);
        BufferedReader reader = new BufferedReader(new InputStreamReader(iFs));
        String respor = "";

        try {
            String aBule;
            while ((aBule = reader.readLine()) != null) {
                respor += aBule;
                respor += "\n";
            }
            iFs.close();
            reader.close();
        } catch (IOException e) {
            ArbGlobal.addError("ArbStandard009", e);
        }
        return respor;
    }

    /**
     * Splits on commas, but text after the last comma is dropped: "x,y,z\n" gives {"x","y"}, and
     * newlines stay inside the pieces. Text with no comma gives null, and more than 1000 pieces
     * overflow aBuk and also return null.
     */
    public static String[] getFileArray(Context con, int fid) {
        try {
            String respor = getFileText(con, fid);
            int cBuk = -1;

            String[] aBuk = new String[1000];

            while (respor.contains(",")) {
                int yt = respor.indexOf(",");
                cBuk += 1;
                aBuk[cBuk] = respor.substring(0, yt);
                respor = respor.substring(yt + 1);

            }

            if (cBuk == -1) return null;

            // Copies the filled part of the fixed buffer into an array of exact size.
            String[] rr = new String[cBuk + 1];
            for (int n = 0; n <= cBuk; n++) rr[n] = aBuk[n];

            return rr;
        } catch (Exception exception) {
            ArbGlobal.addError("ArbStandard009", exception);
            return null;
        }

    }

    /**
     * Looks up a view id by name, giving 0 when none exists.
     */
    public static int getLayoutID(Context con, String fil) {
        return con.getResources().getIdentifier(fil, "id", con.getApplicationInfo().packageName);
    }

    /**
     * For example, "a/b:c.txt" becomes "a_b=c_txt".
     */
    public static String correctFileTitle(String nam) {
        return nam.replace(":", "=").replace("/", "_").replace("*", "_")
                .replace("'", "_").replace(".", "_");
    }


}
