/*
 * Holds three separate pieces. One is a mode switch that adds (21) or removes (22) an item's name
 * through a callback's editor and then refreshes its listener. Another forwards a QueryThread's
 * values and a cursor to its owner's addItem. The third is an options dialog with up to five
 * buttons, whose owner and dialog are kept in fields across calls. Each button's tag carries an
 * ItemRecord2 that holds the option key, the button position and the text, for the click listener
 * to read.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Out of the build. Parts of three merged classes whose callers and collaborators belong to another
 * version of the program: nothing in this version constructs CallbackDispatcher with mode 21 or 22
 * (their BillTableCallback exists nowhere), nothing starts QueryThread (CursorUiTask kind 11 called a
 * BaseBillActivity.addItem that no version has), and nothing calls OptionsDialogHelper's options
 * dialog (its DialogClickListener5 exists nowhere). They are kept here as they stood.
 */
final class OtherVersionParts {

    /** CallbackDispatcher: the cases for modes 21 and 22 of its switch. */
    void callbackDispatcherCases(CallbackDispatcher dispatcher, ListItem item, Object target) {
        // Any mode other than 21 or 22 does nothing here.
        switch (dispatcher.mode) {
            case 21: {
                // The cast is outside the try, so a target that is not a BillTableCallback throws
                // to the caller instead of being logged.
                BillTableCallback callback = (BillTableCallback) target;

                try {
                    callback.owner.editor.addName(item.name);
                    // The refresh follows the change so the list shows it. If addName throws, the
                    // refresh is skipped.
                    callback.listener.refresh();
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc118", e);
                }
                break;
            }

            case 22: {
                BillTableCallback callback = (BillTableCallback) target;

                try {
                    // Mirrors case 21 with removeName, and logs under the same code, Acc118.
                    callback.owner.editor.removeName(item.name);
                    callback.listener.refresh();
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc118", e);
                }
                break;
            }

        }
    }

    /** CursorUiTask: kind 11 of its switch was {@code case 11: addItemFromCursor((QueryThread)a, (ArbDbCursor)b); break;} */
    private void addItemFromCursor(QueryThread a, ArbDbCursor b) {
        // Every value is forwarded unchanged, so the argument order must match addItem's parameter
        // list exactly.
        a.owner.addItem(b, a.amount1, a.amount2, a.kind, a.label, a.amount3, a.amount4, a.amount5, a.amount6,
                a.amount7, a.amount8, a.amount9, a.amount10, a.text1, a.text2, a.text3,
                a.text4, a.text5);
    }

    /** OptionsDialogHelper: its fields owner, dialog and amount stay there. */
    public Object owner;
    /**
     * Kept as Object and cast to AlignedDialog at each use. It still refers to the last dialog
     * after that dialog closes.
     */
    public Object dialog;
    public double amount;

    public void showOptionsDialog(final BillActivity owner, PosMenu menu, String opKey, String title,
                                     String option1Text, String option2Text, String option3Text, String option4Text, String option5Text, int selectedIndex, int searchItemIndex)
    {
        try{
            this.owner = owner;
            // On the first call d is null. A dialog still on screen blocks a second one, while a
            // closed dialog is simply replaced.
            AlignedDialog d = (AlignedDialog) dialog;
            if (d != null && d.isShowing())
                return;

            // Built on the menu when one is given, otherwise on the owner; this.owner is stored
            // either way.
            if(menu!=null)
                dialog = new AlignedDialog(menu, R.layout.float_bill_options_v2, 0);
            else
                dialog = new AlignedDialog(owner, R.layout.float_bill_options_v2, 0);

            ((AlignedDialog) dialog).setTitleText(title);

            Button b1;
            Button b2;
            Button b3;
            Button b4;
            Button b5;
            ItemRecord2 cartItem;

            // Reassigned for each filled option, so every button gets its own listener instance.
            DialogClickListener5 listener5 = null;
            // An empty text leaves button1 unset and hides viewSpace1 instead.
            if (!option1Text.equals("")) {
                // sequence is the zero-based button position, which lets the listener tell the
                // options apart when they share opKey.
                cartItem = new ItemRecord2();
                cartItem.guid = opKey;
                cartItem.sequence = 0;
                cartItem.label2 = option1Text;
                cartItem.index = searchItemIndex;
                b1 = ((AlignedDialog) dialog).findViewById(R.id.button1);
                b1.setText(option1Text);
                b1.setTag(cartItem);
                // An index of -1 selects listener mode 0, and any other index selects mode 1. For
                // example, searchItemIndex 3 gives mode 1 and cartItem.index 3.
                if(searchItemIndex==-1)
                    listener5 = new DialogClickListener5(this, 0);
                else
                    listener5 = new DialogClickListener5(this, 1);
                b1.setOnClickListener(listener5);
                // selectedIndex uses the same zero-based numbering as sequence. For example, 0
                // marks button1 and 2 marks button3, while a value outside 0 to 4 marks none.
                if(selectedIndex == 0)
                    b1.setBackgroundColor(0xFF009FE3);
            } else
                ((AlignedDialog) dialog).findViewById(R.id.viewSpace1).setVisibility(View.GONE);

            // The second option, with sequence 1 and viewSpace2, follows the same steps as the
            // first.
            if (!option2Text.equals("")) {
                cartItem = new ItemRecord2();
                cartItem.guid = opKey;
                cartItem.sequence = 1;
                cartItem.label2 = option2Text;
                cartItem.index = searchItemIndex;
                b2 = ((AlignedDialog) dialog).findViewById(R.id.button2);
                b2.setText(option2Text);
                b2.setTag(cartItem);
                if(searchItemIndex==-1)
                    listener5 = new DialogClickListener5(this, 0);
                else
                    listener5 = new DialogClickListener5(this, 1);
                b2.setOnClickListener(listener5);
                if(selectedIndex == 1)
                    b2.setBackgroundColor(0xFF009FE3);
            } else
                ((AlignedDialog) dialog).findViewById(R.id.viewSpace2).setVisibility(View.GONE);

            // The third option, with sequence 2 and viewSpace3.
            if (!option3Text.equals("")) {
                cartItem = new ItemRecord2();
                cartItem.guid = opKey;
                cartItem.sequence = 2;
                cartItem.label2 = option3Text;
                cartItem.index = searchItemIndex;
                b3 = ((AlignedDialog) dialog).findViewById(R.id.button3);
                b3.setText(option3Text);
                b3.setTag(cartItem);
                if(searchItemIndex==-1)
                    listener5 = new DialogClickListener5(this, 0);
                else
                    listener5 = new DialogClickListener5(this, 1);
                b3.setOnClickListener(listener5);
                if(selectedIndex == 2)
                    b3.setBackgroundColor(0xFF009FE3);
            } else
                ((AlignedDialog) dialog).findViewById(R.id.viewSpace3).setVisibility(View.GONE);

            // The fourth option, with sequence 3 and viewSpace4.
            if (!option4Text.equals("")) {
                cartItem = new ItemRecord2();
                cartItem.guid = opKey;
                cartItem.sequence = 3;
                cartItem.label2 = option4Text;
                cartItem.index = searchItemIndex;
                b4 = ((AlignedDialog) dialog).findViewById(R.id.button4);
                b4.setText(option4Text);
                b4.setTag(cartItem);
                if(searchItemIndex==-1)
                    listener5 = new DialogClickListener5(this, 0);
                else
                    listener5 = new DialogClickListener5(this, 1);
                b4.setOnClickListener(listener5);
                if(selectedIndex == 3)
                    b4.setBackgroundColor(0xFF009FE3);
            } else
                ((AlignedDialog) dialog).findViewById(R.id.viewSpace4).setVisibility(View.GONE);

            // The fifth option, with sequence 4 and viewSpace5.
            if (!option5Text.equals("")) {
                cartItem = new ItemRecord2();
                cartItem.guid = opKey;
                cartItem.sequence = 4;
                cartItem.label2 = option5Text;
                cartItem.index = searchItemIndex;
                b5 = ((AlignedDialog) dialog).findViewById(R.id.button5);
                b5.setText(option5Text);
                b5.setTag(cartItem);
                if(searchItemIndex==-1)
                    listener5 = new DialogClickListener5(this, 0);
                else
                    listener5 = new DialogClickListener5(this, 1);
                b5.setOnClickListener(listener5);
                if(selectedIndex == 4)
                    b5.setBackgroundColor(0xFF009FE3);
            } else
                ((AlignedDialog) dialog).findViewById(R.id.viewSpace5).setVisibility(View.GONE);

            ((AlignedDialog) dialog).setCanceledOnTouchOutside(true);

            ((AlignedDialog) dialog).show();
        }catch(Exception ex0){
            // If an error occurs after the dialog is built but before show, the field keeps a
            // dialog that is not showing, and the next call replaces it because isShowing is
            // false.
            ArbGlobal.addError("Acc728", ex0);
        }
    }
}
