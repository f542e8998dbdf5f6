/*
 * Binds the account settings screen to inherited setting fields. onCreate looks up one checkbox
 * and six AccountsEdit pickers, fills each picker's list, then calls loadSettings to copy the
 * stored quick-balance flag and account GUIDs into the widgets. saveSettings, the base-class
 * override, reads them back with the same pairing, so each widget maps to one field in both
 * directions. loadSettings dereferences every widget field, so it must run only after all lookups
 * in onCreate have succeeded.
 */
package acc.app.accapp;

import core.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.db.arbdatabase.AccBaseActivity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

public class SettingAccounts extends BaseSettingActivity
{
	public AccountsEdit accountBox;
	public AccountsEdit accountBank;
	public AccountsEdit accountExpenses;
	public AccountsEdit accountRevenue;
	public AccountsEdit goodsLastAccount;
	public AccountsEdit goodsAnotherAccount;
	public CheckBox showBalancesQuick;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_accounts);
		try
		{
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(R.string.accounts_setting);
			textTitle.setOnClickListener(new AccBaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();
			showBalancesQuick = (CheckBox)findViewById(R.id.checkShowBalancesQuick);
			accountBox = (AccountsEdit)findViewById(R.id.editAccountBox);
			accountBox.loadViewAccounts(this);
			accountBank = (AccountsEdit)findViewById(R.id.editAccountBank);
			accountBank.loadViewAccounts(this);
			accountExpenses = (AccountsEdit)findViewById(R.id.editAccountExpenses);
			accountExpenses.loadViewAccounts(this);
			accountRevenue = (AccountsEdit)findViewById(R.id.editAccountRevenue);
			accountRevenue.loadViewAccounts(this);
			goodsLastAccount = (AccountsEdit)findViewById(R.id.editAccGoodsLast);
			// The two goods pickers are filled by loadPostableAccounts, not by loadViewAccounts
			// like the four pickers above.
			goodsLastAccount.loadPostableAccounts(this);
			goodsAnotherAccount = (AccountsEdit)findViewById(R.id.editAccGoodsAnother);
			goodsAnotherAccount.loadPostableAccounts(this);
			// When SqlFormat.enabled is false the goods pickers are only disabled, not hidden.
			// loadSettings still shows their stored GUIDs, and saveSettings writes those same
			// values back unchanged.
			if (!SqlFormat.enabled)
			{
				goodsLastAccount.setEnabled(false);
				goodsAnotherAccount.setEnabled(false);
			}
			loadSettings();
		}
		catch (Exception ex)
		{
			// A failed lookup or list load lands here and skips loadSettings. The error is logged
			// and errorSettingClose is called.
			ArbGlobal.addError("Acc330", ex);
			errorSettingClose();
		}
	}

	@Override
	public final void saveSettings()
	{
		// The assignments run in order. An exception part way keeps the fields already written and
		// leaves the rest at their old values, because the catch only logs.
		try
		{
			quickBalances  = showBalancesQuick.isChecked();
			boxAccountGuid = accountBox.getGUID();
			ArbGlobal.addMes("Set AccBox: " + boxAccountGuid);
			bankAccountGuid = accountBank.getGUID();
			expensesAccountGuid = accountExpenses.getGUID();
			revenueAccountGuid = accountRevenue.getGUID();
			lastGoodsAccountGuid = goodsLastAccount.getGUID();
			anotherGoodsAccountGuid = goodsAnotherAccount.getGUID();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc330", ex);
		}
	}

	public final void loadSettings()
	{
		showBalancesQuick.setChecked(quickBalances);
		ArbGlobal.addMes("GET AccBox: " + boxAccountGuid);
		accountBox.setGUID(boxAccountGuid);
		accountBank.setGUID(bankAccountGuid);
		accountExpenses.setGUID(expensesAccountGuid);
		accountRevenue.setGUID(revenueAccountGuid);
		goodsLastAccount.setGUID(lastGoodsAccountGuid);
		goodsAnotherAccount.setGUID(anotherGoodsAccountGuid);
	}
}
