/*
 * Holds a kind and three serializable values.
 */
package acc.db.accapp;

import java.io.Serializable;

public final class SerialHolder {

    // <editor-fold desc="集合">
    public int kind;
    public Serializable slot1;
    public Serializable slot2;
    public Serializable slot3;
    // </editor-fold>

    // <editor-fold desc="بناء">
    public SerialHolder() {
    }

    /**
     * Every argument leaves kind at 0. An argument of 2 keeps the three slots null, while any
     * other value sets each slot to an empty string.
     */
    public SerialHolder(int kind0) {
        switch (kind0) {
            case 2:
                this.kind = 0;
                break;
            default:
                this.kind = 0;
                this.slot1 = "";
                this.slot2 = "";
                this.slot3 = "";
                break;
        }
    }
    // </editor-fold>
}
