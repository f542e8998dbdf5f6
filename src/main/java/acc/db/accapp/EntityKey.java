/*
 * Holds a key either as a nonzero numeric type or as a text value; the constructor picks the
 * starting form and toKeyString turns it into one string.
 */
package acc.db.accapp;

public final class EntityKey
  {
    public String text;
    public int type;
    public String extra;
    /** The shown value of a label/value row (delivery bill and customer info dialogs); text is its label. */
    public String value = "";

    public EntityKey(int initKind)
      {
        switch (initKind)
          {
            case 1:
                this.text = "";
                this.extra = "";
                this.type = 1;
                break;
            case 2:
                this.type = 0;
                this.text = "";
                this.extra = "";
                break;
            default:
                this.type = 0;
                this.text = "00000000-0000-0000-0000-000000000000";
                this.extra = "";
                break;
          }
      }

    /**
     * A nonzero type wins over text, so a kind-1 key gives "1". With type 0, the all-zero GUID
     * text gives "", so a default key and a kind-2 key both produce "".
     */
    public String toKeyString()
      {
        if (this.type != 0)
          {
            return Integer.toString(this.type);
          }
        return !this.text.equals("00000000-0000-0000-0000-000000000000") ? this.text : "";
      }
  }
