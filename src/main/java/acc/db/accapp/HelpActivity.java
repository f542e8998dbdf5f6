/*
 * Sets up the help overlay: setCountHand(3) declares three hands, matching the three addHand calls
 * that follow, each with a localized hint text.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbHelpActivity;

public class HelpActivity extends ArbHelpActivity {

    @Override
    public void startHelp() {
        this.setCountHand(3);
        this.addHand(2, 2, AppContext.getLang(R.string.hand_help));
        this.addHand(50, 2, AppContext.getLang(R.string.hand_help2));
        this.addHand(90, 2, AppContext.getLang(R.string.hand_help3));
    }

}
