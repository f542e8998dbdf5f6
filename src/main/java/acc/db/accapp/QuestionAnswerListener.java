package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A button of BaseDbActivity's yes/no question: answer 0 is yes, 1 is no. The answer and the
 * question's parameter go to the activity's registered question listener.
 */
public final class QuestionAnswerListener implements DialogInterface.OnClickListener {
    public final BaseDbActivity activity;
    public final int parameter;
    public final int answer;

    public QuestionAnswerListener(BaseDbActivity activity, int parameter, int answer) {
        this.activity = activity;
        this.parameter = parameter;
        this.answer = answer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Passes true for answer 0 and false for any other value, so every answer except 0
            // counts as no.
            BaseDbActivity._access$200(activity, answer == 0, parameter);
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 010", e);
        }
    }
}
