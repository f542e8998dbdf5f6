/*
 * Builds and shows a full-screen About dialog as soon as an ArbAbout is constructed. It fills in
 * the app version and, depending on the TAboutInfo value, a publisher name, web address and mail
 * address. It then wires buttons to close the dialog, open the publisher's Play Store developer
 * page, rate the app and share it. Both constructors go through execute; the two-argument one
 * passes true, so the rights text stays visible. Any exception while building is logged through
 * ArbGlobal.addError, and the dialog may then be assigned but never shown.
 */
package arb.mhm.arbabout;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.R;

@SuppressWarnings("StatementWithEmptyBody")
public class ArbAbout {
    @SuppressWarnings("unused")
    public enum TAboutInfo {GoldenGames, SmartEducation}

    /**
     * Assigned first in execute; the close button's listener reads this field when clicked rather
     * than holding its own copy of the dialog.
     */
    public Dialog dialog;

    /**
     * Builds and shows the dialog immediately, keeping the rights text visible.
     */
    public ArbAbout(Context context, TAboutInfo aboutInfo) {
        execute(context, aboutInfo, true);
    }

    /**
     * Passing false for isReatingapp hides the rights text view.
     */
    public ArbAbout(Context context, TAboutInfo aboutInfo, boolean isReatingapp) {
        execute(context, aboutInfo, isReatingapp);
    }

    public void execute(final Context context, final TAboutInfo aboutInfo, boolean isReatingapp) {
        try {
            dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setContentView(R.layout.ari_about);
            dialog.setTitle(R.string.arb_about);
            dialog.setCanceledOnTouchOutside(true);
            TextView text = dialog.findViewById(R.id.textVersion);
            // Version line is the arb_version string, then ": ", then whatever
            // ArbSystem.getVersionName returns for this context.
            text.setText(context.getString(R.string.arb_version) + ": " + ArbSystem.getVersionName(context));
            TextView textCompany = dialog.findViewById(R.id.textCompany);
            if (aboutInfo == TAboutInfo.SmartEducation) {
                textCompany.setText("Maple-Studio");
            } else if (aboutInfo == TAboutInfo.GoldenGames) {
                textCompany.setText("River-Apps");
            }
            // Declared final because the click listener below captures it.
            final TextView textWeb = dialog.findViewById(R.id.textWeb);
            if (aboutInfo == TAboutInfo.SmartEducation) {
                textWeb.setText("www.maple-studio.example");
            } else if (aboutInfo == TAboutInfo.GoldenGames) {
                textWeb.setText("www.river-apps.example");
            }
            TextView textMail = dialog.findViewById(R.id.textEmail);
            if (aboutInfo == TAboutInfo.SmartEducation) {
                textMail.setText("info@maple-studio.example");
            } else if (aboutInfo == TAboutInfo.GoldenGames) {
                textMail.setText("info@river-apps.example");
            }
            // INVISIBLE keeps the view's space in the layout, so the views around it do not shift.
            if (!isReatingapp) {
                dialog.findViewById(R.id.textRights).setVisibility(View.INVISIBLE);
            }
            // Reads the text at click time, so the address the user sees is exactly what
            // ArbInternet.openURL receives.
            textWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArbInternet.openURL(context, textWeb.getText().toString());
                }
            });
            // Passes the shown mail text to the same openURL call used for the web link.
            textMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArbInternet.openURL(context, textMail.getText().toString());
                }
            });
            Button buttonClose = dialog.findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ArbGlobal.addError("AriAbout", ex);
                    }
                }
            });
            Button buttonMoreApps = dialog.findViewById(R.id.buttonMoreApps);
            buttonMoreApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Starts empty, so a null aboutInfo sends an empty developer id to the
                        // store page.
                        String devId = "";
                        if (aboutInfo == TAboutInfo.SmartEducation) {
                            devId = "Maple Studio";
                        } else if (aboutInfo == TAboutInfo.GoldenGames) {
                            devId = "River-Apps";
                        }
                        // The developer id is appended to the query as is.
                        ArbInternet.openURL(context, "https://play.google.com/store/apps/developer?id=" + devId);
                    } catch (Exception ex) {
                        ArbGlobal.addError("AriAbout", ex);
                    }
                }
            });
            Button buttonRatingApps = dialog.findViewById(R.id.buttonRatingApps);
            buttonRatingApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArbInternet.reatingApp(context);
                    } catch (Exception ex) {
                        ArbGlobal.addError("AriAbout", ex);
                    }
                }
            });
            Button buttonShareApps = dialog.findViewById(R.id.buttonShareApps);
            buttonShareApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArbInternet.shareApp(context);
                    } catch (Exception ex) {
                        ArbGlobal.addError("AriAbout", ex);
                    }
                }
            });
            // The more-apps button is forced visible only once the app's run counter reaches 6;
            // below that it keeps the visibility set in the layout.
            if (ArbGlobal.indexRunApp >= 6) {
                buttonMoreApps.setVisibility(View.VISIBLE);
            }
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("AriAbout", ex);
        }
    }
}
