/*
 * Runs one deferred screen update, chosen by actionType, against the object in target, which it
 * casts to the type that case expects. Cases 0 to 4 share one rule for an edit screen: with
 * prompts enabled in SettingsStore a selection clears the form, and with prompts disabled a data
 * change reloads the record. Those cases differ in which record is reloaded and whether the view
 * is refreshed afterward. Any other actionType reaches into a PosMenu held by an AsyncTaskRunner
 * and shows or hides parts of its layout. Each case logs its own failure under a separate error
 * code.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.ArbGlobal;

public final class DeferredAction2 implements Runnable {
    /**
     * Held as Object because each case casts it differently: EditableRecordActivity,
     * BaseBillActivity, BasePatternActivity, BondsPos, BondsSmart, or an AsyncTaskRunner whose own
     * target is a PosMenu. A mismatch with actionType raises ClassCastException inside that case's
     * try.
     */
    public final Object target;
    public final boolean selected;
    public final boolean changed;
    public final int actionType;

    /**
     * Arguments map by role: the object becomes target, the first flag becomes selected and the
     * second becomes changed, which is how run tests them.
     */
    public DeferredAction2(Object originActivity, boolean investorSelected, boolean dataChanged, int _actionType) {
        actionType=_actionType;
        target=originActivity;
        selected=investorSelected;
        changed=dataChanged;
    }

    /**
     * The default branch changes view visibility, which Android allows only on the UI thread, so
     * run must execute there.
     */
    @Override
    public void run() {
        switch(actionType) {
            case 0:
                try {
                    EditableRecordActivity activity = (EditableRecordActivity) target;
                    // Clearing happens only with prompts enabled, and reloading only with prompts
                    // disabled. In case 0, when neither applies, refreshControls is skipped as well.
                    if (selected && SettingsStore.isPromptEnabled) {
                        activity.resetFields(true);
                    } else if (changed && !SettingsStore.isPromptEnabled) {
                        // Case 0 reloads with position -1 and the activity's defaultGuid rather
                        // than its current record, then sets edit mode 3.
                        activity.loadRecordById(-1, activity.defaultGuid);
                        activity.setEditMode(3);
                    } else {
                        return;
                    }
                    activity.refreshControls();
                } catch (Exception e) {
                    ArbGlobal.addError("DB126", e);
                }
                return;
            case 1:
                try {
                    BaseBillActivity activity = (BaseBillActivity) target;
                    if (selected && SettingsStore.isPromptEnabled) {
                        activity.clearForm();
                    } else if (changed && !SettingsStore.isPromptEnabled) {
                        String Guid = activity.currentGuid;
                        activity.loadRecordById(activity.currentPosition, Guid);
                    }
                    // Cases 1 and 2 refresh the view whether or not either branch ran, so a call
                    // with both flags false still redraws.
                    activity.refreshView();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc944", e, "currentGuid: " + ((BaseBillActivity)target).currentGuid);
                }
                return;
            case 2:
                try {
                    BasePatternActivity activity = (BasePatternActivity) target;
                    if (selected && SettingsStore.isPromptEnabled) {
                        activity.clearForm();
                    } else if (changed && !SettingsStore.isPromptEnabled) {
                        String Guid = activity.currentGuid;
                        activity.loadRecordById(activity.currentPosition, Guid);
                    }
                    activity.refreshView();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1034", e);
                }
                return;
            case 3:
                try {
                    BondsPos activity = (BondsPos) target;
                    // Cases 3 and 4 clear or reload like the others but call no refresh afterward.
                    if (selected && SettingsStore.isPromptEnabled) {
                        activity.clearForm();
                    } else if (changed && !SettingsStore.isPromptEnabled) {
                        String Guid = activity.currentGuid;
                        activity.loadRecordById(activity.currentPosition, Guid);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc820", e);
                }
                return;
            case 4:
                try {
                    BondsSmart activity = (BondsSmart) target;
                    if (selected && SettingsStore.isPromptEnabled) {
                        activity.clearForm();
                    } else if (changed && !SettingsStore.isPromptEnabled) {
                        String Guid = activity.currentGuid;
                        activity.loadRecordById(activity.currentPosition, Guid);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc822", e);
                }
                return;
            default:
                try {
                    // Both extra layouts appear only when selected and changed are both true; no
                    // branch hides them, so otherwise their visibility stays as it was.
                    if(selected && changed){
                        ((PosMenu) ((AsyncTaskRunner)target).target).findViewById(R.id.layoutP).setVisibility(View.VISIBLE);
                        ((PosMenu) ((AsyncTaskRunner)target).target).findViewById(R.id.layoutCurrentUser).setVisibility(View.VISIBLE);
                    }
                    // With selected true but printTitleHidden set, the print title row keeps
                    // whatever visibility it had; only an unselected call sets it to GONE. When
                    // shown, its click goes to PosClickListener action 8.
                    if (selected) {
                        // The print title row shows unless the pattern hides it. When nothing
                        // is selected it is hidden.
                        if (!(((PosMenu) ((AsyncTaskRunner)target).target).settings.printTitleHidden)) {
                            LinearLayout layoutPrintTitle = (LinearLayout) ((PosMenu) ((AsyncTaskRunner)target).target).findViewById(R.id.layoutPrintTitle);
                            layoutPrintTitle.setVisibility(View.VISIBLE);
                            layoutPrintTitle.setOnClickListener(new PosClickListener( (PosMenu)((AsyncTaskRunner)target).target, 8));
                            ArbGlobal.addMes("layoutPrintTitle");
                        }
                    } else
                        ((PosMenu) ((AsyncTaskRunner)target).target).findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc693", e);
                }
                return;
        }
    }
}
