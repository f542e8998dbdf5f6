/*
 * Translates user-interface strings between English, Arabic and a third language held in a
 * parallel table, where row N joins line N of each of three raw text resources. load fills the
 * table through loadFile and sets the default direction defType. langToLang and getLang then look
 * a string up by linear scan and return the original when no row matches, remembering each miss in
 * the shared notFound list. The setElement overloads walk a view tree from setLayoutLang and
 * replace the text of each TextView and Button with its translation. saveLang writes the collected
 * misses to a file, and setDefault reverses the current direction.
 */
package arb.mhm.arbactivity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbLang {
    /**
     * Newline-separated list of strings that had no translation, shared by all instances; it
     * starts with a newline so every entry has a newline on both sides, which addNotLang relies on
     * for whole-entry matching.
     */
    public static String notFound = "\n";

    /**
     * Direction of translation written source-to-target; None, like a null type, makes langToLang
     * hand strings back unchanged.
     */
    public enum TConvertType {None,EngToArb,EngToLat,ArbToEng,ArbToLat,LatToEng,LatToArb}

    /**
     * One table row: the same phrase in each language, plus lower-cased copies for
     * case-insensitive matching; a language whose file was not loaded stays as empty strings.
     */
    public class TFieldLanguage {
        public String Arabic = "", English = "",Latin = "",EnglishLower = "",
                LatinLower = "";
    }

    /**
     * loadFile fills rows from index 0 with no gaps, and every lookup scans until the first null
     * slot, so the number of loaded lines sets how far a search goes.
     */
    public TFieldLanguage[] field = new TFieldLanguage[20000];

    public Context act;
    /**
     * Direction used by the one-argument translation methods; set by load and reversed by
     * setDefault.
     */
    public TConvertType defType;

    public ArbLang(Context context){
        act = context;
    }

    public void Error(String Function,Exception e){
        Error(Function,e,true);
    }

    public void addNotLang(String theStr) {
        // Blank strings are never recorded. Searching for the string with a newline on each side
        // matches only a whole entry: if notFound holds just the entry OK, adding OK again is
        // skipped, while adding O finds nothing and is appended.
        if(theStr.trim().equals("")) return;
        boolean found =  notFound.indexOf("\n" + theStr + "\n") >= 0;
        if(!found)
            notFound = notFound + theStr + "\n";
    }

    public String getLang(int id){
        String s = act.getString(id);
        return getLang(s);
    }

    public String langToLang(int id){
        String s = act.getString(id);
        return langToLang(defType,s);
    }

    /**
     * Each loadFile call writes one column into the shared rows, so the three files must list the
     * same phrases in the same line order; a zero id leaves that column empty.
     */
    public void load(int idEng,int idArb,int idLat,TConvertType convertType){
        defType = convertType;
        loadFile(idEng, 0);
        loadFile(idArb, 1);
        loadFile(idLat, 2);
    }

    public void setElement(FrameLayout layout) {
        try {
            for (int i = 0, max = layout.getChildCount(); i < max; i++) {
                View view = layout.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    setElement(linearLayout);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    /**
     * Writes the function name, the exception message and a separator line to the ArbGlobal
     * message log.
     */
    public void Error(String Function,Exception e,boolean isDialog){
        ArbGlobal.addMes("Error: " + Function);
        ArbGlobal.addMes(e.getMessage());
        ArbGlobal.addMes("-------------------------------");
    }

    public String getLang(String theStr){
        return langToLang(defType,theStr);
    }

    /**
     * Returns the input when the type is null or None, and also when the lookup gives a blank
     * result. For example, if the Latin column was never loaded, engToLat finds a row whose Latin
     * is empty, and the caller gets the original string back.
     */
    public String langToLang(TConvertType theType,String theStr){
        if(theType==null)
            return theStr;

        String s = "";
        switch (theType){
            case EngToArb :
                s = engToArb(theStr);
                break;
            case EngToLat :
                s = engToLat(theStr);
                break;
            case ArbToEng :
                s = arbToEng(theStr);
                break;
            case ArbToLat :
                s = arbToLat(theStr);
                break;
            case LatToEng :
                s = latToEng(theStr);
                break;
            case LatToArb :
                s = latToArb(theStr);
                break;
            default : s = "";
        }
        if(s.trim().equals(""))
            return theStr;
        else
            return s;
    }

    /**
     * Two-language form: passes 0 as the Latin resource, which loadFile skips.
     */
    public void load(int idEng,int idArb,TConvertType convertType){
        load(idEng,idArb,0,convertType);
    }

    /**
     * Branch order follows subclassing: TabHost is tested before FrameLayout and TabWidget before
     * LinearLayout so each reaches its own overload, and Button before TextView. Containers of
     * other kinds are not entered, and an exception ends the walk of this layout and is logged.
     */
    public void setElement(LinearLayout layout) {
        try {
            for(int i = 0,max = layout.getChildCount();i < max;i++) {
                View view = layout.getChildAt(i);
                if(view instanceof TabHost)
                    setElement((TabHost)view);
                else if(view instanceof FrameLayout) {
                    FrameLayout l = (FrameLayout)view;
                    setElement(l);
                }
                else if(view instanceof TabWidget)
                    setElement((TabWidget)view);
                else if(view instanceof ScrollView)
                    setElement((ScrollView)view);
                else if(view instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout)view;
                    setElement(linearLayout);
                } else if(view instanceof Button){
                    Button button = (Button)view;
                    // Each label is replaced by its translation in defType; an untranslated label
                    // keeps its text and is added to notFound.
                    String text = button.getText().toString();
                    button.setText(langToLang(text));
                } else if(view instanceof TextView){
                    TextView textView = (TextView)view;
                    String text = textView.getText().toString();
                    textView.setText(langToLang(text));
                }
            }
        }catch (Exception e){
            ArbGlobal.addError("ArbActivity 003",e);
        }
    }

    public String langToLang(String theStr){
        return langToLang(defType, theStr);
    }

    /**
     * Like the FrameLayout overload, this descends only into LinearLayout children.
     */
    public void setElement(ScrollView layout) {
        try {
            for (int i = 0, max = layout.getChildCount(); i < max; i++) {
                View view = layout.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    setElement(linearLayout);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    public void setElement(TabHost layout) {
        try {
            for(int i = 0,max = layout.getChildCount();i < max;i++) {
                View view = layout.getChildAt(i);
                if(view instanceof TabWidget) {
                    TabWidget child = (TabWidget) view;
                    setElement(child);
                }
                else if(view instanceof FrameLayout) {
                    FrameLayout child = (FrameLayout) view;
                    setElement(child);
                }
            }
        } catch ( Exception e) {
            ArbGlobal.addError("ArbActivity 003",e);
        }
    }

    public void setElement(TabWidget layout) {
        try {
            for(int i = 0,max = layout.getChildCount(); i < max; i++) {
                View view = layout.getChildAt(i);
                if(view instanceof FrameLayout) {
                    FrameLayout child = (FrameLayout) view;
                    setElement(child);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003",e);
        }
    }

    /**
     * Exact match on the trimmed Arabic text; the first matching row wins, and a miss is recorded
     * and returns the trimmed input.
     */
    public String arbToEng(String theStr){
        theStr = theStr.trim();
        int i = 0;
        while(field[i]!=null){
            if(field[i].Arabic.equals(theStr))
                return field[i].English;
            i++;
        }
        addNotLang(theStr);
        return theStr;
    }

    /**
     * English is matched case-insensitively through EnglishLower, so ok finds a row loaded from
     * OK; a miss returns the input untrimmed.
     */
    public String engToArb(String theStr){
        String lower = theStr.toLowerCase().trim();
        int i = 0;
        while(field[i]!=null){
            if(field[i].EnglishLower.equals(lower))
                return field[i].Arabic;
            i++;
        }
        addNotLang(theStr);
        return theStr;
    }

    public String engToLat(String theStr){
        String lower = theStr.toLowerCase().trim();
        int i = 0;
        while(field[i]!=null){
            if(field[i].EnglishLower.equals(lower))
                return field[i].Latin;
            i++;
        }
        addNotLang(theStr);
        return theStr;
    }

    /**
     * Latin is compared exactly against the case-preserved Latin column, not LatinLower.
     */
    public String latToArb(String theStr){
        theStr = theStr.trim();
        int i = 0;
        while(field[i]!=null){
            if(field[i].Latin.equals(theStr))
                return field[i].Arabic;
            i++;
        }
        addNotLang(theStr);
        return theStr;
    }

    public String latToEng(String theStr){
        theStr = theStr.trim();
        int i = 0;
        while(field[i]!=null){
            if(field[i].Latin.equals(theStr))
                return field[i].English;
            i++;
        }
        addNotLang(theStr);
        return theStr;
    }

    private String arbToLat(String theStr){
        theStr = theStr.trim();
        int i = 0;
        while(field[i]!=null){
            if(field[i].Arabic.equals(theStr))
                return field[i].Latin;
            i++;
        }
        addNotLang(theStr);
        return theStr;
    }

    /**
     * Reads the resource line by line, putting line N into row N and creating each row on first
     * use, so later files only fill in their own column of rows that already exist. A zero or
     * negative id is ignored, and a read error is logged while the rows written so far stay.
     */
    public void loadFile(int id, int langId) {
        if(id <= 0) return;
        try {
            InputStream in = act.getResources().openRawResource(id);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            int pos = -1;
            while (true){
                String str = reader.readLine();
                if(str==null) break;
                pos++;
                // The first line loses its first character before it is stored.
                if(pos == 0) str = str.substring(1,str.length());
                if(field[pos]==null) field[pos] = new TFieldLanguage();

                if(langId==0){
                    field[pos].English = str.trim();
                    field[pos].EnglishLower = str.toLowerCase().trim();
                }else if(langId==1){
                    field[pos].Arabic = str.trim();
                }else if(langId==2){
                    field[pos].Latin = str.trim();
                    field[pos].LatinLower = str.toLowerCase().trim();
                }
            }

            reader.close();
            in.close();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003",e);
        }
    }

    /**
     * Skipped while notFound holds only whitespace, as it does before any miss. FileWriter
     * truncates, so temp.txt in dir holds the whole current list, which a short toast also shows.
     */
    public void saveLang(File dir) {
        if(notFound.trim().equals("")) return;
        try {
            File file = new File(dir,"temp.txt");
            FileWriter out = new FileWriter(file);
            out.append(notFound);
            out.flush();
            out.close();
            Toast.makeText(act,"Save Lang\n" + notFound, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    /**
     * Swaps source and target, e.g. EngToArb becomes ArbToEng; None and null stay as they are.
     */
    public void setDefault() {
        if(defType==TConvertType.EngToArb)
            defType = TConvertType.ArbToEng;
        else if(defType==TConvertType.EngToLat)
            defType = TConvertType.LatToEng;
        else if(defType==TConvertType.ArbToEng)
            defType = TConvertType.EngToArb;
        else if(defType==TConvertType.ArbToLat)
            defType = TConvertType.LatToArb;
        else if(defType==TConvertType.LatToEng)
            defType = TConvertType.EngToLat;
        else if(defType==TConvertType.LatToArb)
            defType = TConvertType.ArbToLat;
    }

    /**
     * Entry point for translating a whole screen from its root layout.
     */
    public void setLayoutLang(LinearLayout root) {
        setElement(root);
    }
}
