package acc.db.accapp;

import android.view.View;

public final class LongClickHandler3 implements View.OnLongClickListener {
    public final int kind;
    public final ReportBaseActivity owner;

    public LongClickHandler3(ReportBaseActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                ReportBaseActivity act = owner;
                // Kind 0 opens the report context menu through kind 3, which is handled by the
                // default report branch.
                new ContextMenuAction(3).runSettings(act, view);
                break;
            default:
                act = owner;
                // keep the view disabled while the report thread runs
                view.setEnabled(false);
                // The view stays disabled until ActionThread re-enables it; true runs the report
                // with the Latin names.
                new ActionThread(act, true, view, 1).start();
                break;
        }
        return true;
    }
}
