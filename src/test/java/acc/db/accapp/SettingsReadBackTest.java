package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.AlertDialog;
import android.content.DialogInterface;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A setting saved on its screen is read back, at the next start, by the part of the program that
 * uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReadBackTest {

    /** Each start is a new process of the program: nothing is left from the one before. */
    @Before
    public void newProcess() {
        AppContext.connectionsDb = null;
        AppContext.connection = null;
        AppContext.mainDb = null;
        AppContext.userGuid = AppContext.EMPTY_GUID;
        AppMenuBase.instance = null;
        AccountUtils.billingMode = 1;
        LicenseHelper.activationState = new LicenseState();
        SettingsStore.clearSettingCache();
        AccountSelection.detailsWidth = 10;
        SettingsStore.firstPosPatternGuid = AppContext.EMPTY_GUID;
    }

    @Test
    public void posSettingSavedOnItsScreenIsReadAtTheNextLogin() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start(60000);
        assertTrue(pos.isLoggedIn());

        // the width of the bill pane of the touch POS (PosTouchBase.applyInvoiceHeight), in tenths
        SettingPOS screen = Robolectric.buildActivity(SettingPOS.class).setup().get();
        ((ArbDBEditText) screen.findViewById(R.id.SettingPOSActivityMinQuantity)).setText("7");
        screen.finish();
        ((AlertDialog) FlavourStart.topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !SettingsStore.readOption("detailsWidth", "", AppContext.userGuid).equals("7"); i++)
            pos.idle();
        pos.controller.pause().stop().destroy();

        newProcess();
        FlavourStart again = new FlavourStart("pos");
        again.start(60000);
        assertTrue(again.isLoggedIn());
        assertEquals(7, AccountSelection.detailsWidth);
    }

    @Test
    public void waiterDeviceWorksWithThePatternOfItsWaiterCard() throws Exception {
        FlavourStart waiter = new FlavourStart("waiter");
        waiter.start(60000);
        assertTrue(waiter.isLoggedIn());
        // the waiter card (CardWaiters) of the logged-in user, with the POS pattern of the new database
        String hostGuid = ArbSQLGlobal.newGuid();
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into Hosts (Number, GUID, Code, Name, LatinName, UserBillGUID, PosPatternsGUID) values (?, ?, ?, ?, ?, ?, ?) ");
        st.bindInt(1, 2);
        st.bindGuid(2, hostGuid);
        st.bindStr(3, "2");
        st.bindStr(4, "Waiter");
        st.bindStr(5, "Waiter");
        st.bindGuid(6, AppContext.userGuid);
        st.bindGuid(7, "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2");
        st.executeInsert();
        waiter.controller.pause().stop().destroy();

        newProcess();
        FlavourStart again = new FlavourStart("waiter");
        again.start(60000);
        assertTrue(again.isLoggedIn());
        assertEquals(hostGuid.toUpperCase(), SettingsStore.hostGuid.toUpperCase());
        assertEquals("Point of sale", again.menu.getPrimaryPosPattern());
    }
}
