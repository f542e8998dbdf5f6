/*
 * Implements the account GUID callback with an empty body, so a change of selection triggers
 * nothing.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AccountsEditBase;
import d.AccountSelection;

public final class NullCallbackListener implements AccountsEditBase.OnSetGuidListener
{
    @Override
    public final void onSetGuid(AccountSelection sender, String oldValue)
    {
    }
}
