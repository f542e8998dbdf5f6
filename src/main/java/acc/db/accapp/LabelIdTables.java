/*
 * Static tables that turn stored numeric codes into label resource ids for pickers and reports,
 * each read by position. Several tables repeat another with none_choice in front, so an index
 * differs by one between the pair. All but one table hold resource ids to resolve later.
 */
package acc.db.accapp;

public abstract class LabelIdTables extends AppConstants
{
	/**
	 * Unlike the other tables, this one holds resolved strings. They are fetched once, when the
	 * class initialises, so a later language change does not reach them.
	 */
	public static final String[] labelTexts = new String[]{
			AppContext.getLang(R.string.appt_new),
			AppContext.getLang(R.string.appt_active),
			AppContext.getLang(R.string.appt_postponed),
			AppContext.getLang(R.string.appt_cancelled),
			AppContext.getLang(R.string.appt_delayed)
	};

	/**
	 * Positions 0 to 3 are open, hold, close and delete.
	 */
	public static final int[] stateBillLabelIds = new int[]{
			R.string.open,
			R.string.hold,
			R.string.close,
			R.string.delete
	};

	/**
	 * Same as stateBillLabelIds with one extra leading entry, so positions are shifted by one.
	 */
	public static final int[] stateBillExtraLabelIds = new int[]{
			R.string.none_choice,
			R.string.open,
			R.string.hold,
			R.string.close,
			R.string.delete
	};

	/**
	 * Payment type by position: 0 cash, 1 futures, 2 bank, 3 credit card, 4 gift card, 5 paypal.
	 */
	public static final int[] labelIdsH = new int[]{
			R.string.cash,
			R.string.futures,
			R.string.bank,
			R.string.credit_card,
			R.string.gift_card,
			R.string.paypal
	};

	/**
	 * Same as labelIdsH (payment types) with one extra leading entry; indexes differ by one between the two.
	 */
	public static final int[] paymentAllIds = new int[]{
			R.string.none_choice,
			R.string.cash,
			R.string.futures,
			R.string.bank,
			R.string.credit_card,
			R.string.gift_card,
			R.string.paypal
	};

	/**
	 * Positions 0 to 3 are inventory, expenses, income and delivery.
	 */
	public static final int[] billTypeLabelIds = new int[]{
			R.string.inventory_kind,
			R.string.expenses_kind,
			R.string.income_kind,
			R.string.delivery
	};

	/**
	 * This is billTypeLabelIds behind a none_choice entry, so delivery is 3 there and 4 here.
	 */
	public static final int[] billTypeLabelIdsWithExport = new int[]{
			R.string.none_choice,
			R.string.inventory_kind,
			R.string.expenses_kind,
			R.string.income_kind,
			R.string.delivery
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

	/**
	 * Five kinds by position: purchases, taxes, entries, bills and stock.
	 */
	public static final int[] labelIdsL = new int[]{
			R.string.purchases_kind,
			R.string.taxes_kind,
			R.string.entries_kind,
			R.string.bills_kind,
			R.string.stock_kind
	};

	/**
	 * Three measures by position: bill count, net amount and unit count.
	 */
	public static final int[] labelIdsM = new int[]{
			R.string.bills_count,
			R.string.net_amount,
			R.string.units_count
	};

	/**
	 * Fourteen sizes, where position i holds size_(i+1); for example, position 0 is size_1 and
	 * position 13 is size_14.
	 */
	public static final int[] labelIdsN = new int[]{
			R.string.size_1,
			R.string.size_2,
			R.string.size_3,
			R.string.size_4,
			R.string.size_5,
			R.string.size_6,
			R.string.size_7,
			R.string.size_8,
			R.string.size_9,
			R.string.size_10,
			R.string.size_11,
			R.string.size_12,
			R.string.size_13,
			R.string.size_14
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

	/**
	 * Position 0 is the error label, so the account kinds run from 1 (assets) to 8 (losses).
	 */
	public static final int[] accountTypes = new int[]{
			R.string.acc_error,
			R.string.acc_assets,
			R.string.acc_income,
			R.string.acc_liabilities,
			R.string.acc_trading,
			R.string.acc_main,
			R.string.acc_capital,
			R.string.acc_revenues,
			R.string.acc_losses
	};

	/**
	 * Positions 1 to 7 follow the same order as positions 1 to 7 of basePriceLabelIds; for
	 * example, 5 is the retail price in both. Position 0 is none here but cost there, and 8 and 9
	 * add last cost and last price.
	 */
	public static final int[] priceLabelIds = new int[]{
			R.string.none_choice,
			R.string.wholesale_price,
			R.string.half_wholesale_price,
			R.string.distributor,
			R.string.export_price,
			R.string.retail_price,
			R.string.consumer_price,
			R.string.offer_price,
			R.string.last_cost,
			R.string.last_price
	};

	public static final int[] basePriceLabelIds = new int[]{
			R.string.cost,
			R.string.wholesale_price,
			R.string.half_wholesale_price,
			R.string.distributor,
			R.string.export_price,
			R.string.retail_price,
			R.string.consumer_price,
			R.string.offer_price
	};

	/**
	 * Six cost policies by position, from 0 max cost to 5 average cost.
	 */
	public static final int[] pricePolicyLabelIds = new int[]{
			R.string.max_cost,
			R.string.mid_cost,
			R.string.last_net_cost,
			R.string.last_cost_after_discount,
			R.string.default_cost,
			R.string.average_cost
	};

	/**
	 * This is pricePolicyLabelIds followed by basePriceLabelIds, so position 6+k here equals
	 * position k there. For example, 7 is the wholesale price, which is 1 in basePriceLabelIds.
	 */
	public static final int[] priceCostIds = new int[]{
			R.string.max_cost,
			R.string.mid_cost,
			R.string.last_net_cost,
			R.string.last_cost_after_discount,
			R.string.default_cost,
			R.string.average_cost,
			R.string.cost,
			R.string.wholesale_price,
			R.string.half_wholesale_price,
			R.string.distributor,
			R.string.export_price,
			R.string.retail_price,
			R.string.consumer_price,
			R.string.offer_price
	};

	/**
	 * Position 0 is both; positions 1 and 3 (returns, received) are the two entries of labelIdsX.
	 */
	public static final int[] labelIdsU = new int[]{
			R.string.both,
			R.string.returns_kind,
			R.string.receipts_kind,
			R.string.received_kind,
			R.string.input_kind,
			R.string.output_kind
	};

	public static final int[] labelIdsV = new int[]{
			R.string.daily,
			R.string.custom_period,
			R.string.suspended,
			R.string.detailed
	};

	/**
	 * Position 0 is touch POS and position 1 is basic POS.
	 */
	public static final int[] labelIdsW = new int[]{
			R.string.touch_pos,
			R.string.basic_pos
	};

	public static final int[] labelIdsX = new int[]{
			R.string.returns_kind,
			R.string.received_kind
	};

	/**
	 * Position 0 is none, followed by four sub-permission groups.
	 */
	public static final int[] labelIdsY = new int[]{
			R.string.none_choice,
			R.string.sub_sections,
			R.string.sub_stock,
			R.string.sub_screens,
			R.string.sub_security
	};

	/**
	 * Six unit choices: default, first to fourth, then fixed at position 5.
	 */
	public static final int[] unityLabelIds = new int[]{
			R.string.default_choice,
			R.string.first_choice,
			R.string.second_choice,
			R.string.third_choice,
			R.string.fourth_choice,
			R.string.fixed_choice
	};

	/**
	 * Position 0 is none, then add, modified, delete and printed.
	 */
	public static final int[] labelIdsAa = new int[]{
			R.string.none_choice,
			R.string.add,
			R.string.modified,
			R.string.delete,
			R.string.printed
	};

	/**
	 * Position 0 is none, then bill number, simplified QR and full QR.
	 */
	public static final int[] labelIdsAb = new int[]{
			R.string.none_choice,
			R.string.bill_number,
			R.string.qr_simplified,
			R.string.qr_full
	};

	/**
	 * Position 0 is none, then eight tax schemes, with "other" last at position 8.
	 */
	public static final int[] labelIdsAc = new int[]{
			R.string.none_choice,
			R.string.tax_saudi_phase1,
			R.string.tax_saudi_phase2,
			R.string.tax_egypt,
			R.string.tax_jordan,
			R.string.tax_turkey,
			R.string.tax_iraq,
			R.string.tax_malaysia,
			R.string.tax_other
	};

	public static final int[] labelIdsAd = new int[]{
			R.string.acc_date,
			R.string.type
	};

	/**
	 * Twelve column headers, from code at position 0 to difference at position 11.
	 */
	public static final int[] labelIdsAe = new int[]{
			R.string.code_column,
			R.string.material_column,
			R.string.group_column,
			R.string.part_column,
			R.string.cost_center,
			R.string.unit_column,
			R.string.qty,
			R.string.unit_total,
			R.string.total,
			R.string.cost,
			R.string.balance,
			R.string.difference
	};

	public static final int[] labelIdsAf = new int[]{
			R.string.normal_mode,
			R.string.file_mode,
			R.string.auto_mode,
			R.string.display_mode
	};

	/**
	 * Position 0 is Google Drive and position 1 is the local disk.
	 */
	public static final int[] labelIdsAg = new int[]{
			R.string.google_drive,
			R.string.local_disk
	};

	public static final int[] labelIdsAh = new int[]{
			R.string.weekly,
			R.string.per_shift
	};

	/**
	 * Position 0 warns and position 1 refuses.
	 */
	public static final int[] labelIdsAi = new int[]{
			R.string.freeze_warn,
			R.string.freeze_deny
	};

	public static final int[] labelIdsAj = new int[]{
			R.string.general,
			R.string.pos_mode,
			R.string.map_mode,
			R.string.pos_mode,
			R.string.distributor,
			R.string.search_window
	};

	public static final int[] labelIdsAk = new int[]{
			R.string.general,
			R.string.waiter,
			R.string.delivery,
			R.string.catalogue,
			R.string.display_screen,
			R.string.orders_mode
	};
}
