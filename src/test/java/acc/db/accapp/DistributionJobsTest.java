/*
 * Drives the distribution and pos flavours end to end from their start screens, with Robolectric
 * shadows standing in for the GPS and the phone. One test adds a visit on the visited list, opens
 * its customer, and checks that a note saved after a location fix confirms the visit; another
 * checks that a location is stored at login once its option is on. Two more check that a ringing
 * phone is logged and looked up in a build that requests package installs, while a store build
 * with the option saved logs nothing. Each test restarts the flavour after saving options, and
 * every device event goes through ring or report, which let the program settle before the database
 * is read.
 */
package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static acc.db.accapp.AccountingCardsTest.start;
import static acc.db.accapp.AccountingCardsTest.tap;
import static com.taldavik.start.FlavourStart.find;
import static com.taldavik.start.FlavourStart.rows;
import static com.taldavik.start.FlavourStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Distribution, location and phone (group L) run from the start of a flavour: the last visits
 * list of the distribution flavour, the user's location, and the phone's caller ID and call log.
 * The device's GPS and phone are Robolectric's shadows; an outside app opened is the intent sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionJobsTest {

    @Test
    public void visitedListAddsAVisitAndConfirmsItWithTheLocation() throws Exception {
        FlavourStart dist = start("distribution");
        // The phone and coordinates set here are what the SMS and map intents carry later in the
        // test.
        AppContext.getDb().execSQL(" update Customers set Phone = '0791234567', Latitude = '31.9', Longitude = '35.8' where Name = 'Cash customer' ");
        VisitedList list = (VisitedList) dist.open("visited_list");
        // A freshly started flavour has no visits, so the list starts empty.
        assertEquals(0, list.listView.getAdapter().getCount());

        // the add button asks for the customer and a note; without a customer nothing is added
        tap(list, R.id.imagePrintTitle);
        Dialog dialog = FlavourStart.topDialog();
        // With no customer chosen, Add still closes the dialog but writes no VisitsList row.
        tap(dialog, R.id.bAdd);
        assertFalse(dialog.isShowing());
        assertEquals(0, rows("select GUID from VisitsList").size());
        tap(list, R.id.imagePrintTitle);
        dialog = FlavourStart.topDialog();
        // The customer is chosen by typing its name; the CustomerGUID check below confirms it
        // resolved to the Cash customer row.
        type(dialog, R.id.lvCustomer, "Cash customer\n");
        type(dialog, R.id.etFilter, "Weekly order");
        tap(dialog, R.id.bAdd);
        List<String[]> visit = rows("select CustomerGUID, Notes, IsConform, UserGUID from VisitsList");
        assertEquals(1, visit.size());
        assertEquals(rows("select GUID from Customers where Name = 'Cash customer'").get(0)[0], visit.get(0)[0]);
        assertEquals("Weekly order", visit.get(0)[1]);
        // IsConform stays 0 until a location fix confirms the visit; UserGUID is the logged-in
        // user.
        assertEquals("0", visit.get(0)[2]);
        assertEquals(AppContext.userGuid, visit.get(0)[3]);
        assertEquals(1, list.listView.getAdapter().getCount());

        // a second tap on the visit shows the customer: the phone row writes an SMS, the map button shows the place
        ListView view = list.listView;
        shadowOf(view).performItemClick(0);
        shadowOf(view).performItemClick(0);
        FlavourStart.quiet();
        Dialog customer = FlavourStart.topDialog();
        assertTrue(FlavourStart.texts(customer).contains("Cash customer"));
        // Row 1 of the dialog's list is the phone row; its intent is sms: followed by the phone
        // set at the start.
        shadowOf((ListView) find(customer, R.id.dialogListView)).performItemClick(1);
        assertEquals("sms:0791234567", FlavourStart.startedIntent().getDataString());
        tap(customer, R.id.actionButton2);
        // The map link joins the customer's stored latitude and longitude as
        // loc:latitude,longitude.
        assertEquals("http://maps.google.com/maps?q=loc:31.9,35.8", FlavourStart.startedIntent().getDataString());

        // the note is saved with the place of the device, which confirms the visit
        type(customer, R.id.filterEdit, "Delivered");
        // Coarse location is granted before Add, so the program can take the device's place for
        // the note.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(customer, R.id.addButton);
        // The reported fix at 31.95, 35.91, not the customer's stored 31.9, 35.8, ends up on the
        // visit, and IsConform turns to 1.
        report(list, 31.95, 35.91);
        visit = rows("select Notes, Latitude, Longitude, IsConform from VisitsList");
        assertEquals("Delivered", visit.get(0)[0]);
        assertEquals(31.95, Double.parseDouble(visit.get(0)[1]), 1e-9);
        assertEquals(35.91, Double.parseDouble(visit.get(0)[2]), 1e-9);
        assertEquals("1", visit.get(0)[3]);
        assertTrue(FlavourStart.texts(list).contains("Delivered"));
    }

    @Test
    public void userLocationIsSavedAtLogin() throws Exception {
        FlavourStart dist = start("distribution");
        // The option is saved for the current user and the permission granted before the restart,
        // so both are in place at the next login.
        SettingsStore.saveOption("isSaveLocation", "true", AppContext.userGuid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        dist = AccountingCardsTest.restart(dist);
        // The fix is reported through the menu screen's context; exactly one LocationUser row of
        // Type 0 records it with the user's GUID.
        report(dist.menu, 32.01, 35.87);
        List<String[]> saved = rows("select Type, Latitude, Longitude, UserGUID from LocationUser");
        assertEquals(1, saved.size());
        assertEquals("0", saved.get(0)[0]);
        assertEquals(32.01, Double.parseDouble(saved.get(0)[1]), 1e-9);
        assertEquals(35.87, Double.parseDouble(saved.get(0)[2]), 1e-9);
        assertEquals(AppContext.userGuid, saved.get(0)[3]);
    }

    @Test
    public void incomingCallIsLoggedAndLooksUpTheCustomer() throws Exception {
        // a build installed outside the store: it asks to install packages
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // Robolectric's package manager gets an entry under the pos package name that requests
        // REQUEST_INSTALL_PACKAGES; the store build test below has no such entry.
        info.packageName = "com.taldavik.pos";
        info.requestedPermissions = new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(pm).installPackage(info);
        FlavourStart pos = start("pos");
        SettingsStore.saveOption("isSaveCallLog", "true", AppContext.userGuid);
        SettingsStore.saveOption("isActiveCallLog", "true", AppContext.userGuid);
        // Pattern type 1 makes this pattern open as a PosSales screen, which is checked before the
        // call comes in.
        AppContext.getDb().execSQL(" update PosPatterns set Type = 1 where GUID = '" + PosJobsTest.PATTERN + "' ");
        pos = AccountingCardsTest.restart(pos);
        // The phone is set after the restart and just before the call, so the open sales screen
        // can find the customer by that number.
        AppContext.getDb().execSQL(" update Customers set Phone = '0791112223' where Name = 'Cash customer' ");
        assertTrue(pos.open(PosJobsTest.PATTERN) instanceof PosSales);
        ring("0791112223");
        List<String[]> logged = rows("select Phone from CallLog");
        assertEquals(1, logged.size());
        assertEquals("0791112223", logged.get(0)[0]);
        // the open sales screen searches its customers by the number
        assertTrue(FlavourStart.texts(FlavourStart.topDialog()).contains("Cash customer"));
    }

    @Test
    public void storeBuildDoesNotReadCalls() throws Exception {
        FlavourStart pos = start("pos");
        SettingsStore.saveOption("isSaveCallLog", "true", AppContext.userGuid);
        pos = AccountingCardsTest.restart(pos);
        // The option did load, so the empty CallLog follows from the build: no install-packages
        // request and no isActiveCallLog option, unlike the test above.
        assertTrue(AccountSelection.isSaveCallLog);
        ring("0791112223");
        assertEquals(0, rows("select Phone from CallLog").size());
    }

    /** The phone rings with a call from this number. */
    static void ring(String number) throws Exception {
        // The broadcast has the shape the system uses for an incoming call: the phone-state action
        // with the RINGING state and the caller's number.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(ringing);
        // quiet and settle both run before returning, so callers read the database right after
        // ring.
        FlavourStart.quiet();
        AccountingCardsTest.settle();
    }

    /** The device (its network location) reports this place to the program, which may use it. */
    static void report(Context screen, double latitude, double longitude) throws Exception {
        Location place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setTime(System.currentTimeMillis());
        // The shadow of the screen's LocationManager passes the fix to whatever location listeners
        // the program has registered.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);
        FlavourStart.quiet();
        AccountingCardsTest.settle();
    }
}
