/*
 * Declares no members, so implementing it adds no methods to a type.
 */
package acc.db.accapp;

public interface EmptyMarker {
}
