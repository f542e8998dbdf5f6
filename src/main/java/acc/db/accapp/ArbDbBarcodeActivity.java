/*
 * Subclasses the barcode library's ArbBarcodeActivity without adding members, giving this package
 * its own activity type.
 */
package acc.db.accapp;

import arb.mhm.arbbarcode.ArbBarcodeActivity;

public class ArbDbBarcodeActivity extends ArbBarcodeActivity
{
}
