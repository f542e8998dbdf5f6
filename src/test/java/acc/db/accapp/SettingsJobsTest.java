package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings jobs, each from the start: the settings image of the main screen opens the hub
 * (SettingMain), its button opens the screen, values are put in its views, the screen is left with
 * "save", and the part of the program that uses the setting reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    static FlavourStart start(String flavour) throws Exception {
        FlavourStart f = new FlavourStart(flavour);
        f.start();
        assertTrue(f.isLoggedIn());
        return f;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The settings image of the main screen, as the user taps it. */
    static SettingMain hub(FlavourStart f) throws Exception {
        while (nextStarted() != null)
            ; // screens the start opened (the start help) are not the hub
        FlavourStart.click(f.menu, R.id.imageSetting);
        return (SettingMain) FlavourStart.started();
    }

    static List<String> keys(SettingMain hub) {
        List<String> keys = new ArrayList<>();
        for (TextPair b : hub.buttons)
            if (b != null && !b.first.equals("") && !b.first.equals("-"))
                keys.add(b.first);
        return keys;
    }

    /** Taps the hub's button of this key and returns the screen it started. */
    static Activity open(SettingMain hub, String key) throws Exception {
        tap(hub, key);
        return FlavourStart.started();
    }

    static void tap(SettingMain hub, String key) throws Exception {
        for (int i = 0; i < hub.buttons.length; i++)
            if (hub.buttons[i] != null && hub.buttons[i].first.equals(key)) {
                while (nextStarted() != null)
                    ;
                FlavourStart.findByTag(hub.getWindow().getDecorView(), i).performClick();
                FlavourStart.quiet();
                return;
            }
        throw new IllegalArgumentException(key + " not in " + keys(hub));
    }


    /** Leaves a settings screen as the user does: back, then OK to "save the changes?". */
    static void save(Activity screen) throws Exception {
        screen.finish();
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
    }

    static void check(Activity screen, int id, boolean checked) {
        FlavourStart.<CheckBox>find(screen, id).setChecked(checked);
    }

    @Test
    public void hubOpensFromTheMainScreenWithTheKeysOfItsAppTypeAndRefusesTheDeveloperSettings() throws Exception {
        FlavourStart account = start("account");
        SettingMain hub = hub(account);
        // clinic needs the EMR part, employee bonds the HR part; transfer patterns are never listed
        assertEquals(Arrays.asList("folder_setting", "backup_setting", "screen", "sync", "constants", "default", "pos",
                "accounts", "inventorySettlementID", "printer", "rename", "subprograms", "backup", "restore", "export",
                "recycleBalancesID", "rebuildDatabaseID", "patternsPos", "patternsBondsPos", "patternsBills",
                "patternsStandardBills", "patternsSmartInput", "patternsBonds", "patternsMovementFund",
                "patternsAssembleType", "patternsDisassemblyType"), keys(hub));
        assertTrue(open(hub, "subprograms") instanceof SettingSubprograms);

        // the developer settings, a long click on the caption, are refused while the trial is expired
        assertTrue(LicenseHelper.isTrialExpired());
        hub.findViewById(R.id.txt_main_caption).performLongClick();
        FlavourStart.quiet();
        assertNull(nextStarted());
        assertNull(FlavourStart.topDialog());
    }

    @Test
    public void folderChosenForDocumentsIsKept() throws Exception {
        FlavourStart account = start("account");
        SettingFolder folder = (SettingFolder) open(hub(account), "folder_setting");
        // this host's storage is writable and has no SD card: both pickers are off, as on such a device
        assertFalse(FlavourStart.find(folder, R.id.directory1).isEnabled());
        assertFalse(FlavourStart.find(folder, R.id.directory2).isEnabled());
        folder.clickDocumentExternal(FlavourStart.find(folder, R.id.directory1));
        Intent asked = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        String tree = "content://com.android.externalstorage.documents/tree/1234-5678%3A";
        shadowOf(folder).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        FlavourStart.quiet();
        assertTrue(folder.isFinishing());
        // kept with the device's preferences (read at the next start) and shown when the screen opens again
        assertEquals(tree, account.menu.getSharedPreferences(SettingsStore.getPreferencesName(), 0).getString("documentExternal", ""));
        assertTrue(FlavourStart.text(open(hub(account), "folder_setting"), R.id.pathLabel).endsWith("\n" + tree));
    }

    @Test
    public void screenLanguageFontAndSalesModeApplyToTheScreens() throws Exception {
        FlavourStart account = start("account");
        SettingMain hub = hub(account);
        SettingScreen screen = (SettingScreen) open(hub, "screen");
        float before = FlavourStart.<TextView>find(screen, R.id.txtHead).getTextSize();
        screen.languageSpinner.setSelection(1);
        FlavourStart.<RadioButton>find(screen, R.id.chkFont3).setChecked(true);
        FlavourStart.<RadioButton>find(screen, R.id.chkManOn1).setChecked(true);
        save(screen);
        assertEquals("1", SettingsStore.readOption("indexLangUser", "", AppContext.userGuid));
        // the next screen is built in the chosen size and font
        SettingScreen again = (SettingScreen) open(hub, "screen");
        TextView head = again.findViewById(R.id.txtHead);
        assertTrue(head.getTextSize() > before);
        assertEquals(ResourcesCompat.getFont(again, R.font.alyamamah), head.getTypeface());
        // and at the next start the menu is in Arabic
        account.controller.pause().stop().destroy();
        FlavourStart next = start("account");
        assertTrue(next.texts().contains("مبيعات"));
    }

    @Test
    public void namesSwappedBetweenTheLanguagesKeepTheNotes() throws Exception {
        start("account");
        String guid = ImportExport.createGroup("Drinks");
        AppContext.getDb().execSQL("update Groups set LatinName = 'Boissons', Notes = 'Cold only' where GUID = '" + guid + "'");
        LangNameConverter.convertTables(1);
        assertEquals(Arrays.asList("Boissons", "Drinks", "Cold only"),
                Arrays.asList(FlavourStart.rows("select Name, LatinName, Notes from Groups where GUID = '" + guid + "'").get(0)));
    }

    @Test
    public void constantsAndDefaultsAreReadByTheHubAndTheCards() throws Exception {
        FlavourStart account = start("account");
        SettingMain hub = hub(account);
        // the POS part of the constants: without it the hub has no POS pattern setup
        Activity constants = open(hub, "constants");
        check(constants, R.id.showPrintBox, false);
        save(constants);
        assertEquals("false", SettingsStore.readOption("isPartPos", "", AppContext.EMPTY_GUID));
        List<String> keys = keys(hub(account));
        assertFalse(keys.toString(), keys.contains("patternsPos") || keys.contains("patternsBondsPos"));
        assertTrue(keys.contains("patternsBills"));

        // a second customer of a name already used is refused until the defaults allow it
        String name = FlavourStart.rows("select Name from Customers").get(0)[0];
        Activity card = account.open("card_customers");
        FlavourStart.type(card, R.id.base_record_activity_name_edit, name);
        FlavourStart.click(card, R.id.first_button);
        assertEquals(1, FlavourStart.rows("select GUID from Customers where Name = '" + name + "'").size());
        card.finish();
        Activity defaults = open(hub(account), "default");
        check(defaults, R.id.allowCustNameRepeatCheck, true);
        save(defaults);
        card = account.open("card_customers");
        FlavourStart.type(card, R.id.base_record_activity_name_edit, name);
        FlavourStart.click(card, R.id.first_button);
        assertEquals(2, FlavourStart.rows("select GUID from Customers where Name = '" + name + "'").size());
    }

    @Test
    public void defaultAccountsAndInventorySettlementAreReadByTheirScreens() throws Exception {
        FlavourStart account = start("account");
        String cashBox = FlavourStart.rows("select GUID from Accounts where Code = '4'").get(0)[0];
        SettingMain hub = hub(account);
        SettingAccounts accounts = (SettingAccounts) open(hub, "accounts");
        accounts.accBoxFirst.setGUID(cashBox);
        save(accounts);
        Activity report = account.open("bond_report");
        assertEquals(cashBox, ((AccountsEdit) report.findViewById(R.id.accountSelector)).getGUID());

        Activity inventory = open(hub(account), "inventorySettlementID");
        check(inventory, R.id.firstCheck, true);
        save(inventory);
        Activity list = account.open("list_materials");
        assertEquals(View.VISIBLE, list.findViewById(R.id.editInventory).getVisibility());
    }

    @Test
    public void renameSubprogramsAndClinicDetailsAreKept() throws Exception {
        FlavourStart account = start("account");
        SettingMain hub = hub(account);
        // the clinic details are offered once the EMR part is on
        assertFalse(keys(hub).contains("clinic"));
        Activity constants = open(hub, "constants");
        check(constants, R.id.allowDeleteBox, true);
        save(constants);
        hub = hub(account);
        SettingClinic clinic = (SettingClinic) open(hub, "clinic");
        FlavourStart.type(clinic, R.id.clinicNameEdit, "Green Clinic");
        save(clinic);
        assertEquals("Green Clinic", SettingsStore.getStr("clinicEmail", ""));
        assertEquals("Green Clinic", FlavourStart.text(open(hub, "clinic"), R.id.clinicNameEdit));

        // a renamed label is a row of Translation, listed on the screen
        SettingRename rename = (SettingRename) open(hub, "rename");
        FlavourStart.type(rename, R.id.edtName, "Sales");
        FlavourStart.type(rename, R.id.edtCode, "Retail");
        FlavourStart.click(rename, R.id.btnOk);
        // a label renamed again keeps one row, with the last name
        FlavourStart.type(rename, R.id.edtName, "Sales");
        FlavourStart.type(rename, R.id.edtCode, "Shop");
        FlavourStart.click(rename, R.id.btnOk);
        List<String[]> rows = FlavourStart.rows("select Value from Translation where Name = 'Sales'");
        assertEquals(1, rows.size());
        assertEquals("Shop", rows.get(0)[0]);
        assertEquals(1, FlavourStart.<ListView>find(rename, R.id.lstName).getAdapter().getCount());

        // the message of the price checker
        SettingSubprograms subprograms = (SettingSubprograms) open(hub, "subprograms");
        FlavourStart.type(subprograms, R.id.editDefaultBill, "Welcome");
        save(subprograms);
        PosSearch checker = (PosSearch) account.open("search_window");
        assertEquals("Welcome", checker.lcdView.text);
    }
}
