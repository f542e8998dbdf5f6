/*
 * Opens one of three app actions on click, picked by the resourceId fixed at construction: the
 * privacy page, sharing the app, or ArbInternet.reatingApp.
 */
package acc.db.accapp;

import android.content.Context;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

public final class AppLinkClickListener implements View.OnClickListener {

	public final int resourceId;
	public final Context resources;

	public AppLinkClickListener(Context resources, int resourceId) {
		this.resourceId = resourceId;
		this.resources = resources;
	}

	@Override
	public void onClick(View s) {
		// Any resourceId other than 0 or 1, negatives included, falls through to reatingApp.
		switch (resourceId) {
			case 0:
				ArbInternet.openURL(resources, "https://privacy-policy.example/privacy/app.html");
				break;
			case 1:
				ArbInternet.shareApp(resources);
				break;
			default:
				ArbInternet.reatingApp(resources);
				break;
		}
	}
}
