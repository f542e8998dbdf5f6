/*
 * Writes and extracts zip archives with java.util.zip. zip stores each listed path as one entry
 * named by the path with rem removed; directories become empty entries and are not walked, so
 * every file to include must be listed. unzip writes entries under a target folder and stops at
 * the first entry whose resolved path falls outside it. Progress is logged through
 * ArbGlobal.addMes, and any exception ends the call and is logged, not rethrown.
 */
package arb.mhm.arbstandard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArbFileZib {
    private static final int  BUFFER_SIZE = 8192;

    /**
     * Single-path form that wraps the path in a one-element array.
     */
    public static void zip(String path, String fileZip, String rem) {
        String[] arPath = new String[1];
        arPath[0] = path;

        zip(arPath, fileZip, rem);
    }

    public static void zip(String[] arPath, String fileZip, String rem) {
        try  {

            ArbGlobal.addMes("--------zip");
            ArbGlobal.addMes("zipFile: " + fileZip);
            ArbGlobal.addMes("path: " + rem);
            File oFile = new File(fileZip);
            // An existing archive is deleted first, so the result holds only the listed paths.
            if (oFile.exists()) {
                oFile.delete();
                ArbGlobal.addMes("delete");
            }
            ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fileZip)));

            try {
                byte buf[] = new byte[BUFFER_SIZE];
                for (int i = 0; i < arPath.length; i++) {

                    ArbGlobal.addMes(arPath[i]);

                    // replace removes every occurrence of rem, not just a prefix; for example, rem
                    // "/sdcard/app/" turns "/sdcard/app/db/x.db" into "db/x.db".
                    String namZip = arPath[i].replace(rem, "");
                    ArbGlobal.addMes(namZip);

                    File nn = new File(arPath[i]);
                    if (nn.isDirectory()) {
                        // Zip marks a directory entry by a trailing slash.
                        zipOut.putNextEntry(new ZipEntry(namZip.endsWith("/") ? namZip : namZip + "/"));
                    } else {


                        // A missing file throws here and ends the whole zip; the entries already
                        // written stay in the archive, which finally closes.
                        FileInputStream fileIn = new FileInputStream(arPath[i]);
                        BufferedInputStream origin = new BufferedInputStream(fileIn, BUFFER_SIZE);
                        try {

                            ZipEntry fEntry = new ZipEntry(namZip);
                            zipOut.putNextEntry(fEntry);

                            int count;
                            while ((count = origin.read(buf, 0, BUFFER_SIZE)) != -1) {
                                zipOut.write(buf, 0, count);
                            }
                        } finally {
                            origin.close();
                        }
                    }
                }
            } finally {
                zipOut.close();
            }
        }catch (Exception exception){
            ArbGlobal.addError("ArbStandard009", exception);
        }
    }

    public static void unzip(String _zipFile, String _targetLocation) {
        try {
            //create target location folder if not exist
            ArbGlobal.addMes("--------unZip");
            ArbGlobal.addMes("zipFile: " + _zipFile);
            ArbGlobal.addMes("location: " + _targetLocation);
            dirChecker(_targetLocation);

            // Entry names are appended to _targetLocation by plain concatenation, so it should end
            // with a separator. Canonical paths resolve ".." and links, and the separator suffix
            // keeps "/data/out2" from passing as inside "/data/out".
            String basePath = new File(_targetLocation).getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            try {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {

                    //stop at an entry that would land outside the target folder
                    String rr = _targetLocation + ze.getName();
                    String entryPath = new File(rr).getCanonicalPath();
                    // For example, an entry "../x" resolves outside the base, and break skips it
                    // and every entry after it.
                    if (entryPath.equals(basePath) || entryPath.startsWith(basePrefix)) {
                        ArbGlobal.addMes(rr);
                        if (ze.isDirectory()) {
                            //create dir if required while unzipping
                            dirChecker(rr);
                        } else {
                            // Parent folders are not created here, so a file needs its directory
                            // entry earlier in the archive; otherwise the exception ends the
                            // unzip.
                            FileOutputStream fout = new FileOutputStream(rr);
                            try {
                                BufferedOutputStream bufout = new BufferedOutputStream(fout);
                                byte[] buffer = new byte[1024];
                                int read = 0;
                                while ((read = zin.read(buffer)) != -1) {
                                    bufout.write(buffer, 0, read);
                                }
                                zin.closeEntry();
                                // Closing bufout flushes the buffered bytes before fout is closed
                                // in finally.
                                bufout.close();
                            } finally {
                                fout.close();
                            }
                        }
                    } else {
                        break;
                    }
                }
            }finally {
                zin.close();
            }
        }catch (Exception exception){
            ArbGlobal.addError("ArbStandard009", exception);
        }
    }

    /**
     * mkdirs creates any missing parents too; its result is not checked.
     */
    private static void dirChecker(String dir) {
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }
}
