/*
 * Holds two counts; hasAny is true when either one is above zero.
 */
package acc.db.accapp;

public final class PendingCounts {
   public int count;
   public int otherCount;

   public boolean hasAny() {
      return this.count > 0 || this.otherCount > 0;
   }
}
