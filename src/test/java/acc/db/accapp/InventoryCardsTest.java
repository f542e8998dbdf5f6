package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.taldavik.start.FlavourStart.find;
import static com.taldavik.start.FlavourStart.quiet;
import static com.taldavik.start.FlavourStart.rows;
import static com.taldavik.start.FlavourStart.text;
import static com.taldavik.start.FlavourStart.texts;
import static com.taldavik.start.FlavourStart.toasts;
import static com.taldavik.start.FlavourStart.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inventory cards, each opened from the main menu of the accounting flavour after login: what
 * is typed into a card is saved to its table, and the card refuses what its rules refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryCardsTest {

    @Test
    public void materialCardSavesUnitsPricesAndScannedBarcode() throws Exception {
        FlavourStart acc = start();
        String drinks = insertGroup("7", "Drinks");
        CardMaterials card = (CardMaterials) open(acc, "card_materials");

        // the group is picked by its name; a picked group proposes the next code under it
        type(card, R.id.groups_edit_text, "Drinks\n");
        quiet();
        // Group code 7 proposes 7001 for its first material.
        assertEquals("7001", text(card, R.id.main_edit));
        type(card, R.id.base_record_activity_name_edit, "Cola");
        tab(card, "tabUnity");
        type(card, R.id.unity_edt, "Can");
        type(card, R.id.unit2_edt, "Box");
        type(card, R.id.unit2_fact_edt, "12");
        click(card, R.id.unit2_radio);
        scan(card, R.id.barcode_text_edt, "6001234");
        tab(card, "tabPrice");
        type(card, R.id.end_user_price_edt, "1.5");
        type(card, R.id.end_user2_price_edt, "16");
        click(card, R.id.first_button);

        List<String[]> saved = rows("select Code, Name, Unity, Unit2, Unit2Fact, DefUnit, Consumer, Consumer2, Barcode, GroupGUID from Materials");
        assertEquals(1, saved.size());
        // DefUnit 1 is what the unit 2 radio stores. Consumer2 is the price of a box of 12.
        assertArrayEquals(new String[]{"7001", "Cola", "Can", "Box", "12", "1", "1.5", "16", "6001234", drinks}, saved.get(0));
        assertTrue(toasts().contains("The record was added."));
    }

    @Test
    public void materialCardRefusesWhatItsRulesRefuse() throws Exception {
        FlavourStart acc = start();
        insertGroup("7", "Drinks");
        CardMaterials card = (CardMaterials) open(acc, "card_materials");

        // a material needs a group
        type(card, R.id.main_edit, "101");
        type(card, R.id.base_record_activity_name_edit, "Cola");
        click(card, R.id.first_button);
        assertEquals("Choose a valid group.", lastToast());

        // a barcode of a unit needs that unit's name
        type(card, R.id.groups_edit_text, "Drinks\n");
        quiet();
        tab(card, "tabUnity");
        type(card, R.id.barcode2_edt, "6002");
        click(card, R.id.first_button);
        assertEquals("Unit 2 is not valid: enter its name and factor.", lastToast());
        // a named unit needs a factor
        type(card, R.id.unit2_edt, "Box");
        click(card, R.id.first_button);
        assertEquals("Unit 2 is not valid: enter its name and factor.", lastToast());
        type(card, R.id.unit2_fact_edt, "6");
        click(card, R.id.first_button);
        assertEquals("The record was added.", lastToast());

        // a barcode already given to another material is refused, and so is a code in use
        String code = rows("select Code from Materials").get(0)[0];
        click(card, R.id.next_button);
        type(card, R.id.base_record_activity_name_edit, "Water");
        type(card, R.id.groups_edit_text, "Drinks\n");
        quiet();
        type(card, R.id.main_edit, "7002");
        type(card, R.id.barcode_text_edt, "6002");
        click(card, R.id.first_button);
        // (a refusal of the check before the save is followed by the save's own failure message)
        assertEquals(Arrays.asList("The barcode is not valid or is already used.", "Error while saving."), lastToasts(2));
        type(card, R.id.barcode_text_edt, "6003");
        type(card, R.id.main_edit, code);
        click(card, R.id.first_button);
        // A code in use is reported as text on the screen, not as a toast.
        assertTrue(acc.texts().contains("This code is already used."));
        assertEquals(1, rows("select GUID from Materials").size());
    }

    @Test
    public void quickEntrySavesOneMaterialPerLine() throws Exception {
        FlavourStart acc = start();
        Activity quick = open(acc, "smart_materials");
        // the screen opens its quick tab; a device's TabHost then shows the tab's content
        // (Robolectric's TabHost keeps content views as they are)
        find(quick, R.id.tab_quick).setVisibility(View.VISIBLE);

        type(quick, R.id.editName, "Tea\nCoffee");
        type(quick, R.id.editSmallUnity, "Cup\nMug");
        type(quick, R.id.editPrice, "2\n3.5");
        // Both lines name the same group, which must be made only once.
        type(quick, R.id.editGroup, "Hot drinks\nHot drinks");
        clickText(quick, "Ok");

        // the group named on the lines is made once, and each line becomes a material in it
        List<String[]> groups = rows("select GUID from Groups where Name = 'Hot drinks'");
        assertEquals(1, groups.size());
        List<String[]> saved = rows("select Name, Unity, Consumer, GroupGUID from Materials order by Number");
        assertEquals(2, saved.size());
        assertArrayEquals(new String[]{"Tea", "Cup", "2", groups.get(0)[0]}, saved.get(0));
        assertArrayEquals(new String[]{"Coffee", "Mug", "3.5", groups.get(0)[0]}, saved.get(1));
    }

    @Test
    public void quickEntryKeepsABlankLineOnItsMaterial() throws Exception {
        FlavourStart acc = start();
        Activity quick = open(acc, "smart_materials");
        find(quick, R.id.tab_quick).setVisibility(View.VISIBLE);

        // the coffee has no price yet: its price line stays blank
        type(quick, R.id.editName, "Tea\nCoffee\nMilk");
        // The blank middle line keeps the lines aligned: Coffee gets price 0 and Milk keeps its
        // own 4.
        type(quick, R.id.editPrice, "2\n\n4");
        clickText(quick, "Ok");

        List<String[]> saved = rows("select Name, Consumer from Materials order by Number");
        assertEquals(3, saved.size());
        assertArrayEquals(new String[]{"Tea", "2"}, saved.get(0));
        assertArrayEquals(new String[]{"Coffee", "0"}, saved.get(1));
        assertArrayEquals(new String[]{"Milk", "4"}, saved.get(2));
    }

    @Test
    public void groupCardSavesSubgroupWithItsPicture() throws Exception {
        FlavourStart acc = start();
        String food = insertGroup("1", "Food");
        Activity card = open(acc, "card_groups");

        type(card, R.id.main_edit, "2");
        type(card, R.id.base_record_activity_name_edit, "Sweets");
        type(card, R.id.parentEdit, "Food\n");
        quiet();
        // the picture: the photo opens the image picker, whose answer is a picture file
        click(card, R.id.photo_view);
        ShadowActivity.IntentForResult picker = shadowOf(card).getNextStartedActivityForResult();
        // 5 is the request code the group card gives the image picker.
        assertEquals(5, picker.requestCode);
        // The snapshot is taken before the result is delivered, so settle() also waits for any
        // thread the result starts.
        Set<Thread> before = threads();
        shadowOf(card).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
        settle(before);
        click(card, R.id.first_button);

        List<String[]> saved = rows("select GUID, Name, ParentGUID, IsWeb from Groups where Code = '2'");
        assertEquals(1, saved.size());
        // Only columns 1 to 3 are compared, since the GUID at 0 is new on every run. IsWeb comes
        // out as 1.
        assertArrayEquals(new String[]{"Sweets", food, "1"}, Arrays.copyOfRange(saved.get(0), 1, 4));
        // The picture is found by the group's GUID.
        assertNotNull(AccountUtils.loadImage(saved.get(0)[0], false));
    }

    @Test
    public void chartOfMaterialsShowsGroupsWithTheirMaterialsAndOpensTheCards() throws Exception {
        FlavourStart acc = start();
        String food = insertGroup("1", "Food");
        insertMaterial("101", "Bread", food);
        String sweets = insertGroup("2", "Sweets");
        AppContext.getDb().execSQL("update Groups set ParentGUID = '" + food + "' where GUID = '" + sweets + "'");
        insertMaterial("201", "Cake", sweets);
        Activity chart = open(acc, "chart_materials");

        ListView tree = find(chart, R.id.listItems);
        // A subgroup and its materials come before the parent's own materials: Sweets and Cake,
        // then Bread.
        assertEquals(Arrays.asList("Food", "Sweets", "Cake", "Bread"), rowTexts(tree));
        // a second touch of a row opens its card on that record
        pick(tree, 2);
        CardMaterials cake = (CardMaterials) opened();
        assertEquals("Cake", text(cake, R.id.base_record_activity_name_edit));
        assertEquals("201", text(cake, R.id.main_edit));
        cake.finish();
        quiet();
        pick(tree, 1);
        CardGroups group = (CardGroups) opened();
        assertEquals("Sweets", text(group, R.id.base_record_activity_name_edit));
        // a group cannot be its own parent
        type(group, R.id.parentEdit, "Sweets\n");
        quiet();
        click(group, R.id.prev_button);
        assertEquals("A record cannot be its own parent.", lastToast());
        // The refused save leaves the old parent in place.
        assertEquals(food, rows("select ParentGUID from Groups where GUID = '" + sweets + "'").get(0)[0]);
    }

    @Test
    public void partsCardSavesPartsAndOpensTheirChart() throws Exception {
        FlavourStart acc = start();
        Activity card = open(acc, "card_parts");

        type(card, R.id.main_edit, "1");
        type(card, R.id.base_record_activity_name_edit, "Kitchen");
        click(card, R.id.first_button);
        click(card, R.id.next_button);
        type(card, R.id.main_edit, "2");
        type(card, R.id.base_record_activity_name_edit, "Grill");
        type(card, R.id.parentEdit, "Kitchen\n");
        quiet();
        click(card, R.id.first_button);
        List<String[]> saved = rows("select Code, Name, ParentGUID, IsMaster from Parts order by Code");
        assertEquals(2, saved.size());
        assertEquals("Grill", saved.get(1)[1]);
        assertEquals(rows("select GUID from Parts where Code = '1'").get(0)[0], saved.get(1)[2]);

        // the card's button opens the chart of parts; a part picked there opens in its card
        click(card, R.id.btnMaterials);
        Activity chart = opened();
        ListView tree = find(chart, R.id.listItems);
        assertEquals(Arrays.asList("Kitchen", "Grill"), rowTexts(tree));
        pick(tree, 1);
        CardParts grill = (CardParts) opened();
        assertEquals("Grill", text(grill, R.id.base_record_activity_name_edit));
    }

    @Test
    public void storeCardSavesStoreUnderItsParentAndNotUnderItself() throws Exception {
        FlavourStart acc = start();
        Activity card = open(acc, "card_stores");

        type(card, R.id.main_edit, "2");
        type(card, R.id.base_record_activity_name_edit, "Back store");
        type(card, R.id.storeEdit, "Main store\n");
        quiet();
        click(card, R.id.first_button);
        // The store with code 1 is there from the start, and it is the "Main store" picked above.
        String main = rows("select GUID from Stores where Code = '1'").get(0)[0];
        List<String[]> saved = rows("select Name, ParentGUID from Stores where Code = '2'");
        assertArrayEquals(new String[]{"Back store", main}, saved.get(0));

        // the saved store stays on the card; it is refused as its own parent
        type(card, R.id.storeEdit, "Back store\n");
        quiet();
        click(card, R.id.prev_button);
        // The refusal uses the main-store message even though the store named is the card's own.
        assertEquals("The main store cannot be chosen here.", lastToast());
        assertEquals(main, rows("select ParentGUID from Stores where Code = '2'").get(0)[0]);
    }

    @Test
    public void priceListCardSavesItsPrices() throws Exception {
        FlavourStart acc = start();
        Activity card = open(acc, "card_prices");

        type(card, R.id.main_edit, "2");
        type(card, R.id.base_record_activity_name_edit, "Wholesale list");
        type(card, R.id.prcs_price0_edit, "10");
        type(card, R.id.prcs_price1_edit, "12.5");
        click(card, R.id.first_button);

        // Price2, left empty, is saved as 0.
        assertArrayEquals(new String[]{"Wholesale list", "10", "12.5", "0"},
                rows("select Name, Price0, Price1, Price2 from Prices where Code = '2'").get(0));
        // an empty name is refused
        click(card, R.id.next_button);
        type(card, R.id.main_edit, "3");
        click(card, R.id.first_button);
        assertEquals("Enter the name.", lastToast());
        assertEquals(0, rows("select GUID from Prices where Code = '3'").size());
    }

    @Test
    public void orderNotesAndCancellationReasonsAreSaved() throws Exception {
        FlavourStart acc = start();
        String drinks = insertGroup("7", "Drinks");
        String tea = insertMaterial("701", "Tea", drinks);
        Activity notes = open(acc, "card_notes");

        type(notes, R.id.main_edit, "1");
        type(notes, R.id.base_record_activity_name_edit, "No sugar");
        type(notes, R.id.priceEdit, "0.5");
        type(notes, R.id.materialsEdit, "Tea\n");
        quiet();
        click(notes, R.id.first_button);
        assertArrayEquals(new String[]{"No sugar", "0.5", tea}, rows("select Name, Price, MaterialGUID from Notes").get(0));
        notes.finish();
        quiet();

        Activity reasons = open(acc, "card_notes_cancel");
        type(reasons, R.id.main_edit, "1");
        type(reasons, R.id.base_record_activity_name_edit, "Customer left");
        type(reasons, R.id.groupsEdit, "Drinks\n");
        quiet();
        click(reasons, R.id.first_button);
        assertArrayEquals(new String[]{"Customer left", drinks}, rows("select Name, GroupGUID from NotesCancel").get(0));
    }

    @Test
    public void materialOffersAreNotOfferedByTheMenu() throws Exception {
        FlavourStart acc = start();
        // the user may view offers, yet the cards part of the menu clears the offers item
        assertTrue(AccountUtils.hasViewId("offers_materials"));
        // The cards part is in the menu, yet the offers item is not.
        assertTrue(acc.menuIds().contains("smart_materials"));
        assertFalse(acc.menuIds().contains("offers_materials"));
    }

    private static FlavourStart start() throws Exception {
        FlavourStart acc = new FlavourStart("account");
        acc.start();
        // Every test here starts logged in to the accounting flavour.
        assertTrue(acc.isLoggedIn());
        return acc;
    }

    private static String insertGroup(String code, String name) throws Exception {
        String guid = ArbSQLGlobal.newGuid().toUpperCase();
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into Groups (Number, GUID, Code, Name, LatinName, IsView, ParentGUID) values (?, ?, ?, ?, ?, ?, ?) ");
        // Number continues after the highest in the table, and the GUID is in upper case.
        st.bindInt(1, AppContext.getMaxNumber("Groups", "") + 1);
        st.bindGuid(2, guid);
        st.bindStr(3, code);
        st.bindStr(4, name);
        st.bindStr(5, name);
        st.bindBool(6, true);
        // An empty parent GUID puts the group at the top level of the tree.
        st.bindGuid(7, AppContext.EMPTY_GUID);
        st.executeInsert();
        return guid;
    }

    private static String insertMaterial(String code, String name, String group) throws Exception {
        String guid = ArbSQLGlobal.newGuid().toUpperCase();
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into Materials (Number, GUID, Code, Name, LatinName, IsView, GroupGUID, Unity) values (?, ?, ?, ?, ?, ?, ?, ?) ");
        st.bindInt(1, AppContext.getMaxNumber("Materials", "") + 1);
        st.bindGuid(2, guid);
        st.bindStr(3, code);
        st.bindStr(4, name);
        st.bindStr(5, name);
        st.bindBool(6, true);
        st.bindGuid(7, group);
        st.bindStr(8, "Piece");
        st.executeInsert();
        return guid;
    }

    static String lastToast() throws Exception {
        return lastToasts(1).get(0);
    }

    private static List<String> lastToasts(int count) throws Exception {
        List<String> shown = toasts();
        // Gives the last count toasts in the order shown. A count above the number of toasts
        // throws.
        return shown.subList(shown.size() - count, shown.size());
    }

    /** Clicks the button showing this text. */
    private static void clickText(Activity screen, String label) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a label also found elsewhere on the screen fails here
        // rather than clicking the wrong view.
        assertEquals(1, found.size());
        click(found.get(0));
    }

    /** The text of each row of a list (all rows, also those scrolled out of sight). */
    private static List<String> rowTexts(ListView list) {
        List<String> shown = new ArrayList<>();
        // Rows are built from the adapter, not taken from the list's children, so rows scrolled
        // out of sight count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        return shown;
    }

    /** Touches a row of a list twice (the first touch selects it). */
    private static void pick(ListView list, int position) throws Exception {
        touch(list, position);
        touch(list, position);
    }

    static void touch(ListView list, int position) throws Exception {
        Set<Thread> before = threads();
        // The row view comes from the adapter, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle(before);
    }

    /** A picture file, as the image picker hands one back. */
    private static File pictureFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        // A small 40 by 30 bitmap is enough. PNG ignores the quality of 100.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Shows a tab of the material card, as the user touching it does. */
    private static void tab(Activity card, String tag) throws Exception {
        ((TabHost) find(card, R.id.material_card_tabhost)).setCurrentTabByTag(tag);
        // quiet() lets the switch finish before the tab's fields are typed into.
        quiet();
    }

    /**
     * Touches the scan button of a barcode field and answers the capture screen it starts with
     * the code the camera read (the result zxing's capture returns).
     */
    static void scan(Activity card, int fieldId, String code) throws Exception {
        ArbDbBarcodeEdit field = find(card, fieldId);
        // The touch falls at the right end of the field, half way down, where the scan button is.
        // A lone ACTION_UP starts the capture.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, field.getHeight() / 2f, 0));
        ShadowActivity.IntentForResult capture = shadowOf(card).getNextStartedActivityForResult();
        // The capture must be ArbDbBarcodeActivity, whose result is then supplied here.
        assertEquals(ArbDbBarcodeActivity.class.getName(), capture.intent.getComponent().getClassName());
        Set<Thread> before = threads();
        // The code goes in the extra where zxing's capture puts the scan result.
        shadowOf(card).receiveResult(capture.intent, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code));
        settle(before);
    }

    /** Opens a menu item's screen and waits for what its start started (settle). */
    static Activity open(FlavourStart acc, String id) throws Exception {
        Set<Thread> before = threads();
        Activity screen = acc.open(id);
        settle(before);
        return screen;
    }

    /** The screen the last touch started, set up, once what its start started is done (settle). */
    private static Activity opened() throws Exception {
        Set<Thread> before = threads();
        Activity screen = FlavourStart.started();
        settle(before);
        return screen;
    }

    /** Clicks the view with this id and waits for what the click started (settle). */
    static void click(Object screen, int id) throws Exception {
        click(find(screen, id));
    }

    private static void click(View view) throws Exception {
        Set<Thread> before = threads();
        view.performClick();
        settle(before);
    }

    static Set<Thread> threads() {
        // A copy, so threads started later do not enter the snapshot.
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Waits for the program's own threads started since "before" (a save's TransactionThread2,
     * SaveTask, RecordSaveThread, a list's loader…) to end, then for the UI thread to be quiet:
     * the harness's quiet() may look before a just-started thread runs.
     */
    static void settle(Set<Thread> before) throws Exception {
        // Repeat until a whole pass meets no new thread, since the quiet() at the end may start
        // more. before.add is true only for a thread not seen yet, so each thread is joined at
        // most once. Only classes under "acc." count, which leaves the harness's and the
        // platform's threads alone. The 30-second join bounds a thread that never ends, and the
        // loop then moves on.
        for (boolean waited = true; waited; ) {
            waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (before.add(thread) && thread.getClass().getName().startsWith("acc.") && thread.isAlive()) {
                    thread.join(30000);
                    waited = true;
                }
            quiet();
        }
    }
}
