/*
 * Forwards a change in a check button's state to CardMaterials.checkDefaultUnit along with this
 * listener's index. Indexes 0 to 3 are passed unchanged, and any other index, including a negative
 * one, becomes 4. The new checked state is not passed on, so the call happens both when the button
 * is checked and when it is unchecked.
 */
package acc.db.accapp;

import android.widget.CompoundButton;

public final class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {

        public final int index;
        public final CardMaterials material;

        
        public FilterCheckListener(CardMaterials material, int index) {
            this.index = index;
            this.material = material;
        }

        
        @Override
        public final void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            switch (index) {
                case 0:
                    CardMaterials.checkDefaultUnit(material, 0);
                    break;
                case 1:
                    CardMaterials.checkDefaultUnit(material, 1);
                    break;
                case 2:
                    CardMaterials.checkDefaultUnit(material, 2);
                    break;
                case 3:
                    CardMaterials.checkDefaultUnit(material, 3);
                    break;
                default:
                    CardMaterials.checkDefaultUnit(material, 4);
            }
        }
    }
