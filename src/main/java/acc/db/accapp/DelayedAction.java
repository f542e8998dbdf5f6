package acc.db.accapp;

/**
 * Deferred callback on the journal entry screen. Mode 0 reloads the data. Every other mode
 * reloads the photo, but only when the screen has one.
 */
public final class DelayedAction implements Runnable {

    public final int mode;
    public final BasePatternActivity owner;

    public DelayedAction(BasePatternActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.owner.reloadData();
                break;
            case 1:
                if (this.owner.hasPhoto) {
                    this.owner.postImageTask(this.owner.currentGuid);
                }
                break;
            default:
                if (this.owner.hasPhoto) {
                    this.owner.postImageTask(this.owner.currentGuid);
                }
                break;
        }
    }
}
