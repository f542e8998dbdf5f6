/*
 * Runnable that later calls a reload method on the host with the stored argument: mode 0 calls
 * reloadBalanceAccess, and any other mode calls reloadBalance2.
 */
package acc.db.accapp;

public final class DeferredCall implements Runnable
{
	public final int mode;
	public final AppMenuBase host;
	public final String argument;

    public DeferredCall(int mode, AppMenuBase hostRef, String argument)
	{
		this.mode = mode;
		this.host = hostRef;
		this.argument = argument;

	}

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
				host.reloadBalanceAccess(argument);
				return;
            case 1:
            default:
				host.reloadBalance2(argument);

		}

	}
}
