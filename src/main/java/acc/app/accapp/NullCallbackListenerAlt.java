/*
 * Same empty account GUID callback as NullCallbackListener: setting a GUID runs no further code.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AccountsEditBase;
import d.AccountSelection;

public final class NullCallbackListenerAlt implements AccountsEditBase.OnSetGuidListener
{
    @Override
    public final void onSetGuid(AccountSelection sender, String oldValue)
    {
    }
}
