package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.ListView;

import acc.db.acclib.PriceCostSpinner;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import static com.taldavik.start.FlavourStart.rows;
import static com.taldavik.start.FlavourStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group B run from the start: the licence and trial check of the start and the login (no key:
 * the expired trial), the registration dialog and its activation code, the activation program's
 * screens (refused without a licence), the users card with its rights and the fingerprint screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationUsersJobsTest {

    /**
     * Login is not checked here; each test asserts it.
     */
    static FlavourStart start(String flavour, String user, String password) throws Exception {
        FlavourStart f = new FlavourStart(flavour);
        f.user = user;
        f.password = password;
        f.start();
        return f;
    }

    /** Opens the help menu (the main screen's menu button) and taps its row with this text. */
    static void helpMenu(FlavourStart f, int text) throws Exception {
        // The menu is anchored on the imageSetting view.
        f.menu.showMenu(f.menu.findViewById(R.id.imageSetting));
        FlavourStart.quiet();
        ListView items = FlavourStart.topDialog().findViewById(arb.mhm.arbstandard.R.id.listMenu);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (FlavourStart.texts(items.getAdapter().getView(i, null, items)).contains(AppContext.getLang(text))) {
                // No row view is passed; position and id are both i.
                items.performItemClick(null, i, i);
                FlavourStart.quiet();
                return;
            }
        // A row that is not found stops the test.
        throw new IllegalArgumentException("no help menu row " + AppContext.getLang(text));
    }

    /** The row of a rights list that holds this key. */
    static int row(UserPowerAdapter rights, String key) {
        for (int i = 0; i < rights.count; i++)
            if (rights.rows[i].keyName.equals(key))
                return i;
        throw new IllegalArgumentException(key);
    }

    /**
     * Taps the save button of a card and runs the program until the message of the save is
     * shown (the save runs on a worker of its own).
     */
    static void save(BaseRecordActivity card, int message) throws Exception {
        // Only the click is made here; the wait is for the message's text among the toasts, then
        // for the database to go quiet.
        FlavourStart.click(card, R.id.first_button);
        String text = AppContext.getLang(message);
        until(() -> FlavourStart.toasts().contains(text));
        AccountingCardsTest.settle();
    }

    /** Runs the program until the condition holds (20 s at most; then it fails). */
    static void until(Callable<Boolean> condition) throws Exception {
        // Polls in steps of quiet(100) for at most 20 s.
        for (long end = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < end; )
            FlavourStart.quiet(100);
        // On failure the message lists every toast that was shown.
        assertTrue(FlavourStart.toasts().toString(), condition.call());
    }

    static String last(List<String> texts) {
        // An empty list gives null, so a comparison with an expected message fails instead of
        // throwing.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    // ---------------------------------------------------------------- users, rights and device binding

    @Test
    public void userMadeOnTheUsersCardLogsInAndSeesOnlyWhatHisRightsAllow() throws Exception {
        // Admin has an empty password.
        FlavourStart admin = start("account", "Admin", "");
        assertTrue(admin.isLoggedIn());
        // The admin's menu is kept to compare with the clerk's later.
        List<String> adminIds = admin.menuIds();
        assertTrue(adminIds.contains("card_materials"));
        // The sensor, lock screen and key store are set up before the users card opens.
        fingerprintSensor();

        CardUsers card = (CardUsers) admin.open("card_users");
        type(card, R.id.base_record_activity_name_edit, "Clerk");
        type(card, R.id.pass_edit, "1234");
        type(card, R.id.repass_edit, "4321");
        // 1234 against 4321 is refused and no user row is written.
        save(card, R.string.password_not_confirmed);
        assertEquals(0, rows("select GUID from Users where Name = 'Clerk'").size());
        type(card, R.id.repass_edit, "1234");
        // the view right of the materials card is taken away by a tap on its mark
        ListView cards = FlavourStart.find(card, R.id.list_cards);
        View line = card.cardsAdapter.getView(row(card.cardsAdapter, "card_materials"), null, cards);
        line.findViewById(R.id.user_power_item_LinearLayout_L15).performClick();
        // and the right to add customers
        line = card.cardsAdapter.getView(row(card.cardsAdapter, "card_customers"), null, cards);
        line.findViewById(R.id.user_power_item_LinearLayout_L2).performClick();
        // the user is bound to this device by a finger on the sensor
        String fingerprint = finger(card, R.id.button_set_mac);
        // The card holds the fingerprint id in macAddress, which is saved to the Mac column.
        assertEquals(fingerprint, card.macAddress);
        save(card, R.string.m013);

        List<String[]> clerk = rows("select GUID, Password, Mac from Users where Name = 'Clerk'");
        assertEquals(1, clerk.size());
        // The password is stored encrypted and compared after decrypting.
        assertEquals("1234", ArbSQLGlobal.decrypt(clerk.get(0)[1]).trim());
        assertEquals(fingerprint, clerk.get(0)[2]);
        // ViewID 0 marks the view right taken away by the tap.
        assertEquals("0", rows("select ViewID from UserPower where ParentGUID = '" + clerk.get(0)[0]
                + "' and KeyName = 'card_materials'").get(0)[0]);

        // a second user may not take the device of the first
        AccountingCardsTest.tap(card, R.id.next_button);
        type(card, R.id.base_record_activity_name_edit, "Typist");
        finger(card, R.id.button_set_mac);
        save(card, R.string.mac_in_use);
        assertEquals(0, rows("select GUID from Users where Name = 'Typist'").size());
        // The admin's program is destroyed so that the next start asks for a login.
        admin.controller.pause().stop().destroy();

        // the next start asks who logs in: the clerk
        FlavourStart next = start("account", "Clerk", "1234");
        assertTrue(next.isLoggedIn());
        assertEquals(clerk.get(0)[0], AppContext.userGuid);
        // the admin's menu but the materials card
        List<String> ids = new ArrayList<>(adminIds);
        ids.remove("card_materials");
        assertEquals(ids, next.menuIds());
        // the customers card opens, but a new customer is refused
        CardCustomers customers = (CardCustomers) next.open("card_customers");
        type(customers, R.id.base_record_activity_name_edit, "Walk-in");
        // The refusal of the add right comes as this message.
        save(customers, R.string.msg_record_of_other_user);
        assertEquals(0, rows("select GUID from Customers where Name = 'Walk-in'").size());
    }

    @Test
    public void priceLimitsChosenWhenAUserIsEditedAreSaved() throws Exception {
        FlavourStart admin = start("account", "Admin", "");
        CardUsers card = (CardUsers) admin.open("card_users");
        type(card, R.id.base_record_activity_name_edit, "Clerk");
        type(card, R.id.pass_edit, "1234");
        type(card, R.id.repass_edit, "1234");
        save(card, R.string.m013);
        // found again and given price limits: warned below one cost price, stopped below another
        AccountingCardsTest.search(card, "Clerk");
        // The stored value is the spinner position minus one: position 2 saves 1, position 1 saves
        // 0.
        FlavourStart.<PriceCostSpinner>find(card, R.id.alert_price_spin).setSelection(2);
        FlavourStart.<PriceCostSpinner>find(card, R.id.ban_price_spin).setSelection(1);
        // The prev button saves the edited user.
        AccountingCardsTest.tap(card, R.id.prev_button);
        List<String[]> clerk = rows("select AlertPrice, BanPrice from Users where Name = 'Clerk'");
        assertEquals("1", clerk.get(0)[0]);
        assertEquals("0", clerk.get(0)[1]);
    }

    // ---------------------------------------------------------------- licence and trial

    @Test
    public void withoutAKeyTheTrialIsExpiredAndATaxCompanyPastTheFreeBillsIsRefusedAtTheLogin() throws Exception {
        FlavourStart first = start("account", "Admin", "");
        assertTrue(first.isLoggedIn());
        // A new database holds no key: the trial is over and shows no trial message.
        assertTrue(LicenseHelper.isTrialExpired());
        assertEquals("", SettingsStore.keyRegister);
        assertEquals("", LicenseHelper.getTrialMessage());
        // the company's branch card carries a tax system (set where it was licensed), and the
        // database holds more POS bills than the free limit
        String branch = rows("select GUID from Branchs").get(0)[0];
        // The branch that companyInfoGUID points at is given TaxSystem 1.
        AppContext.getDb().execSQL(" update Branchs set TaxSystem = 1 where GUID = '" + branch + "' ");
        SettingsStore.saveOptionGlobal("companyInfoGUID", branch);
        ArbDbStatement stat = AppContext.getDb().compileStatement(" insert into Pos (GUID, Number) values (?, ?) ");
        // Inserts the free limit plus one bill, one over the limit.
        for (int i = 1; i <= LicenseHelper.getFreeRecordLimit() + 1; i++) {
            stat.bindGuid(1, ArbSQLGlobal.newGuid());
            stat.bindInt(2, i);
            stat.executeInsert();
        }
        first.controller.pause().stop().destroy();

        // the login is refused and the database list comes back (each time it is chosen again)
        FlavourStart next = new FlavourStart("account");
        next.start(1);
        // The refusal toast is the two messages joined by a line break.
        String refused = AppContext.getLang(R.string.trialExpired) + "\n" + AppContext.getLang(R.string.trialExpiredFree);
        // Each refused login brings the database list back; dialogs are answered for at most 60 s
        // until the toast appears.
        for (long end = System.currentTimeMillis() + 60000; !FlavourStart.toasts().contains(refused) && System.currentTimeMillis() < end; )
            next.answerUntilMenu(200);
        assertTrue(FlavourStart.toasts().toString(), FlavourStart.toasts().contains(refused));
        FlavourStart.quiet();
        assertFalse(next.isLoggedIn());
        assertEquals(1, AccountUtils.getDbVersion());
    }

    // ---------------------------------------------------------------- registration

    @Test
    public void registrationDialogIsRefusedByTheLicenceServerAndAWrongCodeIsRefused() throws Exception {
        FlavourStart f = start("account", "Admin", "");
        helpMenu(f, R.string.about_us);
        Dialog about = FlavourStart.topDialog();
        // the licence server is asked in the background: it knows no licence for this device
        until(() -> FlavourStart.text(about, R.id.status_text).equals(AppContext.getLang(R.string.pro)));
        // an expired trial shows the records used against the free limit
        until(() -> FlavourStart.text(about, R.id.sync_progress_text).equals(AppContext.getLang(R.string.used_records)
                + ": 0 " + AppContext.getLang(R.string.from_limit) + " 100"));

        // the customer's details are kept and the device is checked again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        type(about, R.id.name_edit, "Ahmad Trading");
        type(about, R.id.sync_phone_edit, "0791234567");
        type(about, R.id.email_edit, "ahmad@example.com");
        FlavourStart.click(about, R.id.sync_register_button);
        // Waits until the about dialog is on top again after the register button's work.
        until(() -> FlavourStart.topDialog() == about);
        assertEquals("Ahmad Trading", SettingsStore.customerRegister);
        assertEquals("0791234567", SettingsStore.phoneRegister);
        assertEquals("ahmad@example.com", SettingsStore.emailRegister);
        assertEquals(AppContext.getLang(R.string.pro), FlavourStart.text(about, R.id.status_text));
        // No licence came back, so the id field stays empty.
        assertEquals("", FlavourStart.text(about, R.id.sync_id_edit));

        // the long press of the start button shows the request as a QR code, with a field for the code
        about.findViewById(R.id.sync_register_button).performLongClick();
        FlavourStart.quiet();
        Dialog serial = FlavourStart.topDialog();
        // The request is drawn as a QR image.
        assertNotNull(((android.widget.ImageView) serial.findViewById(R.id.imageView)).getDrawable());
        type(serial, R.id.datTxt, "not-a-code");
        // A wrong code gives app_err31; no key is saved and the trial stays expired.
        FlavourStart.click(serial, R.id.btnCopy);
        assertEquals(AppContext.getLang(R.string.app_err31), last(FlavourStart.toasts()));
        assertEquals("", SettingsStore.keyRegister);
        assertTrue(LicenseHelper.isTrialExpired());
    }

    // ---------------------------------------------------------------- activation program

    @Test
    public void activationProgramShowsNoActivationScreensWithoutALicence() throws Exception {
        FlavourStart f = start("activation", "Admin", "");
        assertTrue(f.isLoggedIn());
        assertEquals(15, AccountUtils.billingMode);
        assertFalse(LicenseHelper.isActivationLocked());
        List<String> ids = f.menuIds();
        // None of the four activation screens is in the menu; a failure lists the menu ids.
        for (String id : new String[]{"activation_options", "activation_report", "activation_movement_report", "activation_balance_report"})
            assertFalse(ids.toString(), ids.contains(id));

    }

    // ---------------------------------------------------------------- fingerprint, device binding

    @Test
    public void fingerprintReadOnChangeFingerprintBindsTheUserAndNoOtherUserMayTakeIt() throws Exception {
        FlavourStart f = start("activation", "Admin", "");
        // The sensor is ready before the screen opens and asks for a finger.
        fingerprintSensor();
        helpMenu(f, R.string.change_fingerprint);
        ChangeFingerprint screen = (ChangeFingerprint) FlavourStart.started();
        assertEquals(AppContext.getLang(R.string.fingerprint_waiting), FlavourStart.text(screen, R.id.statusText));

        // the finger on the sensor: this device's fingerprint id, to be saved as the user's Mac
        sensor(screen).authenticationSucceeds();
        FlavourStart.quiet();
        assertEquals(AppContext.getLang(R.string.fingerprint_auth_succeed), FlavourStart.text(screen, R.id.statusText));
        // The screen holds the fingerprint id in macAddress, ready to save.
        String fingerprint = LicenseHelper.getFingerprintId(screen);
        assertEquals(fingerprint, screen.macAddress);

        // another user holding it: the save is refused
        String clerk = ArbSQLGlobal.newGuid();
        // A second user holding the same Mac, with IsAdmin 0 and an empty password.
        AppContext.getDb().execSQL(" insert into Users (Number, GUID, Name, LatinName, Password, IsAdmin, Mac) values (2, '"
                + clerk + "', 'Clerk', 'Clerk', '', 0, '" + fingerprint + "') ");
        FlavourStart.click(screen, R.id.saveButton);
        assertEquals(AppContext.getLang(R.string.meg_place_device_fingerprint_user), last(FlavourStart.toasts()));
        // The refused save left the logged-in user's Mac empty.
        assertEquals("", rows("select Mac from Users where GUID = '" + AppContext.userGuid + "'").get(0)[0]);

        // once it is free, it is saved for the user logged in
        AppContext.getDb().execSQL(" update Users set Mac = '' where GUID = '" + clerk + "' ");
        // With the other user's Mac cleared, the same save succeeds.
        FlavourStart.click(screen, R.id.saveButton);
        assertEquals(AppContext.getLang(R.string.meg_save_successfully), last(FlavourStart.toasts()));
        assertEquals(fingerprint, rows("select Mac from Users where GUID = '" + AppContext.userGuid + "'").get(0)[0]);
    }

    /** Taps the view that starts a fingerprint scan, puts a finger on the sensor, and returns this device's fingerprint id. */
    static String finger(android.app.Activity screen, int id) throws Exception {
        FlavourStart.click(screen, id);
        sensor(screen).authenticationSucceeds();
        FlavourStart.quiet();
        // The screen must be a BaseActivity2, or the cast throws.
        return LicenseHelper.getFingerprintId((BaseActivity2) screen);
    }

    static ShadowFingerprintManager sensor(android.content.Context context) {
        // The Robolectric shadow of the fingerprint service.
        return Shadow.extract(context.getSystemService(FingerprintManager.class));
    }

    /** A device with an enrolled finger and a secure lock screen, with the key store the fingerprint key is made in. */
    static void fingerprintSensor() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Hardware present, one enrolled finger, a secure lock screen and the permission: each is
        // set before a scan starts.
        sensor(app).setIsHardwareDetected(true);
        sensor(app).setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        // The provider is added once per JVM; later calls keep the first one and its keys.
        if (Security.getProvider("AndroidKeyStore") == null)
            Security.addProvider(new DeviceKeyStore());
    }

    /**
     * The device's key store (the "AndroidKeyStore" provider Android installs; the JVM has none):
     * an AES key generated for an alias is kept and given back by the key store under that alias.
     */
    public static final class DeviceKeyStore extends Provider {
        /**
         * Static, so keys are shared by every instance and kept from test to test in the same JVM.
         */
        static final Map<String, Key> keys = new HashMap<>();

        public DeviceKeyStore() {
            super("AndroidKeyStore", "1.0", "device key store");
            // The provider maps each service to a class name that is created by reflection, so the
            // classes are public and static with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                // Any spec other than a KeyGenParameterSpec makes this cast throw.
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected void engineInit(int keysize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // 16 random bytes make a 128-bit AES key.
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                keys.put(alias, key);
                return key;
            }
        }

        public static final class Store extends KeyStoreSpi {
            @Override
            public Key engineGetKey(String alias, char[] password) {
                return keys.get(alias);
            }

            @Override
            public Certificate[] engineGetCertificateChain(String alias) {
                // The store holds only secret keys; no certificate or date is kept.
                return null;
            }

            @Override
            public Certificate engineGetCertificate(String alias) {
                return null;
            }

            @Override
            public Date engineGetCreationDate(String alias) {
                return null;
            }

            @Override
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
                keys.put(alias, key);
            }

            @Override
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            }

            @Override
            public void engineSetCertificateEntry(String alias, Certificate cert) {
            }

            @Override
            public void engineDeleteEntry(String alias) {
                keys.remove(alias);
            }

            @Override
            public Enumeration<String> engineAliases() {
                return Collections.enumeration(keys.keySet());
            }

            @Override
            public boolean engineContainsAlias(String alias) {
                return keys.containsKey(alias);
            }

            @Override
            public int engineSize() {
                return keys.size();
            }

            @Override
            public boolean engineIsKeyEntry(String alias) {
                return keys.containsKey(alias);
            }

            @Override
            public boolean engineIsCertificateEntry(String cert) {
                return false;
            }

            @Override
            public String engineGetCertificateAlias(Certificate cert) {
                return null;
            }

            @Override
            public void engineStore(OutputStream stream, char[] password) {
            }

            @Override
            public void engineLoad(InputStream stream, char[] password) {
            }
        }
    }
}
