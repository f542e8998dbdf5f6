/*
 * Routes clicks from the MovementFund screen by the action code fixed at construction. Code 0 adds
 * items. Code 1 handles a navigation button identified by the view's tag. Code 2 opens a
 * ScreenMenu anchored to the view. Codes 3 and 4 print and refresh, and any other code saves.
 * Failures in branches 1 and 2 are logged through ArbGlobal.addError rather than thrown.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick and never changes after construction, so one instance always
     * performs the same action.
     */
    public final int action;
    public final MovementFund fund;
    public ClickHandler(MovementFund fund, int action) {
        this.action = action;
        this.fund = fund;
    }
    @Override
    public void onClick(View view) {
        MovementFund fund = this.fund;
        switch (action) {
            case 0: {
                fund.clickAddItems(view);
                break;
            }
            case 1: {
                int intValue;
                try {
                    // The tag must be a boxed Integer. A missing or other-typed tag makes the cast
                    // or unboxing throw, which is logged as Acc152 and ends the click with no
                    // action.
                    intValue = (int) view.getTag();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc152", e);
                    break;
                }
                try {
                    // Tag 0 closes the screen, 1 moves the date back one step and 2 moves it
                    // forward one step; any other tag does nothing. For example, tag 2 with
                    // patternType 5 sets the date to incMonth(date, 1), while patternType 3 would
                    // use incDay(date, 1).
                    int intValue1 = intValue;
                    if (intValue1 == 0) {
                        fund.finish();
                    } else if (intValue1 == 1) {
                        // Period type 5 steps by month, others by day.
                        if (fund.patternType == 5) {
                            fund.dateEdit.setDate(ArbDateTime.incMonth(fund.dateEdit.getDate(), -1));
                        } else {
                            fund.dateEdit.setDate(ArbDateTime.incDay(fund.dateEdit.getDate(), -1));
                        }
                    } else if (intValue1 == 2) {
                        if (fund.patternType == 5) {
                            fund.dateEdit.setDate(ArbDateTime.incMonth(fund.dateEdit.getDate(), 1));
                        } else {
                            fund.dateEdit.setDate(ArbDateTime.incDay(fund.dateEdit.getDate(), 1));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc152", e);
                }
                break;
            }
            case 2: {
                try {
                    ScreenMenu screenMenu = new ScreenMenu(1);
                    screenMenu.showForActivity(fund, view);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
                break;
            }
            case 3: {
                fund.clickPrint(view);
                break;
            }
            case 4: {
                fund.clickRefresh(view);
                break;
            }
            default: {
                fund.clickSave(view);
            }
        }
    }
}
