/*
 * Shows the assembly or disassembly pattern for the type passed in the "Type" extra, with type 2
 * meaning disassembly. onCreate builds the screen and reads the first AssemblePatterns row of that
 * type joined to its output bill pattern. It copies that row's names, default prices and flags
 * into the widgets and into patternsInGuid and patternsOutGuid. Click listeners handle saving and
 * leaving, and getNewName builds a label for the in or out side from the two name fields.
 */
package acc.db.accapp;

import acc.db.acclib.PriceCostSpinner;
import acc.db.acclib.PriceSpinner;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class CardAssemblePatterns extends BaseActivity2
{
	/**
	 * Stays at its initial value when no pattern of the requested type is found.
	 */
	public String patternGuid = "00000000-0000-0000-0000-000000000000";
	public int type = 0;
	public ArbDBEditText inNameEdit;
	public ArbDBEditText outNameEdit;
	public PriceSpinner priceSpinner;
	public PriceCostSpinner costSpinner;
	public String patternsInGuid = "00000000-0000-0000-0000-000000000000";
	public String patternsOutGuid = "00000000-0000-0000-0000-000000000000";
	public String title = "";
	public CheckBox unityCheck;
	public CheckBox priceCheck;
	public CheckBox viewCheck;

	public CardAssemblePatterns()
	{
		super();
	}

	/**
	 * Suppose the names are A and B and inTab is true. The first candidate is the localized In
	 * word plus ":A", and the second is "In:B"; tabSelected returns "In:B", otherwise the first
	 * candidate. When both names are equal, the second candidate falls back to the first, so the
	 * first is returned either way.
	 */
	public static String getNewName(
		CardAssemblePatterns ac,
		boolean inTab,
		boolean tabSelected)
	{
		String sIn = ac.inNameEdit.getStr();
		String sOut = ac.outNameEdit.getStr();

		if (sIn.equals(sOut))
			sOut = "";

		String name;

		if (inTab)
		{
			name = ac.getLang("In") + ":" + sIn;

			if (!sOut.equals(""))
				sOut = "In:" + sOut;
		}
		else
		{
			name = ac.getLang("Out") + ":" + sIn;

			if (!sOut.equals(""))
				sOut = "Out:" + sOut;
		}

		if (sOut.equals(""))
			sOut = name;

		if (tabSelected)
			return sOut;

		return name;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.assemble_patterns);

		try
		{
			setLayoutColorAndLang();

			type = getExtrasInt("Type");

			TextView titleText;

			titleText = (TextView) findViewById(R.id.base_text_view_title);
			titleText.setOnClickListener(new NavClickListener(5));
			titleText.setOnLongClickListener(new LongClickHandler2(this, 1));

			ImageView imgCancel = (ImageView) findViewById(R.id.image_cancel);
			imgCancel.setOnClickListener(new BackOrRunClickListener(this, 0));

			View view;
			view = findViewById(R.id.image_save);
			view.setOnClickListener(new PatternClickListener(this, 2));
			((ImageView) view).setImageResource(R.drawable.but_save);

			findViewById(R.id.top_save_layout).setVisibility(View.VISIBLE);

			inNameEdit = (ArbDBEditText) findViewById(R.id.text_name);

			outNameEdit = (ArbDBEditText) findViewById(R.id.text_latin_name);

			priceSpinner = (PriceSpinner) findViewById(R.id.price_spinner);
			priceSpinner.populate(this, false);

			costSpinner = (PriceCostSpinner) findViewById(R.id.cost_price_spinner);

			try
			{
				costSpinner.loadPriceCosts(this);
			}
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc229", ex);
			}

			unityCheck = (CheckBox) findViewById(R.id.check_unity);
			priceCheck = (CheckBox) findViewById(R.id.check_price);
			viewCheck = (CheckBox) findViewById(R.id.check_is_view);

			Button button;

			button = (Button) findViewById(R.id.button_save_in);
			button.setOnClickListener(new PatternClickListener(this, 0));

			button = (Button) findViewById(R.id.button_save_out);
			button.setOnClickListener(new PatternClickListener(this, 1));

			// Any type other than 2 is titled as assembly.
			title = type == 2
				? getLang(R.string.disassembly)
				: getLang(R.string.assembly);

			titleText.setText(title);

			ArbDbCursor cur = null;

			// Because of the inner join, a pattern is found only if its output bill pattern
			// exists. The unity, price and default price settings are read from that bill pattern.
			String sql =
				" select AssemblePatterns.GUID," +
				" PatternsInGUID, PatternsOutGUID," +
				" AssemblePatterns.Name, AssemblePatterns.LatinName," +
				" AssemblePatterns.IsView," +
				" BillsPatterns.IsUnity," +
				" BillsPatterns.IsPrice," +
				" BillsPatterns.DefPrice," +
				" BillsPatterns.DefCostPrice" +
				" from AssemblePatterns " +
				"  inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID " +
				" where AssemblePatterns.Type = " + type;

			try
			{
				cur = AppContext.getDb().rawQuery(sql);

				// Only the first row is used; the loop breaks after it.
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext())
				{
					patternGuid = cur.getGuid("GUID");

					inNameEdit.setStr(cur.getStr("Name"));
					outNameEdit.setStr(cur.getStr("LatinName"));
					priceSpinner.setSelection(cur.getInt("DefPrice"));
					costSpinner.setSelection(cur.getInt("DefCostPrice"));

					unityCheck.setChecked(cur.getBool("IsUnity"));
					priceCheck.setChecked(cur.getBool("IsPrice"));
					viewCheck.setChecked(cur.getBool("IsView"));

					patternsInGuid = cur.getGuid("PatternsInGUID");
					patternsOutGuid = cur.getGuid("PatternsOutGUID");

					button = (Button) findViewById(R.id.button_save_in);
					// The buttons are labeled with the pattern name followed by the localized In
					// or Out word.
					button.setText(cur.getStr("Name") + ":" + getLang("In"));

					button = (Button) findViewById(R.id.button_save_out);
					button.setText(cur.getStr("Name") + ":" + getLang("Out"));

					break;
				}
			}
			finally
			{
				// Closes the cursor even when reading fails.
				if (cur != null)
					cur.close();
			}

			gravityTextView(R.id.bill_pattern_header);
			((TextView) findViewById(R.id.header_print)).setGravity(Gravity.CENTER);
		}
		catch (Exception ex)
		{
			// A setup failure is logged and the screen is closed.
			ArbGlobal.addError("Acc960", ex);

			errorSettingClose();
		}
	}

	@Override
	public final String getTitleHelp()
	{
		// The base result is discarded; the help title is the assembly or disassembly title.
		super.getTitleHelp();

		return title;
	}
}
