/*
 * EditText with a tappable icon drawn as a compound drawable; by default the icon is a remove
 * image that empties the field when tapped. The constructors call reloadSetting, which attaches
 * the touch, text, focus and layout listeners once and then sizes and places the icon. Later text
 * edits and layout passes call back into reloadSetting, so the icon is placed again and, once the
 * view has a height, sized to a square of that height. Subclasses change the behaviour through the
 * hooks isRightBut, getBitmap, clickButton, clickAfterText, clickFocus and reloadImage. Typed
 * accessors read and write the text as a string, int or double.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class ArbEditBut extends androidx.appcompat.widget.AppCompatEditText {

    /**
     * Set by setReadOnly; while true, taps do nothing and setButton empties the first compound
     * slot.
     */
    public boolean isReadOnly = false;
    /**
     * Icon drawable, loaded by reloadImage only while still null, so a value already assigned is
     * kept.
     */
    public Drawable bmpButton;

    /**
     * Stays true until a non-zero height has been seen, so the icon is resized on every reload
     * until the view is laid out, and after that its bounds no longer change.
     */
    private boolean isStartButton = true;
    /**
     * Guards startSettingEvent so the listeners are attached once, even though reloadSetting runs
     * on every text and layout change.
     */
    private boolean isStartEvent = true;

    public ArbEditBut(Context context) {
        super(context);
        reloadSetting(0);
    }

    public ArbEditBut(Context context, AttributeSet attrs) {
        super(context, attrs);
        reloadSetting(2);
    }

    public ArbEditBut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reloadSetting(1);
    }

    /**
     * Called from the constructors, refresh and the layout listener; only the first call attaches
     * listeners, and later calls only redo the icon.
     */
    private void reloadSetting(int A) {
        startSettingEvent();
        reloadButton();
    }

    private void reloadButton() {
        if (!isStartButton)
            return;
        reloadImage();
        int rint;
        rint = getHeight();

        // Before layout getHeight() is 0, so a 32-pixel square is used and the flag stays set; for
        // example, a field laid out 48 px high gets 48x48 bounds on the next layout pass, and no
        // later size change alters them.
        if (rint == 0) {
            rint = 32;
        } else {
            isStartButton = false;
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set before
        // setButton places it.
        bmpButton.setBounds(0, 0, rint, rint);
        setButton();
    }

    private void startSettingEvent() {
        if (!isStartEvent)
            return;
        isStartEvent = false;
        //event for clear field
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift counts as a tap. The hit zone is a square as wide as the
                // view's height at the icon's edge: a field 300 px wide and 48 px high with 8 px
                // right padding clears on taps with x above 244.
                if (event.getAction() != android.view.MotionEvent.ACTION_UP)
                    return false;
                if (isRightBut()) {
                    if (event.getX() < (getHeight() + getPaddingLeft())) {
                        clickButton();
                    }
                } else {
                    if (event.getX() > (getWidth() - getPaddingRight() - getHeight())) {
                        clickButton();
                    }
                }
                // Returning false lets the EditText still handle the touch, so cursor placement
                // and the keyboard work as usual.
                return false;
            }
        });

        this.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Running refresh on each edit lets getBitmap overrides show or hide the icon as
                // the text changes.
                refresh();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                clickAfterText();
            }
        } );

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                clickFocus(b);
            }
        });

        this.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Each layout pass repeats the icon sizing; this is how the real height replaces
                // the 32-pixel placeholder.
                reloadSetting(11);
            }
        });

    }

    /**
     * setButton is called again after reloadSetting because, once isStartButton is false,
     * reloadButton returns before reaching its own setButton.
     */
    public void refresh() {
        reloadSetting(10);
        setButton();
    }

    /**
     * Hook: returning true puts the icon in the first (left) compound slot and moves the hit zone
     * to the left edge; by default the icon sits in the third (right) slot.
     */
    public boolean isRightBut() {
        return false;
    }

    /**
     * Default tap action clears the text; the resulting text change reaches refresh through the
     * watcher.
     */
    public void clickButton() {
        if (isReadOnly)
            return;
        setText("");
    }

    public void clickAfterText() {

    }

    public void clickFocus(boolean b) {

    }

    public void reloadImage() {
        if (bmpButton == null)
            bmpButton = getResources().getDrawable(R.drawable.arb_remove);
    }

    /**
     * Reads the current drawables back from getCompoundDrawables (indices left, top, right,
     * bottom) so the slots it does not change keep their drawables.
     */
    public void setButton() {
        if(isReadOnly)
            setCompoundDrawables(null,getCompoundDrawables()[1],getCompoundDrawables()[2],getCompoundDrawables()[3]);
        else
            if (isRightBut()) {
                setCompoundDrawables(getBitmap(), getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
            } else {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], getBitmap(), getCompoundDrawables()[3]);
            }
    }

    /**
     * Hook for the drawable to show; returning null hides the icon.
     */
    public Drawable getBitmap() {
        return bmpButton;
    }

    /**
     * Any conversion failure yields 0, so empty or non-numeric text reads as 0.
     */
    public int getInt() {
        int resInt = 0;
        try {
            resInt = ArbConvert.StrToInt(getStr());
        } catch (Exception e) {
            resInt = 0;
        }
        return resInt;
    }

    public double getDouble() {
        double resInt = 0.0;
        try {
            resInt = ArbConvert.StrToDouble(getStr());
        } catch (Exception e) {
            resInt = 0.0;
        }
        return resInt;
    }

    /**
     * Never returns null: missing text or any exception gives an empty string.
     */
    public String getStr() {
        String cStr = "";
        try {
            cStr = getText().toString();
            if (cStr == null)
                cStr = "";
        } catch (Exception e) {
            cStr = "";
        }
        return cStr;
    }

    /**
     * Removing the key listener stops keyboard input. The icon goes away only at the next
     * setButton call, and setReadOnly does not make that call itself.
     */
    public void setReadOnly(){
        this.setKeyListener(null);
        isReadOnly = true;
    }

    public void setInt(int n) {
        setStr(Integer.toString(n));
    }

    public void setDouble2(double n) {
        setStr(Double.toString(n));
    }

    /**
     * setText already fires the watcher's refresh; the explicit call runs it once more.
     */
    public void setStr(String cStr) {
        setText(cStr);
        refresh();
    }

}
