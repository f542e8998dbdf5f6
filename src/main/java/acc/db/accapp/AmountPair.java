package acc.db.accapp;

/**
 * Container class for an amount and a total value.
 */
public final class AmountPair
{
    /** The amount value. */
    public double amount;

    /** The total value. */
    public double total;


    /**
     * Starts both values at zero, the same as the int overload.
     */
    public AmountPair()
    {
        this.amount = 0.0;
        this.total = 0.0;
    }

    /** Leaves both values at their default of zero. */
    public AmountPair(int ignored)
    {
    }
}
