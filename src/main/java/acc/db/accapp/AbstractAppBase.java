/*
 * Declares an empty abstract base class with no members.
 */
package acc.db.accapp;

public abstract class AbstractAppBase {
}
