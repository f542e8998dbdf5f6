/*
 * Fills Drive contents from the local backup file, then creates a starred zip file from them in
 * the Drive root folder, named after the current database and the current time. The name and the
 * source file are read first, and a failure there ends the thread. After a logged copy failure,
 * the user is told the backup failed and a DriveConnectRunnable is posted to the UI thread. The
 * outcome of the create goes to setup.resultCallback2.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DriveUploadThread extends Thread {
   public final DatabaseSetup setup;
   public final DriveContents contents;

   public DriveUploadThread(DatabaseSetup setup, DriveContents contents) {
      this.setup = setup;
      this.contents = contents;
   }

   @Override
   public final void run() {
      DatabaseSetup setup = this.setup;
      String fileName;
      File file;
      try {
         String database = AppContext.getDb().connection.database;
         Date date = new Date();
         // The name follows the pattern auto_<database>_yyyy_MM_dd_HH_mm.zip; Locale.US keeps the
         // digits Western whatever the device language.
         fileName = "auto_" + database + "_" + (new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US)).format(date) + ".zip";
         file = setup.dbFile;
      } catch (Exception e) {
         ArbGlobal.addError("Acc673", e);
         return;
      }

      DriveContents contents = this.contents;
      // copies the backup file into the drive contents
      if(file != null) {
         try {
            // If dbFile is null or does not exist, the copy is skipped and the Drive file is still
            // created from the contents as they are.
            if(file.exists()) {
               InputStream stream = new FileInputStream(file);
               OutputStream outputStream = contents.getOutputStream();
               try {
                  // Copies in 4096-byte chunks until read returns -1 at end of file.
                  byte[] buffer = new byte[4096];
                  while(true) {
                     int read = stream.read(buffer);
                     if(read < 0) {
                        break;
                     }
                     outputStream.write(buffer, 0, read);
                  }
               } finally {
                  // In finally so both streams are closed even when a read or write throws.
                  outputStream.close();
                  stream.close();
               }
            }
         } catch (Exception e) {
            try {
               ArbGlobal.addError("Acc675", e);
            } catch (Exception e2) {
               ArbGlobal.addError("Acc673", e2);
               // A failed copy ends the thread, so no file is created with partial contents.
               return;
            }
            // the failure is told and the client closed, as the create's callback would do
            AppContext.showMessage(R.string.mes_backup_failed);
            setup.activity.runOnUiThread(new DriveConnectRunnable(setup, 1));
            return;
         }
      }

      try {
         MetadataChangeSet set = (new MetadataChangeSet.Builder()).setTitle(fileName).setMimeType("zip/plain").setStarred(true).build();
         Drive.DriveApi.getRootFolder(setup.apiClient).createFile(setup.apiClient, set, contents).setResultCallback(setup.resultCallback2);
      } catch (Exception e) {
         ArbGlobal.addError("Acc673", e);
      }
   }
}
