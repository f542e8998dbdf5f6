/*
 * Answers the SQL server's operation callback by passing the client connection, remote address and
 * port to SocketBaseActivity.getOperation for the owning activity and returning its string.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLServer;

public final class OperationGetter implements ArbSQLServer.OnGetOperation
{
    public final SocketBaseActivity owner;

    public OperationGetter(SocketBaseActivity owner) { this.owner = owner; }

    @Override
    public String onGetOperation(ArbSQLClass.ClientSQL clientSQL, String remoteAddress, String remotePort)
    {
        return SocketBaseActivity.getOperation(this.owner, clientSQL, remoteAddress, remotePort);
    }
}
