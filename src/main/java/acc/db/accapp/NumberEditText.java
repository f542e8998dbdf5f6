/*
 * An edit field for numbers that shows a button drawable on its left or right side, reads its text
 * as a string, double or int, and writes values through AccountUtils formatters. Every setter
 * except clear goes through setStr, which sets the text and then reruns init and setButton. init
 * adds the touch, text, focus and layout listeners once. It also sizes the drawable to the view's
 * height once the view has one. The click and focus hooks are empty here and left to subclasses.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatEditText;
import arb.mhm.arbstandard.ArbConvert;

public abstract class NumberEditText extends ArbCompatEditText {
	public final boolean iconOnLeft;
	public boolean readOnly 		= false;
	/**
	 * True until init has added the listeners; init clears it so they are added only once.
	 */
	public boolean tempFlag 	= true;
	/**
	 * Stays true until a non-zero height has been used to size the drawable.
	 */
	public boolean tempFlag2 = true;
	public Drawable bitmap;

	public NumberEditText(Context context, AttributeSet set) {
		super(context, set);
		// Read once at construction; later changes to isSearchRunning do not move the button.
		this.iconOnLeft = SettingsStore.isSearchRunning;
		this.init(); // init
	}

	public void clickAfterText() {
	}

	public void clear() {
		this.setText("");
	}

	public void clickButton() {
	}

	public void clickFocus(boolean focused) {
	}

	public Drawable getBitmap() {
		return this.bitmap;
	}

	/**
	 * Any parse failure yields 0, so empty or non-numeric text reads as 0; getInt does the same.
	 */
	public double getDouble() {
		double value = 0.0D;

		try {
			value = ArbConvert.StrToDouble(this.getStr());
		} catch (Exception e) {
			;
		}

		return value;
	}

	public int getInt() {
		int value = 0;

		try {
			value = ArbConvert.StrToInt(this.getStr());
		} catch (Exception e) {
			;
		}

		return value;
	}

	public String getStr() {
		String result = "";

		String text;
		try {
			text = this.getText().toString();
		} catch (Exception e) {
			return result;
		}

		result = text;
		if(text == null){
			result = "";
		}

		return result;
	}

	public void reloadImage() {
		if(this.bitmap == null) {
			this.bitmap = this.getResources().getDrawable(R.drawable.number_edit_button);
		}

	}

	public void setDouble(double value) {
		this.setStr(AccountUtils.formatNumber(value));
	}

	/**
	 * Unformatted, unlike setDouble: 2.5 gives "2.5" and 3 gives "3.0".
	 */
	public void setDouble2(double value) {
		this.setStr(Double.toString(value));
	}

	public void setInt(int value) {
		this.setStr(Integer.toString(value));
	}

	public void setPrice(double value) {
		this.setStr(AccountUtils.formatAmountDigits(value, false));
	}

	public void setPriceNone(double value) {
		this.setStr(AccountUtils.formatDecimalString(value, true));
	}

	public final void setPriceSigned(double value) {
		this.setStr(AccountUtils.formatAmountDigits(value, true));
	}

	public void setQty(double value) {
		this.setStr(AccountUtils.formatPrice(value, false));
	}

	public void setStr(String text) {
		this.setText(text);
		this.init();
		this.setButton();
	}

	public void setPrice(String text) {
		this.setStr(AccountUtils.formatAmountFromString(text));
	}

	public void setQty(String text) {
		this.setStr(AccountUtils.formatPriceFromString(text));
	}

	// registers the listeners once and sizes the button image to the view height
	public final void init() {
		if(this.tempFlag) {
			this.tempFlag = false;
			this.setOnTouchListener(new ButtonTouchListener(this));
			this.addTextChangedListener(new TextChangeHandler(this, 2));
			this.setOnFocusChangeListener(new FocusChangeHandler(this, 0));
			this.addOnLayoutChangeListener(new LayoutChangeListener(this));
		}

		if(this.tempFlag2) {
			this.reloadImage();
			int height = this.getHeight();
			int size;
			// Before layout the height is 0, so a 32-pixel square is used and tempFlag2 stays set.
			// The first call with a real height uses that height and ends the resizing.
			if(height == 0) {
				size = 32;
			} else {
				size = height;
				this.tempFlag2 = false;
			}

			this.bitmap.setBounds(0, 0, size, size);
			this.setButton();
		}

	}

	/**
	 * Keeps the top and bottom drawables as they are and sets only a side slot.
	 */
	public final void setButton() {
		if(!this.readOnly) {
			if(this.iconOnLeft) {
				this.setCompoundDrawables(this.getBitmap(), this.getCompoundDrawables()[1], this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
			} else {
				this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], this.getBitmap(), this.getCompoundDrawables()[3]);
			}
		} else {
			this.setCompoundDrawables(null, this.getCompoundDrawables()[1], this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
		}

	}

	public final void setReadOnly() {
		this.setKeyListener(null);
		this.readOnly = true;
		this.setButton();
	}
}
