/*
 * Handles taps for a BaseRecordActivity in one of three modes chosen by kind. In the first, the
 * toolbar buttons' Integer tags select save, search, navigation, new, delete or security actions.
 * The second covers the two photo buttons, and any other kind opens ScreenMenu2 kind 0 for the
 * tapped view. Errors in every branch are logged rather than thrown.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.view.View;

import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;

public final class ClickHandler5 implements View.OnClickListener {
    public final int kind; // 0 = toolbar buttons, 1 = photo buttons, else screen menu

    public final BaseRecordActivity owner;

    public ClickHandler5(BaseRecordActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                int tagValue;
                try {
                    // A missing or non-Integer tag throws here; it is logged as DB377 and the
                    // click is ignored.
                    tagValue = (int) view.getTag();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB377", ex);
                    return;
                }

                BaseRecordActivity act = owner;
                try {
                    // Tags 6, 5, 4 and 3 run first, previous, next and last; a tag with no branch,
                    // such as 0, does nothing.
                    if (tagValue == 1) {
                        act.saveRecordAsync();
                    } else if (tagValue == 2) {
                        act.clickDialogSearch(view);
                    } else if (tagValue == 6) {
                        act.loadFirstRecord(true);
                    } else if (tagValue == 5) {
                        act.loadPreviousRecord(true);
                    } else if (tagValue == 4) {
                        act.loadNextRecord(true);
                    } else if (tagValue == 3) {
                        act.loadLastRecord();
                    } else if (tagValue == 9) {
                        act.startNewRecord();
                    } else if (tagValue == 8) {
                        act.deleteRecordAsync();
                    } else if (tagValue == 7) {
                        act.showDeleteConfirm();
                    } else if (tagValue == 10) {
                        act.clickSecurity(view);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB377", ex);
                }
                break;
            }
            case 1:
                try {
                    BaseRecordActivity act = owner;
                    // When both the add and edit permissions equal 1, the photo buttons do
                    // nothing.
                    if (act.getAddPermission() == 1 && act.getEditPermission() == 1) return;

                    int tag = (int) view.getTag();
                    if (tag == 0) {
                        Bitmap image = null;
                        try {
                            String guid = act.currentGuid;
                            // The stored image is loaded only when currentGuid differs from the
                            // constant and the photo is unchanged. Otherwise, or when loading
                            // yields null, the image picker opens with request code 5.
                            if (!"00000000-0000-0000-0000-000000000000".equals(guid) && !act.photoChanged) {
                                image = AccountUtils.loadImage(guid, true);
                            }
                            if (image != null) {
                                new ArbDialogImage().Execute(act, image);
                            } else AppContext.pickImage(act, 5);
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB028", ex);
                        }

                    } else if (tag == 1) {
                        // Setting photoChanged makes a later tag 0 tap open the picker instead of
                        // showing the previously stored image.
                        act.loadPhoto("00000000-0000-0000-0000-000000000000");
                        act.photoChanged = true;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB120", ex);
                }
                break;
            default:
                try {
                    new ScreenMenu2(0).runWith(owner, view);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc955", ex);
                }
                break;
        }
    }
}
