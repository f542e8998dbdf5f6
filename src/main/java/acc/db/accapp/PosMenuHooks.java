/*
 * Base activity with do-nothing defaults for the hooks a POS menu screen may override. The layout
 * defaults to active_pos_menu, the callbacks are empty, orderAction and isAllowed return false,
 * the rate is 1.0 and the discount is 0.0. getDefaultGuid and getEmptyGuid return the same fixed
 * GUID string, so a subclass overriding one should check whether the other must change too.
 */
package acc.db.accapp;

public abstract class PosMenuHooks extends BaseDocumentActivity {
    public int layoutId = R.layout.active_pos_menu;

    public boolean flag = false;

    public void onItemChosen(String text, boolean enabled) {

    }

    public boolean orderAction(PosMenu menu, String code, double qty, int index) {
        return false;
    }

    public String getDefaultGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public double getDefaultRate() {
        return 1.0;
    }

    public double getDefaultDiscount() {
        return 0.0;
    }

    public String getEmptyGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public void onCodeEntered(String code) {

    }

    public void onNameEntered(String name) {

    }

    public void onBeforeSave() {

    }

    public void onAfterSave() {

    }

    public void onPairSelected(String code, String name) {

    }

    public boolean isAllowed(String materialGUID) {
        return false;
    }

    public void onGuidChanged(String guid) {

    }

    public void onLookupResult(String popupCode, String currencyName) {

    }
}
