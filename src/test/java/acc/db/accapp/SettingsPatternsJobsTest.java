/*
 * Drives the app under Robolectric through its settings hub. Each test starts a flavour, opens a
 * card or settings screen from the hub, fills it and saves it. It then checks the resulting
 * database rows or stored options, and often the screen that reads them. Several tests destroy the
 * activity controller and call start again, so that the main menu and the login read the saved
 * patterns or waiter card afresh. Results are read through the static AppContext and SettingsStore
 * as well as through the screens.
 */
package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static acc.db.accapp.SettingsJobsTest.check;
import static acc.db.accapp.SettingsJobsTest.hub;
import static acc.db.accapp.SettingsJobsTest.nextStarted;
import static acc.db.accapp.SettingsJobsTest.open;
import static acc.db.accapp.SettingsJobsTest.save;
import static acc.db.accapp.SettingsJobsTest.start;
import static acc.db.accapp.SettingsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * More settings jobs (the helpers are SettingsJobsTest's): document patterns set up from the hub
 * and read by the main menu and the document screen it opens for them; the POS settings read by
 * the POS screen; sync and backup options; the waiter card read at the login of a waiter device.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPatternsJobsTest {

    @Test
    public void billPatternOptionsAreReadByANewBill() throws Exception {
        FlavourStart account = start("account");
        // The hub opens the bill pattern card by its key. The cast holds only if that key leads to
        // CardBillsPatterns.
        CardBillsPatterns card = (CardBillsPatterns) open(hub(account), "patternsBills");
        FlavourStart.type(card, R.id.base_record_activity_name_edit, "Service sales");
        card.allowModifiedDate.setChecked(true);
        // first_button is the card's save. The query below proves the save by matching both the
        // name and the allow-modified-date flag.
        FlavourStart.click(card, R.id.first_button);
        List<String[]> rows = FlavourStart.rows("select GUID, Type from BillsPatterns where Name = 'Service sales' and IsAllowModifiedDate = 1");
        assertEquals(1, rows.size());
        // Type comes back as text from the rows helper, so a new bill pattern is expected to be
        // saved with Type "1".
        assertEquals("1", rows.get(0)[1]);
        String guid = rows.get(0)[0];
        // The first flavour is torn down before the second start, so the next main menu loads the
        // pattern list that now includes the new row.
        account.controller.pause().stop().destroy();

        FlavourStart next = start("account");
        // Opening by the pattern's GUID gives the bill screen that pattern drives. Its title and
        // date field show the saved name and flag.
        Bills bill = (Bills) next.open(guid);
        assertEquals("Service sales", bill.titleText);
        assertTrue(bill.dateEdit.isEnabled());
        // the sales pattern does not allow another date
        bill.finish();
        // This pattern is reached through a fixed GUID rather than through a row created here.
        Bills sales = (Bills) next.open("8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2");
        assertFalse(sales.dateEdit.isEnabled());
    }

    @Test
    public void billPatternWithAutoEntryNeedsItsAccounts() throws Exception {
        FlavourStart account = start("account");
        CardBillsPatterns card = (CardBillsPatterns) open(hub(account), "patternsBills");
        FlavourStart.type(card, R.id.base_record_activity_name_edit, "Auto sales");
        card.autoEntry.setChecked(true);
        FlavourStart.click(card, R.id.first_button);
        // The auto-entry flag makes the save check the accounts in turn. With neither account set,
        // the first refusal is for the bill account.
        assertTrue(FlavourStart.toasts().contains(card.getLang(R.string.BillAccountRequired)));
        card.billAccount.setGUID(FlavourStart.rows("select GUID from Accounts where Code = '13'").get(0)[0]);
        FlavourStart.click(card, R.id.first_button);
        // With the bill account set, the same save now stops at the cash account. So the two
        // checks run in this order.
        assertTrue(FlavourStart.toasts().contains(card.getLang(R.string.CashAccountRequired)));
        // Neither refused save wrote a row, so validation happens before any insert.
        assertEquals(0, FlavourStart.rows("select GUID from BillsPatterns where Name = 'Auto sales'").size());
        card.cashAccount.setGUID(FlavourStart.rows("select GUID from Accounts where Code = '4'").get(0)[0]);
        FlavourStart.click(card, R.id.first_button);
        // Only once both accounts are set does the pattern save, with IsAutoEntry stored as 1.
        assertEquals(1, FlavourStart.rows("select GUID from BillsPatterns where Name = 'Auto sales' and IsAutoEntry = 1").size());
    }

    @Test
    public void posSettingIsReadByTheSalesScreen() throws Exception {
        FlavourStart pos = start("pos");
        Activity sales = pos.open("8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2");
        // Before any setting is changed, the POS screen shows its save layout.
        assertEquals(View.VISIBLE, sales.findViewById(R.id.layoutSave).getVisibility());
        sales.finish();
        FlavourStart.quiet();
        // the save button of the POS screen
        Activity settings = open(hub(pos), "pos");
        check(settings, R.id.SettingPOSActivityCashDrawer, false);
        save(settings);
        // Unchecking that box and saving stores isShowButtonSavePos as the text "false", under the
        // logged-in user's GUID.
        assertEquals("false", SettingsStore.readOption("isShowButtonSavePos", "", AppContext.userGuid));
        sales = pos.open("8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2");
        // The POS screen is reopened after the save, and now reads the option and hides
        // layoutSave.
        assertEquals(View.GONE, sales.findViewById(R.id.layoutSave).getVisibility());
    }

    @Test
    public void syncAndBackupOptionsAreKept() throws Exception {
        FlavourStart account = start("account");
        SettingMain hub = hub(account);
        SettingSync sync = (SettingSync) open(hub, "sync");
        // the device's own servers are locked while the trial is expired
        assertFalse(FlavourStart.find(sync, R.id.checkSyncPaging).isEnabled());
        assertFalse(FlavourStart.find(sync, R.id.checkSyncHost).isEnabled());
        // The number typed into editSyncSMS is kept as the portSQL option, as the assertion below
        // reads it.
        FlavourStart.type(sync, R.id.editSyncSMS, "3319");
        check(sync, R.id.checkSyncQuick, true);
        save(sync);
        assertEquals("3319", SettingsStore.readOption("portSQL", "", AppContext.userGuid));
        // checkSyncQuick is kept as the isSyncOnlyLatest boolean in the app's shared preferences,
        // not through readOption.
        assertTrue(account.menu.getSharedPreferences(SettingsStore.getPreferencesName(), 0).getBoolean("isSyncOnlyLatest", false));

        // with the zip option the backup of the hub is a zip file
        SettingBackup backup = (SettingBackup) open(hub, "backup_setting");
        check(backup, R.id.backupToDriveBox, true);
        save(backup);
        tap(hub, "backup");
        // The backup tap starts a chooser, and the share intent is carried inside it as
        // EXTRA_INTENT. The assertions therefore read the inner intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(".zip"));
    }

    @Test
    public void waiterDeviceWorksWithThePatternOfItsWaiterCard() throws Exception {
        FlavourStart waiter = start("waiter");
        // the waiter card (CardWaiters) of the logged-in user, with the POS pattern of the new database
        String hostGuid = ArbSQLGlobal.newGuid();
        // The host row is written straight to the database rather than through a card.
        // UserBillGUID ties it to the current user and PosPatternsGUID names the POS pattern.
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into Hosts (Number, GUID, Code, Name, LatinName, UserBillGUID, PosPatternsGUID) values (?, ?, ?, ?, ?, ?, ?) ");
        st.bindInt(1, 2);
        st.bindGuid(2, hostGuid);
        st.bindStr(3, "2");
        st.bindStr(4, "Waiter");
        st.bindStr(5, "Waiter");
        st.bindGuid(6, AppContext.userGuid);
        st.bindGuid(7, "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2");
        st.executeInsert();
        // The waiter flavour is restarted so that its login looks up the host row just inserted.
        waiter.controller.pause().stop().destroy();

        FlavourStart again = start("waiter");
        // Both sides are upper-cased, so the match does not depend on the letter case each side
        // stores the GUID in.
        assertEquals(hostGuid.toUpperCase(), SettingsStore.hostGuid.toUpperCase());
        // The primary POS pattern is the one named by the host row's PosPatternsGUID, shown by its
        // pattern name.
        assertEquals("Point of sale", again.menu.getPrimaryPosPattern());
    }

    @Test
    public void posBondAndAssemblePatternsSetUpInTheHubAreOfferedByTheMainMenu() throws Exception {
        FlavourStart account = start("account");
        SettingMain hub = hub(account);
        CardPosPatterns pos = (CardPosPatterns) open(hub, "patternsPos");
        FlavourStart.type(pos, R.id.base_record_activity_name_edit, "Kiosk");
        // a POS pattern needs the bill pattern it saves by
        FlavourStart.click(pos, R.id.first_button);
        // A POS pattern without a bill pattern is refused with this toast. The next check shows no
        // row was written.
        assertTrue(FlavourStart.toasts().contains(pos.getLang(R.string.err_bill_patterns_is_required)));
        assertEquals(0, FlavourStart.rows("select GUID from PosPatterns where Name = 'Kiosk'").size());
        // The first bill pattern of Type 1 and the first store make the second save valid.
        pos.billsPatterns.setGUID(FlavourStart.rows("select GUID from BillsPatterns where Type = 1").get(0)[0]);
        pos.store.setGUID(FlavourStart.rows("select GUID from Stores").get(0)[0]);
        FlavourStart.click(pos, R.id.first_button);
        pos.finish();
        CardPosBondsPatterns posBonds = (CardPosBondsPatterns) open(hub, "patternsBondsPos");
        FlavourStart.type(posBonds, R.id.base_record_activity_name_edit, "Tips");
        // The POS bond pattern is linked to the first bond pattern of Type 1 before it is saved.
        posBonds.patternsEdit.setGUID(FlavourStart.rows("select GUID from BondsPatterns where Type = 1").get(0)[0]);
        FlavourStart.click(posBonds, R.id.first_button);
        posBonds.finish();
        CardBondsPatterns bonds = (CardBondsPatterns) open(hub, "patternsBonds");
        FlavourStart.type(bonds, R.id.base_record_activity_name_edit, "Petty cash");
        FlavourStart.click(bonds, R.id.first_button);
        bonds.finish();
        CardAssemblePatterns assemble = (CardAssemblePatterns) open(hub, "patternsAssembleType");
        // The assemble card uses its own name field and save image, not the base record card ids.
        FlavourStart.type(assemble, R.id.text_name, "Kits");
        FlavourStart.click(assemble, R.id.image_save);
        assertEquals("Kits", FlavourStart.rows("select Name from AssemblePatterns where Type = 1").get(0)[0]);
        account.controller.pause().stop().destroy();

        // the main menu of the next start offers each pattern, and the bond pattern opens its bonds
        FlavourStart next = start("account");
        // One assemble pattern appears in the menu three times: as its name, with the In: prefix
        // and with the Out: prefix.
        assertTrue(next.texts().containsAll(Arrays.asList("Kiosk", "Tips", "Petty cash", "Kits", "In:Kits", "Out:Kits")));
        // The bond pattern is opened by its GUID, looked up by name because it was created in this
        // test.
        Bonds bond = (Bonds) next.open(FlavourStart.rows("select GUID from BondsPatterns where Name = 'Petty cash'").get(0)[0]);
        assertEquals("Petty cash", bond.titleText);
    }
}
