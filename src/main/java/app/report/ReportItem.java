/*
 * Holds the settings of one report element as a plain mutable record: position and size, bound
 * text or field, and how it is drawn. The constructor and reset fill in the same defaults, while
 * the int constructor leaves Java defaults. PageLayout reads visibility as the item's type and
 * width as a band height, and ReportPrinter2 reads dataType, the colours and the font flags when
 * drawing.
 */
package app.report;

// ── ReportItem data structure ──────────────────────────────────────────────

public final class ReportItem {

    // ── Layout ─────────────────────────────────────────────────────────────
    public int left;
    public int top;
    /**
     * PageLayout reads width as the band height for band items and as the page height for the
     * type-2 item.
     */
    public int width;
    public int height;
    /**
     * PageLayout uses padding only on the type-2 item, dividing it by 1.3 to get the page margin.
     */
    public int padding;
    public int lineWidth;

    // ── Text & field binding ───────────────────────────────────────────────
    public String text;
    /**
     * Name of the cursor column that supplies the value when the item is drawn by drawField.
     */
    public String fieldName;
    public String formatString;
    public String caption;
    public String mask;
    public String hint;

    // ── Appearance & layout ────────────────────────────────────────────────
    public int visibility;
    public int alignment;
    public int borderColor;
    public int backColor;
    public int textColor;
    public int borderWidth;
    public int horizontalAlign;
    public int verticalAlign;
    /**
     * Chooses how drawing formats the value, for example 13 and 14 for amounts in words, 16 for
     * localized text and 17 to 19 for images.
     */
    public int dataType;
    public int borderStyle;
    public PrintField printInfo;
    public int rotation;
    public int tabStop;
    public String fontName;
    public int fontSize;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikeout;
    public boolean regular;
    public boolean transparent;
    public boolean wordWrap;
    public boolean shrinkToFit;
    public boolean autoHeight;

    public ReportItem() {
        left            = 0;
        top             = 0;
        width           = 0;
        height          = 0;
        padding         = 0;
        lineWidth       = 1;
        text            = "";
        fieldName       = "";
        formatString    = "";
        caption         = "";
        mask            = "";
        hint            = "";
        visibility      = 1;
        alignment       = 2;
        // Opaque black in Android's ARGB int form; backColor -1 is opaque white.
        borderColor     = -16777216;
        backColor       = -1;
        textColor       = -16777216;
        borderWidth     = 1;
        horizontalAlign = 2;
        verticalAlign   = 2;
        dataType        = 1;
        borderStyle     = 1;
        printInfo       = PrintField.None;
        rotation        = 1;
        tabStop         = 1;
        fontName        = "Arial";
        fontSize        = 10;
        bold            = false;
        italic          = false;
        underline       = false;
        strikeout       = false;
        regular         = false;
        transparent     = true;
        wordWrap        = true;
        shrinkToFit     = false;
        autoHeight      = true;
    }

    /**
     * Restores the constructor defaults, except that padding is left unchanged and tabStop becomes
     * 2 instead of 1.
     */
    public final void reset() {
        left        = 0;
        top         = 0;
        width       = 0;
        height      = 0;
        text        = "";
        fieldName   = "";
        formatString = "";
        caption     = "";
        mask        = "";
        hint        = "";
        visibility  = 1;
        alignment   = 2;
        lineWidth   = 1;
        borderColor = -16777216;
        backColor   = -1;
        textColor   = -16777216;
        borderWidth = 1;
        horizontalAlign = 2;
        verticalAlign   = 2;
        dataType    = 1;
        borderStyle = 1;
        printInfo   = PrintField.None;
        rotation    = 1;
        tabStop     = 2;
        fontName    = "Arial";
        fontSize    = 10;
        bold        = false;
        italic      = false;
        underline   = false;
        strikeout   = false;
        regular     = false;
        transparent = true;
        wordWrap    = true;
        shrinkToFit = false;
        autoHeight  = true;
    }

    // Leaves every field at its Java default.
    public ReportItem(int ignored) {}
}
