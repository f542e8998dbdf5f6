/*
 * Lets the user choose the document folders the app stores files in. Two buttons open the system
 * folder-tree picker with request codes 11 and 12. onActivityResult handles a successful pick: it
 * keeps read and write permission on the chosen URI, stores it as the SD-card or external document
 * setting, saves settings and rebuilds the default paths, then closes the screen. refreshPathLabel
 * enables or disables the two folder buttons from storage checks and shows the current paths. A
 * help video and a shortcut to the system all-files access setting complete the screen.
 */
package acc.db.accapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public class SettingFolder extends BaseActivity2 {



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_external_directory);

        try {
            ImageView imgBack = (ImageView) findViewById(R.id.imageHeaderButton);
            imgBack.setOnClickListener(new ActionClickListener(this, 3));

            TextView txtHeader = (TextView) findViewById(R.id.textHeader);
            txtHeader.setText(R.string.ItemText_Directories);
            txtHeader.setOnClickListener(new NavClickListener(5));
            txtHeader.setOnLongClickListener(new LongClickHandler2(this, 1));
            setLayoutColorAndLang();

            // Runs after setLayoutColorAndLang, once the header is configured, and fills the path
            // label from the saved settings.
            refreshPathLabel();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The codes match the startActivityForResult calls in clickDocumentSDCard (11) and
            // clickDocumentExternal (12). Other codes, and any result other than RESULT_OK, leave
            // the settings unchanged.
            switch (requestCode) {
                case 11: {
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();

                        // Taking a persistable grant keeps access to the chosen tree after the app
                        // restarts, which a bare picker result does not.
                        getContentResolver().takePersistableUriPermission(uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The URI is stored and saved before createPathDefaults(false) runs, so
                        // the defaults are rebuilt after the new location is in place.
                        SettingsStore.documentSDCard = uri.toString();
                        SettingsStore.saveSettings();
                        AccountUtils.createPathDefaults(false);

                        TextView text = (TextView) findViewById(R.id.pathLabel);
                        text.setText(uri.toString());
                        // The screen closes right after a successful pick, so the label update
                        // above is visible only until finish completes.
                        closeActivity();
                    }
                    break;
                }
                case 12: {
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();

                        getContentResolver().takePersistableUriPermission(uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Same sequence as code 11, but the chosen URI goes to documentExternal
                        // instead of documentSDCard.
                        SettingsStore.documentExternal = uri.toString();
                        SettingsStore.saveSettings();
                        AccountUtils.createPathDefaults(false);

                        TextView text = (TextView) findViewById(R.id.pathLabel);
                        text.setText(uri.toString());
                        closeActivity();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc657", ex);
        }
    }



    public final void closeActivity() {
        // Calls the base finish directly.
        super.finish();
    }

    public final void refreshPathLabel() {
        try {
            // The second directory button is disabled when findOtherStorage finds nothing, and the
            // first is disabled when canWriteStorage already returns true.
            if (AccountUtils.findOtherStorage() == null)
                findViewById(R.id.directory2).setEnabled(false);

            if (AccountUtils.canWriteStorage())
                findViewById(R.id.directory1).setEnabled(false);

            TextView text = (TextView) findViewById(R.id.pathLabel);
            // Two lines are shown: the external directory plus the database folder, then the saved
            // documentExternal URI. documentSDCard is not displayed here.
            text.setText(AccountUtils.getExternalDir().getPath() + AppConstants.getDatabaseFolder() + "\n" +
                    SettingsStore.documentExternal);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Clicks
     */
    public void clickDocumentSDCard(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Request code 11 routes the picked folder to SettingsStore.documentSDCard in
            // onActivityResult.
            startActivityForResult(intent, 11);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

    public void clickDocumentExternal(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 12);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

    public void clickHelp(View view) {
        try {
            // One of two fixed video ids is chosen by whether defaultIndex equals 1.
            ArbInternet.openYoutube(this, (SettingsStore.defaultIndex == 1)? "uK7Hm2d60qA" : "LhaCByBCITI" );
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

    public void clickPermissionsFilesAll(View view) {
        try {
            // The all-files access settings screen exists only from Android 11 (API R), so older
            // versions return without doing anything.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)return;

            // The settings page for this package opens only when all-files access is not already
            // granted.
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

}
