/*
 * Holds one entry's ratio, index, level, text and visibility; new instances start at level 2 and
 * visible.
 */
package acc.db.accapp;

public final class DisplayOptions
{
    public double ratio;
    public int index, level;
    public String text;
    public boolean visible;

    public DisplayOptions()
    {
        ratio = 0;
        index = 0;
        text = "";
        level = 2;
        visible = true;
    }
}
