/*
 * Checks that rights saved for a user decide what that user sees after logging in. A clerk is
 * inserted straight into Users and given rights for two views. The clerk's second right is then
 * switched off, and the rows are saved. Logging in as the clerk and then as Admin shows which view
 * ids AccountUtils reports for each user.
 */
package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A user's rights as CardUsers stores them (UserPowerAdapter, table UserPower) decide what the
 * user sees once logged in; the admin sees everything.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPermissionsTest {

    @Test
    public void loggedInUserSeesOnlyWhatHisRightsAllow() throws Exception {
        // The flavour key is used as written. start(60000) waits for the login before the
        // assertion on the next line.
        FlavourStart accounting = new FlavourStart("accountting");
        accounting.start(60000);
        assertTrue(accounting.isLoggedIn());

        String clerk = ArbSQLGlobal.newGuid();
        // The clerk is stored with IsAdmin 0 and an empty password. setUserSql below logs in with
        // those same credentials.
        AppContext.getDb().execSQL(" insert into Users (Number, GUID, Name, LatinName, Password, IsAdmin, MaxDiscRate) values (2, '"
                + clerk + "', 'Clerk', 'Clerk', '', 0, 100) ");
        UserPowerAdapter rights = new UserPowerAdapter(null, clerk, new String[]{"Customers", "Materials"},
                new String[]{"card_customers", "card_materials"}, null, true);
        // Setting the second row's viewId to 0 is what leaves card_materials hidden for the clerk
        // once the rows are saved.
        rights.rows[1].viewId = 0;
        rights.saveRows(clerk);

        assertTrue(accounting.menu.setUserSql("Clerk", "Clerk", ""));
        // A user who is not an admin does not get all branches.
        assertFalse(AccountUtils.allBranches);
        assertTrue(AccountUtils.hasViewId("card_customers"));
        assertFalse(AccountUtils.hasViewId("card_materials"));

        assertTrue(accounting.menu.setUserSql("Admin", "Admin", ""));
        // After switching to Admin, the view the clerk lacked is reported as available.
        assertTrue(AccountUtils.hasViewId("card_materials"));
    }
}
