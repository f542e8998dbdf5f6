package com.taldavik.start;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.R;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start of a flavour: Main opens (or first creates) its database, logs the user in and builds
 * the menu of its app type. Each start is a new process of the program (FlavourStart.newProcess).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheMenuOfItsAppType() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();

        assertTrue(pos.sawDatabaseList);
        assertTrue(pos.isLoggedIn());
        assertEquals(11, AccountUtils.billingMode);
        // without a licence key the program runs as an expired trial
        assertTrue(LicenseHelper.isTrialExpired());
        List<String> ids = pos.menuIds();
        // the POS program builds the POS part and the cards, not the accounting reports
        assertTrue(ids.toString(), ids.contains("card_materials"));
        assertTrue(ids.toString(), ids.contains("card_customers"));
        assertFalse(ids.toString(), ids.contains("trial_balance"));
        // the menu is laid out: its first button has a size
        assertTrue(FlavourStart.findByTag(pos.menu.getWindow().getDecorView(), 0).getWidth() > 0);
    }

    @Test
    public void secondStartReusesTheDatabase() throws Exception {
        FlavourStart first = new FlavourStart("account");
        first.start();
        assertTrue(first.isLoggedIn());
        // A fresh GUID written in the first process and read back in the second proves the second
        // opened the same database.
        String marker = ArbSQLGlobal.newGuid();
        SettingsStore.saveOption("startTestMarker", marker, AppContext.EMPTY_GUID);
        // The first process is destroyed before the second starts; each start is a new process, so
        // only the database links the two.
        first.controller.pause().stop().destroy();

        FlavourStart second = new FlavourStart("account");
        second.start();

        // With a database already in place, the database list is not shown again.
        assertFalse(second.sawDatabaseList);
        assertTrue(second.isLoggedIn());
        // Exactly one entry: the second start created no further database.
        assertEquals(1, AppContext.connectionsDb.getCount("db"));
        assertEquals(marker, SettingsStore.readOption("startTestMarker", "", AppContext.EMPTY_GUID));
        assertTrue(second.menuIds().contains("trial_balance"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        FlavourStart first = new FlavourStart("pos");
        first.start();
        assertTrue(first.isLoggedIn());
        // a second user: the program no longer logs in by itself
        ArbDbStatement stat = AppContext.getDb().compileStatement(" insert into Users (Number, GUID, Name, LatinName, Password, IsAdmin) values (?, ?, ?, ?, ?, ?) ");
        stat.bindInt(1, 2);
        stat.bindGuid(2, ArbSQLGlobal.newGuid());
        stat.bindStr(3, "Cashier");
        stat.bindStr(4, "Cashier");
        // Stored through ArbSQLGlobal.encrypt and trimmed; the login with "1234" further down
        // succeeds against this value.
        stat.bindStr(5, ArbSQLGlobal.encrypt("1234").trim());
        stat.bindBool(6, false);
        stat.executeInsert();
        first.controller.pause().stop().destroy();

        FlavourStart second = new FlavourStart("pos");
        second.user = "Cashier";
        // Differs from the stored "1234", so the login must be refused.
        second.password = "0000";
        second.start();

        assertFalse(second.isLoggedIn());
        // After the refusal the login dialog stays on top with its button, and the error toast has
        // been shown.
        Dialog login = FlavourStart.topDialog();
        assertNotNull(login);
        assertNotNull(login.findViewById(R.id.btnLogin));
        assertTrue(FlavourStart.toasts().contains(AppContext.getLang(R.string.error_login)));

        // The same dialog accepts a second try with the right password.
        second.password = "1234";
        second.answerUntilMenu(60000);
        assertTrue(second.isLoggedIn());
    }
}
