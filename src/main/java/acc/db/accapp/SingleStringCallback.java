/*
 * A one-method callback that hands a single String to its receiver.
 */
package acc.db.accapp;

public interface SingleStringCallback {

   void onString(String value);
}
