package acc.db.accapp;

// Assemble operation task
// Refreshes the assemble screen on the UI thread after a save
public final class AssembleOperationTask implements Runnable {

    /** Task type selector */
    public final int kind;

    /** Assemble operation logic */
    public final AssembleOperation operation;

    // Constructor
    // Stores operation reference and task type
    public AssembleOperationTask(AssembleOperation op, int type) {
        kind = type;
        operation = op;
    }

    @Override
    public void run() {
        AssembleOperation operation;
        // Both branches run the same operation, so kind does not change behaviour.
        switch (kind) {
            case 0:
                operation = this.operation;
                operation.refreshView();
                break;
            default:
                operation = this.operation;
                operation.refreshView();
                break;
        }
    }
}
