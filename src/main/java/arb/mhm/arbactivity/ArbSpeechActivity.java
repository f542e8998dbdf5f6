/*
 * Adds text-to-speech to an activity with two engines, one for a main language (typeLang1) and one
 * for an optional second language (typeLang2). reloadSpeechLanguage creates an engine for each
 * language that is not None. When an engine reports it is ready, loadSpeechLang selects a locale
 * and sets isFindSpeech1 or isFindSpeech2. speakOut stays silent until that flag is true, so
 * reloadSpeechLanguage must run and the engine must finish starting before any text is heard.
 * onDestroy stops and shuts down whichever engines were created.
 */
package arb.mhm.arbactivity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Locale;

public class ArbSpeechActivity extends ArbBaseActivity {


    /**
     * Speaks in the main language.
     */
    public void speakOut(String text) {
        speakOut(text,false);
    }

    /**
     * Shows the audio-loading resource string followed by the language name from the given
     * resource id.
     */
    private void showSpeechMes(int id) {
        String mes = getString(arb.mhm.arbstandard.R.string.arb_load_audio_files);
        mes += " " + getString(id);
        ArbGlobal.showMes(this, mes);
    }

    public void changeSpeakLanguage(){

    }

    /**
     * Speech rate in tenths of normal speed: 10 is normal and leaves the engine's rate untouched.
     */
    public int rateSpeak = 10;

    public void speakOut(String text,boolean otherLang) {
        try {
            // Converts to an engine rate: 15 gives 1.5 and 5 gives 0.5; 0 is raised to 1, so the
            // rate becomes 0.1 rather than zero.
            float valueSpeech = rateSpeak;
            if (valueSpeech == 0) valueSpeech = 1;
            valueSpeech /= 10;
            // The second engine is used only when asked for and a second language is set;
            // otherwise, including otherLang with typeLang2 None, the main engine speaks. Either
            // path returns silently until its language has been loaded.
            if(otherLang && typeLang2!= SpeechLanguage.None){
                if(!isFindSpeech2) return;
                if(rateSpeak != 10) tts2.setSpeechRate(valueSpeech);
                ArbGlobal.addMes("speakOut2:" + text);
                // QUEUE_FLUSH drops whatever the engine is still saying or has queued.
                tts2.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }else {
                if(!isFindSpeech1 || typeLang1== SpeechLanguage.None) return;
                if(rateSpeak != 10) tts1.setSpeechRate(valueSpeech);
                ArbGlobal.addMes("speakOut1:" + text);
                tts1.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 017", e);
        }
    }

    /**
     * Languages loadSpeechLang knows; None disables an engine.
     */
    public enum SpeechLanguage {None,English,EnglishUS,EnglishUK,Arabic,French,
        German,Italian,Spanish,Turkish,Swedish}

    private TextToSpeech tts1,tts2;

    /**
     * Set from the onInit callbacks once a language has been applied; false until then, which
     * keeps speakOut silent.
     */
    public boolean isFindSpeech1 = false,isFindSpeech2 = false;

    /**
     * By default the main engine speaks US English and no second engine is created.
     */
    public SpeechLanguage typeLang1 = SpeechLanguage.EnglishUS;
    public SpeechLanguage typeLang2 = SpeechLanguage.None;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the system screen for installing speech data; if no activity handles the intent, the
     * exception is logged.
     */
    public void downloadSpeech(){
        try {
            Intent installTtsIntent = new Intent();
            installTtsIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(installTtsIntent);
        }catch (Exception e){
            ArbGlobal.addError("ArbActivity 005",e);
        }
    }

    @Override
    public void onDestroy() {
        // Engines exist only for languages that were not None, hence the null checks; stop and
        // then shutdown release each engine before the activity goes away.
        try {
            if(tts1!= null){
                tts1.stop();
                tts1.shutdown();
            }
            if(tts2!= null){
                tts2.stop();
                tts2.shutdown();
            }
        }catch (Exception e){
            ArbGlobal.addError("ArbActivity 017",e);
        }
        super.onDestroy();
    }

    /**
     * Each language tries a first locale and, if setLanguage reports missing data or no support, a
     * second one; any other result counts as success. On success the user sees a message naming
     * the language, and for every listed language a log line records the outcome. None, an
     * unlisted language, a null engine or an exception give false.
     */
    public boolean loadSpeechLang(TextToSpeech theSpeech,SpeechLanguage theLang){
        if(theSpeech == null) return false;
        try {
            boolean exist = true;
            String text = "";
            if(theLang == SpeechLanguage.EnglishUS || theLang == SpeechLanguage.English){
                int result = theSpeech.setLanguage(Locale.US);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(Locale.UK);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: English";
                }else {
                    // The label depends on the requested language, not on which locale took:
                    // EnglishUS shows the US label even when only the UK voice loaded.
                    int id = arb.mhm.arbstandard.R.string.arb_english;
                    if(theLang == SpeechLanguage.EnglishUS)
                        id = arb.mhm.arbstandard.R.string.arb_english_us;
                    showSpeechMes(id);
                    text = "SpeechLang: English";
                }
            }else if(theLang == SpeechLanguage.EnglishUK){
                int result = theSpeech.setLanguage(Locale.UK);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: English";
                }else {
                    showSpeechMes(arb.mhm.arbstandard.R.string.arb_english_uk);
                    text = "SpeechLang: English";
                }
            }else if(theLang == SpeechLanguage.Arabic){
                int result = theSpeech.setLanguage(new Locale("ar", "Ar"));
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(new Locale("ar", "Ar"));
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: Arabic";
                }else {
                    showSpeechMes(arb.mhm.arbstandard.R.string.arb_arabic);
                    text = "SpeechLang: Arabic";
                }
            }else if(theLang == SpeechLanguage.French){
                // French tries the bare language locale first, then the France one.
                int result = theSpeech.setLanguage(Locale.FRENCH);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(Locale.FRANCE);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: French";
                }else {
                    showSpeechMes(arb.mhm.arbstandard.R.string.arb_french);
                    text = "SpeechLang: French";
                }
            }else if(theLang == SpeechLanguage.German){
                int result = theSpeech.setLanguage(Locale.GERMAN);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(Locale.GERMANY);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: German";
                }else {
                    showSpeechMes(arb.mhm.arbstandard.R.string.arb_german);
                    text = "SpeechLang: German";
                }
            }else if(theLang == SpeechLanguage.Italian){
                int result = theSpeech.setLanguage(Locale.ITALIAN);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(Locale.ITALY);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: Italian";
                }else {
                    showSpeechMes(arb.mhm.arbstandard.R.string.arb_italian);
                    text = "SpeechLang: Italian";
                }
            }else if(theLang == SpeechLanguage.Spanish){
                int result = theSpeech.setLanguage(new Locale("es", "ES"));
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(new Locale("spa", "ESP"));
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: Spanish";
                }else {
                    showSpeechMes(arb.mhm.arbstandard.R.string.arb_spanish);
                    text = "SpeechLang: Spanish";
                }
            }else if(theLang == SpeechLanguage.Turkish){
                int result = theSpeech.setLanguage(new Locale("tr", "TR"));
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(new Locale("tr", "TR"));
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: Turkish";
                }else {
                    showSpeechMes(arb.mhm.arbstandard.R.string.arb_turkish);
                    text = "SpeechLang: Turkish";
                }
            }else if(theLang == SpeechLanguage.Swedish){
                int result = theSpeech.setLanguage(new Locale("sv", "SE"));
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = theSpeech.setLanguage(new Locale("sw", "SW"));
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        exist = false;
                    }
                }
                if (!exist) {
                    text = "SpeechLang Not: Swedish";
                }else {
                    showSpeechMes(arb.mhm.arbstandard.R.string.arb_swedish);
                    text = "SpeechLang: Swedish";
                }
            }else {
                // None and any language not listed above return here without logging.
                return false;
            }
            ArbGlobal.addMes(text);
            return exist;
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 017", e);
            return false;
        }
    }

    /**
     * TextToSpeech starts asynchronously, so the flags are set later in onInit rather than here;
     * the language is checked again inside each callback.
     */
    public void reloadSpeechLanguage(){
        try {
            if(typeLang1!= SpeechLanguage.None)
                tts1 = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // A failed start only logs a message and leaves the flag false, so that
                        // engine stays silent.
                        if (status == TextToSpeech.SUCCESS) {
                            if(typeLang1!= SpeechLanguage.None) {
                                isFindSpeech1 = loadSpeechLang(tts1, typeLang1);
                            }
                        } else {
                            ArbGlobal.addMes("Can't initialize TextToSpeech1");
                        }
                    }
                });

            if(typeLang2!= SpeechLanguage.None)
                tts2 = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            if(typeLang2!= SpeechLanguage.None) {
                                isFindSpeech2 = loadSpeechLang(tts2, typeLang2);
                            }
                        } else {
                            ArbGlobal.addMes("Can't initialize TextToSpeech2");
                        }
                    }
                });
        }catch (Exception e){
            ArbGlobal.addError("ArbActivity 017",e);
        }
    }

}
