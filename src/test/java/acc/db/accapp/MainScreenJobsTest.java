package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;

import arb.mhm.arbstandard.ArbGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import updateserver.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's own jobs, each from the start of a flavour: the favourites row, the help menu,
 * the colour style, the social/about menu, what's new and the first-start help, the update check
 * and the version gates, and the promotion dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private static FlavourStart start(String flavour) throws Exception {
        FlavourStart f = new FlavourStart(flavour);
        f.start();
        assertTrue(f.isLoggedIn());
        return f;
    }

    /** A new start of the same flavour on the kept data (the program was closed; a new process). */
    private static FlavourStart restart(FlavourStart f) throws Exception {
        f.controller.pause().stop().destroy();
        return start(f.flavour);
    }

    private static void drain() {
        // consumes every recorded start, so later startedIntent() calls see only what starts after
        // this point
        while (FlavourStart.startedIntent() != null)
            ;
    }

    /** The exit the program asks for (System.exit) is refused and counted: the JVM is the device's process. */
    private static int exits;

    @Before
    public void refuseExit() throws Exception {
        // exits is static, so each test counts from zero
        exits = 0;
        // every permission but exit is allowed; exit is counted and thrown so System.exit never
        // ends the test JVM
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits++;
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExit() throws Exception {
        // removed so the runner and later tests run without it
        System.setSecurityManager(null);
    }

    /** The menu button (main part or favourites row) under root whose item id is id. */
    private static View button(FlavourStart f, View root, String id) throws Exception {
        // the private buttons array of the menu; each button view is tagged with its index in that
        // array
        Field field = ButtonPartBase.class.getDeclaredField("buttons");
        field.setAccessible(true);
        TextPair[] buttons = (TextPair[]) field.get(f.menu);
        View found = null;
        for (int i = 0; i < buttons.length && found == null; i++)
            if (buttons[i] != null && buttons[i].first.equals(id))
                found = FlavourStart.findByTag(root, i);
        // null when no button with this id is under root
        return found;
    }


    /** The rows of the list menu (ArbMenu as a dialog) on top. */
    private static List<String> listRows() {
        ListView list = FlavourStart.find(FlavourStart.topDialog(), R.id.listMenu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.join("", FlavourStart.texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    /** Clicks the row with this text in the list menu on top. */
    private static void clickListRow(String text) throws Exception {
        ListView list = FlavourStart.find(FlavourStart.topDialog(), R.id.listMenu);
        int i = listRows().indexOf(text);
        assertTrue(text + " not in the menu", i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        FlavourStart.quiet();
    }

    /** The screens the program started since the last call (their classes). */
    private static List<String> startedScreens() {
        List<String> screens = new ArrayList<>();
        // starts without a component, such as link views, are consumed but not listed
        for (Intent i; (i = FlavourStart.startedIntent()) != null; )
            if (i.getComponent() != null)
                screens.add(i.getComponent().getClassName());
        return screens;
    }

    /** Clicks the item with this title in the popup menu (ArbMenu anchored to a view) last shown. */
    private static void clickPopupItem(String title) throws Exception {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                FlavourStart.quiet();
                return;
            }
        }
        // fails loudly when the title is missing from the menu
        throw new IllegalArgumentException(title + " not in the menu");
    }

    private static String lang(int id) {
        return AppContext.getLang(id);
    }

    private static String lang(String key) {
        return AppContext.getLang(key);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void favouriteAddedByLongPressOpensItsScreenFromTheFavouritesRow() throws Exception {
        FlavourStart f = start("account");
        View root = f.menu.getWindow().getDecorView();
        // the favourites row is off and there are none: the tool button says so and leaves it off
        assertFalse(SettingsStore.isPaymentEnabled);
        FlavourStart.click(f.menu, R.id.btnTool);
        // with no favourites the tool button leaves the row off
        assertFalse(SettingsStore.isPaymentEnabled);

        button(f, root, "card_customers").performLongClick();
        FlavourStart.quiet();
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        List<String[]> fav = FlavourStart.rows("select ButGUID, UserGUID from Fav");
        assertEquals(1, fav.size());
        assertEquals("card_customers", fav.get(0)[0]);
        assertEquals(AppContext.userGuid, fav.get(0)[1]);

        FlavourStart.click(f.menu, R.id.btnTool);
        assertTrue(SettingsStore.isPaymentEnabled);
        View favourite = button(f, f.menu.findViewById(R.id.AF_Row_10), "card_customers");
        assertNotNull(favourite);
        // clears earlier starts, so only the screen of this click is seen
        drain();
        favourite.performClick();
        FlavourStart.quiet();
        assertTrue(FlavourStart.started() instanceof CardCustomers);

        // the row stays on for the next start
        f = restart(f);
        // the row's state and the favourite are kept in the data across the restart
        assertTrue(SettingsStore.isPaymentEnabled);
        assertNotNull(button(f, f.menu.findViewById(R.id.AF_Row_10), "card_customers"));
    }

    @Test
    public void helpMenuShowsAboutRefreshesAndQuits() throws Exception {
        FlavourStart f = start("account");
        FlavourStart.click(f.menu, R.id.imageMenu);
        List<String> rows = listRows();
        assertTrue(rows.toString(), rows.containsAll(List.of(lang(R.string.logout), lang(R.string.settings), lang(R.string.about_us))));
        clickListRow(lang(R.string.about_us));
        // about: the registration dialog with the program's version
        Dialog about = FlavourStart.topDialog();
        assertTrue(FlavourStart.texts(about).get(0).endsWith(ArbGlobal.getVersionName(f.menu)));
        about.dismiss();

        // refresh starts the program anew: its launcher entry, then the process ends
        ComponentName main = new ComponentName("com.taldavik.account", FlavourStart.Account.class.getName());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(f.menu.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(f.menu.getPackageManager()).addIntentFilterForActivity(main, launcher);
        drain();
        FlavourStart.click(f.menu, R.id.imageMenu);
        clickListRow(lang(R.string.refresh));
        assertEquals(main, FlavourStart.startedIntent().getComponent());
        // the refused exit of the refresh is counted; quit below asks for a second one
        assertEquals(1, exits);
        assertTrue(f.menu.isFinishing());

        FlavourStart.click(f.menu, R.id.imageMenu);
        clickListRow(lang(R.string.quit));
        // quit starts no screen, and the exit count reaches 2
        assertNull(FlavourStart.startedIntent());
        assertEquals(2, exits);
    }

    @Test
    public void styleMenuSetsAndKeepsTheColourStyle() throws Exception {
        FlavourStart f = start("account");
        FlavourStart.click(f.menu, R.id.imageStyle);
        clickPopupItem(lang(R.string.acc_royal_blue));
        // the royal blue item is style 4, kept per user as the option styleIndex
        assertEquals(4, SettingsStore.appMode);
        assertEquals("4", SettingsStore.readOption("styleIndex", "", SettingsStore.getCurrentUserGUID()));

        restart(f);
        assertEquals(4, SettingsStore.appMode);
    }

    @Test
    public void socialMenuOpensTheLinksWhatsNewAndAbout() throws Exception {
        FlavourStart f = start("account");
        drain();
        FlavourStart.click(f.menu, R.id.imageChat);
        clickPopupItem(lang(R.string.acc_follow_facebook));
        Intent link = FlavourStart.startedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString(), link.getDataString().startsWith("http://vendor.example/facebook/?"));

        FlavourStart.click(f.menu, R.id.imageChat);
        clickPopupItem(lang(R.string.acc_what_new));
        Activity whatNew = FlavourStart.started();
        assertTrue(String.valueOf(whatNew), whatNew instanceof NewWhatActivity);
        assertFalse(FlavourStart.text(whatNew, R.id.tvText).trim().isEmpty());

        FlavourStart.click(f.menu, R.id.imageChat);
        clickPopupItem(lang(R.string.about_program));
        // about shows a dialog and starts no screen
        assertNull(FlavourStart.startedIntent());
        assertTrue(FlavourStart.texts(FlavourStart.topDialog()).get(0).endsWith(ArbGlobal.getVersionName(f.menu)));
    }

    @Test
    public void whatsNewAfterAVersionChangeAndHelpOnTheFirstStart() throws Exception {
        FlavourStart f = start("account");
        // the first start of a new database shows the start help once: hints drawn over the screen, a tap closes it
        Intent helpStart = null;
        // the loop also consumes every other start recorded so far
        for (Intent i; (i = FlavourStart.startedIntent()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(HelpActivity.class.getName()))
                helpStart = i;
        assertNotNull(helpStart);
        // starts are only recorded, so the help screen is built here from the recorded intent
        Activity help = Robolectric.buildActivity(HelpActivity.class, helpStart).setup().get();
        assertNotNull(FlavourStart.find(help, R.id.layoutHelp).getBackground());
        FlavourStart.click(help, R.id.layoutHelp);
        assertTrue(help.isFinishing());
        // the version the program last ran as was an older one
        SettingsStore.versionCodePackage = 1;
        SettingsStore.saveToPreferences(f.menu);
        f = restart(f);
        assertEquals(List.of(NewWhatActivity.class.getName()), startedScreens());
        // the current version is stored, so the next start shows nothing
        assertEquals(ArbGlobal.getVersionCode(f.menu), SettingsStore.versionCodePackage);
        // once per version, and the help once per database
        f = restart(f);
        assertEquals(List.of(), startedScreens());
    }

    @Test
    public void versionGateRefusesClicksAndVersionWarningOffersTheUpdate() throws Exception {
        FlavourStart f = start("account");
        // the database asks for a newer program: no menu item opens
        SettingsStore.saveOption("VersionAppMini", "999999999", AppContext.EMPTY_GUID);
        f = restart(f);
        // the option saved for all users (empty user GUID) is read back at start
        assertEquals(999999999, AppContext.minVersionCode);
        drain();
        // open returns null because the click is refused
        assertNull(f.open("card_customers"));
        // back to 1 so the minimum version no longer blocks the next start
        SettingsStore.saveOption("VersionAppMini", "1", AppContext.EMPTY_GUID);

        // the lowest version allowed to run is above this one: after the login a warning that
        // can't be cancelled asks to update; "update" opens the store page and ends the program
        SettingsStore.versionLow = 999999999;
        SettingsStore.saveToPreferences(f.menu);
        // start() can't be used here: the warning interrupts the start, and startUntilWarning
        // answers the start's other dialogs until it appears
        f.controller.pause().stop().destroy();
        AlertDialog warning = startUntilWarning(f);
        assertEquals(lang(arb.mhm.arbstandard.R.string.arb_license_expired), String.valueOf(((ShadowAlertDialog) Shadow.extract(warning)).getMessage()));
        assertFalse(((ShadowAlertDialog) Shadow.extract(warning)).isCancelable());
        drain();
        // called directly instead of clicking, for the reason given on pressDirectly
        pressDirectly(warning, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, exits);
        assertEquals("market://details?id=com.taldavik.account", FlavourStart.startedIntent().getDataString());
    }

    /** Starts the flavour anew as the harness does, answering the start's dialogs until the version warning shows. */
    private static AlertDialog startUntilWarning(FlavourStart f) throws Exception {
        FlavourStart.newProcess();
        f.controller = Robolectric.buildActivity(FlavourStart.mainClass(f.flavour)).setup();
        f.menu = f.controller.get();
        // polls for up to 60 seconds, running the UI queue every 10 ms and answering any other
        // dialog the start shows
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            FlavourStart.runUiThread();
            Dialog top = FlavourStart.topDialog();
            // the version warning is told apart from the other start dialogs by the text of its
            // positive button
            if (top instanceof AlertDialog && lang(arb.mhm.arbstandard.R.string.arb_update).equals(((AlertDialog) top).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()))
                return (AlertDialog) top;
            f.answer(top);
        }
        throw new AssertionError("no version warning");
    }

    /**
     * Runs a dialog button's listener on this thread (a click would run it from the UI queue,
     * where the refused exit of the program would break the queue for the next tests).
     */
    private static void pressDirectly(AlertDialog dialog, int which) throws Exception {
        // the dialog's private controller keeps one Message per button whose obj is the click
        // listener
        Field alert = AlertDialog.class.getDeclaredField("mAlert");
        alert.setAccessible(true);
        Object controller = alert.get(dialog);
        Field message = controller.getClass().getDeclaredField(which == DialogInterface.BUTTON_POSITIVE ? "mButtonPositiveMessage" : "mButtonNegativeMessage");
        message.setAccessible(true);
        try {
            ((DialogInterface.OnClickListener) ((Message) message.get(controller)).obj).onClick(dialog, which);
        } catch (SecurityException exit) {
            // the program asked the process to end
        }
    }

    @Test
    public void updateCheckIsRefusedWithoutALicence() throws Exception {
        FlavourStart f = start("account");
        File folder = new File(f.menu.getFilesDir(), "updateserver");
        folder.mkdirs();
        UpdateServer server = new UpdateServer(folder);
        // port 0 lets the system pick a free port; the one returned is used as the proxy port
        int port = server.start(0);
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            // every HTTPS request is sent through the local server, so a request the check made
            // would show in getRequests
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(port));
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
            // without a licence the check is refused: not in the help menu, no daily request
            FlavourStart.click(f.menu, R.id.imageMenu);
            assertFalse(listRows().contains(lang(R.string.check_for_updates)));
            f.menu.checkUpdate(UpdateSource.Manual);
            FlavourStart.quiet();
            assertEquals(List.of(), server.getRequests());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            server.stop();
        }
    }

    @Test
    public void adsLinkTakesTheFirstClickThenTheItemOpens() throws Exception {
        FlavourStart f = start("account");
        SettingsStore.adsUrl = "http://promo-server.example/offer?hl=??&app_id=??";
        SettingsStore.saveToPreferences(f.menu);
        f = restart(f);
        drain();
        // the first click is taken by the ad dialog and opens no screen
        assertNull(f.open("card_customers"));
        Dialog ads = FlavourStart.topDialog();
        WebView web = FlavourStart.find(ads, R.id.webViewAds);
        // the first ?? becomes an empty language and the second the package name
        assertEquals("http://promo-server.example/offer?hl=&app_id=com.taldavik.account", shadowOf(web).getLastLoadedUrl());
        // the link is cleared once shown, so the ad takes only the first click
        assertEquals("", SettingsStore.adsUrl);
        ads.dismiss();
        assertTrue(f.open("card_customers") instanceof CardCustomers);
    }
}
