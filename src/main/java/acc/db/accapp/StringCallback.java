/*
 * Callback that receives a single String value through onValue.
 */
package acc.db.accapp;

public interface StringCallback {
    void onValue(String value);
}
