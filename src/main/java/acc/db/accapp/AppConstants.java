/*
 * Builds storage paths and file names from the global AccountUtils.billingMode, and holds fixed
 * lookup arrays of price levels, app names and title string resources. getGoldenAccountPath and
 * getDatabaseFolder both check SettingsStore.documentExternal so that the root folder name is not
 * added when the document path already has it. getDatabaseFolder also nests the name of any open
 * database. The results are relative segments that start with File.separator, and they are worked
 * out from the global state at each call.
 */
package acc.db.accapp;

import java.io.File;

public abstract class AppConstants {

	/**
	 * Where the separator is "/", this is "/Android/db/".
	 */
	public static final String dataPath = File.separator + "Android" +
			File.separator + "db" + File.separator;

	public static final String[] priceLevels = {"PriceNull", "Wholesale", "WholesaleHalf",
			"Distributor", "Export", "Mafraq", "Consumer", "Offer", "Last", "LastCustom"};
	/**
	 * These are the first eight entries of priceLevels, in the same order, so an index below eight
	 * names the same level in both arrays.
	 */
	public static final String[] basePriceLevels = {"PriceNull", "Wholesale", "WholesaleHalf",
			"Distributor", "Export", "Mafraq", "Consumer", "Offer"};
	public static final String[] appNames = {"None", "Windows", "Golden Accounting", "Business Accounting",
			"Golden POS", "Waiter", "Distribution System",
			"Delivery", "Catalogue", "Smart POS",
			"Administrator System", "Display Screen", "Orders Screen", "Simplified Accounting"};
	public static final int[] titleResIds = {
			R.string.appname_accounting,
			R.string.appname_pos,
			R.string.appname_business,
			R.string.appname_activation
	};

	public static String getGoldenAccountPath() {
		// When the external document path already has the root folder name, only a separator is
		// returned, so the name does not appear twice.
		if (SettingsStore.documentExternal.contains("GoldenAccount"))
			return File.separator;
		else
			return File.separator + "GoldenAccount" + File.separator;
	}

	public static String getDatabaseFolder() {
		String folder;

		// For example, billingMode 11 gives "POS". Any mode not listed, including 1, uses the
		// default folder name.
		switch (AccountUtils.billingMode) {
			case 14: folder = "SmartPOS"; break;
			case 11: folder = "POS"; break;
			case 15: folder = "Activation"; break;
			case 12: folder = "Business"; break;
			case 2: folder = "Waiter"; break;
			case 3: folder = "Delivery"; break;
			case 5: folder = "Catalogue"; break;
			case 7: folder = "Distribution"; break;
			case 8: folder = "Display Screen"; break;
			case 6: folder = "Orders Screen"; break;
			default: folder = "Account & POS"; break;
		}

		String suffix;
		if (SettingsStore.documentExternal.contains("GoldenAccount")) {
			suffix = File.separator + folder + File.separator;
		} else {
			// For example, with mode 11 and no root name in documentExternal, this gives
			// "/GoldenAccount/POS/".
			suffix = File.separator + "GoldenAccount" + File.separator + folder + File.separator;
		}

		// an open database gets its own sub folder
		if (AppContext.isDatabaseOpen()) {
			// With the example above and a database named Main, the result becomes
			// "/GoldenAccount/POS/Main/".
			suffix = TextBuilder.newBuilder1(suffix).append(AppContext.connection.database)
                    .append(File.separator).toString();
		}

		return suffix;
	}

	/**
	 * Modes 4 and 11 map to the same name, and any unlisted mode falls to the final default.
	 */
	public static String getBackupMediaDbName() {
		int mode = AccountUtils.billingMode;
		if (mode == 1) return "nomedia_b.db";
		if (mode == 12) return "bomedia_b.db";
		if (mode == 15) return "aomedia_b.db";
		if (mode == 13) return "eomedia_b.db";
		if (mode == 11) return "pomedia_b.db";
		if (mode == 2) return "womedia_b.db";
		if (mode == 3) return "deledia_b.db";
		if (mode == 5) return "camedia_b.db";
		if (mode == 9) return "cumedia_b.db";
		if (mode == 7) return "dimedia_b.db";
		if (mode == 6) return "pamedia_b.db";
		if (mode == 10) return "admedia_b.db";
		if (mode == 4) return "pomedia_b.db";
		return "momedia_b.db";
	}

	/**
	 * Uses the same names as getBackupMediaDbName without the "_b" part, and this one also maps
	 * mode 8.
	 */
	public static String getMediaDbName() {
		int mode = AccountUtils.billingMode;
		if (mode == 1) return "nomedia.db";
		if (mode == 12) return "bomedia.db";
		if (mode == 15) return "aomedia.db";
		if (mode == 13) return "eomedia.db";
		if (mode == 11) return "pomedia.db";
		if (mode == 2) return "womedia.db";
		if (mode == 3) return "deledia.db";
		if (mode == 8) return "domedia.db";
		if (mode == 5) return "camedia.db";
		if (mode == 9) return "cumedia.db";
		if (mode == 7) return "dimedia.db";
		if (mode == 6) return "pamedia.db";
		if (mode == 10) return "admedia.db";
		if (mode == 4) return "pomedia.db";
		return "momedia.db";
	}

	public static String getInfoFileName() {
		int mode = AccountUtils.billingMode;
		String suffix;
		if (mode == 1) suffix = "accounting";
		else if (mode == 12) suffix = "business";
		else if (mode == 15) suffix = "activation";
		else if (mode == 11) suffix = "pos";
		else if (mode == 2) suffix = "waiter";
		else if (mode == 7) suffix = "distribution";
		else if (mode == 3) suffix = "delivery";
		else if (mode == 5) suffix = "catalogue";
		else if (mode == 8) suffix = "displayscreen";
		else if (mode == 6) suffix = "ordersscreen";
		else if (mode == 14) suffix = "smartpos";
		else suffix = "info";
		// For example, mode 11 gives "info_pos.ap", and any unlisted mode gives "info_info.ap".
		return TextBuilder.concat3("info_", suffix, ".ap");
	}
}
