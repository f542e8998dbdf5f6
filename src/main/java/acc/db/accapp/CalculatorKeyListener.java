/*
 * Handles the keypad buttons of a total-entry calculator, with one listener class serving every
 * key and the mode chosen at construction selecting clear, backspace, step add, digit append,
 * apply, or setting the reversed flag. Each edit rewrites the text of the field returned by
 * getActiveTotal and then calls recalcResult, so the derived result follows the new text. Errors
 * are logged, not thrown.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class CalculatorKeyListener implements View.OnClickListener {
    public final TotalEntryController calculator;
    public final int mode;

    public CalculatorKeyListener(TotalEntryController calculator, int mode) {
        this.mode = mode;
        this.calculator = calculator;
    }

    @Override
    public final void onClick(View view) {
        TotalEntryController calc;
        switch (this.mode) {
            case 0:
                calc = this.calculator;

                try {
                    TotalEntryController.getActiveTotal(calc).setText("");
                    calc.recalcResult();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc642", e);
                }
                break;
            case 1:
                calc = this.calculator;

                try {
                    String current = TotalEntryController.getActiveTotal(calc).getStr();
                    String text;
                    // Backspace: a one-character text becomes empty, a longer text loses its last
                    // character, and an empty text is left as it is.
                    if (current.length() == 1) {
                        text = "";
                    } else if (current.length() > 1) {
                        text = current.substring(0, current.length() - 1);
                    } else {
                        text = current;
                    }

                    TotalEntryController.getActiveTotal(calc).setText(text);
                    calc.recalcResult();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc640", e);
                }
                break;
            case 2:
                calc = this.calculator;

                try {
                    // The button's tag holds the integer step; for a total of 10 and a tag of 5,
                    // the field is rewritten as formatPrice(15).
                    int step = (Integer) view.getTag();
                    double value = TotalEntryController.getActiveTotal(calc).getDouble() + step;
                    TotalEntryController.getActiveTotal(calc).setText(AccountUtils.formatPrice(value, false));
                    calc.recalcResult();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc639", e);
                }
                break;
            case 3:
                String result = "0";
                calc = this.calculator;

                try {
                    String key = (String) view.getTag();
                    String current = TotalEntryController.getActiveTotal(calc).getStr();
                    // a second decimal point is ignored
                    if (!key.equals(".") || current.indexOf(".") < 0) {
                        // Traces: current "0" with key "5" gives "5"; current "12" with key "3"
                        // gives "123"; current "0" with key "00" stays "0"; current "0" with key
                        // "." shows "0.".
                        if (!current.equals("0")) {
                            key = current.concat(key);
                        }

                        if (!key.equals("00")) {
                            result = key;
                        }

                        String text = result.equals(".") ? "0." : result;
                        TotalEntryController.getActiveTotal(calc).setText(text);
                        calc.recalcResult();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc639", e);
                }

                return;
            case 4:
                // Mode 4 hands the whole job to applyTotalChange and does not touch the text here.
                TotalEntryController.applyTotalChange(this.calculator);
                break;
            default:
                try {
                    // Any other mode reads an integer tag: 1 sets reversed, any other value clears
                    // it, and then the highlight is refreshed.
                    int tag = (Integer) view.getTag();
                    calc = this.calculator;
                    calc.reversed = tag == 1;
                    calc.updateHighlight();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc639", e);
                }
        }

    }
}
