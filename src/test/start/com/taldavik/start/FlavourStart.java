package com.taldavik.start;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppMenuBase;
import acc.db.accapp.ButtonPartBase;
import acc.db.accapp.R;
import acc.db.accapp.TextPair;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting a flavour under Robolectric: it installs the flavour under its own
 * package name (as a device installs each flavour as its own app), keeps the app's data folder
 * (databases, preferences) in a folder between runs, and answers the dialogs of the start the way
 * a user does: it adds a local SQLite database when the program finds none, picks the language and
 * the first-start choice of a new database, and types the user name and password at the login.
 */
public final class FlavourStart {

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

    public final String flavour;
    public String user = "Admin";
    public String password = "";
    public ActivityController<? extends AppMenuBase> controller;
    public AppMenuBase menu;
    /** Set when the program showed its database list (no database opened at the start). */
    public boolean sawDatabaseList = false;

    public FlavourStart(String flavour) {
        this.flavour = flavour;
    }

    // ---------------------------------------------------------------- the kept data folder

    private static File dataDir() {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
    }

    /** Puts the kept databases and preferences where the app reads them. */
    public static void restore(File keep) throws IOException {
        for (String dir : new String[]{"databases", "shared_prefs"})
            copyDir(new File(keep, dir), new File(dataDir(), dir));
    }

    /** Keeps the app's databases and preferences for the next run. */
    public static void save(File keep) throws IOException {
        for (String dir : new String[]{"databases", "shared_prefs"})
            copyDir(new File(dataDir(), dir), new File(keep, dir));
    }

    private static void copyDir(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null)
            return;
        to.mkdirs();
        for (File f : files)
            if (f.isFile())
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- the start

    /** Starts Main and answers the start's dialogs until the menu is shown (or the time is up). */
    public AppMenuBase start(long timeoutMillis) throws Exception {
        install();
        controller = Robolectric.buildActivity(mainClass(flavour)).setup();
        menu = controller.get();
        return answerUntilMenu(timeoutMillis);
    }

    /** Goes on answering the start's dialogs (e.g. after the login was refused). */
    public AppMenuBase answerUntilMenu(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (isLoggedIn() && topDialog() == null)
                return menu;
            answer(topDialog());
        }
        return menu;
    }

    /** Installs the flavour's package (its own app on a device), with the version of this build. */
    private void install() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String name = "com.taldavik." + flavour;
        try {
            pm.getPackageInfo(name, 0);
            return;
        } catch (PackageManager.NameNotFoundException notInstalled) {
            // installed below
        }
        PackageInfo own = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = own.versionCode;
        info.versionName = own.versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(pm).installPackage(info);
    }

    /** Runs what the background threads posted to the screen. */
    public void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
    }

    public boolean isLoggedIn() {
        return !AppContext.userGuid.equals("00000000-0000-0000-0000-000000000000") && menu.isShowProgram;
    }

    /** The dialog the user sees on top, or null. */
    public static Dialog topDialog() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                shown.add(d);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Does in a dialog what a user starting the program does. */
    public void answer(Dialog dialog) {
        if (dialog == null)
            return;
        if (dialog.findViewById(R.id.db_list_database_name) != null) {
            // a new database: a local SQLite one, with the program's own name for it
            click(dialog, R.id.btnSave);
        } else if (dialog.findViewById(R.id.btnAdd) != null && dialog.findViewById(R.id.listView) != null) {
            sawDatabaseList = true;
            ListView list = dialog.findViewById(R.id.listView);
            if (list.getAdapter() == null || list.getAdapter().getCount() == 0)
                click(dialog, R.id.btnAdd);
            else
                click(dialog, R.id.btnOk);
        } else if (dialog.findViewById(R.id.btnLogin) != null) {
            ((EditText) dialog.findViewById(R.id.ed_loginIdLogin)).setText(user);
            ((EditText) dialog.findViewById(R.id.ed_PWLogin)).setText(password);
            click(dialog, R.id.btnLogin);
        } else if (dialog.findViewById(R.id.spinnerCurrencySetup) != null) {
            // the first start of a new database: an empty one
            click(dialog, R.id.btnOk);
        } else if (dialog == menu.dialogLanguage) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private static void click(Dialog dialog, int id) {
        Button b = dialog.findViewById(id);
        b.performClick();
    }

    /** The ids of the menu items the menu shows (the buttons ButtonPartBase keeps). */
    public List<String> menuIds() throws Exception {
        List<String> ids = new ArrayList<>();
        java.lang.reflect.Field field = ButtonPartBase.class.getDeclaredField("buttons");
        field.setAccessible(true);
        TextPair[] buttons = (TextPair[]) field.get(menu);
        if (buttons != null)
            for (TextPair button : buttons)
                if (button != null && !button.first.equals("") && !button.first.equals("-"))
                    ids.add(button.first);
        return ids;
    }

    // ---------------------------------------------------------------- what the screen shows

    /** The texts of the screen: the activity, then each dialog shown on it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(menu.getWindow().getDecorView(), texts);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                collect(d.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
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
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing())
                continue;
            View view = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate(Math.max(0, (width - view.getWidth()) / 2f), Math.max(0, (height - view.getHeight()) / 2f));
            view.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
