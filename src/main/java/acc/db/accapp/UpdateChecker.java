/*
 * checkUpdate builds a query from the device and settings, asks an update server (then a mirror
 * when the reply is empty), and parses the reply into a version and a download URL held on the
 * UpdateChecker. A newer version, or an equal one when reinstalling, opens a question on the
 * parent menu with an ActionHandler bound to this checker. submitText instead sends a trimmed
 * search string to BillActivity.loadBillsList. In that use, owner, info and downloadUrl hold the
 * activity, the SearchDialog and a filter string.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class UpdateChecker {
    public Object owner;
    public Object info;
    public String downloadUrl;
    /**
     * The constructor with arguments sets mode to pick the activity that submitText drives; the
     * constructor without arguments sets 2, which in submitText reaches the return-bill branch.
     */
    public final int mode;

    public UpdateChecker() {
        this.mode = 2;
    }

    public UpdateChecker(BaseDocumentActivity baseDocumentActivity, SearchDialog searchDialog, String string, int n) {
        this.mode = n;
        this.owner = baseDocumentActivity;
        this.info = searchDialog;
        this.downloadUrl = string;
    }

    public static void checkUpdate(UpdateChecker updateChecker, AppMenuBase parent, UpdateSource enm) {
        ArbGlobal.addMes("checkUpdate:00");
        try {
            String newUpdate = AppContext.getDateNow();
            // Automatic checks run at most once per day. Any other source always runs and records
            // today's date in SettingsStore.
            if (enm == UpdateSource.Auto && SettingsStore.checkUpdate.equals((Object)newUpdate)) {
                return;
            }
            ArbGlobal.addMes("checkUpdate:01");
            if (!SettingsStore.checkUpdate.equals((Object)newUpdate)) {
                SettingsStore.checkUpdate = newUpdate;
                SettingsStore.saveSettings();
            }
            ArbGlobal.addMes("checkUpdate:02");
            String myip = "&type_system=" + "android";
            myip = myip + "&package_name=" + parent.getApplicationContext().getPackageName();
            myip = myip + "&version=" + String.valueOf(ArbGlobal.getVersionCode(parent));
            myip = myip + "&active_id=" + SettingsStore.activityID;
            myip = myip + "&country=" + TextBuilder.typeName(AccountUtils.getCountryCode(true));
            myip = myip + "&agent=" + SettingsStore.displayAgent;
            String res = "34";
            // Both fields are reset before the request, so a failed or unparsable reply leaves an
            // empty version and no prompt.
            updateChecker.info = "";
            updateChecker.downloadUrl = "";
            // The assignment inside the argument also adds compile_sdk to myip, so the mirror
            // request carries it too.
            res = ArbInternet.getHtmlsURL("https://updates.example/download/check_update_auto.php?1=2" + (myip = myip + "&compile_sdk=" + res), "").trim();
            if (res.equals((Object)"")) {
                res = ArbInternet.getHtmlsURL("https://mirror.example/app/check_update_app.php?1=2" + myip, "").trim();
            }
            ArbGlobal.addMes("*******Res: " + res);
            // The reply has the form "version;download url;..."
            if (res.indexOf(";") > 0) {
                int startInd = res.indexOf(";");
                updateChecker.info = res.substring(0, startInd).trim();
                res = res.substring(startInd + 1, res.length());
                startInd = res.indexOf(";");
                updateChecker.downloadUrl = res.substring(0, startInd).trim();
                res = res.substring(startInd + 1, res.length());
            }
            ArbGlobal.addMes("*******Version: " + (String)updateChecker.info);
            ArbGlobal.addMes("*******UrlDownWeb: " + updateChecker.downloadUrl);
            if (!((String)updateChecker.info).equals((Object)"")) {
                // A version with no dot after its first character ends the check with no message.
                if (((String)updateChecker.info).indexOf(".") <= 0) return;
                // Versions are compared as integers after removing dots: 1.2.3 becomes 123 and
                // 1.2.4 becomes 124, so a prompt appears.
                int currentVersion = ArbConvert.StrToInt(ArbGlobal.getVersionName(parent).replace((CharSequence)".", (CharSequence)""));
                int newVersion = ArbConvert.StrToInt(((String)updateChecker.info).replace((CharSequence)".", (CharSequence)""));
                if (currentVersion < newVersion || currentVersion == newVersion && enm == UpdateSource.Reinstall) {
                    ArbGlobal.addMes("A new update is available from the version: " + newVersion);
                    myip = "New update? Would you like to update the version?";
                    if (enm == UpdateSource.Developer) {
                        myip = "New beta update? Would you like to update the version?";
                    } else if (enm == UpdateSource.Reinstall) {
                        myip = "Would you like to reinstall the version?";
                    }
                    myip = AppContext.getLang(myip);
                    // The answer handler is set right after question 100 is shown and gets this
                    // checker together with the parent menu.
                    parent.showQuestion(myip, 100);
                    parent.setOnSetDBQuestion(new ActionHandler(updateChecker, parent));
                    return;
                }
                ArbGlobal.addMes("There is no new update");
                // Automatic checks stay silent when nothing is newer; manual ones show a message.
                if (enm != UpdateSource.Auto) {
                    parent.showMesDialog(AppContext.getLang("There is no new update"));
                }
            }
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc1151", e);
        }
    }

    /**
     * mode 0 reloads the bill list in BillActivity; any other mode reloads the original bills of a
     * return bill (BillActivity's original-bills list), using the stored search string as the
     * filter.
     */
    public void submitText(String text) {
        switch (this.mode) {
            default: {
                try {
                    BillActivity returnBillActivity = (BillActivity)this.owner;
                    SearchDialog searchDialog = (SearchDialog)this.info;
                    text = text.trim();
                    returnBillActivity.loadBillsList(searchDialog, this.downloadUrl, text, false);
                    return;
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc467", e);
                    return;
                }
            }
            case 0: 
        }
        try {
            BillActivity billActivities = (BillActivity)this.owner;
            SearchDialog searchDialog = (SearchDialog)this.info;
            text = text.trim();
            // Mode 0 reaches this block by falling out of the switch and runs the same load as the
            // default branch.
            billActivities.loadBillsList(searchDialog, this.downloadUrl, text, false);
            return;
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc467", e);
            return;
        }
    }
}
