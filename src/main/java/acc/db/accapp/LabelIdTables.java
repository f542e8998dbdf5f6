package acc.db.accapp;

/**
 * Static label tables. labelTexts resolves its strings once, when the class loads; the int arrays
 * hold resource ids that are resolved wherever they are used.
 */
public abstract class LabelIdTables extends AppConstants
{
	public static final String[] labelTexts = new String[]{
			AppContext.getLang(2131887967),
			AppContext.getLang(2131886204),
			AppContext.getLang(2131888136),
			AppContext.getLang(2131886826),
			AppContext.getLang(2131887065)
	};

	public static final int[] stateBillLabelIds = new int[]{
			2131888031,
			2131887294,
			2131886897,
			2131887066
	};

	/**
	 * Same as stateBillLabelIds with one extra leading entry, so positions are shifted by one.
	 */
	public static final int[] stateBillExtraLabelIds = new int[]{
			2131887981,
			2131888031,
			2131887294,
			2131886897,
			2131887066
	};

	public static final int[] labelIdsH = new int[]{
			2131886859,
			2131887236,
			2131886721,
			2131886998,
			2131887249,
			2131888098
	};

	/**
	 * Same as labelIdsH (payment types) with one extra leading entry; indexes differ by one between the two.
	 */
	public static final int[] paymentAllIds = new int[]{
			2131887981,
			2131886859,
			2131887236,
			2131886721,
			2131886998,
			2131887249,
			2131888098
	};

	public static final int[] billTypeLabelIds = new int[]{
			2131887341,
			2131887179,
			2131887299,
			2131887081
	};

	/**
	 * Same as labelIdsJ with one extra leading entry.
	 */
	public static final int[] billTypeLabelIdsWithExport = new int[]{
			2131887981,
			2131887341,
			2131887179,
			2131887299,
			2131887081
	};

	/**
	 * The BillType of a bill pattern (BillsPatterns.BillType), by position: 0 purchases, 1 sales,
	 * 2 purchase returns, 3 sales returns, 4 input, 5 output.
	 */
	public static final int[] billPatternTypeIds = new int[]{
			R.string.purchases,
			R.string.sales,
			R.string.purchases_returns,
			R.string.sales_returns,
			R.string.input_kind,
			R.string.output_kind
	};

	/** PosPatterns.Type by position: 0 sales, 1 purchases (AppMenuBase picks the buy icons for 1). */
	public static final int[] posTypeLabels = new int[]{
			R.string.sales,
			R.string.purchases
	};

	/** PosPatterns.TypeMerge by position: 1 marks a returns pattern, whose totals count negative. */
	public static final int[] posTypeMergeLabels = new int[]{
			R.string.none_choice,
			R.string.returns_kind
	};

	/** PosBondsPatterns.Type by position (the pattern kind of a POS voucher card). */
	public static final int[] bondPosTypeLabels = new int[]{
			R.string.receipts_vouchers,
			R.string.payment_vouchers
	};

	public static final int[] labelIdsL = new int[]{
			2131888229,
			2131888718,
			2131887161,
			2131886765,
			2131888659
	};

	public static final int[] labelIdsM = new int[]{
			2131886770,
			2131887966,
			2131888801
	};

	/**
	 * Entry order matters to whoever indexes this array; the last four ids are lower than the
	 * first ten.
	 */
	public static final int[] labelIdsN = new int[]{
			2131888607,
			2131888608,
			2131888609,
			2131888610,
			2131888611,
			2131888612,
			2131888613,
			2131888614,
			2131888615,
			2131888616,
			2131888603,
			2131888604,
			2131888605,
			2131888606
	};

	// Materials.Type: 0 stock item, 1 service
	public static final int[] materialTypes = new int[]{
			R.string.material_type_stock,
			R.string.material_type_service
	};

	/**
	 * The languages of the prints and reports by their index (SettingsStore.selectedIndex /
	 * lastIndex): 0 English, 1 Arabic, 2 French (the Latin language files), 3 German and 4 Turkish
	 * (the report layouts with the _de and _tr suffixes, AccountUtils.appendReportSuffix).
	 */
	public static final int[] languageIds = new int[]{
			R.string.arb_english,
			R.string.arb_arabic,
			R.string.arb_french,
			R.string.arb_german,
			R.string.arb_turkish
	};

	/** OffersForm.Type by position: 0 an offer by quantity, 1 an offer by discount. */
	public static final int[] offerTypes = new int[]{
			R.string.qty,
			R.string.disc_label
	};

	public static final int[] accountTypes = new int[]{
			2131886130,
			2131886124,
			2131886136,
			2131886138,
			2131886162,
			2131886143,
			2131886126,
			2131886161,
			2131886140
	};

	public static final int[] priceLabelIds = new int[]{
			2131887981,
			2131888900,
			2131888901,
			2131887128,
			2131887175,
			2131887432,
			2131886965,
			2131888018,
			2131888716,
			2131887380
	};

	/**
	 * Its entries from the second one onward match labelIdsQ's entries two through eight.
	 */
	public static final int[] basePriceLabelIds = new int[]{
			2131886979,
			2131888900,
			2131888901,
			2131887128,
			2131887175,
			2131887432,
			2131886965,
			2131888018
	};

	public static final int[] pricePolicyLabelIds = new int[]{
			2131887497,
			2131887875,
			2131887378,
			2131887376,
			2131887045,
			2131886705
	};

	/**
	 * labelIdsS followed by labelIdsR, in that order; the three arrays must be kept in step.
	 */
	public static final int[] priceCostIds = new int[]{
			2131887497,
			2131887875,
			2131887378,
			2131887376,
			2131887045,
			2131886705,
			2131886979,
			2131888900,
			2131888901,
			2131887128,
			2131887175,
			2131887432,
			2131886965,
			2131888018
	};

	public static final int[] labelIdsU = new int[]{
			2131886803,
			2131888374,
			2131888358,
			2131888359,
			2131887334,
			2131888063
	};

	public static final int[] labelIdsV = new int[]{
			2131887027,
			2131887023,
			2131888665,
			2131887108
	};

	public static final int[] labelIdsW = new int[]{
			2131888763,
			2131886734
	};

	public static final int[] labelIdsX = new int[]{
			2131888374,
			2131888359
	};

	public static final int[] labelIdsY = new int[]{
			2131887981,
			2131888416,
			2131888660,
			2131888404,
			2131888417
	};

	public static final int[] unityLabelIds = new int[]{
			2131887061,
			2131887208,
			2131888415,
			2131888719,
			2131887221,
			2131887209
	};

	public static final int[] labelIdsAa = new int[]{
			2131887981,
			2131886207,
			2131887881,
			2131887066,
			2131888171
	};

	public static final int[] labelIdsAb = new int[]{
			2131887981,
			2131886749,
			2131886743,
			2131886746
	};

	public static final int[] labelIdsAc = new int[]{
			2131887981,
			2131888387,
			2131888388,
			2131887141,
			2131887391,
			2131888778,
			2131887351,
			2131887439,
			2131888926
	};

	public static final int[] labelIdsAd = new int[]{
			2131886128,
			2131888780
	};

	public static final int[] labelIdsAe = new int[]{
			2131886908,
			2131887460,
			2131887265,
			2131888073,
			2131886981,
			2131888791,
			2131888282,
			2131888146,
			2131888742,
			2131886979,
			2131886715,
			2131888269
	};

	public static final int[] labelIdsAf = new int[]{
			2131887984,
			2131887198,
			2131886687,
			2131887127
	};

	public static final int[] labelIdsAg = new int[]{
			2131887259,
			2131887120
	};

	public static final int[] labelIdsAh = new int[]{
			2131888883,
			2131888435
	};

	public static final int[] labelIdsAi = new int[]{
			2131888886,
			2131887084
	};

	/**
	 * The same id appears at index 1 and index 3.
	 */
	public static final int[] labelIdsAj = new int[]{
			2131887239,
			2131888115,
			2131887454,
			2131888115,
			2131887128,
			2131888408
	};

	public static final int[] labelIdsAk = new int[]{
			2131887239,
			2131888880,
			2131887081,
			2131886866,
			2131887124,
			2131888054
	};
}
