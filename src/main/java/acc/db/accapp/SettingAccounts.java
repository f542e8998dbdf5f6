/*
 * Settings screen that ties four account pickers, a quick-balance checkbox and two leaf-account
 * pickers to static fields on AccountSelection and SettingsStore. onCreate finds each view and
 * fills each picker's list. loadSettings then copies the stored GUIDs and flag into the controls,
 * and onSettingsReady copies the controls' values back. When AccountUtils.allBranches is false,
 * the cash and bank pickers are disabled, but onSettingsReady still writes back whatever they
 * hold.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingAccounts extends AccountSelection {

    public CheckBox accBoxCheck;
    public AccountsEdit accBoxFirst;
    public AccountsEdit accBoxSecond;
    public AccountsEdit accBoxThird;
    public AccountsEdit accBoxFourth;
    public AccountsEdit cashAccountEdit;
    public AccountsEdit bankAccountEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_accounts);

        try {

            ImageView backButton = findViewById(R.id.backButton);
            backButton.setOnClickListener(new ActionClickListener(this, 2));

            TextView titleText = findViewById(R.id.title_text);
            titleText.setText(R.string.accounts_settings);
            titleText.setOnClickListener(new NavClickListener(5));
            titleText.setOnLongClickListener(new LongClickHandler2(this, 1));

            setLayoutColorAndLang();

            accBoxCheck = findViewById(R.id.accBoxCheck);

            accBoxFirst = findViewById(R.id.accBoxFirst);
            // Each picker's list is filled here, before loadSettings assigns its GUID further
            // down. The first four use loadTypeOneAccounts and the last two use loadLeafAccounts.
            accBoxFirst.loadTypeOneAccounts(this);

            accBoxSecond = findViewById(R.id.accBoxSecond);
            accBoxSecond.loadTypeOneAccounts(this);

            accBoxThird = findViewById(R.id.accBoxThird);
            accBoxThird.loadTypeOneAccounts(this);

            accBoxFourth = findViewById(R.id.accBoxFourth);
            accBoxFourth.loadTypeOneAccounts(this);

            cashAccountEdit = findViewById(R.id.cashAccountEdit);
            cashAccountEdit.loadLeafAccounts(this);

            bankAccountEdit = findViewById(R.id.bankAccountEdit);
            bankAccountEdit.loadLeafAccounts(this);

            // The two leaf pickers stay visible and still show their stored GUIDs; they only
            // become uneditable.
            if (!AccountUtils.allBranches) {
                cashAccountEdit.setEnabled(false);
                bankAccountEdit.setEnabled(false);
            }

            loadSettings();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    /**
     * Mirrors loadSettings field for field, so saving without edits writes back the same GUIDs and
     * flag. If a line throws, the fields assigned before it keep their new values and the rest are
     * skipped. The error is logged, and the screen is not closed.
     */
    @Override
    public final void onSettingsReady() {

        try {

            // Types One
            AccountSelection.isShowBalancesQuick = accBoxCheck.isChecked();

            AccountSelection.clinicAccountBox = accBoxFirst.getGUID();
            ArbGlobal.addMes("Set AccBox: " + AccountSelection.clinicAccountBox);
            AccountSelection.accountBank = accBoxSecond.getGUID();
            AccountSelection.accountExpenses = accBoxThird.getGUID();
            AccountSelection.accountRevenue = accBoxFourth.getGUID();

            // Leaf accounts

            SettingsStore.defaultSystemGUID = cashAccountEdit.getGUID();
            SettingsStore.cachedCompanyGUID = bankAccountEdit.getGUID();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Dereferences all seven control fields, so it is only safe after onCreate has assigned them.
     * Because the pickers were filled first, each setGUID works against a loaded list.
     */
    public final void loadSettings() {
        accBoxCheck.setChecked(AccountSelection.isShowBalancesQuick);

        ArbGlobal.addMes("GET AccBox: " + AccountSelection.clinicAccountBox);

        accBoxFirst.setGUID(AccountSelection.clinicAccountBox);
        accBoxSecond.setGUID(AccountSelection.accountBank);
        accBoxThird.setGUID(AccountSelection.accountExpenses);
        accBoxFourth.setGUID(AccountSelection.accountRevenue);

        // Leaf accounts
        cashAccountEdit.setGUID(SettingsStore.defaultSystemGUID);
        bankAccountEdit.setGUID(SettingsStore.cachedCompanyGUID);
    }

}
