/*
 * Declares an empty abstract base type with no fields or methods.
 */
package acc.db.accapp;

public abstract class AccBase {
}
