/*
 * Listens for the Enter key on a barcode field and, by mode, hands the trimmed field text to one
 * of four screens: 0 saves an employee permanence, 1 scans a code in manual inventory, 2 submits a
 * bill search, and any other value finds a POS material. The target is cast to the screen class
 * that matches mode, so the two must be paired when the handler is built. Only the key-down Enter
 * event is consumed; key-up, other keys and failures return false so the view handles them.
 */
package acc.db.accapp;

import android.view.KeyEvent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class KeyHandler implements View.OnKeyListener
{
    public final BaseActivity2 target;
    /**
     * Selects the branch in onKey and so the class target must have; a mismatch throws
     * ClassCastException, because each cast sits outside its try block.
     */
    public final int mode;
    public KeyHandler(BaseActivity2 target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent)
    {
        switch (mode)
        {
            case 0:
            {
                EmployeePermanence o = (EmployeePermanence)target;
                try
                    {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                if (keyCode == KeyEvent.KEYCODE_ENTER)
                                    {
                                        o.savePermanenceByBarcode(o.barcodeEdit.getStr().trim());
                                        return true;
                                    }
                            }
                    }
                catch (Exception ex)
                    {
                        // An exception from the save is logged as Acc294 and the method returns
                        // false; every branch logs with this same code.
                        ArbGlobal.addError("Acc294", ex);
                    }
                break;
            }
            case 1:
            {
                ManualInventory o = (ManualInventory)target;
                try
                    {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                if (keyCode == KeyEvent.KEYCODE_ENTER)
                                    {
                                        String code = o.barcodeEdit.getStr().trim();
                                        // The field is rewritten with the trimmed code, so leading
                                        // and trailing spaces also vanish from the view.
                                        o.barcodeEdit.setText(code);

                                        if (!o.scanCode(code))
                                            {
                                                // When scanCode reports no match a not-found message
                                                // is shown, but the event still counts as handled.
                                                o.showMesDialog(R.string.mes_was_not_found_barcode);
                                            }

                                        return true;
                                    }
                            }
                    }
                catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc294", ex);
                    }
                break;
            }
            case 2:
            {
                BillActivity o = (BillActivity)target;
                try
                    {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                if (keyCode == KeyEvent.KEYCODE_ENTER)
                                    {
                                        o.onSearchSubmit(o.barcodeEdit.getStr().trim());
                                        return true;
                                    }
                            }
                    }
                catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc294", ex);
                    }
                break;
            }
            default:
            {
                PosSearch o = (PosSearch)target;
                try
                    {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                if (keyCode == KeyEvent.KEYCODE_ENTER)
                                    {
                                        o.findMaterialByCode(o.barcodeEdit.getStr().trim());
                                        return true;
                                    }
                            }
                    }
                catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc294", ex);
                    }
                break;
            }
        }

        return false;
    }
};
