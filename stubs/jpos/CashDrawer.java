package jpos;

/** Stand-in for the JavaPOS cash drawer control (a device, not rebuilt here). */
public class CashDrawer extends BaseJposControl {
}
