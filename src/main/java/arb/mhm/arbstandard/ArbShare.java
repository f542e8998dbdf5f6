package arb.mhm.arbstandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;

@SuppressWarnings({"unused", "deprecation"})
@SuppressLint("SdCardPath")
public class ArbShare {
    // Cleared by the first startShare call, so the reflective StrictMode call is tried at most
    // once, even if that attempt fails.
    private static boolean isStartShare = true;

    public static boolean shareFile(Context context,
                             File selectedFile,
                             String extension) {
        // An empty package name means no target package is set, so the chooser lists every app
        // that accepts the type.
        return shareFile(context, selectedFile, extension, "");
    }

    public static boolean shareFile(Context context,
                              File selectedFile,
                              String extension,
                              String packageName) {
        try {
            startShare();
            // The extension is lower-cased before ArbFile maps it to a MIME type, so "PDF" and
            // "pdf" give the same type.
            String type = ArbFile.getTypeApp(context, extension.toLowerCase());
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The receiver gets a URI for the copy made by getUri, not for selectedFile itself.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, getUri(context, selectedFile));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, selectedFile.getName());
            sharingIntent.setType(type);
            // packageName must not be null: equals on null throws, which is caught below and
            // returned as false.
            if (!packageName.equals("")) {
                sharingIntent.setPackage(packageName);
            }
            // Any exception in this try block is caught and becomes a false result, which
            // shareWhatsapp relies on to try its second package.
            context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard096", ex);
        }
        return false;
    }

    private static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // insertImage stores the bitmap in the shared image collection and returns a content URI
        // string for the new entry, which becomes the intent's stream.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File shareFolder = new File(context.getCacheDir(), "share_file");
            shareFolder.mkdirs();
            final File externalFile = new File(shareFolder, file.getName());
            // A stale copy with the same name is removed first so the new content replaces it.
            if (externalFile.exists()) {
                externalFile.delete();
            }
            ArbFile.copyFileSystem(file, externalFile);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", externalFile);
        } else {
            File shareFolder = new File(Environment.getExternalStorageDirectory(), "share_file");
            shareFolder.mkdirs();
            final File externalFile = new File(shareFolder, file.getName());
            if (externalFile.exists()) {
                externalFile.delete();
            }
            ArbFile.copyFileSystem(file, externalFile);
            return Uri.fromFile(externalFile);
        }
    }

    public static void shareImage(Context context, Bitmap bitmap) {
        try {
            startShare();
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(context, bitmap));
            context.startActivity(Intent.createChooser(intent, "Share Image"));
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard085", ex);
        }
    }

    // isSendToBusinessFirst picks which of the two fixed packages is tried first; the other is
    // tried only if the first shareFile returns false, and true is returned as soon as either
    // succeeds.
    public static boolean shareWhatsapp(Context context,
                                     File selectedFile,
                                     String extension,
                                     boolean isSendToBusinessFirst) {
        if (isSendToBusinessFirst) {
            if (shareFile(context, selectedFile, extension, "com.whatsapp.w4b")) {
                return true;
            } else {
                return shareFile(context, selectedFile, extension, "com.whatsapp");
            }
        } else {
            if (shareFile(context, selectedFile, extension, "com.whatsapp")) {
                return true;
            } else {
                return shareFile(context, selectedFile, extension, "com.whatsapp.w4b");
            }
        }
    }

    public static void startShare() {
        if (!isStartShare) {
            return;
        }
        isStartShare = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            }
        } catch (Exception ex) {
        }
    }
}
