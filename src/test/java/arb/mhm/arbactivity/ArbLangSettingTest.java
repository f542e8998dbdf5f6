package arb.mhm.arbactivity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library keeps its settings in the preferences file named by the app_name string, read
 * through the generated R (arb.mhm.arbstandard.R) whose id is pinned in public.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class ArbLangSettingTest {

    @Test
    public void settingsAreKeptUnderThePinnedAppName() {
        Context context = RuntimeEnvironment.getApplication();
        // The value is saved as 2 and then overwritten in memory, so the 2 read back can only come
        // from the preferences file.
        ArbLangSetting.indexLang = 2;
        ArbLangSetting.saveRegister(context);
        ArbLangSetting.indexLang = 0;
        ArbLangSetting.reloadRegister(context);
        assertEquals(2, ArbLangSetting.indexLang);
        // 2131886288 is the number the code gives app_name (hand-written R, public.xml)
        assertEquals(2, context.getSharedPreferences(context.getString(2131886288), 0).getInt("indexLang", -1));
    }
}
