/*
 * Plain holder of an account's key, label, code and two serializable payloads.
 */
package acc.db.accapp;

import java.io.Serializable;

public final class AccountEntry 
{
  public String key;
  public String label;
  public String code;
  public Serializable data;
  public Serializable tag;
}
