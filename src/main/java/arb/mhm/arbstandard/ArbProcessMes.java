/*
 * Shows a fullscreen diagnostic dialog built from the shared message buffers in ArbGlobal and the
 * counters of ArbGlobal.con. execute first appends a block of run, version, SDK and cursor
 * figures, plus database counters when SQL messages exist, then calls the addMes hook so overrides
 * can append more before the five text sections are filled. Sections whose text is empty or still
 * equal to its placeholder label are hidden. Buttons clear all buffers and counters, share the
 * text, close, or toggle a developer settings panel whose first press loads the ArbDeveloper flags
 * into checkboxes and whose second press saves them.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbads.ArbMoreOnline;

@SuppressWarnings("unused")
public class ArbProcessMes
{
    /**
     * The activity is kept for dialog creation, version lookup, sharing and saving developer
     * options.
     */
    public ArbProcessMes(ArbCompatActivity Activity)
    {
        act = Activity;
    }

    private ArbCompatActivity act;
    private Dialog dialogMessage;
    /**
     * Records whether the settings panel was opened, so the settings button alternates between
     * showing and saving.
     */
    private boolean isViewSetting = false;

    /**
     * Resets all five message buffers and zeroes every connection counter that execute reports;
     * the counters are skipped when no connection exists.
     */
    private void clearMes()
    {
        try
        {
            ArbGlobal.messageMain = "";
            ArbGlobal.messageProcess = "";
            ArbGlobal.messageDraw = "";
            ArbGlobal.messageError = "";
            ArbGlobal.messageSQL = "";

            if(ArbGlobal.con != null)
            {
                ArbGlobal.con.mesSQL = "";
                ArbGlobal.con.indexProcessorTotal = 0;
                ArbGlobal.con.indexProcessorExecute = 0;
                ArbGlobal.con.indexProcessorQuery = 0;
                ArbGlobal.con.indexProcessorSelect = 0;
                ArbGlobal.con.indexProcessorStatement = 0;

                ArbGlobal.con.indexTransactionBegin = 0;
                ArbGlobal.con.indexTransactionSuccessful = 0;
                ArbGlobal.con.indexTransactionRollback = 0;
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("ArbStandard001", e);
        }
    }

    /**
     * Runs after the standard diagnostics are appended and before the text views are filled, so
     * anything an override appends here appears in the dialog.
     */
    public void addMes()
    {

    }

    public void execute()
    {
        try
        {
            // Fullscreen light theme without an action bar.
            dialogMessage = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialogMessage.setTitle("Message");
            dialogMessage.setContentView(R.layout.arb_dialog_message);

            // Ten blank lines separate this block from earlier messages in the buffer.
            for(int n = 0; n < 10; n++)
                ArbGlobal.addMes("");

            ArbGlobal.addMes("---------------------------------------------");
            ArbGlobal.addMes("indexRunApp: " + ArbGlobal.indexRunApp);
            ArbGlobal.addMes("Version: " + ArbSystem.getVersionName(act));
            ArbGlobal.addMes("System SDK: " + android.os.Build.VERSION.SDK_INT);
            ArbGlobal.addMes("IndexOpenCloseCursor: " + Integer.toString(ArbGlobal.indexOpenCloseCursor));

            // Database counters are appended only when a connection exists and the SQL buffer
            // holds more than its placeholder label "SQL".
            if(ArbGlobal.con != null && !ArbGlobal.messageSQL.equals("") && !ArbGlobal.messageSQL.equals("SQL"))
            {
                ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(ArbGlobal.con.getTotalProcessor()));
                ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(ArbGlobal.con.indexProcessorSelect));
                ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(ArbGlobal.con.indexProcessorExecute));
                ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(ArbGlobal.con.indexProcessorQuery));
                ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(ArbGlobal.con.indexProcessorSelect));
                ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(ArbGlobal.con.indexProcessorStatement));

                ArbGlobal.addMes("TransactionBegin: " + Integer.toString(ArbGlobal.con.indexTransactionBegin));
                ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(ArbGlobal.con.indexTransactionSuccessful));
                ArbGlobal.addMes("TransactionRollback: " + Integer.toString(ArbGlobal.con.indexTransactionRollback));
            }

            addMes();

            ((TextView) dialogMessage.findViewById(R.id.textMessageApp)).setText(ArbGlobal.messageMain);
            ((TextView) dialogMessage.findViewById(R.id.textMessageProcess)).setText(ArbGlobal.messageProcess);
            ((TextView) dialogMessage.findViewById(R.id.textMessageDraw)).setText(ArbGlobal.messageDraw);
            ((TextView) dialogMessage.findViewById(R.id.textMessageError)).setText(ArbGlobal.messageError);
            ((TextView) dialogMessage.findViewById(R.id.textMessageSQL)).setText(ArbGlobal.messageSQL);

            // "Process", "Draw" and "SQL" are treated as placeholders, so a buffer holding only
            // its label counts as empty; the error section hides only when its text is truly
            // empty.
            if(ArbGlobal.messageProcess.equals("") || ArbGlobal.messageProcess.equals("Process"))
                dialogMessage.findViewById(R.id.layoutMessageProcess).setVisibility(View.GONE);

            if(ArbGlobal.messageDraw.equals("") || ArbGlobal.messageDraw.equals("Draw"))
                dialogMessage.findViewById(R.id.layoutMessageDraw).setVisibility(View.GONE);

            if(ArbGlobal.messageError.equals(""))
                dialogMessage.findViewById(R.id.layoutMessageError).setVisibility(View.GONE);

            if(ArbGlobal.messageSQL.equals("") || ArbGlobal.messageSQL.equals("SQL"))
                dialogMessage.findViewById(R.id.layoutMessageSQL).setVisibility(View.GONE);

            ((Button) dialogMessage.findViewById(R.id.buttonClear)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clearing happens before dismiss, so the next execute starts from empty
                    // buffers apart from the block it appends itself.
                    clearMes();
                    dialogMessage.dismiss();
                }
            });

            ((Button) dialogMessage.findViewById(R.id.buttonMoreApps)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The instance is not stored; only its construction with the activity and the
                    // given name takes place here.
                    ArbMoreOnline moreOnline = new ArbMoreOnline(act, "golden_soft");
                }
            });

            ((Button) dialogMessage.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The main text is always shared; the process text is shared in a second call
                    // only when it holds more than its placeholder.
                    ArbInternet.shareText(act, "Share", ArbGlobal.messageMain);
                    if(!ArbGlobal.messageProcess.equals("Process") && !ArbGlobal.messageProcess.equals(""))
                        ArbInternet.shareText(act, "Share", ArbGlobal.messageProcess);
                }
            });

            ((Button) dialogMessage.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogMessage.dismiss();
                }
            });

            ((Button) dialogMessage.findViewById(R.id.buttonSetting)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checkbox lookups run on every press, since the same views serve both the
                    // load step and the save step.
                    CheckBox checkDeveloperViewMes = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperViewMes);
                    CheckBox checkDeveloperApp = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperApp);
                    CheckBox checkDeveloperDraw = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperDraw);
                    CheckBox checkDeveloperAds = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperAds);
                    CheckBox checkDeveloperOther = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperOther);
                    CheckBox checkDeveloperMes = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperMes);
                    CheckBox checkDeveloperSql = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperSql);

                    // The first press copies the current flags into the checkboxes and reveals the
                    // panel; the next press reads them back.
                    if(!ArbProcessMes.this.isViewSetting)
                    {
                        isViewSetting = true;

                        checkDeveloperViewMes.setChecked(ArbDeveloper.isViewMes);
                        checkDeveloperApp.setChecked(ArbDeveloper.isApp);
                        checkDeveloperDraw.setChecked(ArbDeveloper.isDraw);
                        checkDeveloperAds.setChecked(ArbDeveloper.isAds);
                        checkDeveloperOther.setChecked(ArbDeveloper.isOther);
                        checkDeveloperMes.setChecked(ArbDeveloper.isMes);
                        checkDeveloperSql.setChecked(ArbDeveloper.isSql);

                        // An override of getTextOther relabels the Other checkbox; an empty string
                        // keeps the layout's label.
                        if(!getTextOther().equals(""))
                            checkDeveloperOther.setText(getTextOther());

                        dialogMessage.findViewById(R.id.layoutSetting).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ArbDeveloper.isViewMes = checkDeveloperViewMes.isChecked();
                        ArbDeveloper.isApp = checkDeveloperApp.isChecked();
                        ArbDeveloper.isDraw = checkDeveloperDraw.isChecked();
                        ArbDeveloper.isAds = checkDeveloperAds.isChecked();
                        ArbDeveloper.isOther = checkDeveloperOther.isChecked();
                        ArbDeveloper.isMes = checkDeveloperMes.isChecked();
                        ArbDeveloper.isSql = checkDeveloperSql.isChecked();

                        // Flags are assigned before writing, so the persisted options match the
                        // checkboxes, and then the dialog closes.
                        ArbDeveloper.writeDeveloperOption(act);
                        dialogMessage.dismiss();
                    }
                }
            });

            dialogMessage.show();
        }
        catch(Exception e)
        {
            ArbGlobal.addError("ArbStandard001", e);
        }
    }

    /**
     * Empty here, which leaves the Other checkbox label unchanged.
     */
    public String getTextOther()
    {
        return "";
    }
}
