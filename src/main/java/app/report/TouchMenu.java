/*
 * Supplies report printers with company and branch images, the text behind named print fields, and
 * QR code bitmaps. Image lookups and most company fields read the shared AppContext.companyInfo
 * and AppContext.branch records. When SettingsStore.isCompactMode is on, non-empty branch values
 * take the place of company values. resolvePrintField also uses the print state inherited from
 * ReportPrinter2 (currentPage, pageCount, arabicMode and cursor). The two QR builders read columns
 * of the row the cursor currently points at, so the caller must position the cursor on the wanted
 * row before asking for a QR code or the NoItems field.
 */
package app.report;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.R;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.TaxQrCodeBuilder;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class TouchMenu extends ReportPrinter2 {
    /**
     * Returns the branch logo when compact mode is on and the branch id is not the all-zero GUID,
     * and otherwise the company logo. Example: in compact mode with a branch id set, if loadImage
     * returns null for the branch, the company id is tried next. Returns null when both ids equal
     * the all-zero GUID or when loading throws.
     */
    public static Bitmap getCompanyLogo()
    {
        try
        {
            // The early exit needs both ids to match; if only the company id is all-zero and
            // compact mode is off, that id is still passed to loadImage.
            if ((AppContext.companyInfo.logoGuid.equals("00000000-0000-0000-0000-000000000000"))
                    && (AppContext.branch.logoGuid.equals("00000000-0000-0000-0000-000000000000")))
                return null;

            Bitmap image=null;

            // The branch image is tried first only in compact mode, and the company image is tried
            // whenever that attempt is skipped or yields null.
            if ((SettingsStore.isCompactMode) && (!AppContext.branch.logoGuid.equals("00000000-0000-0000-0000-000000000000")))
                image=AccountUtils.loadImage(AppContext.branch.logoGuid,true);

            if (image==null) image=AccountUtils.loadImage(AppContext.companyInfo.logoGuid,true);

            return image;
        }
        catch (Exception ex)
        {
            // Any exception, including one from a null companyInfo or branch record, is logged
            // under DB465 and reported as having no image.
            ArbGlobal.addError("DB465",ex);
            return null;
        }
    }
    /**
     * Uses the same compact-mode branch-first and company-fallback order as getCompanyLogo,
     * applied to the signature ids, and logs errors under the same DB465 code.
     */
    public static Bitmap getCompanySignature()
    {
        try
        {
            if ((AppContext.companyInfo.signatureGuid.equals("00000000-0000-0000-0000-000000000000"))
                    && (AppContext.branch.signatureGuid.equals("00000000-0000-0000-0000-000000000000")))
                return null;

            Bitmap image=null;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.signatureGuid.equals("00000000-0000-0000-0000-000000000000")))
                image=AccountUtils.loadImage(AppContext.branch.signatureGuid,true);

            if (image==null) image=AccountUtils.loadImage(AppContext.companyInfo.signatureGuid,true);

            return image;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB465",ex);
            return null;
        }
    }
    /**
     * Uses the same branch-first and company-fallback order as getCompanyLogo, applied to the
     * stamp ids; null means both ids are all-zero, no image loaded, or an exception occurred.
     */
    public static Bitmap getCompanyStamp()
    {
        try
        {
            if ((AppContext.companyInfo.stampGuid.equals("00000000-0000-0000-0000-000000000000"))
                    && (AppContext.branch.stampGuid.equals("00000000-0000-0000-0000-000000000000")))
                return null;

            Bitmap image=null;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.stampGuid.equals("00000000-0000-0000-0000-000000000000")))
                image=AccountUtils.loadImage(AppContext.branch.stampGuid,true);

            if (image==null) image=AccountUtils.loadImage(AppContext.companyInfo.stampGuid,true);

            return image;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB465",ex);
            return null;
        }
    }
    /**
     * Uses the same lookup order as getCompanyLogo, applied to the header image ids.
     */
    public static Bitmap getCompanyHeader()
    {
        try
        {
            if ((AppContext.companyInfo.headerGuid.equals("00000000-0000-0000-0000-000000000000"))
                    && (AppContext.branch.headerGuid.equals("00000000-0000-0000-0000-000000000000")))
                return null;

            Bitmap image=null;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.headerGuid.equals("00000000-0000-0000-0000-000000000000")))
                image=AccountUtils.loadImage(AppContext.branch.headerGuid,true);

            if (image==null) image=AccountUtils.loadImage(AppContext.companyInfo.headerGuid,true);

            return image;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB465",ex);
            return null;
        }
    }
    /**
     * Uses the same lookup order as getCompanyLogo, applied to the footer image ids.
     */
    public static Bitmap getCompanyFooter()
    {
        try
        {
            if ((AppContext.companyInfo.footerGuid.equals("00000000-0000-0000-0000-000000000000"))
                    && (AppContext.branch.footerGuid.equals("00000000-0000-0000-0000-000000000000")))
                return null;

            Bitmap image=null;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.footerGuid.equals("00000000-0000-0000-0000-000000000000")))
                image=AccountUtils.loadImage(AppContext.branch.footerGuid,true);

            if (image==null) image=AccountUtils.loadImage(AppContext.companyInfo.footerGuid,true);

            return image;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB465",ex);
            return null;
        }
    }
    /**
     * Maps a print field tag to its text through a chain of reference comparisons and returns
     * defaultValue for any tag not listed. Company fields take the company value, which a
     * non-empty branch value replaces in compact mode. Branch fields return the branch value
     * unchanged.
     */
    @Override
    public final String resolvePrintField(PrintField tag, String defaultValue) {
        if (tag == PrintField.PrintDate)
        {
            // All three date and time fields read the current time at call time and replace
            // hyphens with slashes, so a hyphen-separated date prints with slash separators.
            return AccountUtils.truncateToDate(AppContext.getDateTimeNow()).replace("-","/");
        }
        else if (tag == PrintField.PrintTime)
        {
            return AccountUtils.extractTime(AppContext.getDateTimeNow()).replace("-","/");
        }
        else if (tag == PrintField.PrintDateTime)
        {
            return AccountUtils.truncateToDateTime(AppContext.getDateTimeNow()).replace("-","/");
        }
        else if (tag == PrintField.PrintPageNofM)
        {
            // In Arabic mode the labels go through LangStrings.localize and otherwise through
            // localizeApp; both read the same string resources.
            String pageName=arabicMode ? LangStrings.localize(AppContext.context.getString(R.string.PageNo_))
                    :LangStrings.localizeApp(AppContext.context.getString(R.string.PageNo_));
            String ofName=arabicMode ? LangStrings.localize(AppContext.context.getString(R.string.OF_Value))
                    : LangStrings.localizeApp(AppContext.context.getString(R.string.OF_Value));
            // Page "N of M" text is built from currentPage as the current page and pageCount as the
            // total. PageNumber and TotalPageCount below read the same two fields.
            return pageName + " "+this.currentPage + " " + ofName+ " " + pageCount;
        }
        else if (tag == PrintField.PageNumber)
        {
            return Integer.toString(this.currentPage);
        }
        else if (tag == PrintField.TotalPageCount)
        {
            return Integer.toString(pageCount);
        }
        else if (tag == PrintField.NoItems)
        {
            // The cursor index is zero-based, so on the first row this prints 1.
            return Integer.toString(cursor.getIndexRow()+1);
        }
        else if (tag == PrintField.NumberLines)
        {
            // If the row count cannot be read, the error is logged under DB499 and an empty string
            // is printed instead of the default value.
            try
            {
                return Integer.toString(this.cursor.getCountRow());
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("DB499",ex);
            }
            return "";
        }
        else if (tag == PrintField.CompanyName)
        {
            return AccountUtils.getDbName();
        }
        else if (tag == PrintField.CompanyNameLatin)
        {
            // The fallback order is company Latin name, then company name if that is empty, then a
            // non-empty branch Latin name in compact mode. Example: with an empty company Latin
            // name and compact mode off, the plain company name is printed.
            String result = AppContext.companyInfo.latinName;

            if (result.equals("")) result = AppContext.companyInfo.name;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.latinName.equals(""))) result = AppContext.branch.latinName;

            return result;

        }
        else if (tag == PrintField.CompanyInformation)
        {
            String result = AppContext.companyInfo.companyInfo;

            // The branch text replaces the company text only when compact mode is on and the
            // branch text is non-empty; otherwise the company value is returned, even when it is
            // empty.
            if ((SettingsStore.isCompactMode) && (!AppContext.branch.companyInfo.equals(""))) result = AppContext.branch.companyInfo;

            return result;

        }
        else if (tag == PrintField.CompanyInformationLatin)
        {
            String result = AppContext.companyInfo.companyInfoLatin;

            // An empty Latin company info falls back to the non-Latin company info before the
            // compact-mode branch override is applied.
            if (result.equals("")) result = AppContext.companyInfo.companyInfo;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.companyInfoLatin.equals(""))) result = AppContext.branch.companyInfoLatin;

            return result;

        }
        else if (tag == PrintField.CompanyTaxNumber)
        {
            // This text comes from AccountUtils.getDbHost, the same call that fills
            // builder.taxNumber in taxQrBitmap.
            return AccountUtils.getDbHost();

        }
        else if (tag == PrintField.CompanyCommercialRegistry)
        {
            // The commercial registry and VAT number follow the same rule as the other company
            // fields: the company value, replaced in compact mode by a non-empty branch value.
            String result = AppContext.companyInfo.commercialRegistry;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.commercialRegistry.equals(""))) result = AppContext.branch.commercialRegistry;
            return result;

        }
        else if (tag == PrintField.CompanyVatNumber)
        {
            String result = AppContext.companyInfo.vatNumber;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.vatNumber.equals(""))) result = AppContext.branch.vatNumber;
            return result;

        }
        else if (tag == PrintField.CompanyMobile)
        {
            String result=AppContext.companyInfo.mobile;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.mobile.equals(""))) result=AppContext.branch.mobile;

            return result;

        }
        else if (tag == PrintField.CompanyPhone)
        {
            String result=AppContext.companyInfo.phone;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.phone.equals(""))) result=AppContext.branch.phone;

            return result;

        }  else if (tag == PrintField.CompanyLatitude)
        {
            String result=AppContext.companyInfo.latitude;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.latitude.equals(""))) result=AppContext.branch.latitude;

            return result;

        }  else if (tag == PrintField.CompanyLongitude)
        {
            String result=AppContext.companyInfo.longitude;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.longitude.equals(""))) result=AppContext.branch.longitude;

            return result;

        }  else if (tag == PrintField.CompanyStreetName)
        {
            String result=AppContext.companyInfo.streetName;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.streetName.equals(""))) result=AppContext.branch.streetName;

            return result;

        }  else if (tag == PrintField.CompanyPostalCode)
        {
            String result=AppContext.companyInfo.postalCode;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.postalCode.equals(""))) result=AppContext.branch.postalCode;

            return result;

        }  else if (tag == PrintField.CompanyRegion)
        {
            // CompanyRegion and CompanyDistrict both read the district fields, so they print the
            // same text.
            String result=AppContext.companyInfo.district;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.district.equals(""))) result=AppContext.branch.district;

            return result;

        }  else if (tag == PrintField.CompanyCity)
        {
            String result=AppContext.companyInfo.city;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.city.equals(""))) result=AppContext.branch.city;

            return result;

        }  else if (tag == PrintField.CompanyCountry)
        {
            String result=AppContext.companyInfo.country;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.country.equals(""))) result=AppContext.branch.country;

            return result;

        }  else if (tag == PrintField.CompanyCountryCode)
        {
            String result=AppContext.companyInfo.countryCode;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.countryCode.equals(""))) result=AppContext.branch.countryCode;

            return result;

        }  else if (tag == PrintField.CompanyPlotIdentification)
        {
            String result=AppContext.companyInfo.plotIdentification;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.plotIdentification.equals(""))) result=AppContext.branch.plotIdentification;

            return result;

        }  else if (tag == PrintField.CompanyEmail)
        {
            String result=AppContext.companyInfo.email;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.email.equals(""))) result=AppContext.branch.email;

            return result;

        }  else if (tag == PrintField.CompanyDistrict)
        {
            String result=AppContext.companyInfo.district;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.district.equals(""))) result=AppContext.branch.district;

            return result;

        }  else if (tag == PrintField.CompanyBuildingNo)
        {
            String result=AppContext.companyInfo.buildingNo;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.buildingNo.equals(""))) result=AppContext.branch.buildingNo;

            return result;

        } else if (tag == PrintField.CompanyNotes)
        {
            String result=AppContext.companyInfo.notes;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.notes.equals(""))) result=AppContext.branch.notes;

            return result;

        }  else if (tag == PrintField.PrinterInformation)
        {
            // Printer information uses the same company-then-branch override rule as the other
            // company fields.
            String result=AppContext.companyInfo.printInfo;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.printInfo.equals(""))) result=AppContext.branch.printInfo;

            return result;

        }  else if (tag == PrintField.PrinterInformationLatin)
        {
            String result=AppContext.companyInfo.printInfoLatin;

            // An empty Latin printer info falls back to the non-Latin printer info, and then a
            // non-empty branch Latin value overrides it in compact mode.
            if (result.equals("")) result=AppContext.companyInfo.printInfo;

            if ((SettingsStore.isCompactMode) && (!AppContext.branch.printInfoLatin.equals(""))) result=AppContext.branch.printInfoLatin;

            return result;

        } else if (tag == PrintField.BranchName)
        {
            // The Branch fields return the branch record as it is, with no company fallback and no
            // compact-mode check, so an empty branch value prints as empty.
            return AppContext.branch.name;

        }
        else if (tag == PrintField.BranchLatinName)
        {
            return AppContext.branch.latinName;

        }
        else if (tag == PrintField.BranchTaxNumber)
        {
            return AppContext.branch.taxNumber;

        }  else if (tag == PrintField.BranchVatNumber)
        {
            return AppContext.branch.vatNumber;

        }
        else if (tag == PrintField.BranchCommercialRegistry)
        {
            return AppContext.branch.commercialRegistry;

        }  else if (tag == PrintField.BranchPhone)
        {
            return AppContext.branch.phone;

        }  else if (tag == PrintField.BranchMobile)
        {
            return AppContext.branch.mobile;

        }  else if (tag == PrintField.BranchEmail)
        {
            return AppContext.branch.email;

        }  else if (tag == PrintField.BranchLatitude)
        {
            return AppContext.branch.latitude;

        }  else if (tag == PrintField.BranchLongitude)
        {
            return AppContext.branch.longitude;

        }  else if (tag == PrintField.BranchCompanyInfo)
        {
            return AppContext.branch.companyInfo;

        }  else if (tag == PrintField.BranchPrintInfo)
        {
            return AppContext.branch.printInfo;

        }  else if (tag == PrintField.BranchCompanyLatinInfo)
        {
            return AppContext.branch.companyInfoLatin;

        }  else if (tag == PrintField.BranchPrintLatinInfo)
        {
            return AppContext.branch.printInfoLatin;

        }  else if (tag == PrintField.BranchBuildingNo)
        {
            return AppContext.branch.buildingNo;

        }  else if (tag == PrintField.BranchDistrict)
        {
            return AppContext.branch.district;

        }  else if (tag == PrintField.BranchCity)
        {
            return AppContext.branch.city;

        }  else if (tag == PrintField.BranchCountry)
        {
            return AppContext.branch.country;

        }  else if (tag == PrintField.BranchCountryCode)
        {
            return AppContext.branch.countryCode;

        }  else if (tag == PrintField.BranchPlotIdentification)
        {
            return AppContext.branch.plotIdentification;

        }  else if (tag == PrintField.BranchPostalCode)
        {
            return AppContext.branch.postalCode;

        }  else if (tag == PrintField.BranchStreetName)
        {
            return AppContext.branch.streetName;

        }  else if (tag == PrintField.BranchNotes)
        {
            return AppContext.branch.notes;

        }
        else
        if (tag == PrintField.PrintUser)
        {
            // arabicMode chooses between the helper's Arabic and non-Arabic user names.
            return arabicMode ? AccountUtils.helper.userNameArabic : AccountUtils.helper.userName;
        }else if (tag == PrintField.SystemName) {
            // Both branches read the appNameArb resource; arabicMode changes only which localizing
            // function is applied.
            return arabicMode ? LangStrings.localize(AppContext.context.getString(R.string.appNameArb)):  LangStrings.localizeApp(AppContext.context.getString(R.string.appNameArb));
        }
        // Tags not handled above keep the value the caller supplied.
        return defaultValue;
    }
    /**
     * Builds a QR bitmap of the requested size for the current cursor row, or returns null if the
     * GUID or Number column is missing. The QR text depends first on companyInfo.taxSystem and
     * then on SettingsStore.maxRetry. An empty text or any exception also yields null.
     */
    public final Bitmap taxQrBitmap(int size)
    {
        if ((!this.cursor.isFieldFound("GUID")) || (!this.cursor.isFieldFound("Number")))
            return null;

        try
        {
            // maxRetry equal to 3 selects the six-line plain-text form, unless a tax system below
            // takes precedence.
            boolean simpleText=SettingsStore.maxRetry==3;

            // Tax systems 1 and 2 both set dynamicSignature, and that branch runs before any of
            // the maxRetry checks.
            boolean dynamicSignature = (AppContext.companyInfo.taxSystem == 1);

            if (AppContext.companyInfo.taxSystem==2) dynamicSignature=true;

            boolean isTaxEnabled=false;

            // Rows without an IsTaxQR column are treated as having the tax QR flag off.
            if (this.cursor.isFieldFound("IsTaxQR"))
                isTaxEnabled=this.cursor.getBool("IsTaxQR");

            String qrText="";

            if (dynamicSignature)
            {
                // Under tax system 2 the stored Signatures text is used directly; when the flag is
                // off, it is replaced by the row GUID in upper case.
                if (AppContext.companyInfo.taxSystem==2)
                {
                    qrText=this.cursor.getStr("Signatures");

                    if (!isTaxEnabled) qrText=this.cursor.getGuid("GUID").toUpperCase();
                }
                else
                {
                    // Under tax system 1 the QR text is computed by TaxQrCodeBuilder from the row
                    // GUID, date-time, final total and items VAT total.
                    String binToGenerate = this.cursor.getGuid("GUID");

                    binToGenerate = binToGenerate.toUpperCase();

                    String dateTimeStr = this.cursor.getStr("DateTime");

                    double totalFinal = this.cursor.getDouble("TotalFinal");
                    this.cursor.getDouble("TaxValueBill");
                    double taxItems = this.cursor.getDouble("VATValueItemsTotal");

                    // The timestamp is converted to UTC and then cut to at most 19 characters.
                    // Example: a 24-character result keeps its first 19 characters, and a shorter
                    // one passes through unchanged.
                    dateTimeStr = AccountUtils.toUtcTimestamp(dateTimeStr);

                    if (dateTimeStr.length()>19) dateTimeStr=dateTimeStr.substring(0,19);

                    final TaxQrCodeBuilder builder = new TaxQrCodeBuilder();

                    // The company name and tax number come from the same AccountUtils calls that
                    // the CompanyName and CompanyTaxNumber print fields use.
                    builder.companyName = AccountUtils.getDbName();
                    builder.taxNumber = AccountUtils.getDbHost();
                    builder.datetime = dateTimeStr;
                    builder.totalFinal = totalFinal;
                    builder.totalVat = taxItems;
                    builder.billGUID= binToGenerate;

                    // isEnable is set before build so that the builder output can be computed; it
                    // is used only when the row's tax QR flag is on.
                    builder.isEnable = true;

                    String calculated = builder.build();

                    // Without the tax QR flag the bill GUID is encoded instead
                    qrText = isTaxEnabled ? calculated : binToGenerate;
                }
            }
            else if (simpleText)
            {
                // The plain-text form is six newline-terminated lines: company name, tax number,
                // date-time, final total, VAT items total and the upper-cased GUID.
                String companyName = AccountUtils.getDbName();
                String taxNumber = AccountUtils.getDbHost();

                String formattedDateTime=this.cursor.getStr("DateTime");

                formattedDateTime=AccountUtils.truncateToDateTime(formattedDateTime);

                String formattedFinal=this.cursor.getStr("TotalFinal");
                formattedFinal=AccountUtils.formatAmountFromString(formattedFinal);

                this.cursor.getDouble("TaxValueBill");

                String formattedTaxItems=this.cursor.getStr("VATValueItemsTotal");
                formattedTaxItems =AccountUtils.formatAmountFromString(formattedTaxItems);

                String binToGenerate = this.cursor.getStr("GUID");

                binToGenerate = binToGenerate.toUpperCase();

                String calculated = "";

                calculated += companyName + "\n";
                calculated += taxNumber + "\n";
                calculated +=formattedDateTime + "\n";
                calculated +=formattedFinal  + "\n";
                calculated +=formattedTaxItems + "\n";
                calculated +=binToGenerate  + "\n";

                // This path returns directly, so it skips the empty-text check below; its text
                // always holds at least the six newlines.
                return ReportPrinter2.encodeQrCode(size,calculated);
            }
            else
            {
                // maxRetry 2 encodes the upper-cased GUID, and maxRetry 1 encodes the bill number.
                // Any other value leaves qrText empty, so null is returned.
                if (SettingsStore.maxRetry==2)
                {
                    qrText=this.cursor.getStr("GUID");

                    qrText=qrText.toUpperCase();
                }
                else
                if (SettingsStore.maxRetry==1)
                {
                    // The number is left-padded with zeros to nine characters. Example: "1234"
                    // becomes "000001234", and a number of nine or more characters is left as it
                    // is.
                    qrText=this.cursor.getStr("Number");

                    while (qrText.length()<9) qrText="0"+qrText;
                }
            }

            // An empty text, for example a tax system 2 row with an empty Signatures value,
            // produces no bitmap instead of an empty QR code.
            if (qrText.equals("")) return null;

            return ReportPrinter2.encodeQrCode(size,qrText);
        }
        catch (Exception ex)
        {
            // Errors from cursor reads, the builder or the encoder are logged under DB000 and
            // yield no QR code.
            ArbGlobal.addError("DB000",ex);
            return  null;
        }
    }
    /**
     * Encodes the current row's customer contact details as a QR bitmap. It returns null when the
     * CustomerPhone column is missing or when every included value is empty. The other customer
     * columns are read without their own presence check; any exception is logged under DB000 and
     * also yields null.
     */
    public final Bitmap customerInfoBitmap(int size)
    {
        if (!this.cursor.isFieldFound("CustomerPhone")) return null;
        try {
            String customerPhone = this.cursor.getStr("CustomerPhone");
            String customerMobile = this.cursor.getStr("CustomerMobile");
            String customerAddress1 = this.cursor.getStr("CustomerAddress");
            this.cursor.getStr("CustomerAddress2");
            String customerNotes = this.cursor.getStr("CustomerNotes");
            String customerLat = this.cursor.getStr("CustomerLatitude");
            String customerLong = this.cursor.getStr("CustomerLongitude");


            String content = "";

            // Each non-empty value is added on its own newline-terminated line in the order phone,
            // mobile, address, notes. Example: phone "555" and notes "x" with the other fields
            // empty give "555\nx\n".
            if (!customerPhone.equals("")) content+= customerPhone + "\n";

            if (!customerMobile.equals("")) content+= customerMobile + "\n";

            if (!customerAddress1.equals("")) content+=customerAddress1 + "\n";

            if (!customerNotes.equals("")) content+= customerNotes + "\n";

            // The map location line is added only when both coordinates are non-empty, and it is
            // the only line without a trailing newline.
            if ((!customerLat.equals("")) && (!customerLong.equals("")))
                content+= "http://maps.google.com/maps?q=loc:" + customerLat + "," + customerLong;

            // When nothing was added, the method returns null instead of encoding an empty string.
            if (content.equals("")) return  null;

            return ReportPrinter2.encodeQrCode(size,content);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB000",ex);
            return  null;
        }
    }
}
