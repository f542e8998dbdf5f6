package acc.db.accapp;

public final class ItemTotals
{
	public int type = 0;
	
	public int status = 0;
	public String itemGuid = "00000000-0000-0000-0000-000000000000";
	public String accountGuid = "00000000-0000-0000-0000-000000000000";
	public String costCenterGuid = "00000000-0000-0000-0000-000000000000";
	public String unitGuid = "00000000-0000-0000-0000-000000000000";
	public String storeGuid = "00000000-0000-0000-0000-000000000000";
	public int taxType = 0;
	public double quantity = 0;
	public double unitPrice = 0;
	public int discountType = 0;
	public double factor = 1;
	public String note = "";
	public int taxFlag = 0;
	public double marginPercent = 0;
	public double extraCost = 0;
	
	public double marginFixed = 0;
	public double taxValue = 0;
	public double bonusValue = 0;
	public double discountValue = 0;
	public double balanceValue = 0;
	public double netValue = 0;
	public String label = "";
	public String label2 = "";
	
	/**
	 * A factor of 0 is replaced by 1 and written back to the field, so the division never divides
	 * by zero. For example, 10 * 5 / 1 + 2 - 1 + 0 = 51.
	 */
	public final double getTotal()
	{
		if(factor == 0)
			factor = 1;

		double total = ((quantity * unitPrice) / factor) + taxValue
				- discountValue + extraCost;
		return total;
	}

	/**
	 * The net total is quantity times price over factor, adjusted by the margin against the full
	 * total.
	 */
	public final double getNetTotal()
	{		
		if(factor == 0)
			factor = 1;

		double total = ((quantity * unitPrice) / factor);
		total = MaterialCostCalc.calcSalePriceFromMargin(
				marginPercent, marginFixed, total, getTotal());
		return total;
	}
}
