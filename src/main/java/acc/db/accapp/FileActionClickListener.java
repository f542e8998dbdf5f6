/*
 * Runs a file action after a dialog button is pressed: actionType 0 deletes the named entry under
 * the external directory, and any other value moves that entry into a folder whose name ends in
 * _NO. Each failure is logged through ArbGlobal.addError.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

public final class FileActionClickListener implements android.content.DialogInterface.OnClickListener
{
    public final int actionType;
    public final String fileName;

    public FileActionClickListener(String fileName, int actionType)
    {
        this.actionType = actionType;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        String fileName;
        File directory;
        switch (actionType)
        {
            case 0:
                try
                {
                    DocumentFile file;
                    fileName = this.fileName;
                    AppMenuBase session = AppContext.mainActivity;
                    String folderUri = SettingsStore.documentExternal;
                    directory = AccountUtils.getExternalDir();
                    // A writable directory is cleaned with plain file calls. Otherwise, when a
                    // document-tree URI is saved in SettingsStore.documentExternal, the entry is
                    // looked up and deleted through DocumentFile; when neither holds, nothing is
                    // deleted.
                    if (directory.canWrite()) {
                        AccountUtils.deleteRecursive(directory, fileName);
                    } else if (!folderUri.equals("")) {
                        // Its own try keeps document lookup errors under SD013, apart from the
                        // outer Acc1128.
                        try {
                            file = AccountUtils.findDocumentFile(session, directory, folderUri, fileName, true);
                            if (file != null) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("SD013", e);
                        }
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("Acc1128", e);
                }
                return;

            default:
                try {
                    File sourceFile;
                    String fullPath = this.fileName;
                    directory = AccountUtils.getExternalDir();
                    sourceFile = new File(directory, fullPath);
                    // Drops the last two characters and appends _NO and a separator, so Backup01
                    // becomes Backup_NO/. A name shorter than two characters throws and is logged
                    // as Acc1063.
                    String destination = fullPath.substring(0, fullPath.length() - 2) + "_NO" + File.separator;
                    ArbGlobal.addMes(destination);
                    File moveTo = new File(AccountUtils.getExternalDir(), destination);
                    AccountUtils.moveFile(sourceFile, moveTo);

                } catch (Exception e) {
                    ArbGlobal.addError("Acc1063", e);
                }
        }
    }
}
