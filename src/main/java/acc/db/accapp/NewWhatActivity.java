/*
 * Displays the "what's new" notes: a localized title, an exit icon, and a body loaded from a raw
 * text resource. The language setting picks both the resource and its alignment. The file is read
 * line by line and joined with newlines before it is shown. Any error while building the screen or
 * loading the text is logged, and the screen is left as it was.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NewWhatActivity extends BaseActivity2
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			this.setContentView(R.layout.newwhat);
			this.setLayoutColorAndLang();
			((ImageView)this.findViewById(R.id.imgExit)).setOnClickListener(new BackOrRunClickListener(this, 0));
			final TextView wvLicense= findViewById(R.id.tvTitle);
			wvLicense.setText(this.getLang(R.string.what_new));
			wvLicense.setOnClickListener(new NavClickListener(5));
			wvLicense.setOnLongClickListener(new LongClickHandler2(this, 1));
			this.loadTextResource();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc508", ex);
		}



	}
	public final void loadTextResource()
	{
		InputStream inputStream;
		InputStreamReader in;
		BufferedReader buf;
		try{
			String whatTemp="";
			final TextView wvLicense=super.findViewById(R.id.tvText);
			int rid;
			// A defaultIndex of 1 selects the right-aligned whatnew text. Any other value, such as
			// 0, selects the left-aligned whatnewen text.
			if ((SettingsStore.defaultIndex == 1)) {
				wvLicense.setGravity(Gravity.RIGHT);
				rid = R.raw.whatnew;
			}
			else
			{
				wvLicense.setGravity(Gravity.LEFT);
				rid = R.raw.whatnewen;
			}
			inputStream= this.getResources().openRawResource(rid);
			in= new InputStreamReader(inputStream);
			buf= new BufferedReader(in);
			String newLine;
			// readLine strips line endings, so each line gets "\n" appended. Three lines become
			// "a\nb\nc\n", with a trailing newline.
			while ((newLine = buf.readLine()) != null) {
				whatTemp += newLine;
				whatTemp += "\n";
			}
			buf.close();
			inputStream.close();
			// The text view is only set after the whole resource has been read.
			wvLicense.setText(whatTemp);
		}
		catch(Exception es)
		{
			ArbGlobal.addError("Acc609",es);
		}

	}
}
