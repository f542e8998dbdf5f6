/*
 * Holds title, subtitle, note, sort order and an active flag; the no-argument constructor starts
 * the strings empty rather than null.
 */
package acc.db.accapp;

public final class FormState {
        public String title;
        public String subtitle;
        public String note;
        public int sortOrder;
        public boolean active;

        public FormState() {
            title = "";
            subtitle = "";
            note = "";
            sortOrder = 0;
            active = false;
        }

        /** Leaves all fields at their Java defaults. */
        public FormState(int unused) {}
    }
