/*
 * Receives a material pick for a bill screen and loads that material into the entry row: price,
 * default quantity, cost GUID and unit list. The unit is chosen by matching the returned text
 * against unit descriptions, with the pattern's default unit index as the fallback. getTitle
 * supplies the owner's default store GUID.
 */
package acc.db.accapp;

import acc.db.tasks.Labeled;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemPickListener implements SyncCallback, Labeled
{
    public final BaseBillActivity owner;

    public ItemPickListener(BaseBillActivity activity)
    {
        owner = activity;
    }

    @Override
    public void onResult(final ListItem resultItem, final String value)
    {
        String materialGuid = resultItem.guid;
        String guid = ArbConvert.StrToGUID(resultItem.hold6);
        final BaseBillActivity owner = this.owner;
        final BillPatternSettings options = owner.options;

        try
        {
            // The all-zero GUID constant clears the material label and quantity, sets the quantity
            // tag to 0 and reloads the unit list.
            if (materialGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                owner.materialLabel.setText("");
                owner.quantityEdit.setText("");
                owner.quantityEdit.setTag(0);
                owner.loadUnitSpinner(materialGuid);
            }
            else
            {
                String oldGUID = owner.selectedMaterialGuid;

                // Picking the material that is already selected changes nothing.
                if (!oldGUID.equals(materialGuid))
                {
                    owner.selectedMaterialGuid = materialGuid;
                    double defQty = AccountSelection.qtyDef;

                    // The offer discount applies only when the offers setting and the screen's
                    // isExtraFlag are both on, and the price is reloaded only when the pattern
                    // does not fix prices.
                    if (AccountSelection.isOffersDiscountBill && owner.isExtraFlag)
                    {
                        owner.applyOfferDiscount(materialGuid);
                    }
                    if (!options.fixedPrice)
                    {
                        owner.loadMaterialPrice(materialGuid);
                    }

                    final ArbDBEditText quantityBox = owner.quantityEdit;

                    quantityBox.setQty(defQty);
                    quantityBox.setTag(1);
                    // The cost box is set only when hold6 converts to a GUID other than the
                    // all-zero constant.
                    if (!guid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        owner.costEdit.setGUID(guid);
                    }
                    owner.loadUnitSpinner(materialGuid);

                    try
                    {
                        MaterialUnitAdapter adapter = owner.unitAdapter;

                        // A unit whose description equals value is selected and ends the method:
                        // value "Box" selects the first unit described "Box".
                        if (adapter != null && !value.equals(""))
                        {
                            for (int i = 0; i < adapter.count; i++)
                            {
                                if (adapter.units[i].description.equals(value))
                                {
                                    owner.unitSpinner.setSelection(i);
                                    return;
                                }
                            }
                        }

                        // Otherwise the pattern's unitIndex is used when it is not -1 and lies
                        // inside the loaded units.
                        int i = options.unitIndex;

                        if (i != -1 && i < owner.unitAdapter.count)
                        {
                            owner.unitSpinner.setSelection(i);
                        }
                    }
                    catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc491", ex);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc861", ex);
        }
    }

    @Override
    public String getTitle()
    {
        return owner.getDefaultStoreGuid();
    }
}
