package acc.db.accapp;

/**
 * One colour swap of ViewStyler.applyColorsToLayout: a layout whose background is
 * backgroundColor gets textColor instead; the buttons of the tree take the first pair's textColor
 * as their background colour.
 */
public final class ColorPair {
    /**
     * Both values are Android colour ints; the pair is used only as a swap rule, never changed.
     */
    public int backgroundColor;
    public int textColor;
}
