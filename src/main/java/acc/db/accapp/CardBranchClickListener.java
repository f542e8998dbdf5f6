/*
 * Handles clicks for a CardBranchs screen, and actionType decides what a click does. Values 0 to 3
 * each manage one image slot: screen, photo00, photo01 and photo02. Value 4 requests a location
 * through a MapLocationListener, and any other value opens a map at the branch's stored
 * coordinates. In the image slots, the view's Integer tag chooses between clearing the image (1)
 * and viewing or replacing it (0). All paths read or write state on the shared CardBranchs
 * instance, and failures in the image and location paths are logged rather than thrown.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.view.View;

import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class CardBranchClickListener implements View.OnClickListener {
    /**
     * This is fixed at construction. 0 to 3 select an image slot, 4 a location request, and any
     * other value the map link.
     */
    public final int actionType;
    public final CardBranchs branches;

    public CardBranchClickListener(CardBranchs branches, int actionType) {
        this.actionType = actionType;
        this.branches = branches;
    }

    @Override
    public void onClick(View view) {
        CardBranchs branch = this.branches;
        if(this.actionType == 0) {
            try {
                // Image actions run unless both add and edit permission equal 1.
                if(branch.getAddPermission() != 1 || branch.getEditPermission() != 1) {
                    // The view's tag must hold an Integer. A null or non-Integer tag throws while
                    // being unboxed or cast, and the outer catch logs it under DB120.
                    int tag = (int) ((Integer) view.getTag());
                    Bitmap image = null;
                    // Tag 1 clears the slot: the image is loaded with the all-zero GUID and
                    // screenDeleted is set. Any tag other than 0 or 1 falls through with no
                    // effect.
                    if(tag != 0) {
                        if(tag == 1) {
                            branch.loadScreenImage(("00000000-0000-0000-0000-000000000000"));
                            branch.screenDeleted = true;
                        }
                    }
                    else {
                        try {
                            // If screenDeleted is true or screenGuid is the all-zero GUID, nothing
                            // is loaded and the click opens the image picker. Otherwise a loaded
                            // bitmap is shown in an ArbDialogImage, and a null result from
                            // loadImage also falls back to the picker. For example, after a tag-1
                            // click sets screenDeleted, a tag-0 click goes straight to the picker
                            // while the flag stays true.
                            if(branch.screenDeleted ||
                                    branch.screenGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                image = null;
                            }
                            else {
                                image = AccountUtils.loadImage(branch.screenGuid, true);
                            }
                            if(image != null) {
                                new ArbDialogImage().Execute(branch, image);
                            }
                            else {
                                // Each slot passes its own code to pickImage: 0x12 here, and 0x13,
                                // 0x14 and 0x15 for photo00, photo01 and photo02.
                                AppContext.pickImage(branch, 0x12);
                            }
                        }
                        catch(Exception e) {
                            // Failures in loading or showing the image are logged under DB028 and
                            // stop inside this block. The outer DB120 catch only sees tag or
                            // permission failures.
                            ArbGlobal.addError("DB028", e);
                        }
                    }
                }
            }
            catch(Exception ex) {
                ArbGlobal.addError("DB120", ex);
            }
        }
        else if(this.actionType == 1) {
            // Same flow as action 0, applied to photo00Guid, photo00Deleted and loadPhoto00Image.
            try {
                if(branch.getAddPermission() != 1 || branch.getEditPermission() != 1) {
                    int tag = (int) ((Integer) view.getTag());
                    Bitmap image = null;
                    if(tag != 0) {
                        if(tag == 1) {
                            branch.loadPhoto00Image(("00000000-0000-0000-0000-000000000000"));
                            branch.photo00Deleted = true;
                        }
                    }
                    else {
                        try {
                            if(branch.photo00Deleted ||
                                    branch.photo00Guid.equals("00000000-0000-0000-0000-000000000000")) {
                                image = null;
                            }
                            else {
                                image = AccountUtils.loadImage(branch.photo00Guid, true);
                            }
                            if(image != null) {
                                new ArbDialogImage().Execute(branch, image);
                            }
                            else {
                                AppContext.pickImage(branch, 0x13);
                            }
                        }
                        catch(Exception e) {
                            ArbGlobal.addError("DB028", e);
                        }
                    }
                }
            }
            catch(Exception ex) {
                ArbGlobal.addError("DB120", ex);
            }
        }
        else if(this.actionType == 2) {
            // Same flow as action 0, applied to the photo01 fields.
            try {
                if(branch.getAddPermission() != 1 || branch.getEditPermission() != 1) {
                    int tag = (int) ((Integer) view.getTag());
                    Bitmap image = null;
                    if(tag != 0) {
                        if(tag == 1) {
                            branch.loadPhoto01Image(("00000000-0000-0000-0000-000000000000"));
                            branch.photo01Deleted = true;
                        }
                    }
                    else {
                        try {
                            if(branch.photo01Deleted ||
                                    branch.photo01Guid.equals("00000000-0000-0000-0000-000000000000")) {
                                image = null;
                            }
                            else {
                                image = AccountUtils.loadImage(branch.photo01Guid, true);
                            }
                            if(image != null) {
                                new ArbDialogImage().Execute(branch, image);
                            }
                            else {
                                AppContext.pickImage(branch, 0x14);
                            }
                        }
                        catch(Exception e) {
                            ArbGlobal.addError("DB028", e);
                        }
                    }
                }
            }
            catch(Exception ex) {
                ArbGlobal.addError("DB120", ex);
            }
        }
        else if(this.actionType == 3) {
            // Same flow as action 0, applied to the photo02 fields.
            try {
                if(branch.getAddPermission() != 1 || branch.getEditPermission() != 1) {
                    int tag = (int) ((Integer) view.getTag());
                    Bitmap image = null;
                    if(tag != 0) {
                        if(tag == 1) {
                            branch.loadPhoto02Image(("00000000-0000-0000-0000-000000000000"));
                            branch.photo02Deleted = true;
                        }
                    }
                    else {
                        try {
                            if(branch.photo02Deleted ||
                                    branch.photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
                                image = null;
                            }
                            else {
                                image = AccountUtils.loadImage(branch.photo02Guid, true);
                            }
                            if(image != null) {
                                new ArbDialogImage().Execute(branch, image);
                            }
                            else {
                                AppContext.pickImage(branch, 0x15);
                            }
                        }
                        catch(Exception e) {
                            ArbGlobal.addError("DB028", e);
                        }
                    }
                }
            }
            catch(Exception ex) {
                ArbGlobal.addError("DB120", ex);
            }
        }
        else if(this.actionType == 4) {
            try {
                LocationRequester requester = new LocationRequester();
                // The callback is attached before request is called with the branch screen. The
                // MapLocationListener is given this click listener.
                requester.callback = new MapLocationListener(this);
                requester.request(this.branches);
            }
            catch(Exception ex) {
                ArbGlobal.addError("Acc983", ex);
            }
        }
        else {
            String str = "http://maps.google.com/maps?q=loc:" + branch.latitude.getStr() + "," +
                    branch.longitude.getStr();
            ArbInternet.openURL(branch, str);
        }
    }
}
