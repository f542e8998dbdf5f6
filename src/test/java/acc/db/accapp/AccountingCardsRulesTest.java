/*
 * Robolectric tests that drive the account flavour's card screens with the FlavourStart helpers
 * and the shared helpers of AccountingCardsTest, then check the toast, the message dialog or the
 * Taxes, Accounts, Customers or Currency rows that a save or delete leaves. Each test starts its
 * own flavour and card. A refused save is checked twice: once by its message and once by the
 * table's row count staying the same. assertRefused closes the refusal dialog so later taps reach
 * the card again.
 */
package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static acc.db.accapp.AccountingCardsTest.entry;
import static acc.db.accapp.AccountingCardsTest.last;
import static acc.db.accapp.AccountingCardsTest.search;
import static acc.db.accapp.AccountingCardsTest.settle;
import static acc.db.accapp.AccountingCardsTest.start;
import static acc.db.accapp.AccountingCardsTest.tap;
import static com.taldavik.start.FlavourStart.rows;
import static com.taldavik.start.FlavourStart.toasts;
import static com.taldavik.start.FlavourStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the accounting cards keep when a record is saved or deleted: the checks of the card
 * family (code and name) and those of the account, customer and currency cards.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountingCardsRulesTest {

    @Test
    public void cardRefusesAMissingOrRepeatedCodeOrName() throws Exception {
        FlavourStart acc = start("account");
        CardTaxes card = (CardTaxes) acc.open("card_taxes");
        type(card, R.id.base_record_activity_name_edit, "VAT 16");
        tap(card, R.id.first_button);
        tap(card, R.id.next_button);
        assertEquals("2", FlavourStart.text(card, R.id.main_edit));

        // The name field is empty after next, so this save stops at the missing-name check, which
        // answers with a toast rather than a dialog.
        tap(card, R.id.first_button);
        assertEquals("Enter the name.", last(toasts()));
        type(card, R.id.base_record_activity_name_edit, "VAT 16");
        tap(card, R.id.first_button);
        assertRefused("This name is already used.");

        // A fresh name with an emptied code tests the two code checks apart from the name checks.
        type(card, R.id.base_record_activity_name_edit, "VAT 8");
        type(card, R.id.main_edit, "");
        tap(card, R.id.first_button);
        assertEquals("Enter the code.", last(toasts()));
        type(card, R.id.main_edit, "1");
        tap(card, R.id.first_button);
        assertRefused("This code is already used.");
        // None of the three saves after the first one wrote a row.
        assertEquals(1, rows("select GUID from Taxes").size());
    }

    @Test
    public void accountCardKeepsTheTreeOfAccounts() throws Exception {
        FlavourStart acc = start("account");
        CardAccounts card = (CardAccounts) acc.open("card_accounts");

        // only the first two account types can be saved
        type(card, R.id.base_record_activity_name_edit, "Deposits");
        ((Spinner) card.findViewById(R.id.account_type_spinner)).setSelection(2);
        tap(card, R.id.first_button);
        assertEquals("This account type cannot be saved on this version.", last(toasts()));
        ((Spinner) card.findViewById(R.id.account_type_spinner)).setSelection(0);

        // an account with entry lines cannot become the parent of a new one
        entry(rows("select GUID from Accounts where Code = '4'").get(0)[0], 100, 0);
        // The trailing newline acts as Enter, which picks the parent account by its code.
        type(card, R.id.parent_account, "4\n");
        tap(card, R.id.first_button);
        assertRefused("The parent account already has entries and cannot become a main account.");
        assertEquals(0, rows("select GUID from Accounts where Name = 'Deposits'").size());

        // an account that has sub-accounts is not deleted
        search(card, "Customers");
        tap(card, R.id.last_button);
        // Deleting first asks for confirmation. After the positive answer, the card shows a dialog
        // that names the sub-account (Cash customer) instead of deleting.
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertTrue(FlavourStart.texts(FlavourStart.topDialog()).toString().contains("Cash customer"));
        // The row with code 6 is still there after the refused delete.
        assertEquals(1, rows("select GUID from Accounts where Code = '6'").size());
    }

    @Test
    public void customerPhoneIsUsedOnce() throws Exception {
        FlavourStart acc = start("account");
        CardCustomers card = (CardCustomers) acc.open("card_customers");
        type(card, R.id.base_record_activity_name_edit, "Ahmad");
        type(card, R.id.phoneEdit2, "0791234567");
        // The save followed by next leaves Ahmad stored, so Omar is a separate new customer
        // carrying the same phone.
        tap(card, R.id.first_button);
        tap(card, R.id.next_button);

        type(card, R.id.base_record_activity_name_edit, "Omar");
        type(card, R.id.phoneEdit2, "0791234567");
        tap(card, R.id.first_button);
        // The refusal is looked for among all the toasts, not only the last one.
        assertTrue(toasts().contains("This phone number is already used by another customer."));
        assertEquals(0, rows("select GUID from Customers where Name = 'Omar'").size());
    }

    @Test
    public void clerkWhoBrowsesHisOwnCustomersFindsNoOtherByPhone() throws Exception {
        FlavourStart acc = start("account");
        CardCustomers card = (CardCustomers) acc.open("card_customers");
        type(card, R.id.base_record_activity_name_edit, "Ahmad");
        type(card, R.id.phoneEdit2, "0791234567");
        tap(card, R.id.first_button);

        // the clerk may browse only the customers he saved himself (stored right 4)
        String clerk = ArbSQLGlobal.newGuid();
        AppContext.getDb().execSQL(" insert into Users (Number, GUID, Name, LatinName, Password, IsAdmin, MaxDiscRate) values (2, '"
                + clerk + "', 'Clerk', 'Clerk', '', 0, 100) ");
        // The adapter is built for the Customers card alone, so rows[0] is that card's rights row.
        // saveRows stores the changed browse right for the clerk.
        UserPowerAdapter rights = new UserPowerAdapter(null, clerk, new String[]{"Customers"},
                new String[]{"card_customers"}, null, true);
        rights.rows[0].browseId = 4;
        rights.saveRows(clerk);
        // setUserSql switches the session to the clerk. The card is then opened again so that it
        // works under the clerk's rights.
        assertTrue(acc.menu.setUserSql("Clerk", "Clerk", ""));

        card = (CardCustomers) acc.open("card_customers");
        type(card, R.id.base_record_activity_name_edit, "Omar");
        tap(card, R.id.first_button);
        // The step-back icon opens the card's search dialog. Ahmad was saved by the first user, so
        // a search on his phone must list no rows under the clerk.
        tap(card, R.id.step_back_icon);
        type(card.dialog, R.id.edt_search, "0791234567");
        // quiet lets the search filter run before the list is counted.
        FlavourStart.quiet();
        assertEquals(0, ((ListView) card.dialog.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void currencyNeedsARateAndTheLocalCurrencyStays() throws Exception {
        FlavourStart acc = start("account");
        CardCurrency card = (CardCurrency) acc.open("card_currencies");
        type(card, R.id.main_edit, "EUR");
        type(card, R.id.base_record_activity_name_edit, "Euro");
        type(card, R.id.nameEdit2, "Cent");
        tap(card, R.id.first_button);
        // The rate field was left as it was, so the save meets the zero-rate check and writes no
        // EUR row.
        assertEquals("The exchange rate cannot be zero.", last(toasts()));
        assertEquals(0, rows("select GUID from Currency where Code = 'EUR'").size());

        search(card, "US Dollar");
        tap(card, R.id.last_button);
        // The count of 1 shows that US Dollar, the local currency, is still the only currency.
        assertEquals("The local currency cannot be deleted.", last(toasts()));
        assertEquals(1, rows("select GUID from Currency").size());
    }

    /** The card answered with a message dialog (the save refused), which the user closes. */
    static void assertRefused(String message) throws Exception {
        assertTrue(FlavourStart.texts(FlavourStart.topDialog()).contains(message));
        // The dialog is dismissed and the looper settled, so the card is on top again for the
        // caller's next taps.
        FlavourStart.topDialog().dismiss();
        FlavourStart.quiet();
    }
}
