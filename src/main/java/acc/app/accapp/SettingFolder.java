/*
 * Lets the user grant this app access to storage. Two buttons open the system folder-tree picker
 * with request codes 11 (SD card) and 12 (external storage). onActivityResult saves the chosen
 * tree Uri into AppSettings.sdCardUri or AppSettings.externalUri, persists the settings, refreshes
 * FileUtils, shows the Uri and closes the screen. onCreate shows the current path and disables the
 * buttons whose storage is unavailable, and a separate button opens the system all-files access
 * page on newer Android versions.
 */
package acc.app.accapp;

import android.app.Activity;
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

import com.taldavik.admin.R;

import d.AppSettings;
import d.ExternalStorageInfo;
import d.FileUtils;
import d.PriceTypes;

public class SettingFolder extends BaseSettingActivity {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Uri treeUri;
        try {
            // Code 11 must match clickDocumentSDCard; changing one requires changing the other.
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

                // Get Uri from Storage Access Framework.
                treeUri = data.getData();

                AppSettings.sdCardUri = treeUri.toString();
                AppSettings.persist();

                FileUtils.refresh();

                TextView textPathFile = findViewById(R.id.textPathFile);
                textPathFile.setText(treeUri.toString());
                finishSettings();
            }

            // Code 12 must match clickDocumentExternal.
            if (requestCode == 12 && resultCode == Activity.RESULT_OK) {

                // Get Uri from Storage Access Framework.
                treeUri = data.getData();

                AppSettings.externalUri = treeUri.toString();
                AppSettings.persist();

                FileUtils.refresh();

                TextView textPathFile = findViewById(R.id.textPathFile);
                textPathFile.setText(treeUri.toString());
                finishSettings();
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc657", e);
        }
    }

    public void clickDocumentExternal(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 12);
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }

    public void clickDocumentSDCard(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }

    public void clickHelp(View view) {
        try {
            // Opens one of two videos, chosen by whether AppSettings.languageCode equals 1.
            ArbInternet.openYoutube(this, AppSettings.languageCode == 1 ? "uK7Hm2d60qA" : "LhaCByBCITI");
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }

    public void clickPermissionsFilesAll(View view) {
        try {
            // The all-files access setting does not exist before Android 11 (API 30), so the
            // button does nothing there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                return;

            // The settings page opens only when access is not yet granted. The package Uri points
            // it at this app's own entry.
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanzeState) {
        super.onCreate(savedInstanzeState);
        setContentView(R.layout.setting_folder);

        try {

            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new FinishClickListener());

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.device_memory_access_permissions);
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());

            setLayoutColorAndLang();

            showPathInfo();

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    /**
     * Disables the SD-card button when no SD root is found and the external button when external
     * storage is blocked. It then shows the storage root plus the price-type folder name, with the
     * saved external Uri on the next line.
     */
    public final void showPathInfo() {
        try {
            if (FileUtils.getSdCardRoot() == null)
                findViewById(R.id.butDocumentSDCard).setEnabled(false);

            if (ExternalStorageInfo.isExternalBlocked())
                findViewById(R.id.butDocumentExternal).setEnabled(false);

            TextView textPathFile = findViewById(R.id.textPathFile);
            textPathFile.setText(ExternalStorageInfo.getRoot().getPath() + PriceTypes.getFolderName() + "\n" + AppSettings.externalUri);
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * Makes the menu icon close the screen through finishSettings.
     */
    public final class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finishSettings();
        }
    }
}
