package jpos;

/** Stand-in for the JavaPOS smart card reader control (a device, not rebuilt here). */
public class SmartCardRW extends BaseJposControl {
}
