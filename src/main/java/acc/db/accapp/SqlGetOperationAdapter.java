/*
 * Bridges ArbSQLServer's get-operation callback to the static SocketBaseActivity.getOperation. It
 * passes the held activity along with the SQL client, key and value, and returns that method's
 * string unchanged.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLServer;

public final class SqlGetOperationAdapter implements ArbSQLServer.OnGetOperation {
   public final SocketBaseActivity activity;

   public SqlGetOperationAdapter(SocketBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public final String onGetOperation(ArbSQLClass.ClientSQL sql, String key, String value) {
      return SocketBaseActivity.getOperation(this.activity, sql, key, value);
   }
}
