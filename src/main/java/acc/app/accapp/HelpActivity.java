/*
 * Sets up the help screen with three hand markers, each placed by two numbers and labelled with
 * localized text.
 */
package acc.app.accapp;

import arb.mhm.arbactivity.ArbHelpActivity;

import com.taldavik.admin.R;

import d.AppContext;

public class HelpActivity extends ArbHelpActivity {

	@Override
	public final void startHelp() {
		setCountHand(3);
		addHand(2, 2, AppContext.text(R.string.acc_menu));
		addHand(50, 2, AppContext.text(R.string.active));
		addHand(90, 2, AppContext.text(R.string.style));
	}

}
