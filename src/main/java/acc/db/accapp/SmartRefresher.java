/*
 * Posts an image-loading task for the owner's current record GUID, but only when the owner has a
 * photo. The owner is cast to BaseRecordActivity, and both id branches do the same thing.
 */
package acc.db.accapp;

public final class SmartRefresher implements Runnable {
    public final BondsSmart owner;
    public final int id;

    public SmartRefresher(BondsSmart owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public void run() {
        BaseRecordActivity p;

        switch (this.id) {
            case 0:
                p = (BaseRecordActivity) this.owner;
                if (!p.hasPhoto) {
                    return;
                }

                p.postImageTask(p.currentGuid);

                break;

            default:
                p = (BaseRecordActivity) this.owner;

                if (!p.hasPhoto) {
                    return;
                }

                p.postImageTask(p.currentGuid);

                break;
        }


    }
}
