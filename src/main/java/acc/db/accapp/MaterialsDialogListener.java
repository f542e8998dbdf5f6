/*
 * Answers a dialog button for ListMaterials, ignoring which button was pressed, by showing an
 * indeterminate loading dialog and starting a ClearMaterialsThread that receives that dialog. The
 * listener's mode decides the thread's code: mode 0 passes 1, and any other mode passes 0.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public final class MaterialsDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final ListMaterials owner;

    public MaterialsDialogListener(ListMaterials materials, int i) {
        this.mode = i;
        this.owner = materials;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                ListMaterials materials = this.owner;
                ProgressDialog show = ProgressDialog.show(materials, "", materials.getLang(R.string.loading_please_wait), true);
                new ClearMaterialsThread(materials, show, 1).start();
                break;
            }
            default: {
                ListMaterials materials2 = this.owner;
                ProgressDialog show2 = ProgressDialog.show(materials2, "", materials2.getLang(R.string.loading_please_wait), true);
                new ClearMaterialsThread(materials2, show2, 0).start();
            }
        }
    }
}
