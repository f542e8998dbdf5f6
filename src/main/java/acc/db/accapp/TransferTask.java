/*
 * Runnable that clears the operation's form only when enabled is set. Kind 0 also requires
 * SettingsStore.isPromptEnabled, and any other kind requires isPrintEnabledDefault. In every other
 * case it does nothing.
 */
package acc.db.accapp;

public final class TransferTask implements Runnable {
    public final TransferOperation operation;
    public final boolean enabled;
    public final int kind;

    public TransferTask(TransferOperation operation, boolean enabled, int kind) {
        this.kind = kind;
        this.operation = operation;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (enabled && SettingsStore.isPromptEnabled) {
                    operation.clearForm();
                }
                return;
            default:
                if (enabled && SettingsStore.isPrintEnabledDefault) {
                    operation.clearForm();
                }
        }
    }
}
