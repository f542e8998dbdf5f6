/*
 * Forwards each image request from the SQL server to SocketBaseActivity.getImageBase64 with the
 * owning activity and returns that method's string unchanged.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLServer;

public final class ImageResolver implements ArbSQLServer.OnGetImage
{
    public final SocketBaseActivity owner;

    public ImageResolver(SocketBaseActivity owner) { this.owner = owner; }

    @Override
    public String onGetImage(String filename)
    {
        return SocketBaseActivity.getImageBase64(this.owner, filename);
    }
}
