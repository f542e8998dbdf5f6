/*
 * Lists five update sources, Auto through Reinstall, without behaviour.
 */
package acc.db.accapp;

public enum UpdateSource {
    Auto,
    Manual,
    Developer,
    History,
    Reinstall
}
