/*
 * Receives the result of a Drive request for new file contents and, on success, hands the contents
 * to a new DriveUploadThread. An unsuccessful status is ignored and no message is shown.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;

public final class DriveResultCallback implements ResultCallback {
   public final DatabaseSetup setup;

   public DriveResultCallback(DatabaseSetup setup) {
      this.setup = setup;
   }

   @Override
   public final void onResult(Result result) {
      DriveApi.DriveContentsResult contentsResult = (DriveApi.DriveContentsResult)result;
      try {
         if(contentsResult.getStatus().isSuccess()) {
            DriveContents contents = contentsResult.getDriveContents();
            // The copy and the create run on that thread, not on the thread that delivers this
            // callback.
            new DriveUploadThread(this.setup, contents).start();
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc672", e);
      }
   }
}
