/*
 * Adds one report section to a container when run. The section comes from screen.getPartMain,
 * which takes a localized title picked by caseIndex and the row data held in the holder's three
 * slots. Indexes 0–3, 5–8 and 9–12 repeat the same four titles, and so does 13. Index 4 is the
 * exception: it uses its own title and flag, then switches between two goods views by the holder's
 * kind. Nothing runs until run() is called, and the fields are fixed at construction.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.ArbGlobal;

public final class PartViewTask implements Runnable {

    /**
     * Picks the section title; any value outside 0–13, negative included, falls to the default
     * branch.
     */
    public final int caseIndex;
    public final AppMenuBase screen;
    public final LinearLayout container;
    /**
     * Read at run time with casts: slot1 and slot2 as String[], slot3 as int[]. A slot of another
     * type throws ClassCastException, which only case 13 catches.
     */
    public final SerialHolder partData;

    public PartViewTask(AppMenuBase menuBase, LinearLayout linearLayout, SerialHolder slotCollector, int value) {
        this.caseIndex = value;
        screen = menuBase;
        container = linearLayout;
        partData = slotCollector;
    }

    @Override
    public final void run() {
        // Mapping of titles: cases 0, 5, 9 and 13 use CreditorSaleFinal; 1, 6 and 10 use BuySale;
        // 2, 7 and 11 use BuyReturn; 3, 8, 12 and the default use SaleForGift. For example,
        // caseIndex 10 gives 10 → BuySale.
        switch (caseIndex) {
            case 0:
                container.addView(screen.getPartMain(screen.getLang(R.string.CreditorSaleFinal), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 1:
                container.addView(screen.getPartMain(screen.getLang(R.string.BuySale), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 2:
                container.addView(screen.getPartMain(screen.getLang(R.string.BuyReturn), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 3:
                container.addView(screen.getPartMain(screen.getLang(R.string.SaleForGift), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 4:
                // This is the only case that passes a literal false where the others pass
                // screen.isVerticalMain.
                container.addView(screen.getPartMain(screen.getLang(R.string.WaiterMoves), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, false));
                // A kind above zero hides goods_id, shows goods_text_id and restyles it. Zero or a
                // negative kind does the reverse and applies no restyle.
                if (partData.kind > 0) {
                    screen.findViewById(R.id.goods_id).setVisibility(View.GONE);
                    screen.findViewById(R.id.goods_text_id).setVisibility(View.VISIBLE);
                    AppContext.setLayoutStyle(screen, null, R.id.goods_text_id, true);
                } else {
                    screen.findViewById(R.id.goods_id).setVisibility(View.VISIBLE);
                    screen.findViewById(R.id.goods_text_id).setVisibility(View.GONE);
                }
                break;
            case 5:
                container.addView(screen.getPartMain(screen.getLang(R.string.CreditorSaleFinal), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 6:
                container.addView(screen.getPartMain(screen.getLang(R.string.BuySale), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 7:
                container.addView(screen.getPartMain(screen.getLang(R.string.BuyReturn), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 8:
                container.addView(screen.getPartMain(screen.getLang(R.string.SaleForGift), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 9:
                container.addView(screen.getPartMain(screen.getLang(R.string.CreditorSaleFinal), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 10:
                container.addView(screen.getPartMain(screen.getLang(R.string.BuySale), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 11:
                container.addView(screen.getPartMain(screen.getLang(R.string.BuyReturn), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 12:
                container.addView(screen.getPartMain(screen.getLang(R.string.SaleForGift), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
            case 13:
                // The only guarded case: on any exception the error is logged under "Acc210" and
                // no view is added.
                try {
                    container.addView(screen.getPartMain(screen.getLang(R.string.CreditorSaleFinal), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc210", e);
                }
                break;
            default:
                container.addView(screen.getPartMain(screen.getLang(R.string.SaleForGift), (String[]) partData.slot1, (String[]) partData.slot2, (int[]) partData.slot3, screen.isVerticalMain));
                break;
        }
    }
}
