/*
 * Mutable holder for a text label with two int values; no behavior.
 */
package acc.db.accapp;

public final class PairHolder
  {
    public String label;
    public int second;
    public int first;
  }
