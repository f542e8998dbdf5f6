/*
 * Edits one record of the Branchs table on an Android card: contact, address, tax and print text
 * fields, a tax-system number, a store GUID, and four image slots (one screen image and three
 * photos). beforeLayout registers 26 extra columns, readExtraFields fills the views from a cursor
 * by column name, and nextBindIndex writes them back in the registration order. Each image slot
 * keeps a view, a picked but unsaved bitmap, a GUID and a delete flag. onActivityResult fills the
 * bitmap, validateForSave writes or deletes the stored images and then checks the tax system
 * against licenses, and the load methods clear the pending state. startSetting, called from
 * initLayout, assigns every view field, so the other methods depend on it having run; finish then
 * refreshes the shared company and branch info.
 */
package acc.db.accapp;

import acc.db.acclib.StoresEdit;
import acc.db.acclib.TaxSystemSpinner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import java.sql.SQLException;

import acc.db.tasks.TaskRunner;

public class CardBranchs extends EditableRecordActivity {

    // scales wide images down to 1600 px width, keeping the aspect ratio
    public static Bitmap shrinkToMaxWidth(Bitmap bmp) {
        // Only widths above 1600 are scaled. The new height is computed in integer arithmetic, so
        // a 4000x3000 bitmap becomes 1600 by 3000*1600/4000 = 1200. A bitmap 1600 wide or narrower
        // is returned unchanged as the same object. The three photo slots use this at save time,
        // while the screen slot uses its own 400x400 resize.
        if (bmp.getWidth() > 1600)
            return ArbImage.getResizedBitmap(bmp, 1600, bmp.getHeight() * 1600 / bmp.getWidth());
        return bmp;
    }

    /**
     * Each edit field stays null until startSetting looks it up in the card_branchs layout, so
     * readExtraFields, resetFields and nextBindIndex rely on startSetting having run first.
     */
    public ArbDBEditText phone;
    public ArbDBEditText mobile;
    public ArbDBEditText address;
    public ArbDBEditText email;
    public ArbDBEditText taxNumber;
    public ArbDBEditText commercialRegistry;
    /**
     * Holds an integer tax-system number. nextBindIndex stores it as the first extra column, and
     * validateForSave checks it against license numbers.
     */
    public TaxSystemSpinner taxSystemSpinner;

    public ArbDBEditText latitude;
    public ArbDBEditText longitude;

    /**
     * Store picker whose GUID is read from and written to the StoreGUID column; startSetting sets
     * its labelView before calling configure.
     */
    public StoresEdit storesEdit;

    public ArbDBEditText vatNumber;
    public ArbDBEditText country;
    public ArbDBEditText city;
    public ArbDBEditText district;
    public ArbDBEditText streetName;
    public ArbDBEditText buildingNo;
    public ArbDBEditText companyInfo;
    public ArbDBEditText printInfo;
    public ArbDBEditText companyLatinInfo;
    public ArbDBEditText printLatinInfo;
    public ArbDBEditText dialingCode;
    public ArbDBEditText webUrl;
    /**
     * Each image slot uses four fields: the view, a bitmap picked but not yet written, the GUID
     * saved with the record, and a flag asking validateForSave to delete the stored images. A
     * non-null bitmap means a pending write, and validateForSave checks the delete flag before the
     * bitmap, so the flag wins when both are set.
     */
    public ImageView screenImage;
    public Bitmap screenBitmap;
    /**
     * resetFields puts this all-zero value back, and so does a failed write of this slot.
     * validateForSave replaces it with a new GUID before writing a picked bitmap.
     */
    public String screenGuid = "00000000-0000-0000-0000-000000000000";
    public boolean screenDeleted = false;
    public ImageView photo00Image;
    public Bitmap photo00Bitmap;
    public String photo00Guid = "00000000-0000-0000-0000-000000000000";
    public boolean photo00Deleted = false;
    public ImageView photo01Image;
    public Bitmap photo01Bitmap;
    public String photo01Guid = "00000000-0000-0000-0000-000000000000";
    public boolean photo01Deleted = false;
    public ImageView photo02Image;
    public Bitmap photo02Bitmap;
    public String photo02Guid = "00000000-0000-0000-0000-000000000000";
    public boolean photo02Deleted = false;

    @Override
    public final void readExtraFields(ArbDbCursor rs) throws Exception {
        // Columns are read by name, so the order here need not follow the registration order in
        // beforeLayout.
        taxSystemSpinner.setNumber(rs.getInt("TaxSystem"));

        phone.setText(rs.getStr("Phone"));
        mobile.setText(rs.getStr("Mobile"));
        address.setText(rs.getStr("Address"));

        latitude.setText(rs.getStr("Latitude"));
        longitude.setText(rs.getStr("Longitude"));

        email.setText(rs.getStr("Email"));
        taxNumber.setText(rs.getStr("TaxNumber"));
        commercialRegistry.setText(rs.getStr("CommercialRegistry"));
        printInfo.setText(rs.getStr("PrintInfo"));
        vatNumber.setText(rs.getStr("VatNumber"));
        country.setText(rs.getStr("Country"));
        city.setText(rs.getStr("City"));
        district.setText(rs.getStr("District"));
        streetName.setText(rs.getStr("StreetName"));
        buildingNo.setText(rs.getStr("BuildingNo"));
        companyInfo.setText(rs.getStr("CompanyInfo"));
        printLatinInfo.setText(rs.getStr("PrintLatinInfo"));
        dialingCode.setText(rs.getStr("DialingCode"));
        webUrl.setText(rs.getStr("WebURL"));
        companyLatinInfo.setText(rs.getStr("CompanyLatinInfo"));

        // Only the GUIDs are kept here. No image is loaded in this method, and the pending bitmaps
        // and delete flags are left untouched.
        screenGuid = rs.getGuid("ScreenGUID");
        photo00Guid = rs.getGuid("Photo00GUID");
        photo01Guid = rs.getGuid("Photo01GUID");
        photo02Guid = rs.getGuid("Photo02GUID");

        storesEdit.setGUID(rs.getGuid("StoreGUID"));

        try {
            // The follow-up work with code 24 is posted with runOnUiThread rather than run inline.
            // A failure to post is logged under DB004, and the fields set above keep their values.
            this.runOnUiThread(new TaskRunner(this, 24));
        } catch (Exception ex) {
            ArbGlobal.addError("DB004", ex);
        }
    }

    @Override
    public final void beforeLayout() {
        // Registers 26 extra columns. nextBindIndex binds values in this same order, from
        // TaxSystem at index+1 to StoreGUID at index+26, and readExtraFields reads each by name,
        // so keep all three in step when adding or moving a column.
        addExtraField("TaxSystem");

        addExtraField("Phone");
        addExtraField("Mobile");
        addExtraField("Address");

        addExtraField("Latitude");
        addExtraField("Longitude");

        addExtraField("Email");
        addExtraField("TaxNumber");
        addExtraField("CommercialRegistry");
        addExtraField("PrintInfo");
        addExtraField("VatNumber");
        addExtraField("Country");
        addExtraField("City");
        addExtraField("District");
        addExtraField("StreetName");
        addExtraField("BuildingNo");
        addExtraField("CompanyInfo");
        addExtraField("PrintLatinInfo");
        addExtraField("DialingCode");
        addExtraField("WebUrl");
        addExtraField("CompanyLatinInfo");
        addExtraField("ScreenGUID");
        addExtraField("Photo00GUID");
        addExtraField("Photo01GUID");
        addExtraField("Photo02GUID");
        addExtraField("StoreGUID");
    }

    @Override
    public final boolean validateForSave() {
        try {
            // Each of the four slots is handled in its own try block. A failure in one slot is
            // logged, and the other slots and the tax checks still run. Image errors never make
            // this method return false.
            if (screenDeleted) {
                try {
                    // The GUID is reset only after deleteImages returns. If it throws, the old
                    // GUID stays and is saved with the record.
                    AccountUtils.deleteImages(screenGuid);
                    screenGuid = "00000000-0000-0000-0000-000000000000";
                } catch (Exception ex) {
                    ArbGlobal.addError("DB035", ex);
                }
            } else if (screenBitmap != null) {
                try {
                    // A slot that already has a GUID reuses it, so a replacement image is written
                    // under the same GUID as the one it replaces.
                    if (screenGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        screenGuid = ArbSQLGlobal.newGuid();
                    }
                    // saveLogo gets the full picked bitmap. Only the copy passed to saveImageLocal
                    // may be resized, here to 400x400 when SettingsStore.isNoteEnabled is set,
                    // which matches the 400*400 hint on the screen label.
                    AccountUtils.saveLogo(screenBitmap, screenGuid);
                    if (SettingsStore.isNoteEnabled)
                        screenBitmap = ArbImage.getResizedBitmap(screenBitmap, 400.0F, 400.0F);
                    AccountUtils.saveImageLocal(screenBitmap, screenGuid);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB019", ex);
                    // On any write failure the slot falls back to the all-zero GUID, so the record
                    // is saved without a reference to this image.
                    screenGuid = "00000000-0000-0000-0000-000000000000";
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB019", ex);
        }
        try {
            if (photo00Deleted) {
                try {
                    AccountUtils.deleteImages(photo00Guid);
                    photo00Guid = "00000000-0000-0000-0000-000000000000";
                } catch (Exception ex) {
                    ArbGlobal.addError("DB035", ex);
                }
            } else if (photo00Bitmap != null) {
                try {
                    if (photo00Guid.equals("00000000-0000-0000-0000-000000000000")) {
                        photo00Guid = ArbSQLGlobal.newGuid();
                    }
                    AccountUtils.saveLogo(photo00Bitmap, photo00Guid);
                    // Photos go through shrinkToMaxWidth instead of the fixed 400x400 used for the
                    // screen slot, and the shrunk bitmap replaces the pending one before the local
                    // write.
                    photo00Bitmap = shrinkToMaxWidth(photo00Bitmap);
                    AccountUtils.saveImageLocal(photo00Bitmap, photo00Guid);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB019", ex);
                    photo00Guid = "00000000-0000-0000-0000-000000000000";
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB019", ex);
        }
        try {
            if (photo01Deleted) {
                try {
                    AccountUtils.deleteImages(photo01Guid);
                    photo01Guid = "00000000-0000-0000-0000-000000000000";
                } catch (Exception ex) {
                    ArbGlobal.addError("DB035", ex);
                }
            } else if (photo01Bitmap != null) {
                try {
                    if (photo01Guid.equals("00000000-0000-0000-0000-000000000000")) {
                        photo01Guid = ArbSQLGlobal.newGuid();
                    }
                    AccountUtils.saveLogo(photo01Bitmap, photo01Guid);
                    photo01Bitmap = shrinkToMaxWidth(photo01Bitmap);
                    AccountUtils.saveImageLocal(photo01Bitmap, photo01Guid);

                } catch (Exception ex) {
                    ArbGlobal.addError("DB019", ex);
                    photo01Guid = "00000000-0000-0000-0000-000000000000";
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB019", ex);
        }
        try {
            if (photo02Deleted) {
                try {
                    AccountUtils.deleteImages(photo02Guid);
                    photo02Guid = "00000000-0000-0000-0000-000000000000";
                } catch (Exception ex) {
                    ArbGlobal.addError("DB035", ex);
                }
            } else if (photo02Bitmap != null) {
                try {
                    if (photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
                        photo02Guid = ArbSQLGlobal.newGuid();
                    }
                    AccountUtils.saveLogo(photo02Bitmap, photo02Guid);
                    photo02Bitmap = shrinkToMaxWidth(photo02Bitmap);
                    AccountUtils.saveImageLocal(photo02Bitmap, photo02Guid);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB019", ex);
                    photo02Guid = "00000000-0000-0000-0000-000000000000";
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB019", ex);
        }
        try {
            // These checks run only after all four image slots above are handled. A rejection here
            // returns false after images have already been written or deleted and GUIDs already
            // changed.
            int taxSystem = taxSystemSpinner.getNumber();

            // Example: when the trial has expired, every tax system except 2 is rejected with
            // HR024. Value 2 passes this check but is stopped further down.
            if (taxSystem != 2 && LicenseHelper.isTrialExpired()) {
                showMes(R.string.HR024);
                return false;
            }
            // All three conditions must hold: tax system 0, no activation, and country code 3 from
            // AccountUtils.getCountryCode(false).
            if (taxSystem == 0 && !LicenseHelper.activationState.activated && AccountUtils.getCountryCode(false) == 3) {
                AppContext.showMessage(R.string.Acc330);
                return false;
            }
            // Tax system 0 needs no license. Each other value maps to one license number: 1 and 2
            // to 3, 5 to 2, 3 to 9, 4 to 7, 6 to 5, 7 to 6, and 8 to 8. Values outside 1 to 8 pass
            // unchecked. Example: 4 without license 7 shows Acc331 and returns false.
            if (taxSystem != 0) {
                boolean license = true;
                if (taxSystem == 1 && !LicenseHelper.hasLicense(3)) {
                    license = false;
                }
                if (taxSystem == 2 && !LicenseHelper.hasLicense(3)) {
                    license = false;
                }
                if (taxSystem == 5 && !LicenseHelper.hasLicense(2)) {
                    license = false;
                }
                if (taxSystem == 3 && !LicenseHelper.hasLicense(9)) {
                    license = false;
                }
                if (taxSystem == 4 && !LicenseHelper.hasLicense(7)) {
                    license = false;
                }
                if (taxSystem == 6 && !LicenseHelper.hasLicense(5)) {
                    license = false;
                }
                if (taxSystem == 8 && !LicenseHelper.hasLicense(8)) {
                    license = false;
                }
                if (taxSystem == 7 && !LicenseHelper.hasLicense(6)) {
                    license = false;
                }
                if (!license) {
                    AppContext.showMessage(R.string.Acc331);
                    return false;
                }
            }
            // Values 2 and 3 are stopped here with Acc153 even when their license check above
            // passed.
            if (taxSystem == 2) {
                showMes(R.string.Acc153);
                return false;
            }
            if (taxSystem == 3) {
                showMes(R.string.Acc153);
                return false;
            }
        } catch (Exception ex) {
            // An exception in the tax checks is only logged as Acc1010. Control then falls through
            // to the base validation, and any checks not yet reached are skipped.
            ArbGlobal.addError("Acc1010", ex);
        }
        return super.validateForSave();
    }

    @Override
    public final boolean validateForDelete() {
        // The base check runs first, and the DB124 check is made only when it passes.
        boolean valid = super.validateForDelete();
        // The record whose GUID equals SettingsStore.nullGUID cannot be deleted. This is the same
        // GUID that finish uses to re-read the shared company info.
        if (valid && currentGuid.equals(SettingsStore.nullGUID)) {
            showMes(R.string.DB124);
            valid = false;
        }
        return valid;
    }

    @Override
    public final void resetFields(boolean vDate) {
        // The vDate argument is ignored; the base reset always receives true.
        super.resetFields(true);

        try {
            phone.setText("");
            mobile.setText("");
            address.setText("");

            latitude.setText("");
            longitude.setText("");

            email.setText("");
            taxNumber.setText("");
            commercialRegistry.setText("");
            printInfo.setText("");
            vatNumber.setText("");
            country.setText("");
            city.setText("");
            district.setText("");
            streetName.setText("");
            buildingNo.setText("");
            companyInfo.setText("");
            printLatinInfo.setText("");
            webUrl.setText("");
            dialingCode.setText("");
            companyLatinInfo.setText("");

            // The tax-system spinner is not reset here and keeps its current number.
            storesEdit.clear();

            // After a reset, a save writes all-zero image GUIDs unless a new image is picked
            // first.
            screenGuid = "00000000-0000-0000-0000-000000000000";
            photo00Guid = "00000000-0000-0000-0000-000000000000";
            photo01Guid = "00000000-0000-0000-0000-000000000000";
            photo02Guid = "00000000-0000-0000-0000-000000000000";

            // Each load call also clears the slot's pending bitmap and delete flag, so a picked
            // but unsaved image is dropped on reset.
            loadScreenImage("00000000-0000-0000-0000-000000000000");
            loadPhoto00Image("00000000-0000-0000-0000-000000000000");
            loadPhoto01Image("00000000-0000-0000-0000-000000000000");
            loadPhoto02Image("00000000-0000-0000-0000-000000000000");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    // binds this card's columns after the base ones and returns the last bound index
    @Override
    public final int nextBindIndex(ArbDbStatement s, int index) throws SQLException {
        // Binds follow the order of beforeLayout. The tax system goes to index+1, then the 20 text
        // fields start at index+2 and are chained through the position that each
        // TextBuilder.bindString call returns.
        s.bindInt(index + 1, taxSystemSpinner.getNumber());
        int pos = TextBuilder.bindString(phone, s, index + 2, index, 3);
        pos = TextBuilder.bindString(mobile, s, pos, index, 4);
        pos = TextBuilder.bindString(address, s, pos, index, 5);

        pos = TextBuilder.bindString(latitude, s, pos, index, 6);
        pos = TextBuilder.bindString(longitude, s, pos, index, 7);

        pos = TextBuilder.bindString(email, s, pos, index, 8);
        pos = TextBuilder.bindString(taxNumber, s, pos, index, 9);
        pos = TextBuilder.bindString(commercialRegistry, s, pos, index, 10);
        pos = TextBuilder.bindString(printInfo, s, pos, index, 11);
        pos = TextBuilder.bindString(vatNumber, s, pos, index, 12);
        pos = TextBuilder.bindString(country, s, pos, index, 13);
        pos = TextBuilder.bindString(city, s, pos, index, 14);
        pos = TextBuilder.bindString(district, s, pos, index, 15);
        pos = TextBuilder.bindString(streetName, s, pos, index, 16);
        pos = TextBuilder.bindString(buildingNo, s, pos, index, 17);
        pos = TextBuilder.bindString(companyInfo, s, pos, index, 18);
        pos = TextBuilder.bindString(printLatinInfo, s, pos, index, 19);
        pos = TextBuilder.bindString(dialingCode, s, pos, index, 20);
        pos = TextBuilder.bindString(webUrl, s, pos, index, 21);

        // The screen GUID goes to the position the last string bind returns. The three photo GUIDs
        // and the store GUID use the fixed offsets index+23 to index+26, so changing the number of
        // string binds means rechecking these offsets and the returned value.
        s.bindGuid(TextBuilder.bindString(companyLatinInfo, s, pos, index, 22), screenGuid);
        s.bindGuid(index + 23, photo00Guid);
        s.bindGuid(index + 24, photo01Guid);
        s.bindGuid(index + 25, photo02Guid);

        s.bindGuid(index + 26, storesEdit.getGUID());
        return index + 26;
    }

    @Override
    public final void finish() {
        // The base finish runs first. Then AppContext.companyInfo and AppContext.branch are
        // re-read for SettingsStore.nullGUID and the default branch, so they reflect values saved
        // on this card. A failure is logged as DB059, and whichever value was not yet re-read
        // stays unchanged.
        super.finish();
        AppMenuBase s = AppContext.mainActivity;
        try {
            AppContext.companyInfo = AppContext.getCompanyInfo(SettingsStore.nullGUID);
            AppContext.branch = AppContext.getCompanyInfo(AccountUtils.helper.defaultBranch);
        } catch (Exception ex) {
            ArbGlobal.addError("DB059", ex);
        }
    }

    @Override
    public final void initLayout() {
        // startSetting is called right after the layout is set because it looks up every view by
        // id in card_branchs.
        setContentView(R.layout.card_branchs);
        startSetting();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            Bitmap bmp = null;
            // Request codes 18 to 21 belong to the screen slot and to photos 00, 01 and 02. Each
            // branch has the same shape, with its own fields and its own remove view.
            if (requestCode == 18) {
                try {
                    // On RESULT_OK the delete flag is cleared even if reading the bitmap then
                    // fails. On any other result bmp stays null, only the Null note is logged, and
                    // the slot stays as it was.
                    if (resultCode == Activity.RESULT_OK) {
                        screenDeleted = false;
                        try {
                            // The bitmap is kept at full size here; resizing happens only when
                            // validateForSave writes it.
                            bmp = ArbImage.getBitmapSdcard(this, data);
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB381", ex);
                            bmp = null;
                        }
                    }
                    if (bmp != null) {
                        screenDeleted = false;
                        // The picked bitmap is held until validateForSave writes it. setConfirmExit
                        // marks the card as needing a save.
                        screenBitmap = bmp;
                        screenImage.setImageBitmap(bmp);
                        findViewById(R.id.img_remove).setVisibility(View.VISIBLE);
                        setConfirmExit(true);
                        bmp = null;
                    } else {
                        ArbGlobal.addMes("bmpCard2: Null");
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB018", ex);
                }
            }
            // Example: code 19 with RESULT_OK and a readable image sets photo00Bitmap, shows it,
            // reveals img_remove1 and turns on exit confirmation. photo00Guid is left alone until
            // the save.
            if (requestCode == 19) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photo00Deleted = false;
                        try {
                            bmp = ArbImage.getBitmapSdcard(this, data);
                            if (bmp == null) {
                                bmp = null;
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB381", ex);
                            bmp = null;
                        }
                    }
                    if (bmp != null) {
                        photo00Deleted = false;
                        photo00Bitmap = bmp;
                        photo00Image.setImageBitmap(bmp);
                        findViewById(R.id.img_remove1).setVisibility(View.VISIBLE);
                        setConfirmExit(true);
                        bmp = null;
                    } else {
                        ArbGlobal.addMes("bmpCard3: Null");
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB018", ex);
                }
            }
            if (requestCode == 20) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photo01Deleted = false;
                        try {
                            bmp = ArbImage.getBitmapSdcard(this, data);
                            if (bmp == null) {
                                bmp = null;
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB381", ex);
                            bmp = null;
                        }
                    }
                    if (bmp != null) {
                        photo01Deleted = false;
                        photo01Bitmap = bmp;
                        photo01Image.setImageBitmap(bmp);
                        findViewById(R.id.img_remove2).setVisibility(View.VISIBLE);
                        setConfirmExit(true);
                        bmp = null;
                    } else {
                        ArbGlobal.addMes("bmpCard4: Null");
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB018", ex);
                }
            }
            if (requestCode == 21) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photo02Deleted = false;
                        try {
                            bmp = ArbImage.getBitmapSdcard(this, data);
                            if (bmp == null) {
                                bmp = null;
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB381", ex);
                            bmp = null;
                        }
                    }
                    if (bmp != null) {
                        photo02Deleted = false;
                        photo02Bitmap = bmp;
                        photo02Image.setImageBitmap(bmp);
                        findViewById(R.id.img_remove3).setVisibility(View.VISIBLE);
                        setConfirmExit(true);
                        bmp = null;
                    } else {
                        ArbGlobal.addMes("bmpCard5: Null");
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB018", ex);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
        }
    }

    /**
     * Shows the stored image for guid. When loadImage returns null, it shows the defimg drawable
     * and hides img_remove instead. In both cases the pending bitmap and delete flag are cleared,
     * so calling this drops an unsaved pick.
     */
    public final void loadScreenImage(String guid) {
        try {
            // Before startSetting assigns the view, only the pending bitmap is cleared and the
            // delete flag is left as it is.
            if (screenImage == null) {
                screenBitmap = null;
                return;
            }
            Bitmap bmp = AccountUtils.loadImage(guid, true);
            if (bmp == null) {
                screenImage.setImageResource(R.drawable.defimg);
                findViewById(R.id.img_remove).setVisibility(View.GONE);
            } else {
                screenImage.setImageBitmap(bmp);
                findViewById(R.id.img_remove).setVisibility(View.VISIBLE);
            }
            screenBitmap = null;
            screenDeleted = false;
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
        }
    }

    /**
     * Same steps as loadScreenImage, applied to photo00 with img_remove1.
     */
    public final void loadPhoto00Image(String guid) {
        try {
            if (photo00Image == null) {
                photo00Bitmap = null;
                return;
            }
            Bitmap bmp = AccountUtils.loadImage(guid, true);
            if (bmp == null) {
                photo00Image.setImageResource(R.drawable.defimg);
                findViewById(R.id.img_remove1).setVisibility(View.GONE);
            } else {
                photo00Image.setImageBitmap(bmp);
                findViewById(R.id.img_remove1).setVisibility(View.VISIBLE);
            }
            photo00Bitmap = null;
            photo00Deleted = false;
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
        }
    }

    /**
     * Same steps as loadScreenImage, applied to photo01 with img_remove2.
     */
    public final void loadPhoto01Image(String guid) {
        try {
            if (photo01Image == null) {
                photo01Bitmap = null;
                return;
            }
            Bitmap bmp = AccountUtils.loadImage(guid, true);
            if (bmp == null) {
                photo01Image.setImageResource(R.drawable.defimg);
                findViewById(R.id.img_remove2).setVisibility(View.GONE);
            } else {
                photo01Image.setImageBitmap(bmp);
                findViewById(R.id.img_remove2).setVisibility(View.VISIBLE);
            }
            photo01Bitmap = null;
            photo01Deleted = false;
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
        }
    }

    /**
     * Same steps as loadScreenImage, applied to photo02 with img_remove3.
     */
    public final void loadPhoto02Image(String guid) {
        try {
            if (photo02Image == null) {
                photo02Bitmap = null;
                return;
            }
            Bitmap bmp = AccountUtils.loadImage(guid, true);
            if (bmp == null) {
                photo02Image.setImageResource(R.drawable.defimg);
                findViewById(R.id.img_remove3).setVisibility(View.GONE);
            } else {
                photo02Image.setImageBitmap(bmp);
                findViewById(R.id.img_remove3).setVisibility(View.VISIBLE);
            }
            photo02Bitmap = null;
            photo02Deleted = false;
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
        }
    }

    @Override
    public final void startSetting() {
        this.titleText = AppContext.getLang(R.string.DB056);
        this.tableName = "Branchs";

        // The table name and title must be set before loadPermissions and the base startSetting run.
        loadPermissions("card_branchs", false, false);
        nameRequired = true;
        parentCheck = false;
        copyNameToLatin = false;

        addLinkedTable("Users");

        phone = (ArbDBEditText) findViewById(R.id.phone);
        mobile = (ArbDBEditText) findViewById(R.id.mobile);
        address = (ArbDBEditText) findViewById(R.id.address);

        latitude = (ArbDBEditText) findViewById(R.id.latitude);
        longitude = (ArbDBEditText) findViewById(R.id.longitude);

        email = (ArbDBEditText) findViewById(R.id.email);
        taxNumber = (ArbDBEditText) findViewById(R.id.taxNumber);
        commercialRegistry = (ArbDBEditText) findViewById(R.id.commercialRegistry);

        taxSystemSpinner = (TaxSystemSpinner) findViewById(R.id.taxSystem);
        try {
            // If filling the spinner fails, the error is logged as Acc229 and setup continues.
            taxSystemSpinner.setSimpleItems(this, null, LabelIdTables.labelIdsAc);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }

        printInfo = (ArbDBEditText) findViewById(R.id.printInfo);
        vatNumber = (ArbDBEditText) findViewById(R.id.vatNumber);
        country = (ArbDBEditText) findViewById(R.id.country);
        city = (ArbDBEditText) findViewById(R.id.city);
        district = (ArbDBEditText) findViewById(R.id.district);
        streetName = (ArbDBEditText) findViewById(R.id.streetName);
        buildingNo = (ArbDBEditText) findViewById(R.id.buildingNo);
        companyInfo = (ArbDBEditText) findViewById(R.id.companyInfo);
        printLatinInfo = (ArbDBEditText) findViewById(R.id.printLatinInfo);
        companyLatinInfo = (ArbDBEditText) findViewById(R.id.companyLatinInfo);
        dialingCode = (ArbDBEditText) findViewById(R.id.dialingCode);
        webUrl = (ArbDBEditText) findViewById(R.id.webUrl);

        this.storesEdit = (StoresEdit) findViewById(R.id.storesEdit);
        this.storesEdit.labelView = (TextView) findViewById(R.id.field00safs);
        this.storesEdit.configure(this);

        ((ImageView) findViewById(R.id.link7)).setOnClickListener(new CardBranchClickListener(this, 4));
        ((ImageView) findViewById(R.id.link8)).setOnClickListener(new CardBranchClickListener(this, 5));

        // tag 0 picks a new image, tag 1 removes the current one
        screenImage = ((ImageView) findViewById(R.id.frg_card_com_screen_img));
        screenImage.setTag(0);
        ((TextView) findViewById(R.id.frg_card_branchs_scr_label)).setText(getLang(R.string.Acc255) + "\n400*400");
        ImageView screenImageIv = ((ImageView) findViewById(R.id.frg_card_com_screen_img_remove));
        screenImageIv.setTag(1);
        // The load runs after the view is assigned, so the null-view early return in
        // loadScreenImage is not taken.
        loadScreenImage("00000000-0000-0000-0000-000000000000");

        photo00Image = ((ImageView) findViewById(R.id.frg_card_com_photo00_img));
        photo00Image.setTag(0);
        ((TextView) findViewById(R.id.frg_card_branchs_photo00_label)).setText(getLang(R.string.Acc2046));
        ImageView photo00ImageIv = ((ImageView) findViewById(R.id.frg_card_com_photo00_img_remove));
        photo00ImageIv.setTag(1);
        loadPhoto00Image("00000000-0000-0000-0000-000000000000");

        photo01Image = ((ImageView) findViewById(R.id.frg_card_com_photo01_img));
        photo01Image.setTag(0);
        ((TextView) findViewById(R.id.frg_card_branchs_photo01_label)).setText(getLang(R.string.Acc2047));
        ImageView photo01ImageIv = ((ImageView) findViewById(R.id.frg_card_com_photo01_img_remove));
        photo01ImageIv.setTag(1);
        loadPhoto01Image("00000000-0000-0000-0000-000000000000");

        photo02Image = ((ImageView) findViewById(R.id.frg_card_com_photo02_img));
        photo02Image.setTag(0);
        ((TextView) findViewById(R.id.frg_card_branchs_photo02_label)).setText(getLang(R.string.Acc2048));
        ImageView photo02ImageIv = ((ImageView) findViewById(R.id.frg_card_com_photo02_img_remove));
        photo02ImageIv.setTag(1);
        loadPhoto02Image("00000000-0000-0000-0000-000000000000");

        // Click listeners are attached only for SQLite2 and MySQL connections. The image and its
        // remove icon share one listener code per slot (0 for the screen, 1 to 3 for the photos),
        // and the tag set above tells them apart. On other connection types the remove icons are
        // hidden, and none of these image views gets click handling here.
        if (AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2 || AppContext.connection.type == ArbSQLClass.TypeSQL.MySQL) {
            screenImage.setOnClickListener(new CardBranchClickListener(this, 0));
            screenImageIv.setOnClickListener(new CardBranchClickListener(this, 0));
            photo00Image.setOnClickListener(new CardBranchClickListener(this, 1));
            photo00ImageIv.setOnClickListener(new CardBranchClickListener(this, 1));
            photo01Image.setOnClickListener(new CardBranchClickListener(this, 2));
            photo01ImageIv.setOnClickListener(new CardBranchClickListener(this, 2));
            photo02Image.setOnClickListener(new CardBranchClickListener(this, 3));
            photo02ImageIv.setOnClickListener(new CardBranchClickListener(this, 3));
        } else {
            screenImageIv.setVisibility(View.GONE);
            photo00ImageIv.setVisibility(View.GONE);
            photo01ImageIv.setVisibility(View.GONE);
            photo02ImageIv.setVisibility(View.GONE);
        }

        // loadExtrasOnStart must be set before super.startSetting so that the base setup loads a record.
        this.loadExtrasOnStart = true;
        super.startSetting();

        ((TextView) findViewById(R.id.frg_card_branchs_extra_label)).setText(getLang(R.string.Acc2049) + "\n500*250");

        ((TextView) findViewById(R.id.frg_card_branchs_scr_label)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.frg_card_branchs_photo00_label)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.frg_card_branchs_photo01_label)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.frg_card_branchs_photo02_label)).setGravity(Gravity.CENTER);

        // Checked after the base setup. On an MSSQL database whose shared company info has tax
        // system 2, the Acc488 dialog is shown once the card opens.
        if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL && AppContext.companyInfo.taxSystem == 2) {
            this.showMesDialog(R.string.Acc488);
        }
    }
}
