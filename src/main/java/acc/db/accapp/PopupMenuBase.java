package acc.db.accapp;

import arb.mhm.arbstandard.ArbMenu;

/**
 * Popup menu of the print screens (OrderPrintMenu, MigrateBillingMenu): an ArbMenu whose rows
 * come in a local-language and a Latin form; the Latin rows are offered only when the program
 * works with Latin (second-language) names.
 */
public abstract class PopupMenuBase extends ArbMenu {

    /** Latin print rows are listed when Latin names are in use (SettingsStore.isShowLatinName). */
    public static boolean isLatinEnabled() {
        // The static setting is read on every call, so a change shows in the next menu built.
        return SettingsStore.isShowLatinName;
    }
}
