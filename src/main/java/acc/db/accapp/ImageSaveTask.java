/*
 * Loads or persists the record screen's photo for one path. Mode 0 loads the photo only when the
 * record reports one. Any other mode writes the record's current photo state: a changed-photo flag
 * removes the stored images and photo rows, otherwise a present bitmap is saved as a logo, locally
 * and through SQL.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

public final class ImageSaveTask implements Runnable {
    public final int mode;
    public final BaseRecordActivity target;
    public final String path;

    public ImageSaveTask(BaseRecordActivity target, String path, int mode) {
        this.mode = mode;
        this.target = target;
        this.path = path;
    }

    @Override
    public void run() {
        switch(mode) {
            case 0:
                BaseRecordActivity recordPhoto = target;
                if (recordPhoto.hasPhoto)
                    recordPhoto.loadPhoto(path);
                break;
            default:
                BaseRecordActivity record = target;
                // The changed flag is checked first, so when it is set the bitmap is not saved
                // even if one is present.
                if (record.photoChanged) {
                    try {
                        AccountUtils.deleteImages(path);
                        record.deletePhotoRows(path);
                    } catch (Exception e) {
                        ArbGlobal.addError("DB035", e);
                    }
                } else if (record.photoBitmap != null) {
                    try {
                        // The logo is written before any resizing, so it keeps the bitmap's
                        // original size while the local and SQL copies get the resized one.
                        AccountUtils.saveLogo(record.photoBitmap, path);
                        if (SettingsStore.isNoteEnabled) {
                            // Table names are compared without regard to case. Branchs is bounded
                            // to 500 by 250, Gallery to 800 by 400, attachments to a single 800
                            // bound, and anything else to 400 by 400.
                            if (record.tableName.toLowerCase().equals("Branchs".toLowerCase()))
                                record.photoBitmap = ArbImage.getResizedBitmap(record.photoBitmap, 500.0F, 250.0F);
                            else if (record.tableName.toLowerCase().equals("Gallery".toLowerCase()))
                                record.photoBitmap = ArbImage.getResizedBitmap(record.photoBitmap, 800.0F, 400.0F);
                            else if(record.isAttachmentMode)
                                record.photoBitmap = ArbImage.getResizedBitmap(record.photoBitmap, 800.0F);
                            else
                                record.photoBitmap = ArbImage.getResizedBitmap(record.photoBitmap, 400.0F, 400.0F);
                        }
                        AccountUtils.saveImageLocal(record.photoBitmap, path);
                        record.saveImageSql(record.photoBitmap, path);
                    } catch (Exception e) {
                        ArbGlobal.addError("DB019", e);
                    }
                }
                break;
        }
    }
}
