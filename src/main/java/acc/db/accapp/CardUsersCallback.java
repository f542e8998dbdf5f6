/*
 * Shows progress text and the final result of an operation on the CardUsers object reached through
 * owner.owner. onString only updates the label; onFinished also swaps the status icon and sets
 * macAddress, from LicenseHelper.getFingerprintId on success or to an empty string on failure.
 */
package acc.db.accapp;

import android.widget.ImageButton;

import arb.mhm.arbstandard.ArbGlobal;

public final class CardUsersCallback implements SingleStringCallback, StringStatusCallback
{
	public final CardUsersClickListener owner;

	public CardUsersCallback(CardUsersClickListener parent)
	{
		owner = parent;
	}

	@Override
	public final void onString(String text)
	{
		try
		{
			// Any failure here, such as a missing owner or label, is logged as Acc832 instead of
			// thrown.
			owner.owner.macLabel.setText(text);
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc832", ex);
		}
	}

	@Override
	public final void onFinished(String resultText, boolean isSuccess)
	{
		try
		{
			CardUsers owner = this.owner.owner;
			try
			{
				if(isSuccess)
				{
					owner.macSetButton.setImageResource(R.drawable.suc);
					owner.macLabel.setText(resultText);
					owner.macAddress = LicenseHelper.getFingerprintId(owner);
					// The clear button is made visible only on success; the failure branch leaves
					// its visibility as it was.
					owner.macClearButton.setVisibility(ImageButton.VISIBLE);
				}
				else
				{
					owner.macSetButton.setImageResource(R.drawable.macnotok);
					owner.macLabel.setText(resultText);
					owner.macAddress = "";
				}
			}
			catch(Exception ex)
			{
				ArbGlobal.addError("Acc834", ex);
			}
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc834", ex);
		}
	}
}
