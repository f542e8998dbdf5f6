/*
 * Shows a full-screen promotion dialog for another app, using a local SQLite cache of promoted
 * apps that is refreshed from a web endpoint at most once per calendar month. Building the object
 * runs execute, which picks a language code, opens and prepares the cache, then calls syncText.
 * syncText either shows an ad straight from the cache or starts a background thread that downloads
 * the list and images, rewrites the Data table and then shows an ad. showAds moves the dialog work
 * onto the UI thread, and getRowMore picks one cached row at random, leaving out the running app's
 * own package. The Options table holds the schema marker, the month stamp and the list version.
 */
package arb.mhm.arbads;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Random;

public class ArbMoreOnline {

	public static final String Error011 		= "MoreOnline011";

	private final String connectionURL     = "http://promo-server.example/ads.php";
	private final String dataName			= "ads2";
	private final String tableName			= "Data";
	private final String Error001			= "MoreOnline001";
	private final String Error002			= "MoreOnline002";
	private final String Error003			= "MoreOnline003";
	private final String Error004			= "MoreOnline004";
	private final String Error005			= "MoreOnline005";
	private final String Error006			= "MoreOnline006";
	private final String Error007			= "MoreOnline007";
	private final String Error008			= "MoreOnline008";
	private final String Error009			= "MoreOnline009";
	private final String Error010			= "MoreOnline010";
	private final String Error012			= "MoreOnline012";
	private final String Error013			= "MoreOnline013";
	private final String Error014			= "MoreOnline014";

	private String typePage 		= "";
	private String langCode 		= "";
	private ArbDbSQL con;
	private ArbCompatActivity act;

	public static final String golden_gamesID 	= "golden_games";
	public static final String golden_softID  	= "golden_soft";

	/**
	 * The zero check is needed because 0 % 15 is 0. Run counts 7, 15, 30 and 45 return true, while
	 * 14 or 16 return false.
	 */
	public static boolean isShowAds() {
		try {
			if (ArbGlobal.indexRunApp == 0) return false;
			return (ArbGlobal.indexRunApp == 7 || ArbGlobal.indexRunApp %15 == 0);
		} catch (Exception e) {
			ArbGlobal.addError(Error011, e);
			return false;
		}
	}

	public ArbMoreOnline(ArbCompatActivity act,String typePage) {
		execute(act, typePage);
	}	

	/**
	 * Leaves con open for the rest of the object's life. The table script runs when Options is
	 * missing or its stored Version is not "VersionADS", and afterwards the marker is written so
	 * later opens skip the script.
	 */
	private boolean openConnection(ArbCompatActivity act) {
		try {
			con = new ArbDbSQL(act, dataName, true);
			if (con.open()) {
				String version = "";

				if (con.checkOptionsExists())
					version = getValueStr("Version", "");

				if (!version.equals("VersionADS")) {
					con.executeFile(R.raw.arb_tables_ads, ArbSQLClass.ConvertFile.None);
					setValueStr("Version", "VersionADS");
				}

				return true;
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error001, e);
		}
		return false;
	}

	public void execute(ArbCompatActivity act,String typePage) {
		try {
			this.act = act;
			this.typePage = typePage;
			langCode = "";

            // French is checked before Arabic, so a locale that matched both would get "fr". Any
            // other locale gets "en", and the code is sent to the server as the hl parameter.
            if(ArbInfo.isCountryFrench(act))
                langCode = "fr";
            else if (ArbInfo.isCountryArabic(act))
				langCode = "ar";
			else
				langCode = "en";

			if (openConnection(act)) {
				syncText();
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error001, e);
		}
	}

	/**
	 * May be called from the sync worker thread, so the dialog work is posted with runOnUiThread.
	 * An empty Data table returns before anything is posted.
	 */
	public void showAds() {
		try {
			if (con.getCount(tableName, "") == 0) return;
			
			act.runOnUiThread(new Runnable() {                
				@Override
				public void run() {
					try {
						showAdsFull();
					} catch (Exception e) {
						ArbGlobal.addError(Error002, e);
					}
				}
			});
		} catch (Exception e) {
			ArbGlobal.addError(Error003, e);
		}
	}

	public class TRowMore {		
		public Bitmap bmp = null;
		public String packageName = "";
		public String name 	 = "";
		public String imageName 	= "";
		public int    color   		= -8883084;
		public int    imageID 		= 0;

		private TRowMore() {
		}
	}

	/**
	 * Builds an array sized to all cached rows but fills it only with rows whose Package differs
	 * from this app, so i ends as the last filled index. For example, with three rows of which one
	 * is this app, slots 0 and 1 are filled, i is 1, nextInt(2) picks 0 or 1, and slot 2 stays
	 * null.
	 */
	private TRowMore getRowMore() {
		try {
			ArbDbCursor c = con.rawQuery(" select NameEn, NameAr, Package, Color, ImageName, Image from " + tableName);
			
			try {
				if (c.getCountRow() == 0) return null;
				
				String packageName = act.getPackageName();
				int count = c.getCountRow();
                TRowMore[] rowsMore = new TRowMore[count];

				int i = -1;
				
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					
					if (!c.getStr("Package").equals(packageName)) {
						i++;
						rowsMore[i] = new TRowMore();
						
						if (ArbInfo.isAutoArabic(act))
							rowsMore[i].name = c.getStr("NameAr");
						else
							rowsMore[i].name = c.getStr("NameEn");
						
						rowsMore[i].color = c.getColor("Color");
						rowsMore[i].packageName = c.getStr("Package");
						rowsMore[i].imageName = c.getStr("ImageName");
						rowsMore[i].imageID  = ArbFile.getDrawableID(act, c.getStr("ImageName"));
						rowsMore[i].bmp = c.getBitmap("Image");
					}
				}
						
				int index = (new Random()).nextInt(i + 1);
				
				// keep only the randomly chosen row's bitmap
				for (int j = 0; j < rowsMore.length; j++) {
					if (j == index) continue;
					if (rowsMore[j] == null) continue;
					if (rowsMore[j].bmp == null) continue;
					
					ArbImage.freeBitmap(rowsMore[j].bmp);
					rowsMore[j].bmp = null;
					rowsMore[j] = null;
				}
				
				return rowsMore[index];
				
			} finally {
				c.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error013, e);
			return null;
		}
	}

	private void showAdsFull() {
		try {
			final TRowMore row = getRowMore();	
			
			if (row == null) return;
			if (row.bmp == null) return;
			
			// Returns without a dialog if no row is found or the chosen row has no image.
			final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_dialog_ads);
			dialog.setTitle(R.string.arb_more_apps);
			final View areaClose = (ImageView)dialog.findViewById(R.id.imageClose);
			dialog.setCanceledOnTouchOutside(true);
			final View areaOK = (LinearLayout)dialog.findViewById(R.id.layoutAds);
			final View layoutBackAds = (LinearLayout)dialog.findViewById(R.id.layoutBackAds);
			final TextView textName = (TextView)dialog.findViewById(R.id.textName);
			final ImageView imageAds = (ImageView)dialog.findViewById(R.id.imageAds);
			textName.setText(row.name);
			imageAds.setImageBitmap(row.bmp);					
			// The package name travels in the view tag, and an empty tag only closes the dialog
			// without opening an app.
			areaOK.setTag(row.packageName);
			layoutBackAds.setBackgroundColor(ArbConvert.getColorHexTrans(row.color));									
			
			areaOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String packageName = (String)v.getTag();
						
						if (!packageName.equals("")) {
							ArbInternet.openApp(act, packageName);
						}
							
						dialog.dismiss();	           		           						
					} catch (Exception e) {
						ArbGlobal.addError(Error014, e);
					}
				}				
			});           
			
			areaClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();			
				}				
			});
									
			dialog.show();
		} catch (Exception e) {
			ArbGlobal.addError(Error005, e);
		}
	}

	/**
	 * Writing the current year and month together with the version makes syncText use the cache
	 * for the rest of the month. Calendar.MONTH is zero-based, and syncText compares it the same
	 * way.
	 */
	private void saveInfoSync(String strVersion) {
		try {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);

			setValueInt("YEAR", 		year);
			setValueInt("MONTH", 		month);
			setValueStr("versionCode", 	strVersion);
		} catch (Exception e) {
			ArbGlobal.addError(Error010, e);
		}
	}

	private void syncText() {
		try {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);

			// The web refresh runs when the cache is empty or when the stored year or month
			// differs from today; otherwise the cached rows are shown at once. Any error here also
			// falls through to the refresh thread.
			if (con.getCount(tableName, "") == 0 ||
					getValueInt("YEAR", 0) != year ||
					getValueInt("MONTH", 0) != month) {

			} else {
				showAds();
				return;
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error006, e);
		}

		// Network and database work run off the UI thread. With no network nothing is shown, even
		// if older cached rows exist.
		Thread thrd = new Thread() {
			public void run() {
				try {
					if (ArbInternet.isNetworkAvailable(act) == false) {
						ArbGlobal.addMes("NetworkAvailable: false");
						return;
					} else
						ArbGlobal.addMes("NetworkAvailable: true");

					syncTextWeb();
					showAds();
				} catch (Exception e) {
					ArbGlobal.addError(Error007, e);
				}
			}
		};
		thrd.start();
	}
	
	private void setValueInt(String KeyName, int value) {
		setValueStr(KeyName, Integer.toString(value));
	}
	
	/**
	 * Deleting before inserting keeps at most one Options row per key. Failures are swallowed, so
	 * the caller is not told when a value was not stored.
	 */
	private void setValueStr(String KeyName, String value) {
		try {
			// escape quotes so the values cannot break out of the SQL literals
			String safeKey = KeyName.replace("'", "''");
			String safeValue = value.replace("'", "''");

			String strSQL = " delete from Options where KeyName = '" + safeKey + "'";
			con.execSQL(strSQL);
			
			strSQL = " insert into Options (KeyName, Name) values ('" + safeKey + "' , '" + safeValue + "')";
			con.execSQL(strSQL);
		} catch (Exception ex) {			
		}		
	}

	public String getValueStr(String KeyName, String defaultValue) {
		try {
			return con.getValueStr("Options", "Name", "KeyName = '" + KeyName + "'", defaultValue);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	private int getValueInt(String KeyName, int defaultValue) {
		try {
			return con.getValueInt("Options", "Name", "KeyName = '" + KeyName + "'", defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private Bitmap downloadImage(String imageName) {
		try {
			// The image address is built by replacing the script name in connectionURL with
			// images/<name>.jpg. decodeStream returns null for data it cannot decode, and the
			// caller then skips that row.
			String URL = connectionURL.replace("ads.php", "images/" + imageName + ".jpg");
			URL url = new URL (URL);
			URLConnection conn = url.openConnection(); 
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);

			if (bmp != null) ArbGlobal.addMes("bmp: Not null");

			if (bmp == null) 
				return null;
			else 
				return bmp;
		} catch (Exception e) {
			ArbGlobal.addError(Error012, e);
			return null;
		}
	}

	/**
	 * The response is a version token, then rows separated by semicolons with comma-separated
	 * fields. A token without "versionCode" changes nothing. A token equal to the stored one only
	 * renews the month stamp. A new token wipes Data and reloads every row.
	 */
	private void syncTextWeb() {
		ArbGlobal.addMes("syncTextWeb");
		
		try {
			String webResult = ArbInternet.getURL(connectionURL, "ty=" + typePage + "&hl=" + langCode, false);
			
			if (!webResult.trim().equals("")) {
				// response: version;NameEn,NameAr,Package,Color,...;...
				int pos = webResult.indexOf(";");	
				
				String strVersion = webResult.substring(0, pos);
				String s = webResult.substring(pos + 1, webResult.length());
				
				ArbGlobal.addMes("versionCode: " + strVersion);
				
				if (!strVersion.contains("versionCode")) {
				} else {
					if (strVersion.equals(getValueStr("versionCode", ""))) {
						saveInfoSync(strVersion);
					} else {
						int c = 0;
						boolean flag = false;
						con.execSQL("delete from " + tableName);

						// Only segments followed by a semicolon are read, so the text after the
						// last semicolon is ignored. Each row needs a comma after its color field,
						// because a missing comma makes substring throw and the catch clears the
						// table.
						while (s.indexOf(";") > 0) {
							pos = s.indexOf(";");
							String row = s.substring(0, pos);
							s = s.substring(pos + 1, s.length());	
							
							if (!row.equals("")) {
								pos = row.indexOf(",");
								String NameEn = row.substring(0, pos);
								row = row.substring(pos + 1, row.length());								
								pos = row.indexOf(",");
								String NameAr = row.substring(0, pos);
								row = row.substring(pos + 1, row.length());								
								pos = row.indexOf(",");
								String packageName = row.substring(0, pos);
								row = row.substring(pos + 1, row.length());								
								pos = row.indexOf(",");
								String color = row.substring(0, pos);
								int clr = ArbConvert.StrToInt(color, -8883084);
								
								if (!packageName.equals("")) {									
									// image name is the package name after its second dot
									pos = packageName.indexOf(".");
									pos = packageName.indexOf(".", pos + 1);
									String imageName = packageName.substring(pos + 1, packageName.length());
									Bitmap img = downloadImage(imageName);

									if (img != null) {
										ArbDbStatement stm = con.compileStatement(" insert into " + tableName + " (NameEn, NameAr, Package, Color, ImageName, Image)  values  (?, ?, ?, ?, ?, ?) ");
										stm.bindStr(1, NameEn);
										stm.bindStr(2, NameAr);
										stm.bindStr(3, packageName);
										stm.bindInt(4, clr);
										stm.bindStr(5, imageName);
										stm.bindBitmap(6, img);
										stm.executeInsert();
										
										flag = true;
									}
								}																
							}
							
							c++;
							// Caps the loop at 1001 segments. Returning here skips saveInfoSync,
							// so the sync runs again on the next start.
							if (c > 1000) return;
						}						
						
						// The stamp and version are saved only if at least one row with an image
						// was inserted. When every download fails, the next start tries again
						// instead of keeping an empty table for the month.
						if (flag) {
							saveInfoSync(strVersion);
						}
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error008, e);
			
			// Clears Data after any parse or insert failure, so a half-written list is never
			// shown.
			try { con.execSQL("delete from " + tableName); } catch (Exception ex) { ArbGlobal.addError(Error009, ex);}			
		}
	}

}
