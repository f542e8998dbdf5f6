/*
 * Runs one of three actions on a BillActivity, chosen by resourceId: ids 0 and 1 both post an
 * image task for currentGuid when hasPhoto is set, and any other id clears the form.
 */
package acc.db.accapp;

public final class BackgroundRunnable implements Runnable{

    public final int resourceId;
    public final BillActivity resources;

    public BackgroundRunnable(BillActivity resources, int resourceId) {
        this.resourceId = resourceId;
        this.resources = resources;

    }

    @Override
    public void run() {
        switch (resourceId){
            case 0:
                if( resources.hasPhoto){
                    resources.postImageTask(resources.currentGuid);
                }
                break;
            case 1:
                if( resources.hasPhoto){
                    resources.postImageTask(resources.currentGuid);
                }
                break;
            default:
                // A failure in clearForm is logged under DB489 and does not escape run.
                try{
                    resources.clearForm();
                } catch (Exception err) {
                    resources.addError("DB489", err);
                }
                break;
        }
    }
}
