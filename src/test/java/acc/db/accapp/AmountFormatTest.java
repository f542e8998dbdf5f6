package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Amounts as the screens and prints show them, and the zero test that rests on that format. */
public class AmountFormatTest {

    @Test
    public void amountsFollowTheDecimalsSetting() {
        // The settings are static fields, so the test sets each one the format reads before
        // calling it.
        SettingsStore.decimalPlaces = 2;
        SettingsStore.isSyncEnabledDefault = true;
        SettingsStore.isDeleteAllowed = true;
        assertEquals("1,234.5", AccountUtils.formatAmountDigits(1234.5, false));
        assertEquals("1,234.57", AccountUtils.formatAmountDigits(1234.567, false));
        // A zero amount is blank unless asked for, then "0".
        assertEquals("", AccountUtils.formatAmountDigits(0.001, false));
        assertEquals("0", AccountUtils.formatAmountDigits(0.001, true));
        // With two decimal places 0.001 counts as zero and 0.01 does not, which matches the blank
        // shown above.
        assertTrue(AppContext.isZero(0.001));
        assertFalse(AppContext.isZero(0.01));
    }
}
