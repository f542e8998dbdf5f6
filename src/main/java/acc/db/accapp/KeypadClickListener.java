/*
 * Handles taps on an on-screen keypad that edits the text of the host's guidEdit field, which is
 * cast to ArbDBEditTotal. Each instance is bound to one action code and one ReceiptPrinter. Code 1
 * removes the last character, code 0 clears the field, code 2 appends the tapped view's tag, and
 * any other code prints the bill through ReceiptPrinter.printBillWithAmount(host).
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class KeypadClickListener implements View.OnClickListener
{
        /**
         * Action code fixed at construction; it selects the switch branch on every click.
         */
        public final int action;
        public final ReceiptPrinter host;


        public KeypadClickListener(int action, ReceiptPrinter host)
        {
                this.action = action;
                this.host = host;
        }

        
        @Override
        public void onClick(View View)
        {
                // Java matches cases by value, not position, so case 2 below the default is still
                // reached; the default runs only for codes other than 0, 1 and 2.
                switch ( action )
                        {
                                // delete the last character
                                case 1:
                                    try
                                        {
                                            final ReceiptPrinter host = this.host;

                                            String s = ((ArbDBEditTotal)host.guidEdit).getStr();
                                            // An empty string matches neither branch and is
                                            // written back empty.
                                            if ( s.length() == 1 )
                                                    s = "";
                                            else if ( s.length() > 1 )
                                                    s = s.substring(0, s.length() - 1);

                                            ((ArbDBEditTotal)host.guidEdit).setText(s);
                                        }
                                    catch ( Exception e )
                                        {
                                            ArbGlobal.addError("Acc640", e);
                                        }

                                    break;

                                // clear the field
                                case 0:
                                    try
                                        {
                                            ((ArbDBEditTotal)host.guidEdit).setText("");
                                        }
                                    catch ( Exception e )
                                        {
                                            ArbGlobal.addError("Acc642", e);
                                        }                                	
                                    
                                    break;

                                default:
                                	// Unlike the other branches, this call has no try/catch, so
                                	// its exceptions reach the caller.
                                	ReceiptPrinter.printBillWithAmount(host);
                                    break;
                                    
                                // append the key's digit or point
                                case 2:
                                    try
                                        {
                                            // The tapped view's tag must be a String; any other
                                            // tag type throws here and is logged under Acc639.
                                            final String key = (String) View.getTag();

                                            String price = ((ArbDBEditTotal) host.guidEdit).getStr();
                                            // A second decimal point is ignored; the return skips
                                            // setText, so the field stays unchanged.
                                            if ( key.equals(".") && ( price.indexOf(".") >= 0 ) )
                                                    return;

                                            // A lone "0" is replaced instead of extended, e.g. "0"
                                            // and key "5" give "5", while "12" and key "5" give
                                            // "125".
                                            if ( !price.equals("0") )
                                            	price = price + key;
                                            else
                                            	price = key;
                                            // A "00" key on an empty field or on "0" would produce
                                            // "00"; it is collapsed to a single "0".
                                            if ( price.equals("00") )
                                            	price = "0";
                                            // A point typed first, on an empty field or on "0",
                                            // becomes "0." so the value keeps a leading digit.
                                            if ( price.equals(".") )
                                            	price = "0.";
                                                    
                                            ((ArbDBEditTotal)host.guidEdit).setText(price);
                                        }
                                    catch ( Exception e )
                                        {
                                            ArbGlobal.addError("Acc639", e);
                                        }
                                    
                                    break;
                            }
        }
}
