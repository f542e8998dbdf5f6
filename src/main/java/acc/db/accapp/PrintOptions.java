/*
 * Holds the title and subtitle for printing. Mode 2 leaves both empty, any other mode uses the
 * statement report title with an empty subtitle, and the no-argument constructor leaves both null.
 */
package acc.db.accapp;

public final class PrintOptions {
    public String title;
    public String subtitle;

    public  PrintOptions(int mode){

        switch (mode){
            case 2:
                title= "";
                subtitle="";
                break;
            default:
                title= AppContext.getLang(R.string.statement_report);
                subtitle="";
                break;
        }
    }

    public  PrintOptions(){
    }
}
