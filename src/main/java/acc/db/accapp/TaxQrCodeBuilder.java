/*
 * Builds the QR payload for a bill: six fields are each encoded by ArbConvert.strToHexBill under
 * tags 1 to 6, joined in that order and Base64-encoded as one string.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Builds QR code payload for tax billing system.
 */
public final class TaxQrCodeBuilder extends ArbClass.TFullQR {
    public final String build() {
        try {
            String result = "";
            result += ArbConvert.strToHexBill(1, companyName);
            result += ArbConvert.strToHexBill(2, taxNumber);
            result += ArbConvert.strToHexBill(3, AccountUtils.toUtcTimestamp(datetime));
            // The totals are formatted and their commas removed, so 1,250.00 becomes 1250.00.
            result += ArbConvert.strToHexBill(4, AccountUtils.formatAmountDigits(totalFinal, false).replace(",", ""));
            result += ArbConvert.strToHexBill(5, AccountUtils.formatAmountDigits(totalVat, false).replace(",", ""));
            String billCode = billGUID;
            billCode = billCode.toUpperCase();
            result += ArbConvert.strToHexBill(6, billCode);

            // Line breaks are removed from the Base64 text so the payload is one unbroken string.
            result = ArbConvert.base64Encode_Hex(result).trim();
            result = result.replace("\n", "");

            return result;
        } catch (Exception e) {
            ArbGlobal.addError("DB394", e);
            return "";
        }
    }
}
