/*
 * A one-method callback that receives a String result and a boolean named local.
 */
package acc.db.accapp;

public interface StringStatusCallback {

   void onFinished(String value, boolean local);
}
