/*
 * Handles clicks for the point-of-sale menu screen, with one listener instance per button and the
 * action code given at construction choosing what a click does. The branches cover adding a
 * material (or passing it on to the shared sales screen), pausing, changing the quantity scale,
 * toggling the layout, showing a photo, closing loadOrders and switching the display mode. Each
 * branch reads and writes public state on the PosMenu it was built with, such as scale, isPaused,
 * loadOrders and groupAdapter. Most branches catch their own exceptions and log them under their
 * own error code.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosMenuClickListener implements View.OnClickListener {
    /**
     * Fixed at construction and never changed; values 0 to 7 pick a branch, and any other value
     * falls to the default branch, which raises the scale.
     */
    public final int action;
    public final PosMenu menu;

    public PosMenuClickListener(PosMenu menu, int action) {
        this.action = action;
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                try {
                    // The clicked view's tag must be a String material GUID; any other tag type
                    // throws ClassCastException, which is caught and logged.
                    String guidStr = (String) v.getTag();
                    menu.setConfirmExit(true);
                    PosSalesBase salesBase = PosMenu.sharedMenu;
                    // With no shared sales screen the material is added to this menu itself;
                    // otherwise it goes to the shared screen, and that screen's text is copied
                    // back so both fields match.
                    if (salesBase == null) {
                        menu.addMaterialWithMenu(null, guidStr, menu.scale, true);
                    } else {
                        salesBase.addMaterialWithMenu(menu, guidStr, menu.scale, true);
                        menu.textField.setText(PosMenu.sharedMenu.textField.getText());
                    }
                    menu.updateTotalIcon();
                    menu.loadOrders.cancel();
                    // Notes open only while paused and only when at least one note with IsView = 1
                    // is tied to this material or to the material's group.
                    if (menu.isPaused && AppContext.getDb().getCount("Notes", "IsView = 1 and (MaterialGUID = '" + guidStr + "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + guidStr + "'))") > 0)
                        menu.showNotes(false);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc504", ex);
                }
                break;
            }
            case 1: {
                try {
                    // Flips the pause flag and swaps the icon to match: a play icon while paused,
                    // a pause icon otherwise.
                    menu.isPaused = !menu.isPaused;
                    ImageView pauseIcon = menu.loadOrders.findViewById(R.id.pause);
                    if (menu.isPaused) pauseIcon.setImageResource(R.drawable.ic_play_circle_filled);
                    else pauseIcon.setImageResource(R.drawable.ic_pause_circle_filled);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc978", ex);
                }
                break;
            }
            case 2: {
                try {
                    // Lowers the scale only while it is above 1.0, so 3 steps to 2 and then 1, and
                    // further clicks leave it at 1.
                    if (!(menu.scale <= 1.0)) {
                        menu.scale--;
                        ((TextView) menu.loadOrders.findViewById(R.id.lblScale)).setText(AccountUtils.formatPrice(menu.scale, false));
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc979", ex);
                }
                break;
            }
            case 3: {
                PosSalesBase salesBase = PosMenu.sharedMenu;
                menu.toggleLayout();
                break;
            }
            case 4: {
                try {
                    String photoFileName = (String) v.getTag();
                    Bitmap bitmap = AccountUtils.loadLocalLogo(photoFileName);
                    if (bitmap == null) bitmap =AccountUtils.loadImage(photoFileName, true);
                    if (bitmap != null) new ArbDialogImage().Execute(menu, bitmap);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc699", ex);
                }
                break;
            }
            case 5: {
                try {
                    menu.loadOrders.cancel();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc736", ex);
                }
                break;
            }
            case 6: {
                try {
                    // Alternates the mode between initialMode and savedMode; any current value
                    // other than initialMode switches to initialMode.
                    SettingsStore.defaultIndex = (SettingsStore.defaultIndex == menu.initialMode) ? menu.savedMode : menu.initialMode;
                    AppContext.applyLanguage(menu,SettingsStore.defaultIndex);
                    AppContext.refreshButton(menu,R.id.btnRunAction);
                    SettingsStore.isPrintReceiptOn = !SettingsStore.isPrintReceiptOn;
                    if (!menu.groupAdapter.rootOnly) {
                        menu.showMaterialsOnly(false);
                        menu.loadGroups("00000000-0000-0000-0000-000000000000");
                    } else {
                        // The selected group GUID is read before loadGroups runs, then used to
                        // reload that group's materials.
                        String s=menu.groupAdapter.getSelectedGuid();
                        menu.loadGroups("00000000-0000-0000-0000-000000000000");
                        menu.loadMaterials(s);
                    }
                    menu.updateModeIcon();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc965", ex);
                }
                break;
            }
            case 7: {
                // The layout is toggled only while showTotals is set; otherwise the click does
                // nothing.
                if (menu.showTotals) menu.toggleLayout();
                break;
            }
            default: {
                try {
                    // Raises the scale by 1 with no upper limit and shows the new value as a
                    // formatted price.
                    menu.scale++;
                    ((TextView) menu.loadOrders.findViewById(R.id.lblScale)).setText(AccountUtils.formatPrice(menu.scale, false));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc981", ex);
                }
                break;
            }
        }
    }
}
