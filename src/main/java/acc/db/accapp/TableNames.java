/*
 * Holds up to six related table names, with the constructor overload choosing the set: one or two
 * given names, or the fixed Users, Materials or OffersForm groups. Slots not filled are empty
 * strings; filter and sortKey start empty and may be changed.
 */
package acc.db.accapp;

public final class TableNames {
    public final String primaryTable;
    public final String secondaryTable;
    public final String tertiaryTable;
    public final String quaternaryTable;
    public final String quinaryTable;
    public final String senaryTable;
    public String filter = "";
    public String sortKey = "";

    public TableNames(String table1) {
        primaryTable = table1;
        secondaryTable = "";
        tertiaryTable = "";
        quaternaryTable = "";
        quinaryTable = "";
        senaryTable = "";
    }

    public TableNames(String table1, String table2) {
        this.primaryTable = table1;
        this.secondaryTable = table2;
        this.tertiaryTable = "";
        this.quaternaryTable = "";
        this.quinaryTable = "";
        this.senaryTable = "";
    }

    public TableNames() {
        primaryTable = "Users";
        secondaryTable = "UserPower";
        tertiaryTable = "UserAcc";
        quaternaryTable = "";
        quinaryTable = "";
        senaryTable = "";
    }

    /**
     * Only the argument's type matters: any reference whose static type is not String selects this
     * set. new TableNames(null) resolves to the more specific String constructor and leaves
     * primaryTable null.
     */
    public TableNames(Object dummyConstructor) {
        primaryTable = "Materials";
        secondaryTable = "BarcodeMat";
        tertiaryTable = "AssembleMaterial";
        quaternaryTable = "PriceBranch";
        quinaryTable = "StoresInventory";
        senaryTable = "StoresPos";
    }

    /**
     * Any int argument, whatever its value, selects the OffersForm set.
     */
    public TableNames(int dummyConstructor) {
        primaryTable = "OffersForm";
        secondaryTable = "OffersFormItems";
        tertiaryTable = "OffersFormWithout";
        quaternaryTable = "OffersFormSource";
        quinaryTable = "";
        senaryTable = "";
    }
}
