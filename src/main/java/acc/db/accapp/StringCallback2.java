/*
 * Callback that receives one string result through onResult.
 */
package acc.db.accapp;

public interface StringCallback2 {
    void onResult(String value);
}
