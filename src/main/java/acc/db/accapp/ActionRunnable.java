/*
 * Carries one deferred UI action as a Runnable: the constructor stores a boolean, an action number
 * and a target object, and run later picks a branch by the number, casts the target to the type
 * that branch expects and applies the boolean to it. Most branches catch exceptions and pass them
 * to ArbGlobal.addError with their own code. Branches 1 and 2 have no try block, so their
 * exceptions reach whoever calls run. Several branches clear a form only when the boolean and
 * SettingsStore.isPrintEnabledDefault are both true.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActionRunnable
        implements Runnable {

    /**
     * Selects the branch in run: 0 to 12 each have their own case, and any other value, negatives
     * included, goes to the activation-screen buttons.
     */
    public final int actionId;
    /**
     * Must be an instance of the type the chosen branch casts to; in cases 0 to 3, 8, 9 and the
     * default the cast sits outside the try block, so a wrong type escapes run as a
     * ClassCastException.
     */
    public final Object target;
    /**
     * Its meaning depends on the branch: a gate for clearing a form, an enabled or checked state,
     * an entry-mode switch or the flag handed to PosOrder.
     */
    public final boolean enabled;

    /**
     * Takes the boolean first and the action number second, which differs from the field order.
     */
    public ActionRunnable(boolean enabled, int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
        this.enabled = enabled;
    }

    /**
     * Runs the action selected by actionId on the target.
     */
    @Override
    public final void run() {
        final Object target = this.target;
        boolean enabled = this.enabled;

        switch (actionId) {
            case 0: {
                EditableRecordActivity activity = (EditableRecordActivity) target;
                try {
                    // Resetting the fields needs both the boolean and the global setting;
                    // refreshControls runs in either case unless the reset throws.
                    if (enabled && SettingsStore.isPrintEnabledDefault) {
                        activity.resetFields(true);
                    }
                    activity.refreshControls();
                } catch (Exception e) {
                    ArbGlobal.addError("DB126", e);
                }
                break;
            }
            case 1: {
                FavoriteCheckThread parent = (FavoriteCheckThread) target;
                // Forwards the thread's owner, the boolean and its button index to
                // ButtonPartBase.runDeferred; any failure reaches the caller of run.
                ButtonPartBase.runDeferred(parent.owner, enabled, parent.buttonIndex);
                break;
            }
            case 2: {
                // Uses the same double gate as case 0, but with no refresh step and no try block.
                if (enabled && SettingsStore.isPrintEnabledDefault) {
                    ((BaseBillActivity) target).clearForm();
                }
                break;
            }
            case 3: {
                BasePatternActivity activity = (BasePatternActivity) target;
                try {
                    // Clears only under the double gate; refreshView runs on every pass where the
                    // clear does not throw.
                    if (enabled && SettingsStore.isPrintEnabledDefault) {
                        activity.clearForm();
                    }
                    activity.refreshView();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1035", e);
                }
                break;
            }
            case 4: {
                try {
                    // Cases 4 and 5 only clear the form under the same gate; their casts are
                    // inside the try, so a wrong target type is logged instead of thrown.
                    if (enabled && SettingsStore.isPrintEnabledDefault) {
                        ((BondsPos) target).clearForm();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc821", e);
                }
                break;
            }
            case 5: {
                try {
                    if (enabled && SettingsStore.isPrintEnabledDefault) {
                        ((BondsSmart) target).clearForm();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc823", e);
                }
                break;
            }
            case 6: {
                // Cases 6 and 7 copy the boolean straight into the enabled state of the currency
                // control, and both log under DB189.
                try {
                    ((CardPosBondsPatterns) target).currencySpinner.setEnabled(enabled);
                } catch (Exception e) {
                    ArbGlobal.addError("DB189", e);
                }
                break;
            }
            case 7: {
                try {
                    ((CardPosPatterns) target).currency.setEnabled(enabled);
                } catch (Exception e) {
                    ArbGlobal.addError("DB189", e);
                }
                break;
            }
            case 8: {
                EntryBonds activity = (EntryBonds) target;
                try {
                    // true disables quick entry, shows the base entry panel and sets edit mode 2;
                    // false reverses all three and sets mode 1.
                    if (enabled) {
                        activity.findViewById(R.id.quickEntryMode).setEnabled(false);
                        activity.findViewById(R.id.baseEntryMode).setVisibility(View.VISIBLE);
                        activity.setEditMode(2);
                    } else {
                        activity.findViewById(R.id.quickEntryMode).setEnabled(true);
                        activity.findViewById(R.id.baseEntryMode).setVisibility(View.GONE);
                        activity.setEditMode(1);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc569", e);
                }
                break;
            }
            case 9: {
                PosSalesBase activity = (PosSalesBase) target;
                try {
                    activity.itemsList.setAdapter(activity.billTable);

                    // Summaries are copied only when the setting is on and the table reports them
                    // enabled; isMerged and isLoadingItems are raised just around the setPrice
                    // call and lowered after it.
                    if (activity.settings.discountEnabled) {
                        DisplayState ds = activity.billTable.getDiscountSummary();
                        if (ds.enabled) {
                            activity.isMerged = true;
                            activity.discTableOn = ds.visible;
                            activity.discountValueEdit.setPrice(ds.amount);
                            activity.isMerged = false;
                        }
                    }
                    if (activity.settings.extraEnabled) {
                        DisplayState ds = activity.billTable.getExtraSummary();
                        if (ds.enabled) {
                            activity.isLoadingItems = true;
                            activity.extraTableOn = ds.visible;
                            activity.extraValueEdit.setPrice(ds.amount);
                            activity.isLoadingItems = false;
                        }
                    }

                    // onBeforeSave runs whatever the boolean is; the boolean only decides whether
                    // refreshDisplay follows.
                    activity.onBeforeSave();

                    if (enabled) {
                        activity.refreshDisplay();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc812", e);
                } finally {
                    // Because this is in finally, isBusy is cleared even when a step above throws.
                    activity.isBusy = false;
                }
                break;
            }
            case 10: {
                // The boolean is passed unchanged to reloadOrders.
                try {
                    ((PosOrder) target).reloadOrders(enabled);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
            }
            case 11: {
                // Cases 11 and 12 set a RadioButton or CheckBox checked state to the boolean, and
                // both log under Acc458.
                try {
                    ((RadioButton) target).setChecked(enabled);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458", e);
                }
                break;
            }
            case 12: {
                try {
                    ((CheckBox) target).setChecked(enabled);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458", e);
                }
                break;
            }
            // Any actionId outside 0 to 12 lands here, so the target must then be an
            // ActivationActivity.
            default:
                ActivationActivity activity = (ActivationActivity) target;
                try {
                    // A missing id yields null, and the NullPointerException from setEnabled below
                    // is logged under Acc1130; all three buttons then share one enabled state.
                    View btnGet = (ArbDbButton) activity.findViewById(R.id.get), btnEnterCode = (ArbDbButton) activity.findViewById(R.id.enter_code),
                            btnLogin = (ArbDbButton) activity.findViewById(R.id.btn_login);
                    btnGet.setEnabled(enabled);
                    btnEnterCode.setEnabled(enabled);
                    btnLogin.setEnabled(enabled);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1130", e);
                }
                break;
        }
    }
}
