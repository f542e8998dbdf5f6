package com.epson.epos2;

/**
 * Stand-in for the Epson ePOS2 SDK callback codes (the SDK is not served by any registry): the
 * result code that a finished print job reports to its ReceiveListener.
 */
public class Epos2CallbackCode {

    public static final int CODE_SUCCESS = 0;
}
