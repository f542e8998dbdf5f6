/*
 * Declares one method for types that can give a title as text.
 */
package acc.db.tasks;

public interface Labeled {
    String getTitle();
}
