package acc.db.accapp;

/**
 * One line of a bill or POS bill, with the BillItems / PosItems column names that
 * AccountUtils.saveBillItems and savePosItems write. Quantities are in base units (qty and
 * bonusQty already multiplied by unityFactor), amounts in the base currency; discCelsius,
 * extraCelsius and vatCelsius are percentages.
 */
public final class ItemTotals
{
	public int number = 0;
	
	public int numberOrder = 0;
	public String guid = "00000000-0000-0000-0000-000000000000";
	public String materialGuid = "00000000-0000-0000-0000-000000000000";
	public String vatGuid = "00000000-0000-0000-0000-000000000000";
	public String costGuid = "00000000-0000-0000-0000-000000000000";
	public String storeGuid = "00000000-0000-0000-0000-000000000000";
	public int unity = 0;
	public double qty = 0;
	public double price = 0;
	public int indexOffer = 0;
	public double unityFactor = 1;
	public String notes = "";
	public int printer = 0;
	public double vatInclusive = 0;
	public double extra = 0;
	
	public double vatCelsius = 0;
	public double vatExclusive = 0;
	public double bonusQty = 0;
	public double disc = 0;
	public double discCelsius = 0;
	public double extraCelsius = 0;
	public String size = "";
	public String color = "";
	
	/**
	 * The line's final total (TotalFinal): quantity times price over the unit factor, plus the
	 * VAT added on top, minus the discount, plus the extra. A factor of 0 is replaced by 1 and
	 * written back to the field, so the division never divides by zero. For example,
	 * 10 * 5 / 1 + 2 - 1 + 0 = 51.
	 */
	public final double getTotal()
	{
		if(unityFactor == 0)
			unityFactor = 1;

		double total = ((qty * price) / unityFactor) + vatExclusive
				- disc + extra;
		return total;
	}

	/**
	 * The line's share of the materials total (TotalMats): quantity times price over the unit
	 * factor, less the VAT included in the price (vatInclusive at the rate vatCelsius), measured
	 * against the full total.
	 */
	public final double getMatsTotal()
	{		
		if(unityFactor == 0)
			unityFactor = 1;

		double total = ((qty * price) / unityFactor);
		total = MaterialCostCalc.calcSalePriceFromMargin(
				vatInclusive, vatCelsius, total, getTotal());
		return total;
	}
}
