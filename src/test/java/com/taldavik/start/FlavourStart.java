/*
 * Starts one flavour's Main under Robolectric the way a device would, answers the dialogs of that
 * start, and then gives tests the user's actions and a way to read what the program shows and
 * stores. A start first calls newProcess, which resets the program's static fields to the values
 * recorded the first time it ran. It then registers a package named after the flavour, builds Main
 * through its controller, and loops in answerUntilMenu. Each round of that loop runs the main
 * looper, takes the topmost showing dialog and answers it, recognising the dialog by a view only
 * it holds. The loop ends when the menu is logged in and no program thread is busy. The static
 * uiTime and firstSeen are shared by every instance: uiTime ties the UI clock to wall time, and
 * firstSeen lets busy tell lasting timer loops apart from work still to wait for. restore writes
 * into the data folder that Main reads when it is built, so it only affects a start that comes
 * after it.
 */
package com.taldavik.start;

import acc.db.accapp.AccountSelection;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppMenuBase;
import acc.db.accapp.ButtonPartBase;
import acc.db.accapp.FingerprintDialog;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.R;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.TextPair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting a flavour under Robolectric: it installs the flavour under its own
 * package name (as a device installs each flavour as its own app), keeps the app's data folder
 * (databases, preferences) in a folder between runs, and answers the dialogs of the start the way
 * a user does: it adds a local SQLite database when the program finds none, picks the language and
 * the first-start choice of a new database, and types the user name and password at the login.
 *
 * A job test goes on as the user does: open(menu item id) clicks the menu button and returns the
 * screen it started; type/click/text work on a view by id; press answers the dialog on top;
 * quiet runs the UI thread and the program's background threads until nothing more happens;
 * rows reads the database back; texts/toasts/topDialog read what is shown. Every start is a new
 * process of the program (newProcess).
 */
public final class FlavourStart {

    /**
     * Each subclass below is the flavour's Main unchanged except for getPackageName, which returns
     * the flavour's own package name, the same name install registers with the package manager, so
     * lookups of the running package by name succeed.
     */
    public static class Account extends com.taldavik.account.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.account";
        }
    }

    public static class Accountting extends com.taldavik.accountting.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.accountting";
        }
    }

    public static class Activation extends com.taldavik.activation.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.activation";
        }
    }

    public static class Admin extends com.taldavik.admin.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.admin";
        }
    }

    public static class Branch extends com.taldavik.branch.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.branch";
        }
    }

    public static class Business extends com.taldavik.business.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.business";
        }
    }

    public static class Customer extends com.taldavik.customer.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.customer";
        }
    }

    public static class Delivery extends com.taldavik.delivery.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.delivery";
        }
    }

    public static class Display extends com.taldavik.display.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.display";
        }
    }

    public static class Distribution extends com.taldavik.distribution.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.distribution";
        }
    }

    public static class Emc extends com.taldavik.emc.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.emc";
        }
    }

    public static class Humanresources extends com.taldavik.humanresources.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.humanresources";
        }
    }

    public static class Menu extends com.taldavik.menu.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.menu";
        }
    }

    public static class Orders extends com.taldavik.orders.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.orders";
        }
    }

    public static class Pocketmoney extends com.taldavik.pocketmoney.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.pocketmoney";
        }
    }

    public static class Pos extends com.taldavik.pos.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.pos";
        }
    }

    public static class Simplifiedacc extends com.taldavik.simplifiedacc.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.simplifiedacc";
        }
    }

    public static class Smartpos extends com.taldavik.smartpos.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.smartpos";
        }
    }

    public static class Waiter extends com.taldavik.waiter.Main {
        @Override
        public String getPackageName() {
            return "com.taldavik.waiter";
        }
    }

    /**
     * Maps the flavour name passed to the constructor onto its subclass. Each name is also the
     * suffix install puts after com.taldavik., so the two must be kept in step. An unknown name
     * throws instead of returning null, so a misspelt flavour fails at start.
     */
    public static Class<? extends AppMenuBase> mainClass(String flavour) {
        switch (flavour) {
            case "account": return Account.class;
            case "accountting": return Accountting.class;
            case "activation": return Activation.class;
            case "admin": return Admin.class;
            case "branch": return Branch.class;
            case "business": return Business.class;
            case "customer": return Customer.class;
            case "delivery": return Delivery.class;
            case "display": return Display.class;
            case "distribution": return Distribution.class;
            case "emc": return Emc.class;
            case "humanresources": return Humanresources.class;
            case "menu": return Menu.class;
            case "orders": return Orders.class;
            case "pocketmoney": return Pocketmoney.class;
            case "pos": return Pos.class;
            case "simplifiedacc": return Simplifiedacc.class;
            case "smartpos": return Smartpos.class;
            case "waiter": return Waiter.class;
            default: throw new IllegalArgumentException("no flavour " + flavour);
        }
    }

    /** When set, is given each dialog of the start once, before it is answered (to look at it). */
    public static Consumer<Dialog> seen;
    public final String flavour;
    /**
     * answer types user and password at the login; a test may set them before start, and
     * answerUntilMenu compares their joined form with typedLogin to detect a refusal.
     */
    public String user = "Admin";
    public String password = "";
    /**
     * Set by each start; tests end the run through it (pause, stop, destroy).
     */
    public ActivityController<? extends AppMenuBase> controller;
    /**
     * The Main built by the last start; isLoggedIn, answer (its dialogLanguage), menuButtons,
     * open, texts and writePng all read it, so they need a start first.
     */
    public AppMenuBase menu;
    /** Set when the program showed its database list (no database opened at the start). */
    public boolean sawDatabaseList = false;
    /** The user and password last typed at the login; the login dialog back with them means refused. */
    private String typedLogin;

    public FlavourStart(String flavour) {
        this.flavour = flavour;
    }

    // ---------------------------------------------------------------- a new process

    /** The classes whose static fields are the program's process-wide state. */
    private static final Class<?>[] GLOBALS = {AppContext.class, AccountUtils.class, LicenseHelper.class,
            FingerprintDialog.class, ArbGlobal.class, SettingsStore.class, AccountSelection.class};
    /** Their values as the harness first found them (before the first start of this JVM). */
    private static Map<Field, Object> firstValues;

    /** Makes the next start a new process of the program: its static state back to the first values, no window left. */
    public static void newProcess() throws Exception {
        // Only the first call in the JVM records the values; later calls reuse that record, so
        // "first" means whatever the statics held when newProcess first ran.
        if (firstValues == null) {
            firstValues = new HashMap<>();
            for (Field field : globalFields())
                firstValues.put(field, field.get(null));
        }
        for (Map.Entry<Field, Object> first : firstValues.entrySet()) {
            // Recorded values are restored one field at a time; contexts, views and dialogs from
            // the earlier start are replaced by null instead of being reused.
            Object value = first.getValue();
            // no window or screen is left; an object of the program's own kind is made anew, as
            // the class's start would make it
            if (value instanceof Context || value instanceof View || value instanceof Dialog)
                value = null;
            else if (value != null && value.getClass().getName().startsWith("acc.") && !value.getClass().isEnum())
                value = value.getClass().getDeclaredConstructor().newInstance();
            // Fields are static, so the receiver is null. A fresh acc.* object needs a no-argument
            // constructor, or newInstance throws and newProcess fails. Enum constants are kept as
            // recorded.
            first.getKey().set(null, value);
        }
        // Run after the field reset, so the settings cache is dropped as well as the fields that
        // were reset.
        SettingsStore.clearSettingCache();
        // the file provider's roots (kept in a static) are of the earlier process's data folder
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is not public, so reflection opens it. Clearing it leaves no cached roots
        // pointing at the earlier process's folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Forgets the dialogs of the earlier start, so topDialog, texts and writePng see only
        // those of this one.
        ShadowDialog.reset();
        // With zero, the next runUiThread moves the UI clock by one frame only, not by all the
        // time since the last run of the earlier process.
        uiTime = 0;
    }

    private static List<Field> globalFields() {
        // Copied into a mutable list because Arrays.asList gives a fixed-size list and the
        // superclasses are added to it.
        List<Class<?>> classes = new ArrayList<>(Arrays.asList(GLOBALS));
        // the main menu's statics and those of the settings classes it extends
        for (Class<?> c = AppMenuBase.class; c.getName().startsWith("acc."); c = c.getSuperclass())
            classes.add(c);
        // Only non-final statics are taken: final ones could not be written back by newProcess.
        // setAccessible lets private ones be read and set.
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : classes)
            for (Field field : c.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
        return fields;
    }

    // ---------------------------------------------------------------- the kept data folder

    private static File dataDir() {
        // Robolectric's per-application data folder; the databases and shared_prefs folders under
        // it are what restore and save copy.
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
    }

    /** Puts the kept databases and preferences where the app reads them. */
    public static void restore(File keep) throws IOException {
        // Files already there with the same name are replaced; files found only in the data folder
        // stay, so a restore merges into what is there.
        for (String dir : new String[]{"databases", "shared_prefs"})
            copyDir(new File(keep, dir), new File(dataDir(), dir));
    }

    /** Keeps the app's databases and preferences for the next run. */
    public static void save(File keep) throws IOException {
        // The same merge in the other direction: the kept folder gets the current files and keeps
        // any it already had.
        for (String dir : new String[]{"databases", "shared_prefs"})
            copyDir(new File(dataDir(), dir), new File(keep, dir));
    }

    private static void copyDir(File from, File to) throws IOException {
        // Only plain files directly inside from are copied, not subfolders. A missing from gives
        // null, and then nothing is copied and to is not made.
        File[] files = from.listFiles();
        if (files == null)
            return;
        // Made whenever from exists, even if it is empty, so a later restore finds the folder.
        to.mkdirs();
        for (File f : files)
            if (f.isFile())
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- the start

    /** Starts Main as a new process and answers the start's dialogs until the menu is shown (60 s at most). */
    public AppMenuBase start() throws Exception {
        return start(60000);
    }

    /** Starts Main as a new process and answers the start's dialogs until the menu is shown (or the time is up). */
    public AppMenuBase start(long timeoutMillis) throws Exception {
        // The statics must be reset before Main is built, since building Main runs its start code,
        // which reads them.
        newProcess();
        // Registered before the build so the flavour's own package name can be found from the
        // start's first step.
        install();
        // setup runs create, start, resume and the first layout; the dialogs it shows are then on
        // ShadowDialog's list.
        controller = Robolectric.buildActivity(mainClass(flavour)).setup();
        menu = controller.get();
        return answerUntilMenu(timeoutMillis);
    }

    /**
     * Goes on answering the start's dialogs until the menu is shown and the program is quiet; it
     * returns early when the login dialog comes back after the user and password were typed (refused).
     */
    public AppMenuBase answerUntilMenu(long timeoutMillis) throws Exception {
        // Dialogs already given to seen, so each one is shown to it once even while it stays on
        // top for many rounds.
        Set<Dialog> looked = new HashSet<>();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Posted UI work runs first, so the dialog looked at is the current one.
            runUiThread();
            Dialog top = topDialog();
            // Two ways out. With no dialog, Main must be logged in and no program thread busy.
            // With a login dialog on top whose key equals the one last typed, the earlier login
            // was refused, and typing the same values again would loop until the time is up. If a
            // test changes user between rounds the keys differ and it types again.
            if (top == null ? isLoggedIn() && !busy() : isLogin(top) && loginKey().equals(typedLogin))
                return menu;
            if (top != null && seen != null && looked.add(top))
                seen.accept(top);
            // A sleep only when there was nothing to answer, giving background threads time; after
            // an answer the next round comes at once.
            if (top == null || !answer(top))
                Thread.sleep(10);
        }
        // When the time is up Main is returned anyway, not an error; callers check isLoggedIn
        // themselves.
        return menu;
    }

    /**
     * Installs the flavour's package (its own app on a device), with the version of this build, on
     * a device with free storage (the program warns below 500 MB).
     */
    private void install() throws Exception {
        // Registers the external storage folder with a block count and free and available blocks
        // set to half of it, so the program's free-space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The same name the flavour's subclass returns from getPackageName.
        String name = "com.taldavik." + flavour;
        try {
            // A name the package manager already knows is left as it is; only a missing one is
            // installed below.
            pm.getPackageInfo(name, 0);
            return;
        } catch (PackageManager.NameNotFoundException notInstalled) {
            // installed below
        }
        // The version is taken from the test application's own package, so version checks in the
        // program see this build.
        PackageInfo own = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = own.versionCode;
        info.versionName = own.versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(pm).installPackage(info);
    }

    public boolean isLoggedIn() {
        // Both must hold: AppContext.userGuid differs from the fixed GUID it is compared with, and
        // Main's isShowProgram is set.
        return !AppContext.userGuid.equals("00000000-0000-0000-0000-000000000000") && menu.isShowProgram;
    }

    private static boolean isLogin(Dialog dialog) {
        // A dialog counts as the login when it holds btnLogin; answer and answerUntilMenu both
        // rely on this.
        return dialog.findViewById(R.id.btnLogin) != null;
    }

    private String loginKey() {
        // Joined by a newline: user "a" and password "b" give "a\nb".
        return user + "\n" + password;
    }

    /** The dialog the user sees on top, or null. */
    public static Dialog topDialog() {
        // ShadowDialog lists dialogs in the order they were shown, dismissed ones included; only
        // those still showing count, and the last shown is taken as on top.
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                shown.add(d);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Does in a dialog what a user starting the program does; false when it has nothing to do there (a wait). */
    public boolean answer(Dialog dialog) {
        if (dialog == null)
            return false;
        // The checks are ordered from the most specific (a view only that dialog holds) to the
        // generic AlertDialog branch, which would otherwise catch the language dialog and the
        // others first.
        if (dialog.findViewById(R.id.db_list_database_name) != null) {
            // a new database: a local SQLite one, with the program's own name for it
            tap(dialog, R.id.btnSave);
        } else if (dialog.findViewById(R.id.btnAdd) != null && dialog.findViewById(R.id.listView) != null) {
            sawDatabaseList = true;
            ListView list = dialog.findViewById(R.id.listView);
            // No adapter or an empty list means no database yet: btnAdd leads to the new-database
            // dialog handled above; otherwise btnOk opens the selected one.
            if (list.getAdapter() == null || list.getAdapter().getCount() == 0)
                tap(dialog, R.id.btnAdd);
            else
                tap(dialog, R.id.btnOk);
        } else if (isLogin(dialog)) {
            ((EditText) dialog.findViewById(R.id.ed_loginIdLogin)).setText(user);
            ((EditText) dialog.findViewById(R.id.ed_PWLogin)).setText(password);
            // Recorded before the click so the next round of answerUntilMenu can tell a returned
            // login dialog from a first one.
            typedLogin = loginKey();
            tap(dialog, R.id.btnLogin);
        } else if (dialog.findViewById(R.id.spinnerCurrencySetup) != null) {
            // the first start of a new database: an empty one
            tap(dialog, R.id.btnOk);
        } else if (menu != null && dialog == menu.dialogLanguage) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (dialog instanceof AlertDialog) {
            // a question is answered yes, a message is closed by its one button
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                // Tried in the order positive, negative, neutral, and only a visible button is
                // pressed, so a question gets yes and a one-button message gets its button.
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    button.performClick();
                    return true;
                }
            }
            // An AlertDialog with no visible button is left open and treated as a wait, so
            // answerUntilMenu sleeps and looks again.
            return false;
        } else {
            return false;
        }
        return true;
    }

    private static void tap(Dialog dialog, int id) {
        // A missing id gives null and the click throws NullPointerException; a view that is not a
        // Button fails the cast.
        Button b = dialog.findViewById(id);
        b.performClick();
    }

    /** The ids of the menu items the menu shows (the buttons ButtonPartBase keeps). */
    public List<String> menuIds() throws Exception {
        // Entries that are null, empty or "-" are left out, so every id returned names an item
        // open can look for.
        List<String> ids = new ArrayList<>();
        for (TextPair button : menuButtons())
            if (button != null && !button.first.equals("") && !button.first.equals("-"))
                ids.add(button.first);
        return ids;
    }

    private TextPair[] menuButtons() throws Exception {
        // buttons is not public in ButtonPartBase; it is read from menu by reflection, and a null
        // array becomes an empty one so callers can loop over it.
        Field field = ButtonPartBase.class.getDeclaredField("buttons");
        field.setAccessible(true);
        TextPair[] buttons = (TextPair[]) field.get(menu);
        return buttons == null ? new TextPair[0] : buttons;
    }

    // ---------------------------------------------------------------- the UI thread and the background

    /** Runs what the background threads posted to the screen (a few short rounds). */
    public void idle() throws InterruptedException {
        // Five rounds with a 40 ms sleep each, about 200 ms of wall time, without looking at busy;
        // quiet is the one that waits for the program.
        for (int i = 0; i < 5; i++) {
            runUiThread();
            Thread.sleep(40);
        }
    }

    /** The wall-clock time of the last runUiThread: the UI thread's clock follows it. */
    private static long uiTime;

    /**
     * Runs what is due on the UI thread (what the background threads posted, a frame's layout),
     * with the UI clock moved on by the time that passed since the last run (a frame at least).
     */
    public static void runUiThread() {
        long now = System.currentTimeMillis();
        // The first run after newProcess (uiTime 0) advances by nothing, then at least 17 ms.
        // Example: a call 5 ms after the last advances max(17, 5) = 17 ms; one 100 ms after
        // advances 100 ms.
        long passed = uiTime == 0 ? 0 : now - uiTime;
        uiTime = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(17, passed)));
    }

    /** Runs the UI thread until the program's background threads are done and nothing more is posted (30 s at most). */
    public static void quiet() throws InterruptedException {
        quiet(30000);
    }

    /** Runs the UI thread until the program's background threads are done and nothing more is posted (or the time is up). */
    public static void quiet(long timeoutMillis) throws InterruptedException {
        // At least one round always runs. The loop ends when no program thread is busy and the
        // main looper has nothing due; when the time is up it returns without an error.
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            runUiThread();
            if (!busy() && shadowOf(Looper.getMainLooper()).isIdle())
                return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** When each thread of the program was first seen at work. */
    private static final Map<Thread, Long> firstSeen = new WeakHashMap<>();

    /**
     * True while a thread of the program other than this one works: it runs, or sleeps before
     * going on. A thread older than 5 s that sleeps is one of the program's lasting loops (a
     * timer, a poll) waiting for its next round, not work to wait for.
     */
    private static boolean busy() {
        long now = System.currentTimeMillis();
        // One snapshot of all live threads and their stacks; the stack is used to decide whether a
        // thread is the program's.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            Thread.State state = thread.getState();
            // Not counted: the calling thread, threads WAITING with no timeout (parked on a lock
            // or a queue), finished threads, and threads with no program code on their stack.
            if (thread == Thread.currentThread() || state == Thread.State.WAITING || state == Thread.State.TERMINATED
                    || !ofProgram(thread, entry.getValue()))
                continue;
            // putIfAbsent returns the earlier time, or null when a thread is first seen, so a
            // first sighting is always busy. Example: a TIMED_WAITING thread first seen at t=0 is
            // busy at t=0 and t=4000, and skipped at t=6000 since 6000 - 0 > 5000.
            Long since = firstSeen.putIfAbsent(thread, now);
            if (state == Thread.State.TIMED_WAITING && since != null && now - since > 5000)
                continue;
            return true;
        }
        return false;
    }

    /** A thread running the program's code, or one of its own threads that has not reached its code yet. */
    private static boolean ofProgram(Thread thread, StackTraceElement[] stack) {
        // Walks from the top frame down; the network test only looks at the top eight frames, and
        // a program frame anywhere below makes the thread the program's.
        for (int i = 0; i < stack.length; i++) {
            String name = stack[i].getClassName();
            // waiting for the network (a server's accept, a read) is waiting for the outside
            if (i < 8 && (name.startsWith("sun.nio.ch.") || name.startsWith("java.net.")))
                return false;
            // com.taldavik.start is this harness's own package, so a frame there does not mark a
            // thread as the program's.
            if ((name.startsWith("acc.") || name.startsWith("arb.") || name.startsWith("com.taldavik."))
                    && !name.startsWith("com.taldavik.start."))
                return true;
        }
        // Reached when no frame named a program class, as with a thread of the program's own class
        // that has just started and has no program frames yet.
        return thread.getClass().getName().startsWith("acc.");
    }

    // ---------------------------------------------------------------- what the user does

    /** Clicks the menu item with this id as the user does and returns the screen it opened (set up), or null. */
    public Activity open(String id) throws Exception {
        TextPair[] buttons = menuButtons();
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i] != null && buttons[i].first.equals(id)) {
                // The menu puts each item's index in buttons on its button as an Integer tag;
                // findByTag searches Main's window for it.
                View button = findByTag(menu.getWindow().getDecorView(), i);
                if (button == null)
                    throw new IllegalStateException("the menu shows no button for " + id);
                // Each call removes one intent, so this loop drains every intent started before
                // the click, and started then returns the one this click starts.
                while (startedIntent() != null)
                    ; // what was started before is not this item's screen
                button.performClick();
                // The click's background work may post the startActivity later; waiting for quiet
                // first lets started find it.
                quiet();
                return started();
            }
        throw new IllegalArgumentException("no menu item " + id + " in " + menuIds());
    }

    /** The main-menu-style button under view that shows the item with this index (its tag), or null. */
    public static View findByTag(View view, int index) {
        // Depth-first in child order, so the first match is returned. A view matches only with id
        // mainButtonPartIconButton and a tag equal to the index as an Integer.
        if (view.getId() == R.id.mainButtonPartIconButton && Integer.valueOf(index).equals(view.getTag()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), index);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The next intent the program started (startActivity: a screen, a share, a view), or null. */
    public static Intent startedIntent() {
        // Each call takes the intent it returns off the shadow's queue, so repeated calls go
        // through the started intents one by one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen the program started (startActivity), created, started and resumed; null when none was started. */
    @SuppressWarnings("unchecked")
    public static Activity started() throws Exception {
        Intent intent = startedIntent();
        if (intent == null)
            return null;
        // An implicit intent (a share or a view) names no component; it is reported instead of
        // being opened.
        if (intent.getComponent() == null)
            throw new IllegalStateException("the program started no screen of its own but " + intent);
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Built with the same intent, so its extras reach onCreate; setup takes it through create,
        // start, resume and layout.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        quiet();
        return activity;
    }

    /** The view with this id on a screen (an Activity, a Dialog or a View). */
    public static <T extends View> T find(Object screen, int id) {
        // Anything that is not an Activity or a Dialog is cast to View, so any other object fails
        // with ClassCastException.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
        if (view == null)
            throw new IllegalArgumentException("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " on " + screen);
        @SuppressWarnings("unchecked") T found = (T) view;
        return found;
    }

    /** Types a text into the view with this id (replacing what it held). */
    public static void type(Object screen, int id, String text) {
        TextView view = find(screen, id);
        // Focus is asked for before the text changes, as a tap would give it. Unlike click, no
        // quiet follows, so text watchers' background work may still be pending.
        view.requestFocus();
        view.setText(text);
    }

    /** Clicks the view with this id and runs the program until it is quiet. */
    public static void click(Object screen, int id) throws InterruptedException {
        find(screen, id).performClick();
        quiet();
    }

    /** The text the view with this id shows. */
    public static String text(Object screen, int id) {
        return ((TextView) find(screen, id)).getText().toString();
    }

    /** Presses a button of the dialog on top (DialogInterface.BUTTON_POSITIVE, ...) and runs the program until quiet. */
    public static void press(int which) throws InterruptedException {
        ((AlertDialog) topDialog()).getButton(which).performClick();
        // Runs after the click. The dialog on top must be an AlertDialog that has that button;
        // with no dialog or another kind, the line above throws before this.
        quiet();
    }

    /** The rows of a query on the open database, each row its columns' texts. */
    public static List<String[]> rows(String sql) throws Exception {
        List<String[]> rows = new ArrayList<>();
        // A query on the database AppContext holds open, so it needs a start that reached a
        // database.
        ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = cursor.getStr(i);
                rows.add(row);
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return rows;
    }

    // ---------------------------------------------------------------- what the screen shows

    /** The texts of the screen: the activity, then each dialog shown on it. */
    public List<String> texts() {
        // Main's texts come first, then those of each showing dialog in the order shown.
        List<String> texts = texts(menu);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                collect(d.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts shown on a screen (an Activity, a Dialog or a View), in the order of its views. */
    public static List<String> texts(Object screen) {
        List<String> texts = new ArrayList<>();
        collect(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : (View) screen, texts);
        return texts;
    }

    /** The texts of the short messages (toasts) shown so far, the last one last. */
    public static List<String> toasts() throws Exception {
        List<String> texts = new ArrayList<>();
        // The shadow keeps the text in a field that is not public, read by reflection from each
        // toast's shadow. String.valueOf gives "null" for a toast with no text.
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            texts.add(String.valueOf(text.get(Shadow.extract(toast))));
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            // Buttons and fields are TextViews too, so their labels and contents count; texts are
            // trimmed and blank ones dropped.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.equals(""))
                texts.add(text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the screen (the activity and the dialogs on it) into a PNG file. */
    public void writePng(File file) throws IOException {
        View decor = menu.getWindow().getDecorView();
        // At least 1 px in each direction, since createBitmap rejects a zero size, which a window
        // not laid out yet has.
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so parts the window leaves undrawn show white instead of transparent.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing())
                continue;
            View view = d.getWindow().getDecorView();
            // save and restore keep each dialog's translation from adding to the next one's.
            canvas.save();
            // Each dialog is centred on the screen, drawn in the order shown so the last lies on
            // top; a dialog larger than the screen is drawn from 0. Example: screen 1080 wide,
            // dialog 900 wide, x offset (1080 - 900) / 2 = 90.
            canvas.translate(Math.max(0, (width - view.getWidth()) / 2f), Math.max(0, (height - view.getHeight()) / 2f));
            view.draw(canvas);
            canvas.restore();
        }
        // The absolute path ensures a parent exists even for a bare file name, and the folders are
        // made before the stream opens.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
