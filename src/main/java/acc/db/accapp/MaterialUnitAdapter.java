/*
 * Supplies an adapter view with the units of one material, read from its Materials row: a base
 * unit plus up to four more. The constructor builds the units array once. Each LineDefaults holds
 * the label, the source slot in quantity, the conversion factor, the price in offset and the
 * barcode in description. Prices come from the columns named by priceType, from the last purchase
 * cost, or from the customer's last prices. getView shows the labels and marks the default unit in
 * blue, while getPrice and getUnitName read back the factor and the label by position. The
 * material's currency GUID and value are kept as well.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class MaterialUnitAdapter extends BaseAdapter {
    /**
     * Packed array: a unit after the base one gets a slot only when it has a name, so an array
     * position need not match the unit's column slot.
     */
    public LineDefaults[] units;
    /**
     * Equals units.length after a successful build; it stays 0 for the all-zero material and when
     * building fails.
     */
    public int count;
    public String currencyGuid;
    public double currencyValue;
    /**
     * Taken from DefUnit and reset to 0 when it points past the units built.
     */
    public int defaultUnitIndex;
    public BaseActivity2 activity;

    /**
     * Returns the unit's factor, not a price: 0 when no units were built, 1 for a position past
     * the end, and otherwise e.g. 12 for a unit with factor 12.
     */
    public final double getPrice(int position) {
        try {
            if (units == null)
                return 0;

            if (position < units.length) {
                return units[position].factor;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc031", ex);
        }
        return 1;
    }

    /**
     * Returns "" when no units were built or the position is past the end.
     */
    public final String getUnitName(int position) {
        try {
            if (units == null)
                return "";

            if (position < units.length) {
                return units[position].label;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc032", ex);
        }
        return "";
    }

    /**
     * priceType "0" gives zero prices; any other text is used as a column prefix, e.g. "P" reads
     * P, P2, P3, P4 and P5 as Price1 to Price5. "LAST" and "LASTCUSTOM", in any letter case, then
     * overwrite those prices. customerGuid is read only for LASTCUSTOM.
     */
    public MaterialUnitAdapter(BaseActivity2 activity, String materialGuid, String priceType, String customerGuid) {
        this.currencyGuid = "00000000-0000-0000-0000-000000000000";
        this.currencyValue = 1;
        this.count = 0;
        this.defaultUnitIndex = 0;
        try {
            this.activity = activity;
            // No query runs and units stays null, so getPrice returns 0 and getUnitName returns
            // "".
            if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                count = 0;
                return;
            }

            String sql = "";
            if (priceType.equals("0")) {
                sql = " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold,"
                        + " Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, "
                        + " 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
            } else {
                sql = " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold,"
                        + " Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, "
                        + priceType + " as Price1, " + priceType + "2 as Price2, " + priceType + "3 as Price3, " + priceType + "4 as Price4, " + priceType + "5 as Price5 ";
            }
            sql += " , Barcode, Barcode2, Barcode3, Barcode4, Barcode5, CurrencyGUID, CurrencyVal from Materials ";
            sql = sql + " where GUID = '" + materialGuid + "' ";

            ArbDbCursor cursor = null;
            String unitStr = "";
            String u2 = "";
            String u3 = "";
            String u4 = "";
            String u5 = "";
            String bar1 = "";
            String bar2 = "";
            String bar3 = "";
            String bar4 = "";
            String bar5 = "";
            double fac2 = 0d;
            double fac3 = 0d;
            double fac4 = 0d;
            double fac5 = 0d;
            double price1 = 0d;
            double price2 = 0d;
            double price3 = 0d;
            double price4 = 0d;
            double price5 = 0d;

            int countUnit = 0;
            try {
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    defaultUnitIndex = cursor.getInt("DefUnit");
                    unitStr = cursor.getStr("Unity");
                    u2 = cursor.getStr("Unit2");
                    u3 = cursor.getStr("Unit3");
                    u4 = cursor.getStr("Unit4");
                    u5 = cursor.getStr("Unit5");
                    fac2 = cursor.getDouble("Unit2Fact");
                    fac3 = cursor.getDouble("Unit3Fact");
                    fac4 = cursor.getDouble("Unit4Fact");
                    fac5 = cursor.getDouble("Unit5Fact");
                    price1 = cursor.getDouble("Price1");
                    price2 = cursor.getDouble("Price2");
                    price3 = cursor.getDouble("Price3");
                    price4 = cursor.getDouble("Price4");
                    price5 = cursor.getDouble("Price5");
                    bar1 = cursor.getStr("Barcode");
                    bar2 = cursor.getStr("Barcode2");
                    bar3 = cursor.getStr("Barcode3");
                    bar4 = cursor.getStr("Barcode4");
                    bar5 = cursor.getStr("Barcode5");

                    this.currencyGuid = cursor.getGuid("CurrencyGUID");
                    this.currencyValue = cursor.getDouble("CurrencyVal");

                    // The base price becomes the last purchase cost, and each other unit's price
                    // is that cost times its factor, e.g. a cost of 2.5 with Unit2Fact 12 gives 30
                    // for Unit2.
                    if (priceType.toUpperCase().equals("LAST")) {
                        price1 = MaterialCostCalc.getLastPurchaseCost(materialGuid, "", false, true);
                        ArbGlobal.addMes("LAST" + Double.toString(price1));
                        price2 = price1 * fac2;
                        price3 = price1 * fac3;
                        price4 = price1 * fac4;
                        price5 = price1 * fac5;
                    }

                    // With a customer given, each slot from 0 to 4 takes the customer's last
                    // price, and a slot left at zero falls back to its Consumer column. With the
                    // all-zero customer, the prices read by the query stay.
                    if (priceType.toUpperCase().equals("LASTCUSTOM")) {
                        if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            price1 = MaterialCostCalc.getCustomerLastPrice(0, materialGuid, customerGuid);
                            price2 = MaterialCostCalc.getCustomerLastPrice(1, materialGuid, customerGuid);
                            price3 = MaterialCostCalc.getCustomerLastPrice(2, materialGuid, customerGuid);
                            price4 = MaterialCostCalc.getCustomerLastPrice(3, materialGuid, customerGuid);
                            price5 = MaterialCostCalc.getCustomerLastPrice(4, materialGuid, customerGuid);

                            ArbGlobal.addMes("LastCustom" + Double.toString(price1));

                            if (price1 == 0) {
                                price1 = cursor.getDouble("ConsumerHold");
                            }

                            if (price2 == 0) {
                                price2 = cursor.getDouble("Consumer2Hold");
                            }

                            if (price3 == 0) {
                                price3 = cursor.getDouble("Consumer3Hold");
                            }

                            if (price4 == 0) {
                                price4 = cursor.getDouble("Consumer4Hold");
                            }

                            if (price5 == 0) {
                                price5 = cursor.getDouble("Consumer5Hold");
                            }
                        }
                    }

                    // The base unit always counts, even when unnamed; Unit2 to Unit5 add one each
                    // only when named. E.g. Unity "pc", Unit2 "box", Unit3 empty and Unit4
                    // "carton" give 3.
                    countUnit = 1;
                    if (u2.equals("") == false) {
                        countUnit = 2;
                    }
                    if (u3.equals("") == false) {
                        countUnit += 1;
                    }
                    if (u4.equals("") == false) {
                        countUnit += 1;
                    }
                    if (u5.equals("") == false) {
                        countUnit += 1;
                    }

                }
            } finally {
                // Closing in finally releases the cursor even when a read throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Also covers the case where no row was found: countUnit stays 0 and defaultUnitIndex
            // becomes 0.
            if (defaultUnitIndex >= countUnit) {
                defaultUnitIndex = 0;
            }

            int index = 0;
            // With no row found the array is empty, so the write to units[0] below throws into the
            // catch, and count stays 0.
            units = new LineDefaults[countUnit];

            // An unnamed base unit is labelled with the main-unit text only when other units
            // exist; on its own it gets an empty label. Its factor is 1 in both cases.
            if (unitStr.equals("") == false) {
                units[index] = new LineDefaults();
                units[index].label = unitStr;
                units[index].quantity = 0;
                units[index].factor = 1;
                units[index].offset = price1;
                units[index].description = bar1;
            } else {
                units[index] = new LineDefaults();
                if (countUnit > 1) {
                    units[index].label = AppContext.getLang(R.string._MAIN_UNIT);
                } else {
                    units[index].label = "";
                }
                units[index].quantity = 0;
                units[index].factor = 1;
                units[index].offset = price1;
                units[index].description = bar1;
            }

            if (u2.equals("") == false) {
                index += 1;
                units[index] = new LineDefaults();
                units[index].label = u2;
                // quantity holds the column slot (1 for Unit2 up to 4 for Unit5), not the array
                // position. In the pc/box/carton example, the carton sits at position 2 with
                // quantity 3.
                units[index].quantity = 1;
                units[index].factor = fac2;
                units[index].offset = price2;
                units[index].description = bar2;
            }

            if (u3.equals("") == false) {
                index += 1;
                units[index] = new LineDefaults();
                units[index].label = u3;
                units[index].quantity = 2;
                units[index].factor = fac3;
                units[index].offset = price3;
                units[index].description = bar3;
            }

            if (u4.equals("") == false) {
                index += 1;
                units[index] = new LineDefaults();
                units[index].label = u4;
                units[index].quantity = 3;
                units[index].factor = fac4;
                units[index].offset = price4;
                units[index].description = bar4;
            }

            if (u5.equals("") == false) {
                index += 1;
                units[index] = new LineDefaults();
                units[index].label = u5;
                units[index].quantity = 4;
                units[index].factor = fac5;
                units[index].offset = price5;
                units[index].description = bar5;
            }

            // index ends at countUnit - 1, so count matches the array length.
            count = index + 1;

        } catch (Exception ex) {
            ArbGlobal.addError("Acc494", ex);
        }
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its position; unit data is read through getPrice and getUnitName.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        try {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            LabelHolder lh;
            // A row is inflated, sized by applyTextSize and given its LabelHolder only once;
            // recycled rows reuse the holder from their tag.
            if (v == null) {
                lh = new LabelHolder();
                v = inflater.inflate(R.layout.label_cell, null);

                lh.label = (TextView) v.findViewById(R.id.label);

                AppContext.applyTextSize(lh.label);

                v.setTag(lh);
            } else {
                lh = (LabelHolder) v.getTag();
            }

            // A position past the array, or a null slot, shows an empty label.
            if (units.length > position) {
                if (units[position] != null) {
                    lh.label.setText(units[position].label);
                } else {
                    lh.label.setText("");
                }
            } else {
                lh.label.setText("");
            }

            // The colour is set on every call because a recycled row keeps its previous one.
            if (defaultUnitIndex == position) {
                lh.label.setTextColor(Color.BLUE);
            } else {
                lh.label.setTextColor(Color.BLACK);
            }


        } catch (Exception ex) {
            ArbGlobal.addError("Acc936", ex, "position: " + Integer.toString(position));
        }
        return v;

    }

}
