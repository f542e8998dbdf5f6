/*
 * Copies one Branchs cursor row into plain fields through read, using two helpers that look up
 * each column first. A column missing from the cursor leaves "" for text, AppContext.EMPTY_GUID
 * for GUIDs and 0 for taxSystem. These are the same values the fields start with, so a partial
 * select still fills every field.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;

/**
 * A Branchs record as the prints use it: the user's branch, and the company info record chosen
 * in the settings (AppContext.branch, AppContext.companyInfo). Images are the card's picture
 * slots; taxSystem is the branch's tax system (TaxSystem: 1 and 2 the
 * two e-invoicing phases, 2 with signed prints).
 */
public final class BranchInfo
  {
    public String guid = AppContext.EMPTY_GUID;
    public String groupGuid = AppContext.EMPTY_GUID;
    public String name = "";
    public String latinName = "";
    public String logoGuid = AppContext.EMPTY_GUID;
    public String signatureGuid = AppContext.EMPTY_GUID;
    public String stampGuid = AppContext.EMPTY_GUID;
    public String headerGuid = AppContext.EMPTY_GUID;
    public String footerGuid = AppContext.EMPTY_GUID;
    public String companyInfo = "";
    public String companyInfoLatin = "";
    public String printInfo = "";
    public String printInfoLatin = "";
    public String commercialRegistry = "";
    public String vatNumber = "";
    public String taxNumber = "";
    public String phone = "";
    public String mobile = "";
    public String email = "";
    public String website = "";
    public String latitude = "";
    public String longitude = "";
    public String country = "";
    public String countryCode = "";
    public String city = "";
    public String district = "";
    public String streetName = "";
    public String buildingNo = "";
    public String postalCode = "";
    public String plotIdentification = "";
    public String notes = "";
    public int taxSystem = 0;

    /**
     * Expects the cursor to be on a row. Every field is overwritten, so reading a second row into
     * the same object keeps nothing from the first. Exceptions from the cursor propagate to the
     * caller.
     */
    public void read(ArbDbCursor cursor) throws Exception
      {
        guid = guid(cursor, "GUID");
        groupGuid = guid(cursor, "GroupGUID");
        name = text(cursor, "Name");
        latinName = text(cursor, "LatinName");
        // Image columns do not share the field names: logo comes from ScreenGUID; signature, stamp
        // and header come from Photo00GUID, Photo01GUID and Photo02GUID; footer comes from
        // FooterGUID.
        logoGuid = guid(cursor, "ScreenGUID");
        signatureGuid = guid(cursor, "Photo00GUID");
        stampGuid = guid(cursor, "Photo01GUID");
        headerGuid = guid(cursor, "Photo02GUID");
        footerGuid = guid(cursor, "FooterGUID");
        companyInfo = text(cursor, "CompanyInfo");
        companyInfoLatin = text(cursor, "CompanyLatinInfo");
        printInfo = text(cursor, "PrintInfo");
        printInfoLatin = text(cursor, "PrintLatinInfo");
        commercialRegistry = text(cursor, "CommercialRegistry");
        vatNumber = text(cursor, "VatNumber");
        taxNumber = text(cursor, "TaxNumber");
        phone = text(cursor, "Phone");
        mobile = text(cursor, "Mobile");
        email = text(cursor, "Email");
        // website reads WebUrl, and countryCode below reads DialingCode.
        website = text(cursor, "WebUrl");
        latitude = text(cursor, "Latitude");
        longitude = text(cursor, "Longitude");
        country = text(cursor, "Country");
        countryCode = text(cursor, "DialingCode");
        city = text(cursor, "City");
        district = text(cursor, "District");
        streetName = text(cursor, "StreetName");
        buildingNo = text(cursor, "BuildingNo");
        postalCode = text(cursor, "PostalCode");
        plotIdentification = text(cursor, "PlotIdentification");
        notes = text(cursor, "Notes");
        // Without the TaxSystem column, taxSystem is 0, which is neither of the two phases named
        // in the class comment.
        taxSystem = cursor.isFieldFound("TaxSystem") ? cursor.getInt("TaxSystem") : 0;
      }

    /**
     * Checks isFieldFound before calling getStr, so a missing column yields "" instead of a lookup
     * on an absent field.
     */
    private static String text(ArbDbCursor cursor, String column)
      {
        return cursor.isFieldFound(column) ? cursor.getStr(column) : "";
      }

    /**
     * Applies the same check to GUID columns, falling back to AppContext.EMPTY_GUID.
     */
    private static String guid(ArbDbCursor cursor, String column)
      {
        return cursor.isFieldFound(column) ? cursor.getGuid(column) : AppContext.EMPTY_GUID;
      }
  }
