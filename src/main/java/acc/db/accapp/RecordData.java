package acc.db.accapp;

/**
 * Plain data holder.
 */
public final class RecordData
{
    public int    firstNumber;
    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;
    public int    secondNumber;
    public String fifthText;
    public double firstAmount;
    public double secondAmount;
    public String sixthText;
    public String seventhText;
}
