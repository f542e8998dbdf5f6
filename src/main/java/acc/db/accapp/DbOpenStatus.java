/*
 * Declares three constants, Recovery, Open and Error, with no fields or behaviour.
 */
package acc.db.accapp;

public enum DbOpenStatus
{
    Recovery,
    Open,
    Error,
}
