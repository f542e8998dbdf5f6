/*
 * Fills ten parallel row arrays on a SmartMaterials screen from the text of ten edit fields, on
 * its own thread, then saves them. run first replaces each array with a fresh 10000-entry array of
 * default values. It then lets SmartMaterials.splitLines write each edit's text into its array,
 * and calls SmartMaterials.saveNames once every array is filled. Any failure is logged under one
 * error code, and the progress dialog passed in is closed whether the work succeeds or not.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DataLoadThread extends Thread {
    public final ProgressDialog progressDialog;
    public final SmartMaterials materials;
    public final ArbDBEditNull codeEdit;
    public final ArbDBEditNull nameEdit;
    public final ArbDBEditNull priceEdit;
    public final ArbDBEditNull stockEdit;
    public final ArbDBEditNull unitEdit;
    public final ArbDBEditNull costEdit;
    public final ArbDBEditNull noteEdit;
    public final ArbDBEditNull barcodeEdit;
    public final ArbDBEditNull groupEdit;
    public final ArbDBEditNull brandEdit;

    /**
     * The ten edits are taken by position: the first goes to codeEdit and the tenth to brandEdit.
     * run pairs them in that same order with the ten arrays, so swapping two arguments swaps the
     * columns they fill.
     */
    public DataLoadThread(SmartMaterials activity, ArbDBEditNull edit, ArbDBEditNull edit2, ArbDBEditNull edit3, ArbDBEditNull edit4, ArbDBEditNull edit5, ArbDBEditNull edit6, ArbDBEditNull edit7, ArbDBEditNull edit8, ArbDBEditNull edit9, ArbDBEditNull edit10, ProgressDialog progress) {
        materials=activity;
        codeEdit=edit;
        nameEdit=edit2;
        priceEdit=edit3;
        stockEdit=edit4;
        unitEdit=edit5;
        costEdit=edit6;
        noteEdit=edit7;
        barcodeEdit=edit8;
        groupEdit=edit9;
        brandEdit=edit10;
        progressDialog=progress;
    }

    @Override
    public void run() {
        try {
            // Every array holds 10000 rows, and all must share that length because the fill loop
            // indexes them by groupNames.length.
            materials.groupNames = new String[10000];
            materials.codeLines = new String[10000];
            materials.smallUnityLines = new String[10000];
            materials.priceLines = new String[10000];
            materials.notesLines = new String[10000];
            materials.partLines = new String[10000];
            materials.groupLines = new String[10000];
            materials.quickLines = new String[10000];
            materials.quickLines2 = new String[10000];
            materials.quickLines3 = new String[10000];
            // Rows that splitLines leaves untouched keep these defaults: empty text for most
            // columns, "0" for smallUnityLines and priceLines, and the localized last purchase
            // price label for notesLines and partLines.
            for (int i = 0; i < materials.groupNames.length; i++) {
                materials.groupNames[i] = "";
                materials.codeLines[i] = "";
                materials.smallUnityLines[i] = "0";
                materials.priceLines[i] = "0";
                materials.notesLines[i] = AppContext.getLang( R.string.last_purchase_price);
                materials.partLines[i] = AppContext.getLang(R.string.last_purchase_price);
                materials.groupLines[i] = "";
                materials.quickLines[i] = "";
                materials.quickLines2[i] = "";
                materials.quickLines3[i] = "";
            }

            // Edits and arrays are paired by order: codeEdit fills groupNames, nameEdit fills
            // codeLines, and so on until brandEdit fills quickLines3.
            SmartMaterials.splitLines(materials, codeEdit.getStr(), materials.groupNames);
            SmartMaterials.splitLines(materials, nameEdit.getStr(), materials.codeLines);
            SmartMaterials.splitLines(materials, priceEdit.getStr(), materials.smallUnityLines);
            SmartMaterials.splitLines(materials, stockEdit.getStr(), materials.priceLines);
            SmartMaterials.splitLines(materials, unitEdit.getStr(), materials.notesLines);
            SmartMaterials.splitLines(materials, costEdit.getStr(), materials.partLines);
            SmartMaterials.splitLines(materials, noteEdit.getStr(), materials.groupLines);
            SmartMaterials.splitLines(materials, barcodeEdit.getStr(), materials.quickLines);
            SmartMaterials.splitLines(materials, groupEdit.getStr(), materials.quickLines2);
            SmartMaterials.splitLines(materials, brandEdit.getStr(), materials.quickLines3);
            // Saving comes last so it sees all ten arrays filled; if any split throws, saveNames
            // is skipped and the error is logged instead.
            SmartMaterials.saveNames(materials);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1239", e);
        } finally {
            // Placed in finally so the dialog closes after a failure as well as after a successful
            // save.
            progressDialog.cancel();
        }
    }
}
