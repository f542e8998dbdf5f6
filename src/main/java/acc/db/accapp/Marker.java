/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package acc.db.accapp;

public interface Marker {
}
