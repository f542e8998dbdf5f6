/*
 * Runs the app's ArbSQLServer instances and talks to them. refreshServer opens up to two servers,
 * kept in serverSQL and hostsSQL, and the connection dialog lists their clients and shows a QR
 * code of the database and IP. Requests from clients arrive through getOperation, which answers
 * with a result string or the markers o@k and err@r; the setPrint methods send the matching
 * requests from this side. A few helpers compute the next POS numbers and forward selections to
 * the customer display.
 */
package acc.db.accapp;

import app.report.ReportPrinter2;

import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.tasks.DialogDismissListener;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLServer;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.ByteArrayOutputStream;

public abstract class SocketBaseActivity extends PermissionActivity {
    /**
     * Primary server, started only on a SQLite2 connection. Each time refreshServer starts it, the
     * old instance is closed and replaced.
     */
    public ArbSQLServer serverSQL;
    /**
     * Secondary server, kept and replaced the same way under its own build number.
     */
    public ArbSQLServer hostsSQL;

    // Returns the image as a Base64 JPEG, or "err@r" when it cannot be loaded
    public static String getImageBase64(SocketBaseActivity activity, String path) {
        // Stays err@r when the image is missing or any step fails, including a null from
        // getResizedBitmap, which makes compress throw.
        String result = "err@r";
        try {
            Bitmap bitmap = AccountUtils.loadImage(path, true);
            if (bitmap != null) {
                // This scales the bitmap down to fit within 400x400 pixels, keeping its aspect
                // ratio; smaller bitmaps are used as they are.
                Bitmap resizedBitmap = getResizedBitmap(bitmap, 400, 400);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 is JPEG's highest setting. The DEFAULT flag makes the Base64 text
                // contain line breaks.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                result = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc312", e);
        }
        return result;
    }

    // Handles an operation requested by a connected client
    public static String getOperation(SocketBaseActivity activity, ArbSQLClass.ClientSQL client, String operation, String data) {
        // Any operation name not listed below gets err@r.
        String result = "err@r";
        try {
            if (operation.equals("pos_number")) {
                result = Integer.toString(getPosNumber(client.con, data));
            } else if (operation.equals("pos_num_day")) {
                result = Integer.toString(getPosDayNumber(client.con, data));
            } else if (operation.equals("print_order")) {
                try {
                    // The reply o@k means the print job was queued on the UI thread, not that it
                    // has printed.
                    activity.runOnUiThread(new CursorUiTask(activity, data, 22));
                    return "o@k";
                } catch (Exception e) {
                    ArbGlobal.addError("Acc549", e);
                    return result;
                }
            } else if (operation.equals("print_pos")) {
                result = activity.handlePrintPos(data);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc415", e);
        }
        return result;
    }

    /**
     * Expects val as a date, a comma, then a pattern GUID; with no comma the substring throws and
     * 0 is returned. The result is one more than the highest day number from that date on. It
     * counts over all patterns when barcode mode is on, and over the given pattern otherwise.
     */
    public static int getPosDayNumber(ArbDbSQL database, String val) {
        try {
            int index = val.indexOf(",");
            String posDate = val.substring(0, index).trim();
            String guid = val.substring(index + 1, val.length());
            posDate = AccountUtils.toDateOnly(posDate);
            // A date later than the current time, by string comparison, is moved back one day
            // before it is used as the lower bound.
            if (posDate.compareTo(AppContext.getDateTimeNow()) > 0)
                posDate = ArbDateTime.incDay(posDate, -1);
            if(SettingsStore.isBarcodeOn) {
                return database.getValueMax("Pos", "NumberDay",
                        "DateTime >= '" + posDate.replace("'", "''") + "'") + 1;
            }
            return database.getValueMax("Pos", "NumberDay",
                    "DateTime >= '" + posDate.replace("'", "''") + "' and PosPatternsGUID = '" + guid.replace("'", "''") + "'") + 1;
        } catch (Exception e) {
            ArbGlobal.addError("Acc530", e);
            return 0;
        }
    }

    /**
     * Returns the highest existing number plus one, or 0 on failure. When sync is ready the number
     * runs over every pattern; otherwise it runs over the pattern GUID in val.
     */
    public static int getPosNumber(ArbDbSQL database, String val) {
        try {
            if(SettingsStore.isSyncReady)
                return database.getValueMax("Pos", "Number", "") + 1;
            else
                return database.getValueMax("Pos", "Number", "PosPatternsGUID = '" + String.valueOf(val).replace("'", "''") + "'") + 1;
        } catch (Exception e) {
            ArbGlobal.addError("Acc482", e);
            return 0;
        }
    }

    public void clickSocket() {
        ArbSQLServer mobile = serverSQL;
        ArbSQLServer desktop = hostsSQL;
        try {
            AlignedDialog lo = new AlignedDialog(AppContext.mainActivity, R.layout.lo_server, R.string.cmm_remote_modern);
            String ipv4 = AccountUtils.getLocalIpAddress(AppContext.mainActivity);
            ((TextView) lo.findViewById(R.id.tvIpv4)).setText(ipv4);
            ImageView imageDB = (ImageView) lo.findViewById(R.id.imageBarcode);
            TextView tvBuildVersion = (TextView) lo.findViewById(R.id.tvBuildVersion);
            // Build numbers are joined by a slash when both servers run: for example, 5 and 7 give
            // 5/7. With only one, just its number shows; with none, the label is empty.
            String part = "";
            if(SettingsStore.isRunServerSQL)
                part += Integer.toString(SettingsStore.primaryBuildNumber);
            if(SettingsStore.isRunServerHosts) {
                if(!part.equals(""))
                    part += "/";
                part += Integer.toString(SettingsStore.secondaryBuildNumber);
            }
            tvBuildVersion.setText(part);
            // A server that was never started leaves its client array null, and the adapter
            // receives it that way.
            ArbSQLClass.ClientSQL[] mobileClients = null;
            if(mobile != null)
                mobileClients = mobile.client;
            ArbSQLClass.ClientSQL[] desktopClients = null;
            if(desktop != null)
                desktopClients = desktop.client;
            ServerListAdapter adapter = new ServerListAdapter(mobileClients, desktopClients);
            ListView listview = (ListView) lo.findViewById(R.id.listview);
            listview.setAdapter(adapter);
            Button closeButton = (Button) lo.findViewById(R.id.cancel_button);
            closeButton.setOnClickListener(new DialogDismissListener(lo, 6));
            Button refreshButton = (Button) lo.findViewById(R.id.refresh_button);
            refreshButton.setOnClickListener(new DialogDismissListener(lo, 7));
            // The QR text is the database name and the local IP on separate lines, followed by
            // four lines each holding a single space and a last line holding 4.
            String dbIpStr = AppContext.getDb().connection.database
                    + '\n' + ipv4;
            dbIpStr += '\n' + " ";
            dbIpStr += '\n' + " ";
            dbIpStr += '\n' + " ";
            dbIpStr += '\n' + " ";
            dbIpStr += '\n' + "4";
            Bitmap bitmapImage = ReportPrinter2.encodeQrCode(400, dbIpStr);
            imageDB.setImageBitmap(bitmapImage);
            // Touching outside the dialog also closes it, besides the close button.
            lo.setCanceledOnTouchOutside(true);
            lo.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc321", e);
        }
    }

    public void refreshServer() {
        try {
            boolean isNeedSyncTrue = false;
            boolean isServerStarted = false;
            // Billing modes 1 and 11 qualify for the primary server in any case; 12 and 13 qualify
            // only while the trial has not expired.
            if(AccountUtils.billingMode == 1 ||
                    AccountUtils.billingMode == 11)
                isNeedSyncTrue = true;
            if(!LicenseHelper.isTrialExpired()) {
                if(AccountUtils.billingMode == 12 ||
                        AccountUtils.billingMode == 13)
                    isNeedSyncTrue = true;
            }

            // The primary server also needs its setting on and a SQLite2 connection; otherwise
            // serverSQL keeps whatever it held.
            if(isNeedSyncTrue && SettingsStore.isRunServerSQL) {
                if(AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2) {
                    // The shared database's transaction flag is turned off before a server opens
                    // on its connection.
                    AppContext.getDb().IsTransaction = false;
                    // Closing the old instance first keeps one running server per field when
                    // refreshServer is called again.
                    if(serverSQL != null)
                        serverSQL.close();
                    serverSQL = new ArbSQLServer(this,
                            AppContext.getDb().connection,
                            SettingsStore.primaryBuildNumber);
                    serverSQL.open();
                    serverSQL.setOnGetImage(
                            new ImageUrlResolver(this));
                    serverSQL.setOnGetOperation(
                            new SqlGetOperationAdapter(this));
                    isServerStarted = true;
                }
            }

            // The secondary server is open only to modes 1 and 11, with no trial branch, and it
            // checks the database's own type rather than the connection setting.
            isNeedSyncTrue = false;
            if(AccountUtils.billingMode == 1 ||
                    AccountUtils.billingMode == 11)
                isNeedSyncTrue = true;
            if(isNeedSyncTrue && SettingsStore.isRunServerHosts) {
                if(AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                    AppContext.getDb().IsTransaction = false;
                    if(hostsSQL != null)
                        hostsSQL.close();
                    hostsSQL = new ArbSQLServer(this,
                            AppContext.getDb().connection,
                            SettingsStore.secondaryBuildNumber);
                    hostsSQL.open();
                    hostsSQL.setOnGetImage(
                            new ImageResolver(this));
                    hostsSQL.setOnGetOperation(
                            new OperationGetter(this));
                    isServerStarted = true;
                }
            }

            // The UI task is posted only when at least one server was started in this call.
            if(isServerStarted)
                runOnUiThread(new UiTaskRunnable(this, 18));
        } catch (Exception e) {
            ArbGlobal.addError("Acc994", e);
        }
    }

    /**
     * Parses the string built by setPrintPosSocket: GUID, number, printer flag and close flag,
     * split at the first three commas. The close flag takes the rest, so only the GUID and number
     * must be free of commas. A missing comma makes the substrings throw, and err@r is returned.
     */
    public final String handlePrintPos(String val) {
        try {
            int index = val.indexOf(",");
            String guid = val.substring(0, index).trim();
            String tmp = val.substring(index + 1, val.length());
            index = tmp.indexOf(",");
            String number = tmp.substring(0, index).trim();
            tmp = tmp.substring(index + 1, tmp.length());
            index = tmp.indexOf(",");
            boolean isPrinterExist = ArbConvert.StrToBool(tmp.substring(0, index).trim());
            boolean isCloseForm = ArbConvert.StrToBool(tmp.substring(index + 1, tmp.length()));
            runOnUiThread(new PrintOrderTask(this, isPrinterExist, guid, isCloseForm, number));
            return "o@k";
        } catch (Exception e) {
            ArbGlobal.addError("Acc564", e);
            return "err@r";
        }
    }

    /**
     * Example: 1000 by 500 with a 400 by 400 bound gives scale min(0.4, 0.8) = 0.4 and a 400 by
     * 200 bitmap. The rounded sides are clamped so neither becomes 0. A failure, such as a null
     * bitmap, returns null.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        try {
            int width = bm.getWidth();
            int height = bm.getHeight();
            if (width <= maxWidth && height <= maxHeight)
                return bm;
            float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
            int newWidth = Math.max(1, Math.round(width * scale));
            int newHeight = Math.max(1, Math.round(height * scale));
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        } catch (Exception e) {
            return null;
        }
    }

    public void restartScreen() {
        try {
            // Acts only when tableCount is 1 or 4, and only if a customer presentation exists.
            if(SettingsStore.tableCount != 1)
                if(SettingsStore.tableCount != 4)
                    return;
            if(AppContext.customerPresentation != null)
                AppContext.customerPresentation.restartScreen();
        } catch (Exception e) {
            ArbGlobal.addError("Acc565", e);
        }
    }

    public void sendCustomer1(int index, String name) {
        try {
            if(SettingsStore.tableCount != 1)
                if(SettingsStore.tableCount != 4)
                    return;
            if(AppContext.customerPresentation != null) {
                // The command is the index and name joined by a semicolon: for example, 3 and Tea
                // give 3;Tea.
                String command = Integer.toString(index);
                command += ";" + name;
                AppContext.customerPresentation.handleSelection(command);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc565", e);
        }
    }

    public boolean setPrintOrderSocket(String guid) throws Exception {
        // Errors from sendOperation are thrown to the caller. Any reply other than exactly o@k,
        // including err@r, gives false.
        String value = AppContext.getDb().sendOperation("print_order", guid);
        if(!value.equals("o@k"))
            return false;
        return true;
    }

    public boolean setPrintPosSocket(String guid, String number, boolean isPrinterExist, boolean isCloseForm) throws Exception {
        // Builds the four comma-separated fields that handlePrintPos splits apart on the receiving
        // side.
        String val = guid + "," + number +",";
        val += ArbConvert.BoolToSql(isPrinterExist) + ",";
        val += ArbConvert.BoolToSql(isCloseForm);
        String value = AppContext.getDb().sendOperation("print_pos", val);
        if(!value.equals("o@k"))
            return false;
        return true;
    }
}
