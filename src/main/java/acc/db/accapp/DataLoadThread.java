package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background thread that splits ten multi-line edit fields into parallel per-row arrays, saves the
 * names and always cancels the progress dialog.
 */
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
            // indexes them by codeTexts.length.
            materials.codeTexts = new String[10000];
            materials.nameTexts = new String[10000];
            materials.priceTexts = new String[10000];
            materials.stockTexts = new String[10000];
            materials.unitTexts = new String[10000];
            materials.costTexts = new String[10000];
            materials.noteTexts = new String[10000];
            materials.barcodeTexts = new String[10000];
            materials.groupTexts = new String[10000];
            materials.brandTexts = new String[10000];
            for (int i = 0; i < materials.codeTexts.length; i++) {
                materials.codeTexts[i] = "";
                materials.nameTexts[i] = "";
                // Price and stock default to "0" so numeric parsing of rows left unfilled still
                // works. Other fields default to empty, except unit and cost.
                materials.priceTexts[i] = "0";
                materials.stockTexts[i] = "0";
                materials.unitTexts[i] = AppContext.getLang( R.string.last_purchase_price);
                materials.costTexts[i] = AppContext.getLang(R.string.last_purchase_price);
                materials.noteTexts[i] = "";
                materials.barcodeTexts[i] = "";
                materials.groupTexts[i] = "";
                materials.brandTexts[i] = "";
            }

            // Each field fills only the rows its text provides; the remaining rows keep the
            // defaults above.
            SmartMaterials.splitLines(materials, codeEdit.getStr(), materials.codeTexts);
            SmartMaterials.splitLines(materials, nameEdit.getStr(), materials.nameTexts);
            SmartMaterials.splitLines(materials, priceEdit.getStr(), materials.priceTexts);
            SmartMaterials.splitLines(materials, stockEdit.getStr(), materials.stockTexts);
            SmartMaterials.splitLines(materials, unitEdit.getStr(), materials.unitTexts);
            SmartMaterials.splitLines(materials, costEdit.getStr(), materials.costTexts);
            SmartMaterials.splitLines(materials, noteEdit.getStr(), materials.noteTexts);
            SmartMaterials.splitLines(materials, barcodeEdit.getStr(), materials.barcodeTexts);
            SmartMaterials.splitLines(materials, groupEdit.getStr(), materials.groupTexts);
            SmartMaterials.splitLines(materials, brandEdit.getStr(), materials.brandTexts);
            SmartMaterials.saveNames(materials);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1239", e);
        } finally {
            // Runs in finally so the dialog closes on failure too.
            progressDialog.cancel();
        }
    }
}
