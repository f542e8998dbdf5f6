package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;

/**
 * A Currency record: the default currency of the open database (AppContext.defaultCurrency).
 * The code is also the symbol shown after amounts.
 */
public final class CurrencyInfo
  {
    /**
     * Holds the empty GUID until read fills it from a row.
     */
    public String guid = AppContext.EMPTY_GUID;
    public String code = "";
    public String symbol = "";
    public String name = "";
    public String latinName = "";

    public void read(ArbDbCursor cursor)
      {
        guid = cursor.getGuid("GUID");
        code = cursor.getStr("Code");
        // No symbol column is read, so the symbol always equals the code.
        symbol = code;
        name = cursor.getStr("Name");
        latinName = cursor.getStr("LatinName");
      }
  }
