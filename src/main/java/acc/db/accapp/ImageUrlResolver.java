package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLServer;

/**
 * Adapts SocketBaseActivity.getImageBase64 to the SQL server image callback for the owner.
 */
public final class ImageUrlResolver implements ArbSQLServer.OnGetImage{
    public final SocketBaseActivity owner;
    public ImageUrlResolver(SocketBaseActivity owner){
        this.owner = owner;
    }

    @Override
    public final String onGetImage(String guid) {
        return SocketBaseActivity.getImageBase64(this.owner, guid);
    }
}
