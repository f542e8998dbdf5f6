/*
 * Wraps networking and intent chores for an Android app: blocking text downloads over a URL
 * connection, reachability checks, and launching other apps for sharing, store pages, web links,
 * mail, SMS and files. The download methods read the response line by line, trimming each line and
 * ending it with a newline, and return the text gathered instead of throwing. Intent helpers catch
 * their own exceptions and report through ArbGlobal. Several helpers build on others: store and
 * WhatsApp links go through openURL, and shareApp and shareHTML feed shareText.
 */
package arb.mhm.arbstandard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;

import androidx.annotation.RequiresPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class ArbInternet {
    
    /**
     * A timeout of 0 leaves the connection's default connect timeout in place.
     */
    public static String getURL(String URL, String dPOST,  boolean show_error) {
        return getURL(URL, dPOST, 0, show_error);
    }
    
    public static String getURL(String URL, String dPOST, int timeout, boolean show_error) {
        // i counts lines read; once it reaches 10001 the text so far is returned, so at most 10001
        // lines come back.
        int i = 0;
        String ret = "";
        try {
            URL url = new URL(URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, and only for positive values; reading the response
            // is not bounded by it.
            if (timeout>0) conn.setConnectTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            // A null dPOST throws here and lands in the catch like any other failure, so the call
            // returns an empty string.
            if (dPOST.equals("") == false) {
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(dPOST);
                wr.flush();
                wr.close();
            }
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            String line = null;
            BufferedReader rd = new BufferedReader(isr);
            while ((line = rd.readLine()) != null) {
                // Lines " a " and "b" come back as "a\nb\n": each line is trimmed and
                // re-terminated with a newline.
                ret += line.trim() + "\n";
                i++;
                if (i > 10000) return ret;
            }
            isr.close();
            rd.close();
        } catch (Exception E) {
            if (show_error) ArbGlobal.addError("ArbStandard095", E);
        }
        return ret;
    }

    public static String getURLs(String URL, String dPOST,  boolean show_error) {
        return getURLs(URL, dPOST, 0, show_error);
    }

    /**
     * Same reading rules as getURL, but the connection is not cast to HTTP, so the method and content
     * type are left at their defaults. Output is enabled only when a non-empty dPOST is written.
     */
    public static String getURLs(String URL, String dPOST, int timeout, boolean show_error) {
        int i = 0;
        String ret = "";
        try {
            URL url = new URL(URL);
            URLConnection conn = url.openConnection();
            if (timeout>0) conn.setConnectTimeout(timeout);
            // setDoOutput must precede getOutputStream, so output is switched on only in the
            // branch that writes a body.
            if (dPOST.equals("") == false) {
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(dPOST);
                wr.flush();
                wr.close();
            }
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            String line = null;
            BufferedReader rd = new BufferedReader(isr);
            while ((line = rd.readLine()) != null) {
                ret += line.trim() + "\n";
                i++;
                if (i > 10000) return ret;
            }
            isr.close();
            rd.close();
        } catch (Exception E) {
            if (show_error) ArbGlobal.addError("ArbStandard095", E);
        }
        return ret;
    }
    
    public static void shareText(Context context, String subject, String text) {
        shareText(context, subject, text, false);
    }
    
    public static void shareText(Context context, String subject, String text, boolean addApp) {
        try {
            // Nothing is shared when both strings are blank after trimming; a null subject throws
            // and is logged as ArbStandard081.
            if (subject.trim().equals("") && text.trim().equals("")) return;
            // A non-blank subject becomes the first line of the text, e.g. "Hi" and "see this"
            // give "Hi\nsee this"; it is not sent as EXTRA_SUBJECT.
            if (subject.trim().equals("")==false) text = subject+"\n"+text;
            if (addApp) {
                text += "\n----------------------";
                text += "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, "Share Text"));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard081", e);
        }
    }
    
    /**
     * Sends an HTTPS POST with a fixed 30-second connect timeout, always writes dPOST even when
     * empty, reads without a line cap and trims the result, so the final newline is dropped. A
     * plain http URL fails the HttpsURLConnection cast; that and every other failure return an
     * empty string with nothing logged.
     */
    public static String getHtmlsURL(String URL, String dPOST) {
        try {
            URL url = new URL(URL);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            try {
                wr.write(dPOST);
                wr.flush();
            } finally {
                wr.close();
            }
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader rd = new BufferedReader(isr);
            String line = null;
            String ret = "";
            try {
                while ((line = rd.readLine()) != null) {
                    ret += line.trim() + "\n";
                }
            } finally {
                isr.close();
                rd.close();
            }
            return ret.trim();
        } catch (Exception E) {
            return "";
        }
    }
    
    /**
     * Opens the store page of this package name plus ".pro", e.g. com.example.app becomes
     * com.example.app.pro.
     */
    public static void buyApp(Context context) {
        openApp(context, context.getPackageName() + ".pro");
    }
    
    /**
     * Opens a plain TCP socket and closes it at once; the connect blocks, so on Android this
     * belongs off the main thread. An unknown host or refused connection shows ArbStandard080 and
     * returns false.
     */
    public static boolean checkOpenPort(Context context, String ip, int port) {
        try {
            Socket socket = new Socket(ip, port);
            socket.close();
        } catch (Exception e) {
            ArbGlobal.addMes("ArbStandard080");
            return false;
        }
        return true;
    }
    
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static StateInternet getStateInternet (Context context) {
        StateInternet ret = new StateInternet();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Each probe has its own try, so a null NetworkInfo for a missing network type leaves
            // that flag false without skipping the other check; CONNECTING counts as connected.
            NetworkInfo.State state = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) ret.IsWifi = true;
        } catch (Exception e) {
            ret.IsWifi = false;
        }
        try {
            NetworkInfo.State state = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) ret.IsMobile = true;
        } catch (Exception e) {
            ret.IsMobile = false;
        }
        return ret;
    }
    
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkAvailable(Context context) {
        // Only the active network is checked; no active network or any exception gives false.
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) isConnected = true;
        } catch (Exception ignored) { }
        return isConnected;
        
    }
    
    public static void learnSpeech(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/web/prog/learn_speech.php")));
    }
    
    public static void openApp(Context context, String packageName) {
        try {
            // The market: scheme is tried first; if no activity handles it, startActivity throws
            // and the web store page is opened through openURL instead.
            String url = "market://details?id=" + packageName;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            try {
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                openURL(context, url);
            } catch (Exception e) {
            }
        }
    }
    
    public static void openAppDialog(final Context context, String title, final String id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // The message is the title followed by a fixed question; Ok opens the store page for id,
        // Cancel only dismisses.
        alertDialog.setMessage(title + " run you need to install the player?");
        alertDialog.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openApp(context, id);
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    public static void openFile(Context context, File path, String filename, String type, boolean isFullPath) {
        try {
            ArbShare.startShare();
            File file;
            // With isFullPath true, filename is the whole path and path is ignored; otherwise the
            // file is path/filename.
            if (isFullPath==false) {
                file = new File(path, filename);
            } else {
                file = new File(filename);
            }
            // A file that does not exist is skipped with no chooser and no error.
            if (file.exists()) {
                Intent check = new Intent(Intent.ACTION_VIEW);
                String typeLoad = ArbFile.getTypeApp(context, type);
                check.setDataAndType(Uri.fromFile(file), typeLoad);
                // setFlags replaces all flags; NO_HISTORY keeps the viewer out of the back stack
                // once the user leaves it.
                check.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(Intent.createChooser(check, "Open File"));
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard089", e);
        }
    }

    public static void openURL(Context context, String URL) {
        try {
            String urltxt = URL;
            if (urltxt.toUpperCase().indexOf("HTTP")<0) urltxt = "http://" + urltxt;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urltxt));
            context.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addMes("ArbStandard082");
        }
    }
    
    public static void openWhatsApp(Context context, String phone) {
        try {
            // The wa.me link already contains https, so openURL passes it through unchanged and
            // reports its own failures.
            String url = "https://wa.me/"+phone;
            openURL(context, url);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard091", e);
        }
    }
    
    public static void openYoutube(Context context, String keyYoutube) {
        try {
            String customUrl = "https://www.youtube.com/watch?v=" + keyYoutube;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(customUrl));
            context.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addMes("ArbStandard083");
        }
    }
    
    public static void reatingApp(Context context) {
        openApp(context, context.getPackageName());
    }
    
    public static void runApp(Context context, String packageName) {
        try {
            // Any exception from the lookup or the launch, including a package with no launch
            // intent, is swallowed, so the caller gets no sign that nothing started.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } catch (Exception e) {
        }
    }
    
    public static void sendEmail(Context context, String email) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Only the recipient and the fixed subject "Question" are filled; the message/rfc822
            // type steers the chooser toward mail apps.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Question");
            emailIntent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard093", e);
        }
    }
    
    public static void sendSMS(Context context, String phoneNumber) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:" + phoneNumber));
            context.startActivity(smsIntent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard092", e);
        }
    }
    
    public static void shareApp(Context context) {
        try {
            String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            // The app name becomes the subject, so shareText sends "<app name>\n<store link>"
            // without the addApp footer.
            shareText(context, context.getString(R.string.app_name), url);
        } catch (Exception e) {
            ArbGlobal.addMes("ArbStandard084");
        }
    }
    
    public static void shareHTML(Context context,String html) {
        // Html.fromHtml reduces the markup to plain text; with an empty subject there is no header
        // line, and empty html leaves both blank so nothing is shared.
        shareText(context, "", Html.fromHtml(html).toString());
    }

    public static class StateInternet {
        public boolean IsWifi;
        public boolean IsMobile;

        public StateInternet () {
            IsWifi = false;
            IsMobile = false;
        }
    }
}
