/*
 * Shows a "what's new" text read from a raw resource. The Arabic or English file is chosen by the
 * app's right-to-left setting, and the text is aligned to match. Errors while setting up or
 * reading are logged, leaving the screen without the text.
 */
package acc.app.accapp;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import acc.db.arbdatabase.AccBaseActivity;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NewWhatActivity extends AccBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.new_what);

            setLayoutColorAndLang();
            
            ImageView buttonBack = (ImageView) findViewById(R.id.imageMenu);
            buttonBack.setOnClickListener(new MenuClickListener());
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText( getLang( R.string.what_new ) ) ;
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener()); 

            loadWhatsNewText();
            
        } catch (Exception e) {
            ArbGlobal.addError("Acc508", e) ;
        }

    }
    /**
     * Reads the chosen raw resource line by line and shows it in textNew.
     */
    public final void loadWhatsNewText(){

        try {

            TextView textNew = (TextView) findViewById(R.id.textNew);

            int resid ;
            // Right-to-left mode takes the Arabic file and right alignment; otherwise the English
            // file with left alignment is used.
            if( AppContext.isRightToLeft() ) {
                textNew.setGravity(Gravity.RIGHT);
                resid = R.raw.new_ar;
            } else {
                textNew.setGravity(Gravity.LEFT);
                resid = R.raw.new_en;
            }

            InputStream in = getResources().openRawResource(resid);

            String text = "";
            BufferedReader reader=new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine strips line endings, so "\n" is added back after every line; the text ends
            // with a newline.
            while((line = reader.readLine()) != null) {
                text += line;
                text += "\n" ;
            }
            reader.close();
            in.close();

            textNew.setText( text );

        } catch(Exception e) {
            ArbGlobal.addError("Acc609", e) ;
        }
    }


}
