package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLServer;

/**
 * Adapts SocketBaseActivity.getImageUrl to the SQL server image callback for the owner.
 */
public final class ImageUrlResolver implements ArbSQLServer.OnGetImage{
    public final SocketBaseActivity owner;
    public ImageUrlResolver(SocketBaseActivity owner){
        this.owner = owner;
    }

    @Override
    public final String onGetImage(String guid) {
        return SocketBaseActivity.getImageUrl(this.owner, guid);
    }
}
