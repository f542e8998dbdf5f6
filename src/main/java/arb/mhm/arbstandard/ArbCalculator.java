/*
 * Evaluates calculator expressions held as text by rewriting the string until a single number
 * remains, and converts entry text between decimal, binary and hexadecimal. getResult normalizes
 * the input, turns binary or hex literals into decimal, validates it, substitutes Ans and pi, and
 * inserts implicit '*' signs. It then repeatedly replaces the innermost bracket group with the
 * value executeNumber computes for it. executeNumber runs a fixed chain of passes, each replacing
 * an operator or function and its operands with result text, and each checking the shared isError
 * flag. processCount and processLength track how the text's length changes, so setError can report
 * an error position in the user's input through the OnSetFocusProcess listener; execute must store
 * the angle and number modes before evaluation reads them.
 */
package arb.mhm.arbstandard;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbCalculator {

    /**
     * The ErrorShowNN codes are logged through addMes, by setError or directly, while the matching
     * errorShowNN texts are what an evaluation returns as its result; codes 04, 05, 06, 07 and 38
     * have no text and are returned as the code itself.
     */
    private final String ErrorShow01 = "Error:01";
    private final String errorShow01 = "Error: ";
    private final String ErrorShow02 = "Error:02";
    private final String errorShow02 = "Error: before null '!'";
    private final String ErrorShow04 = "Error:04";
    private final String ErrorShow05 = "Error:05";
    private final String ErrorShow06 = "Error:06";
    private final String ErrorShow07 = "Error:07";
    private final String ErrorShow10 = "Error:10";
    private final String errorShow10 = "Error: after null 'sqrt'";
    private final String ErrorShow11 = "Error:11";
    private final String errorShow11 = "Error: ";
    private final String ErrorShow12 = "Error:12";
    private final String errorShow12 = "Error: before null '/'";
    private final String ErrorShow13 = "Error:13";
    private final String errorShow13 = "Error: after null '/'";
    private final String ErrorShow14 = "Error:14";
    private final String errorShow14 = "Error: before null '*'";
    private final String ErrorShow15 = "Error:15";
    private final String errorShow15 = "Error: after null '*'";
    private final String ErrorShow16 = "Error:16";
    private final String errorShow16 = "Error: before null '-'";
    private final String ErrorShow17 = "Error:17";
    private final String errorShow17 = "Error: after null '-'";
    private final String ErrorShow18 = "Error:18";
    private final String errorShow18 = "Error: before null '+'";
    private final String ErrorShow19 = "Error:19";
    private final String errorShow19 = "Error: after null '+'";
    private final String ErrorShow20 = "Error:20";
    private final String errorShow20 = "Error: count '('";
    private final String ErrorShow21 = "Error:21";
    private final String errorShow21 = "Error: count ')'";
    private final String ErrorShow22 = "Error:22";
    private final String errorShow22 = "Error: before null '^'";
    private final String ErrorShow23 = "Error:23";
    private final String errorShow23 = "Error: after null '^'";
    private final String ErrorShow24 = "Error:24";
    private final String errorShow24 = "Error: after null 'sin'";
    private final String ErrorShow25 = "Error:25";
    private final String errorShow25 = "Error: after null 'cos'";
    private final String ErrorShow26 = "Error:26";
    private final String errorShow26 = "Error: after null 'tan'";
    private final String ErrorShow27 = "Error:27";
    private final String errorShow27 = "Error: after null 'ctan'";
    private final String ErrorShow28 = "Error:28";
    private final String errorShow28 = "Error: after null 'tanh'";
    private final String ErrorShow29 = "Error:29";
    private final String errorShow29 = "Error: after null 'ctanh'";
    private final String ErrorShow30 = "Error:30";
    private final String errorShow30 = "Error: after null 'cosh'";
    private final String ErrorShow31 = "Error:31";
    private final String errorShow31 = "Error: after null 'abs'";
    private final String ErrorShow32 = "Error:32";
    private final String errorShow32 = "Error: after null 'sinh'";
    private final String ErrorShow33 = "Error:33";
    private final String errorShow33 = "Error: after null 'sqrt'";
    private final String ErrorShow35 = "Error:35";
    private final String errorShow35 = "Error: before null '~'";
    private final String ErrorShow36 = "Error:36";
    private final String errorShow36 = "Error: after null '~'";
    private final String ErrorShow38 = "Error:38";
    /**
     * Substituted for "PI" and for the arb_pi resource string in getResult.
     */
    private final double pi = 3.141592653589793;
    /**
     * A full turn in radians; the trig passes multiply a DEG angle by it and divide by 360, or by
     * 400 for GRAD, so 90 degrees becomes 90 × 6.2831… / 360 ≈ 1.5708, while RAD angles are used
     * as typed.
     */
    private final double radians = 6.283185307179586;
    /**
     * Memory registers: mPlus adds to holdPlusM, mMinus adds to holdMinusM, and the memory display
     * shows their difference; only the constructor and mClear zero them.
     */
    private double holdPlusM;
    private double holdMinusM;
    /**
     * Two-character operator sequences that checkError rejects, such as "+*" or "//"; no entry has
     * '-' as its second character, so a sign as in "2*-3" passes.
     */
    private String[] invalidPairs;
    /**
     * Inputs that checkError rejects when they make up the whole expression.
     */
    private String[] loneSymbols;
    /**
     * processCount holds the trimmed input length, and processLength starts equal to it, with each
     * rewrite adding its length change. setError's processCount - processLength + i therefore
     * shifts a working index i back by the net growth: after "2PI" (3 characters) becomes the
     * 19-character "2*3.141592653589793", processLength is 19, so working index 19 maps to 3 - 19
     * + 19 = 3.
     */
    private int processCount;
    private int processLength;
    /**
     * Last result, substituted for "Ans". The last line of getResult stores whatever it returns,
     * while its early error returns leave this unchanged; in BIN or HEX mode it holds text in that
     * base.
     */
    public String answer = "";
    private NumberType numberType;
    /**
     * Supplies the arb_sqrt and arb_pi resource strings that the passes search for.
     */
    public ArbCompatActivity act;
    private AngleType angleType;
    /**
     * Reset at the start of each getResult; once set, every later pass is skipped and the memory
     * methods leave the memory unchanged.
     */
    public boolean isError = false;
    /**
     * Result of the last getOperation call, or "" when that call threw.
     */
    public String ReturnOperation = "";

    /**
     * Selects how getResult converts input literals before evaluating and how it formats the
     * result; OCT matches none of the conversion branches, so its input and result pass as decimal
     * text without the DEC rounding.
     */
    public enum NumberType {
        DEC, //Decimal (Base 10)
        HEX, //Hexadecimal (Base 16)
        BIN, //Binary (Base 2)
        OCT, //Octal (Base 8)
    }

    /**
     * Only DEG and GRAD change the angle in the trig passes; RAD leaves it as is, and the
     * hyperbolic passes ignore the setting.
     */
    public enum AngleType {
        DEG, //Degree Format
        RAD, //Radian Format
        GRAD, //Grad Format
    }

    /**
     * Fills the operator tables and zeroes the counters and memory; the angle and number modes
     * stay null until execute stores them.
     */
    public ArbCalculator(ArbCompatActivity act) {
        invalidPairs = new String[]{"++", "+*", "+/", "+/", "+%", "-+", "-*", "-/", "-/", "-%", "/+", "/*", "//", "/%", "/%", "*+", "**", "*/", "*/", "*%", "%%"};
        loneSymbols = new String[]{"+", "-", "/", "*", "%", "(", ")"};
        processCount = 0;
        processLength = 0;
        holdPlusM = 0;
        holdMinusM = 0;
        this.act = act;
    }

    /**
     * The modes are stored in fields because getResult and the trig passes read them there; mPlus
     * and mMinus later reuse whatever modes the last call stored.
     */
    public String execute(String str, AngleType angleType, NumberType numberType) {
        this.angleType = angleType;
        this.numberType = numberType;
        return getResult(str);
    }

    /**
     * Always evaluates in degrees and decimal. An error such as a zero divisor still counts as
     * success, since its text is an ordinary return value; only an exception thrown during
     * evaluation is logged, clears ReturnOperation and gives false.
     */
    public boolean getOperation(String str) {
        try {
            ReturnOperation = execute(str, AngleType.DEG, NumberType.DEC);
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard097", e);
            ReturnOperation = "";
            return false;
        }
    }

    /**
     * Zeroes both registers and refreshes the memory display, which then shows "0".
     */
    public void mClear(ArbCompatEditText textMemory) {
        holdPlusM = 0;
        holdMinusM = 0;
        mReset(textMemory);
    }

    /**
     * Evaluates the entry with the modes from the last execute call, adds the value to the minus
     * register and clears the entry; on an error both fields stay as they were. The evaluation
     * also updates answer.
     */
    public void mMinus(ArbCompatEditText textEntry, ArbCompatEditText textMemory) {
        double d = ArbConvert.StrToDouble(getResult(textEntry.getText().toString()));
        if (isError) {
            return;
        }
        holdMinusM += d;
        textEntry.setText("");
        mReset(textMemory);
    }

    /**
     * Works like mMinus but adds to holdPlusM: entering 5 then mPlus, then 2 then mMinus, shows 3
     * in memory.
     */
    public void mPlus(ArbCompatEditText textEntry, ArbCompatEditText textMemory) {
        double d = ArbConvert.StrToDouble(getResult(textEntry.getText().toString()));
        if (isError) {
            return;
        }
        holdPlusM += d;
        textEntry.setText("");
        mReset(textMemory);
    }

    /**
     * Shows holdPlusM - holdMinusM formatted by roundAnswer, so 0.1 + 0.2 in memory shows "0.3"
     * rather than 0.30000000000000004.
     */
    public void mReset(ArbCompatEditText textMemory) {
        textMemory.setText(roundAnswer(holdPlusM - holdMinusM));
    }

    /**
     * Does nothing until a listener is registered; setError calls it with the mapped error
     * position.
     */
    public void setFocusProcess(int value) {
        if (mOnSetFocusProcess != null) {
            mOnSetFocusProcess.onSetFocusProcess(value);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnSetFocusProcess(OnSetFocusProcess onSetFocusProcess) {
        mOnSetFocusProcess = onSetFocusProcess;
    }

    /**
     * DEC text is parsed as an int and printed in base 2. HEX text first has its hex runs turned
     * into decimal by toHexadecimal, so "FF" becomes "255" and then "11111111". Other modes and
     * blank text leave the entry unchanged.
     */
    public void toBin(ArbCompatEditText textEntry, NumberType numberType) {
        String text = toTrim(textEntry.getText().toString());
        if (text.equals("")) {
            return;
        }
        if (numberType == NumberType.DEC) {
            textEntry.setText(Integer.toBinaryString(ArbConvert.StrToInt(text)));
        }
        if (numberType == NumberType.HEX) {
            textEntry.setText(Integer.toBinaryString(ArbConvert.StrToInt(toHexadecimal(text))));
        }
    }

    /**
     * HEX text is read as one hex number by hexToDouble, so "1A" becomes "26", and the text is
     * logged before and after. BIN text has each run of 0 and 1 converted, so "101+11" becomes
     * "5+3". Other modes leave the entry unchanged.
     */
    public void toDec(ArbCompatEditText textEntry, NumberType numberType) {
        String text = toTrim(textEntry.getText().toString());
        if (text.equals("")) {
            return;
        }
        if (numberType == NumberType.HEX) {
            addMes(text);
            text = doubleToStr(hexToDouble(text));
            textEntry.setText(text);
            addMes(text);
        }
        if (numberType == NumberType.BIN) {
            textEntry.setText(toBinary(text));
        }
    }

    /**
     * DEC "255" becomes "FF"; BIN text is converted to decimal by toBinary first, so "1010"
     * becomes "10" and then "A". The Integer.toHexString output is uppercased here.
     */
    public void toHex(ArbCompatEditText textEntry, NumberType numberType) {
        String text = toTrim(textEntry.getText().toString());
        if (text.equals("")) {
            return;
        }
        if (numberType == NumberType.DEC) {
            textEntry.setText(Integer.toHexString(ArbConvert.StrToInt(text)).toUpperCase());
        }
        if (numberType == NumberType.BIN) {
            textEntry.setText(Integer.toHexString(ArbConvert.StrToInt(toBinary(text))).toUpperCase());
        }
    }

    /**
     * Passes the text to ArbGlobal.addMes; every error path in this class logs through it.
     */
    public void addMes(String str) {
        ArbGlobal.addMes(str);
    }

    /**
     * Reads digits from the right, doubling the weight at each step: "101" gives 1×1 + 0×2 + 1×4 =
     * 5. Each character is parsed as an integer digit, so callers pass only runs of 0 and 1.
     */
    private double binToDouble(String str) {
        int i = 0;
        int weight = 1;
        int total = 0;
        while (i < str.length()) {
            i++;
            total += ArbConvert.StrToInt(str.substring(str.length() - i, str.length() - i + 1)) * weight;
            weight *= 2;
        }
        return total;
    }

    /**
     * Inserts '*' where a bracket meets an operand with no operator between them, so "2(3)4"
     * becomes "2*(3)*4". The loop rereads str.length() on each round, so inserted characters are
     * scanned too.
     */
    private String checkArc(String str) {
        int i = 0;
        while (i < str.length()) {
            String current = str.substring(i, i + 1);
            // A '(' preceded by a checkNumber character gets a '*' before it, unless the three
            // preceding characters are "QRT" or "COS", which keeps "SQRT(" together.
            if (current.equals("(") && i > 0 && checkNumber(str.substring(i - 1, i))) {
                if (i - 3 < 0 || (!str.substring(i - 3, i).equals("QRT") && !str.substring(i - 3, i).equals("COS"))) {
                    str = str.substring(0, i) + "*" + str.substring(i, str.length());
                }
            }
            // A ')' that is the last character needs nothing; otherwise a '*' follows it unless an
            // operator, another ')', '^' or '!' comes next.
            if (current.equals(")") && i < str.length() - 1) {
                String next = str.substring(i + 1, (i + 1) + 1);
                if (!(next.equals("*") || next.equals("/") || next.equals("-") || next.equals("+") || next.equals(")") || next.equals("^") || next.equals("!"))) {
                    str = str.substring(0, i + 1) + "*" + str.substring(i + 1, str.length());
                }
            }
            i++;
        }
        return str;
    }

    /**
     * Rejects, in this order: an expression that is a lone operator or bracket, any adjacent
     * operator pair listed in invalidPairs, and unbalanced brackets. An empty return value means no
     * error was found.
     */
    private String checkError(String str) {
        for (int i = 0; i < loneSymbols.length; i++) {
            if (str.equals(loneSymbols[i])) {
                setError(ErrorShow01, 0);
                return errorShow01 + "'" + loneSymbols[i] + "'";
            }
        }
        int pos = 0;
        // Each adjacent pair is compared against the table, so "5+*3" fails at pos 1, and setError
        // gets pos + 1, the index of the pair's second character.
        while (pos < str.length() - 1) {
            String pair = str.substring(pos, pos + 1 + 1);
            int j = 0;
            while (j < invalidPairs.length) {
                if (pair.equals(invalidPairs[j])) {
                    setError(ErrorShow11, pos + 1);
                    return errorShow11 + "'" + invalidPairs[j] + "'";
                }
                j++;
            }
            pos++;
        }
        // Only the net count is checked here, so ")(" passes; getResult catches it later, because
        // no ')' follows the last '('.
        int depth = 0;
        for (int j = 0; j < str.length(); j++) {
            String ch = str.substring(j, j + 1);
            if (ch.equals("(")) {
                depth++;
            }
            if (ch.equals(")")) {
                depth--;
            }
        }
        // More ')' than '(' gives error 20, and more '(' gives error 21; error 21 passes the fixed
        // position 1000000 instead of an index.
        if (depth < 0) {
            setError(ErrorShow20, 0);
            return errorShow20;
        } else if (depth > 0) {
            setError(ErrorShow21, 1000000);
            return errorShow21;
        } else {
            return "";
        }
    }

    /**
     * Marks subtraction with '_', so any '-' left in the text is a sign that checkNumber2 reads as
     * part of a number. "5-3" becomes "5_3" and "-3-1" becomes "-3_1", while "2*-3" and "1E-5"
     * keep their '-'. executDeficient later evaluates each '_'.
     */
    private String checkMinus(String str) {
        int i = 1;
        while (i < str.length()) {
            int next = i + 1;
            String current = str.substring(i, next);
            String previous = str.substring(i - 1, i);
            // A '-' is kept as a sign after '^', '+', '_', '*', '/' or the letters T, O, N, S, G,
            // H and E. Any other '-' from index 1 on becomes the subtraction marker '_'. A '-' at
            // index 0 is never changed because the loop starts at 1.
            if (!previous.equals("T") && !previous.equals("O") && !previous.equals("N") && !previous.equals("S") && !previous.equals("G") && !previous.equals("H") && !previous.equals("E") && !previous.equals("^") && !previous.equals("+") && !previous.equals("_") && !previous.equals("*") && !previous.equals("/") && current.equals("-")) {
                str = str.substring(0, i) + "_" + str.substring(next, str.length());
            }
            i = next;
        }
        return str;
    }

    /**
     * Characters that may end an operand for implicit multiplication in checkArc and the
     * checkString methods: the ten digits and the letters A, C, T and P.
     */
    private boolean checkNumber(String str) {
        return str.equals("0") || str.equals("1") || str.equals("2") || str.equals("3") || str.equals("4") || str.equals("5") || str.equals("6") || str.equals("7") || str.equals("8") || str.equals("9") || str.equals("A") || str.equals("C") || str.equals("T") || str.equals("P");
    }

    /**
     * Characters that getNumEnd and getNumberStart treat as part of a number literal: digits, '.',
     * ',', 'E' and '-'. A signed exponent form like "-1.5E-3" is read as one operand, while '_'
     * and the other operators end it.
     */
    private boolean checkNumber2(String str) {
        return str.equals("0") || str.equals("1") || str.equals("2") || str.equals("3") || str.equals("4") || str.equals("-") || str.equals("5") || str.equals("6") || str.equals("7") || str.equals("8") || str.equals("9") || str.equals("E") || str.equals(".") || str.equals(",");
    }

    /**
     * Inserts '*' after each occurrence of token that is directly followed by a checkNumber
     * character, so "5!2" becomes "5!*2". A match at the very end of the string is left alone.
     */
    private String checkStringEnd(String str, String token) {
        String upperCase = token.toUpperCase();
        int length = upperCase.length();
        if (str.length() < length) {
            return str;
        }
        int i = 0;
        while (i < str.length() - (length - 1)) {
            // Only positions with a character after the match are tested, which is why a match at
            // the end is skipped.
            if (i < str.length() - length) {
                String part = str.substring(i, i + length);
                String neighbour = str.substring(i + length, i + length + 1);
                if (part.equals(upperCase) && checkNumber(neighbour)) {
                    str = str.substring(0, i + length) + "*" + str.substring(i + length, str.length());
                }
            }
            i++;
        }
        return str;
    }

    private String checkStringStart(String str, String token) {
        return checkStringStart(str, token, "");
    }

    /**
     * Inserts '*' before each occurrence of token that directly follows a checkNumber character, so
     * "2SIN30" becomes "2*SIN30". No '*' is inserted when that character equals skipChar. Passing "C"
     * keeps names such as "ARCSIN" or "CSIN" intact. Input shorter than token is returned
     * unchanged.
     */
    private String checkStringStart(String str, String token, String skipChar) {
        String upperCase = token.toUpperCase();
        int length = upperCase.length();
        if (str.length() < length) {
            return str;
        }
        int i = 0;
        while (i < str.length() - (length - 1)) {
            // Index 0 has no preceding character, so a match there is left alone.
            if (i > 0) {
                String part = str.substring(i, i + length);
                String neighbour = str.substring(i - 1, i);
                if (part.equals(upperCase) && checkNumber(neighbour) && !neighbour.equals(skipChar)) {
                    str = str.substring(0, i) + "*" + str.substring(i, str.length());
                }
            }
            i++;
        }
        return str;
    }

    /**
     * Double.toString with a trailing ".0" removed, so 5.0 gives "5" and 2.5 stays "2.5"; exponent
     * forms such as "1.0E10" do not end in ".0" and are kept whole.
     */
    private String doubleToStr(double d) {
        String hold = Double.toString(d);
        if (hold.length() >= 2 && hold.substring(hold.length() - 2, hold.length()).equals(".0")) {
            hold = hold.substring(0, hold.length() - 2);
        }
        return hold;
    }

    /**
     * Shows the pattern the function passes share. Find the first token, let getNumEnd give the
     * operand's exclusive end, replace token and operand with the result text, and repeat until no
     * token is left: "ABS-3+1" becomes "3+1". An empty operand, as in "ABS+1", where getNumEnd
     * returns start + 3, goes to the error branch.
     */
    private String executABS(String str) {
        String holdStr = str;
        while (holdStr.indexOf("ABS") >= 0) {
            int start = holdStr.indexOf("ABS");
            int end;
            if ((end = getNumEnd(holdStr, start + 3)) <= holdStr.length() && start + 3 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 3, end));
                hold = Math.abs(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                // Keeps processLength in step with the text, so later error positions still map
                // back to the input.
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                // setError gets end when it lies past the text, and the operand's first position
                // otherwise.
                if (end > holdStr.length()) {
                    setError(ErrorShow31, end);
                } else {
                    setError(ErrorShow31, start + 3);
                }
                return errorShow31;
            }
        }
        return holdStr;
    }

    /**
     * Adds the operands around the first '+' on each round. getNumberStart walks left over number
     * characters and returns -1 only when '+' is the first character; "-3+1" becomes "-2" because
     * the leading '-' belongs to the left operand.
     */
    private String executAddition(String str) {
        String holdStr = str;
        while (holdStr.indexOf("+") >= 0) {
            int i = holdStr.indexOf("+");
            int start;
            if ((start = getNumberStart(holdStr, i - 1)) == -1) {
                setError(ErrorShow18, start);
                return errorShow18;
            }
            int end;
            if ((end = getNumEnd(holdStr, i + 1)) <= holdStr.length() && i + 1 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start, i)) + ArbConvert.StrToDouble(holdStr.substring(i + 1, end));
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow19, end);
                } else {
                    setError(ErrorShow19, i + 1);
                }
                return errorShow19;
            }
        }
        return holdStr;
    }

    /**
     * Cotangent computed as 1 / tan of the angle after the DEG or GRAD conversion; following
     * double arithmetic, an angle of 0 yields "Infinity" text rather than an error.
     */
    private String executCTan(String str) {
        String holdStr = str;
        while (holdStr.indexOf("CTAN") >= 0) {
            int start = holdStr.indexOf("CTAN");
            int end;
            if ((end = getNumEnd(holdStr, start + 4)) <= holdStr.length() && start + 4 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 4, end));
                if (angleType == AngleType.DEG) {
                    hold = (hold * radians) / 360.0;
                }
                if (angleType == AngleType.GRAD) {
                    hold = (hold * radians) / 400.0;
                }
                hold = 1.0d / Math.tan(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow27, end);
                } else {
                    setError(ErrorShow27, start + 4);
                }
                return errorShow27;
            }
        }
        return holdStr;
    }

    /**
     * Cosine after the DEG or GRAD conversion, run after executCosh has removed every "COSH"; on
     * an error this pass also logs the current text.
     */
    private String executCos(String str) {
        String holdStr = str;
        while (holdStr.indexOf("COS") >= 0) {
            int start = holdStr.indexOf("COS");
            int end;
            if ((end = getNumEnd(holdStr, start + 3)) <= holdStr.length() && start + 3 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 3, end));
                if (angleType == AngleType.DEG) {
                    hold = (hold * radians) / 360.0;
                }
                if (angleType == AngleType.GRAD) {
                    hold = (hold * radians) / 400.0;
                }
                hold = Math.cos(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow25, end);
                } else {
                    setError(ErrorShow25, start + 3);
                }
                addMes(holdStr);
                return errorShow25;
            }
        }
        return holdStr;
    }

    /**
     * Hyperbolic cosine of the operand as written, with no angle conversion; it runs before
     * executCos so that "COSH" is not read as "COS".
     */
    private String executCosh(String str) {
        String holdStr = str;
        while (holdStr.indexOf("COSH") >= 0) {
            int start = holdStr.indexOf("COSH");
            int end;
            if ((end = getNumEnd(holdStr, start + 4)) <= holdStr.length() && start + 4 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 4, end));
                hold = Math.cosh(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow30, end);
                } else {
                    setError(ErrorShow30, start + 4);
                }
                return errorShow30;
            }
        }
        return holdStr;
    }

    /**
     * 1 / tanh of the operand with no angle conversion; it runs before executTanh and executCTan,
     * which would otherwise match inside "CTANH".
     */
    private String executCtanh(String str) {
        String holdStr = str;
        while (holdStr.indexOf("CTANH") >= 0) {
            int start = holdStr.indexOf("CTANH");
            int end;
            if ((end = getNumEnd(holdStr, start + 5)) <= holdStr.length() && start + 5 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 5, end));
                hold = 1.0d / Math.tanh(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow29, end);
                } else {
                    setError(ErrorShow29, start + 5);
                }
                return errorShow29;
            }
        }
        return holdStr;
    }

    /**
     * Performs subtraction for each '_' that checkMinus placed, left to right: "5_2_1" becomes
     * "3_1" and then "2". A '_' at index 0 makes getNumberStart return -1, giving error 16.
     */
    private String executDeficient(String str) {
        String holdStr = str;
        while (holdStr.indexOf("_") >= 0) {
            int i = holdStr.indexOf("_");
            int start;
            if ((start = getNumberStart(holdStr, i - 1)) == -1) {
                setError(ErrorShow16, start);
                return errorShow16;
            }
            int end;
            if ((end = getNumEnd(holdStr, i + 1)) <= holdStr.length() && i + 1 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start, i)) - ArbConvert.StrToDouble(holdStr.substring(i + 1, end));
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow17, end);
                } else {
                    setError(ErrorShow17, i + 1);
                }
                return errorShow17;
            }
        }
        return holdStr;
    }

    /**
     * Divides around the first '/', working left to right: "8/2/2" becomes "4/2" and then "2".
     */
    private String executDivision(String str) {
        String holdStr = str;
        while (holdStr.indexOf("/") >= 0) {
            int i = holdStr.indexOf("/");
            int start;
            if ((start = getNumberStart(holdStr, i - 1)) == -1) {
                setError(ErrorShow12, start);
                return errorShow12;
            }
            int end;
            if ((end = getNumEnd(holdStr, i + 1)) <= holdStr.length() && i + 1 != end) {
                double holdFirst = ArbConvert.StrToDouble(holdStr.substring(start, i));
                double holdSecond = ArbConvert.StrToDouble(holdStr.substring(i + 1, end));
                // A zero divisor sets isError and returns code 07 itself without a focus callback,
                // unlike the operand errors.
                if (holdSecond != 0) {
                    double hold = holdFirst / holdSecond;
                    String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                    processLength = this.processLength + (newStr.length() - holdStr.length());
                    holdStr = newStr;
                } else {
                    isError = true;
                    addMes(ErrorShow07);
                    return ErrorShow07;
                }
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow13, end);
                } else {
                    setError(ErrorShow13, i + 1);
                }
                return errorShow13;
            }
        }
        return holdStr;
    }

    /**
     * Replaces "n!" with n factorial, reading the operand leftwards from the '!' with
     * getNumberStart. "5!" gives 120, and "0!" gives 1 because the product loop never runs.
     */
    private String executFactor(String str) {
        String holdStr = str;
        while (holdStr.indexOf("!") >= 0) {
            int start = holdStr.indexOf("!");
            int startEnd;
            if ((startEnd = getNumberStart(holdStr, start - 1)) == -1) {
                setError(ErrorShow02, startEnd);
                return errorShow02;
            }
            double hold = ArbConvert.StrToDouble(holdStr.substring(startEnd, start));
            // An operand whose printed form contains a dot, such as 2.5, is not an integer and
            // gives error 38.
            int dotIndex = doubleToStr(hold).indexOf(".");
            if (dotIndex >= 0) {
                isError = true;
                addMes(holdStr);
                addMes(ErrorShow38);
                return ErrorShow38;
            }
            // 170! is the largest factorial a double can hold, so larger operands give error 04.
            if (hold > 170) {
                isError = true;
                addMes(holdStr);
                addMes(ErrorShow04);
                return ErrorShow04;
            }
            double holdCount = 1.0;
            int count;
            for (count = 1; hold >= count; count++) {
                holdCount *= count;
            }
            String newStr = holdStr.substring(0, startEnd) + doubleToStr(holdCount) + holdStr.substring(start + 1, holdStr.length());
            processLength = this.processLength + (newStr.length() - holdStr.length());
            holdStr = newStr;
        }
        return holdStr;
    }

    /**
     * Natural logarithm of the operand after "LN"; a negative operand gives error 06.
     */
    private String executLn(String str) {
        String holdStr = str;
        while (holdStr.indexOf("LN") >= 0) {
            int start = holdStr.indexOf("LN");
            int end = getNumEnd(holdStr, start + 2);
            double hold = ArbConvert.StrToDouble(holdStr.substring(start + 2, end));
            if (hold >= 0) {
                hold = Math.log(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                isError = true;
                addMes(holdStr);
                addMes(ErrorShow06);
                return ErrorShow06;
            }
        }
        return holdStr;
    }

    /**
     * Base-10 logarithm of the operand after "LOG", or the logarithm in any base written after
     * '~'. "LOG8~2" reads 8, then base 2 from the text after '~', and becomes log 8 / log 2, about
     * 3. This pass runs before the root passes, which also use '~'.
     */
    private String executLog(String str) {
        String holdStr = str;
        while (holdStr.indexOf("LOG") >= 0) {
            int start = holdStr.indexOf("LOG");
            int end = getNumEnd(holdStr, start + 3);
            double hold = ArbConvert.StrToDouble(holdStr.substring(start + 3, end));
            // Base 10 goes through Math.log10, which is exact for powers of ten such as 1000,
            // where the quotient of natural logarithms can differ in the last digit.
            double configHold = 10;
            if (end < holdStr.length() && holdStr.substring(end, end + 1).equals("~")) {
                int baseLength = getNumEnd(holdStr.substring(end + 1, holdStr.length()), 0);
                configHold = ArbConvert.StrToDouble(holdStr.substring(end + 1, end + 1 + baseLength));
                // Moves end past the '~' and the base digits, so the replacement removes the whole
                // "LOG8~2".
                end += baseLength + 1;
            }
            if (configHold == 10) {
                hold = Math.log10(hold);
            } else {
                hold = Math.log(hold) / Math.log(configHold);
            }
            String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
            processLength = this.processLength + (newStr.length() - holdStr.length());
            holdStr = newStr;
        }
        return holdStr;
    }

    /**
     * Multiplies around the first '*', working left to right, after division has already run, so
     * "8/2*4" gives 16.
     */
    private String executMultiplication(String str) {
        String holdStr = str;
        while (holdStr.indexOf("*") >= 0) {
            int i = holdStr.indexOf("*");
            int start;
            if ((start = getNumberStart(holdStr, i - 1)) == -1) {
                setError(ErrorShow14, start);
                return errorShow14;
            }
            int end;
            if ((end = getNumEnd(holdStr, i + 1)) <= holdStr.length() && i + 1 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start, i)) * ArbConvert.StrToDouble(holdStr.substring(i + 1, end));
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow15, end);
                } else {
                    setError(ErrorShow15, i + 1);
                }
                return errorShow15;
            }
        }
        return holdStr;
    }

    /**
     * Turns "n%" into n / 100, so "200*50%" becomes "200*0.5". The loop needs the '%' beyond index
     * 0; a '%' at index 0 stops the loop and stays in the text.
     */
    private String executPercentage(String str) {
        String holdStr = str;
        while (holdStr.indexOf("%") > 0) {
            int i = holdStr.indexOf("%");
            int num = i - 1;
            String substring = holdStr.substring(num, i);
            // Walks left over number characters, here also '~', until it reaches another character
            // or the start; num then moves back onto the first operand character.
            while (substring.equals("0") || substring.equals("1") || substring.equals("2") || substring.equals("3") || substring.equals("4") || substring.equals("-") || substring.equals("5") || substring.equals("6") || substring.equals("7") || substring.equals("8") || substring.equals("9") || substring.equals("E") || substring.equals(".") || substring.equals("~")) {
                num--;
                substring = num >= 0 ? holdStr.substring(num, num + 1) : "";
            }
            num++;
            double d = ArbConvert.StrToDouble(holdStr.substring(num, i)) / 100.0d;
            String newStr = holdStr.substring(0, num) + doubleToStr(d) + holdStr.substring(i + 1, holdStr.length());
            processLength = processLength + (newStr.length() - holdStr.length());
            holdStr = newStr;
        }
        return holdStr;
    }

    /**
     * Sine of the operand after angle conversion, so "SIN90" in DEG becomes "1"; it runs after
     * executSinh, so no "SINH" remains to be matched.
     */
    private String executSin(String str) {
        String holdStr = str;
        while (holdStr.indexOf("SIN") >= 0) {
            int start = holdStr.indexOf("SIN");
            int end;
            if ((end = getNumEnd(holdStr, start + 3)) <= holdStr.length() && start + 3 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 3, end));
                if (angleType == AngleType.DEG) {
                    hold = (hold * radians) / 360.0;
                }
                if (angleType == AngleType.GRAD) {
                    hold = (hold * radians) / 400.0;
                }
                hold = Math.sin(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow24, end);
                } else {
                    setError(ErrorShow24, start + 3);
                }
                return errorShow24;
            }
        }
        return holdStr;
    }

    /**
     * Hyperbolic sine of the operand with no angle conversion.
     */
    private String executSinh(String str) {
        String holdStr = str;
        while (holdStr.indexOf("SINH") >= 0) {
            int start = holdStr.indexOf("SINH");
            int end;
            if ((end = getNumEnd(holdStr, start + 4)) <= holdStr.length() && start + 4 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 4, end));
                hold = Math.sinh(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow32, end);
                } else {
                    setError(ErrorShow32, start + 4);
                }
                return errorShow32;
            }
        }
        return holdStr;
    }

    /**
     * Square root marked by the arb_sqrt resource string, which the index arithmetic treats as one
     * character because the operand starts at start + 1; a negative operand gives code 05.
     */
    private String executSqrt0(String str) {
        String holdStr = str;
        while (holdStr.indexOf(act.getString(R.string.arb_sqrt)) >= 0) {
            int start = holdStr.indexOf(act.getString(R.string.arb_sqrt));
            int end;
            if ((end = getNumEnd(holdStr, start + 1)) <= holdStr.length() && start + 1 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 1, end));
                if (hold >= 0) {
                    hold = Math.sqrt(hold);
                    String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                    processLength = this.processLength + (newStr.length() - holdStr.length());
                    holdStr = newStr;
                } else {
                    isError = true;
                    addMes(holdStr);
                    addMes(ErrorShow05);
                    return ErrorShow05;
                }
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow10, end);
                } else {
                    setError(ErrorShow10, start + 1);
                }
                return errorShow10;
            }
        }
        return holdStr;
    }

    /**
     * Square root written as "SQRT"; the operand starts after the four letters, and a negative
     * operand gives code 05.
     */
    private String executSqrt1(String str) {
        String holdStr = str;
        while (holdStr.indexOf("SQRT") >= 0) {
            int start = holdStr.indexOf("SQRT");
            int end;
            if ((end = getNumEnd(holdStr, start + 4)) <= holdStr.length() && start + 4 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 4, end));
                if (hold >= 0) {
                    hold = Math.sqrt(hold);
                    String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                    processLength = this.processLength + (newStr.length() - holdStr.length());
                    holdStr = newStr;
                } else {
                    isError = true;
                    addMes(holdStr);
                    addMes(ErrorShow05);
                    return ErrorShow05;
                }
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow33, end);
                } else {
                    setError(ErrorShow33, start + 4);
                }
                return errorShow33;
            }
        }
        return holdStr;
    }

    /**
     * n-th root written "n~SQRTx": "3~SQRT8" reads n = 3 on the left and x = 8 on the right and
     * becomes 8^(1/3) ≈ 2. It runs before executSqrt1, so the "SQRT8" inside is not taken as a
     * square root first.
     */
    private String executSqrt2(String str) {
        String holdStr = str;
        while (holdStr.indexOf("~SQRT") >= 0) {
            int start = holdStr.indexOf("~SQRT");
            int startEnd;
            if ((startEnd = getNumberStart(holdStr, start - 1)) == -1) {
                setError(ErrorShow35, startEnd);
                return errorShow35;
            }
            int end = getNumEnd(holdStr, start + 5);
            double hold = ArbConvert.StrToDouble(holdStr.substring(startEnd, start));
            double holdBase = ArbConvert.StrToDouble(holdStr.substring(start + 5, end));
            hold = Math.pow(holdBase, 1.0 / hold);
            String newStr = holdStr.substring(0, startEnd) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
            processLength = this.processLength + (newStr.length() - holdStr.length());
            holdStr = newStr;
        }
        return holdStr;
    }

    /**
     * The same n-th root, written with '~' followed by the arb_sqrt resource string; the operand
     * starts at start + 2, which treats the '~' and the symbol as two characters.
     */
    private String executSqrt3(String str) {
        String holdStr = str;
        while (holdStr.indexOf("~" + act.getString(R.string.arb_sqrt)) >= 0) {
            int start = holdStr.indexOf("~" + act.getString(R.string.arb_sqrt));
            int startEnd;
            if ((startEnd = getNumberStart(holdStr, start - 1)) == -1) {
                setError(ErrorShow35, startEnd);
                return errorShow35;
            } else {
                int end;
                if ((end = getNumEnd(holdStr, start + 2)) <= holdStr.length() && start + 2 != end) {
                    double hold = ArbConvert.StrToDouble(holdStr.substring(startEnd, start));
                    double holdBase = ArbConvert.StrToDouble(holdStr.substring(start + 2, end));
                    hold = Math.pow(holdBase, 1.0 / hold);
                    String newStr = holdStr.substring(0, startEnd) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                    processLength = this.processLength + (newStr.length() - holdStr.length());
                    holdStr = newStr;
                } else {
                    if (end >= holdStr.length()) {
                        setError(ErrorShow36, end);
                    } else {
                        setError(ErrorShow36, start + 2);
                    }
                    return errorShow36;
                }
            }
        }
        return holdStr;
    }

    /**
     * Tangent after angle conversion; it runs after executCTan and executTanh, so neither name
     * remains for "TAN" to match inside.
     */
    private String executTan(String str) {
        String holdStr = str;
        while (holdStr.indexOf("TAN") >= 0) {
            int start = holdStr.indexOf("TAN");
            int end;
            if ((end = getNumEnd(holdStr, start + 3)) <= holdStr.length() && start + 3 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 3, end));
                if (angleType == AngleType.DEG) {
                    hold = (hold * radians) / 360.0;
                }
                if (angleType == AngleType.GRAD) {
                    hold = (hold * radians) / 400.0;
                }
                hold = Math.tan(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow26, end);
                } else {
                    setError(ErrorShow26, start + 3);
                }
                return errorShow26;
            }
        }
        return holdStr;
    }

    /**
     * Hyperbolic tangent of the operand with no angle conversion.
     */
    private String executTanh(String str) {
        String holdStr = str;
        while (holdStr.indexOf("TANH") >= 0) {
            int start = holdStr.indexOf("TANH");
            int end;
            if ((end = getNumEnd(holdStr, start + 4)) <= holdStr.length() && start + 4 != end) {
                double hold = ArbConvert.StrToDouble(holdStr.substring(start + 4, end));
                hold = Math.tanh(hold);
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow28, end);
                } else {
                    setError(ErrorShow28, start + 4);
                }
                return errorShow28;
            }
        }
        return holdStr;
    }

    /**
     * Raises to a power around the first '^', so chains group left to right: "2^3^2" becomes "8^2"
     * and then 64.
     */
    private String executWorkers(String str) {
        String holdStr = str;
        while (holdStr.indexOf("^") >= 0) {
            int i = holdStr.indexOf("^");
            int start;
            if ((start = getNumberStart(holdStr, i - 1)) == -1) {
                setError(ErrorShow22, start);
                return errorShow22;
            }
            int end;
            if ((end = getNumEnd(holdStr, i + 1)) <= holdStr.length() && i + 1 != end) {
                double hold = Math.pow(ArbConvert.StrToDouble(holdStr.substring(start, i)), ArbConvert.StrToDouble(holdStr.substring(i + 1, end)));
                String newStr = holdStr.substring(0, start) + doubleToStr(hold) + holdStr.substring(end, holdStr.length());
                processLength = this.processLength + (newStr.length() - holdStr.length());
                holdStr = newStr;
            } else {
                if (end > holdStr.length()) {
                    setError(ErrorShow23, end);
                } else {
                    setError(ErrorShow23, i + 1);
                }
                return errorShow23;
            }
        }
        return holdStr;
    }

    /**
     * Formats a decimal result: more than eight characters after the dot triggers rounding to nine
     * decimals, a trailing ".0" is removed, and a positive exponent is written out in full.
     */
    private String roundAnswer(double d) {
        String holdAnswer = Double.toString(d);
        int i = holdAnswer.indexOf(".");
        int length = holdAnswer.length();
        int zeros = 0;
        // length - i counts the dot and everything after it; 1/3 prints as "0.3333333333333333",
        // so it is rounded to "0.333333333".
        if (length - i > 9) {
            d = Math.floor(d * 1e9 + 0.5);
            holdAnswer = Double.toString(d / 1e9);
        }
        if (holdAnswer.length() >= 2) {
            if (holdAnswer.substring(holdAnswer.length() - 2, holdAnswer.length()).equals(".0")) {
                holdAnswer = holdAnswer.substring(0, holdAnswer.length() - 2);
            }
        }
        // A positive exponent is expanded: "1.5E10" keeps the digits "15" and pads 10 - 1 = 9
        // zeros, giving "15000000000". Negative exponents, as in "1.0E-5", stay as printed.
        if (holdAnswer.indexOf("E") > 0) {
            int j = holdAnswer.indexOf("E");
            int end = getNumEnd(holdAnswer, j + 1);
            int count = ArbConvert.StrToInt(holdAnswer.substring(j + 1, end));
            if (count > 0) {
                String hold = holdAnswer.substring(0, j);
                int NumberDot = count - (hold.length() - hold.indexOf(".") - 1);
                hold = hold.replace(".", "");
                while (zeros < NumberDot) {
                    hold = hold + "0";
                    zeros++;
                }
                holdAnswer = hold;
            }
        }
        return holdAnswer;
    }

    /**
     * Reads the text as one hex number from the right, multiplying the weight by 16 at each step:
     * "1A" gives 10 + 1×16 = 26. Characters other than A to F go to StrToInt unchanged.
     */
    private double hexToDouble(String str) {
        String holdStr;
        String num;
        str = str.toUpperCase();
        int total = 0;
        int weight = 1;
        int i = 0;
        while (i < str.length()) {
            i++;
            holdStr = str.substring(str.length() - i, (str.length() - i) + 1);
            if (holdStr.equals("A")) {
                num = "10";
            } else if (holdStr.equals("B")) {
                num = "11";
            } else if (holdStr.equals("C")) {
                num = "12";
            } else if (holdStr.equals("D")) {
                num = "13";
            } else if (holdStr.equals("E")) {
                num = "14";
            } else if (holdStr.equals("F")) {
                num = "15";
            } else {
                num = holdStr;
            }
            total += ArbConvert.StrToInt(num) * weight;
            weight *= 16;
        }
        return total;
    }

    /**
     * Substitutes every occurrence of a name after inserting '*' where it touches an operand:
     * "2PI" becomes "2*PI" and then "2*3.141592653589793". The name is uppercased to match the
     * uppercased input.
     */
    private String replaceString(String str, String name, String replacement) {
        String holdReplace = name.toUpperCase();
        String holdStr = checkStringEnd(checkStringStart(str, holdReplace), holdReplace);
        int holdReplaceLength = holdReplace.length();
        if (holdStr.length() < holdReplaceLength) {
            return holdStr;
        }
        for (int i = 0; i < holdStr.length() - (holdReplaceLength - 1); i++) {
            if (holdStr.substring(i, i + holdReplaceLength).equals(holdReplace)) {
                holdStr = holdStr.substring(0, i) + replacement + holdStr.substring(i + holdReplaceLength, holdStr.length());
            }
        }
        return holdStr;
    }

    /**
     * Marks the evaluation as failed, logs the code and reports i mapped back to the input through
     * processCount - processLength.
     */
    private void setError(String str, int i) {
        isError = true;
        addMes(str);
        setFocusProcess(processCount - processLength + i);
    }

    /**
     * Converts each run of '0' and '1' to decimal and copies every other character, so "101+11"
     * becomes "5+3"; getResult applies it to BIN input and to the stored answer.
     */
    private String toBinary(String str) {
        String digits = "";
        String result = "";
        for (int indexBegin = 0; indexBegin != str.length(); ++indexBegin) {
            String hold = str.substring(indexBegin, indexBegin + 1);
            if (hold.equals("0") || hold.equals("1")) {
                digits = digits + hold;
            } else {
                if (!digits.equals("")) {
                    result = result + doubleToStr(binToDouble(digits));
                    digits = "";
                }
                result = result + hold;
            }
        }
        if (!digits.equals("")) {
            result = result + doubleToStr(binToDouble(digits));
        }
        return result;
    }

    /**
     * Converts each run of hex digits to decimal while keeping letters that begin names such as
     * ANS, ABS, COS or ARC, so "FF+ABS1A" becomes "255+ABS26".
     */
    private String toHexadecimal(String str) {
        String digits = "";
        String result = "";
        for (int indexBegin = 0; indexBegin != str.length(); ++indexBegin) {
            String hold = str.substring(indexBegin, indexBegin + 1);
            boolean isNumber = hold.equals("0") || hold.equals("1") || hold.equals("2") || hold.equals("3") || hold.equals("4") || hold.equals("5") || hold.equals("6") || hold.equals("7") || hold.equals("8") || hold.equals("9");
            if (hold.equals("A") || hold.equals("B") || hold.equals("C") || hold.equals("D") || hold.equals("E") || hold.equals("F")) {
                // letters that begin a function name are not hex digits
                boolean isHexLetter = true;
                // The three-letter name check applies only when at least one character follows
                // that word.
                if (indexBegin + 3 < str.length()) {
                    String word = str.substring(indexBegin, indexBegin + 3);
                    if (word.equals("ANS") || word.equals("ABS") || word.equals("COS") || word.equals("ARC") || word.equals("CCO") || word.equals("CCT")) {
                        isHexLetter = false;
                    }
                }
                // The 'B' of "ABS" is caught by looking one character back.
                if (indexBegin > 0 && indexBegin + 2 < str.length() && str.substring(indexBegin - 1, indexBegin + 2).equals("ABS")) {
                    isHexLetter = false;
                }
                if (indexBegin + 2 < str.length()) {
                    String word = str.substring(indexBegin, indexBegin + 2);
                    // An 'A' followed by 'N', or a 'C' followed by 'T' or 'S', is never a hex
                    // digit here; other letters follow the name checks above.
                    if (word.equals("AN") || word.equals("CT") || word.equals("CS")) {
                        isNumber = false;
                    } else {
                        isNumber = isHexLetter;
                    }
                } else {
                    isNumber = isHexLetter;
                }
            }
            if (isNumber) {
                digits = digits + hold;
            } else {
                if (!digits.equals("")) {
                    result = result + doubleToStr(hexToDouble(digits));
                    digits = "";
                }
                result = result + hold;
            }
        }
        if (!digits.equals("")) {
            result = result + doubleToStr(hexToDouble(digits));
        }
        return result;
    }

    /**
     * Trims the ends, then deletes inner spaces one at a time, so "1 + 2" becomes "1+2".
     */
    private String toTrim(String str) {
        String holdStr = str;
        holdStr = holdStr.trim();
        while (holdStr.indexOf(" ") > 0) {
            holdStr = holdStr.substring(0, holdStr.indexOf(" ")) + holdStr.substring(holdStr.indexOf(" ") + 1, holdStr.length());
        }
        return holdStr;
    }

    /**
     * Returns the exclusive end of the number that starts at end. It steps right over checkNumber2
     * characters, steps back one on the first other character and adds that one back, so in "12+3"
     * a start of 0 gives 2. A number running to the end of the text gives the text length, and a
     * return equal to the start means there is no operand.
     */
    private int getNumEnd(String str, int end) {
        boolean next;
        next = true;
        while (next && end < str.length()) {
            next = checkNumber2(str.substring(end, end + 1));
            if (next) {
                end = end + 1;
            } else {
                end = end - 1;
            }
        }
        if (end >= str.length()) {
            return end;
        }
        return end + 1;
    }

    /**
     * Walks left from start over checkNumber2 characters and returns the operand's first index: in
     * "2+10^2" a start of 3 gives 2. Index 0 is returned without being checked, and -1 comes back
     * only when the operator sits at index 0.
     */
    private int getNumberStart(String str, int start) {
        boolean next;
        next = true;
        while (next && start > 0) {
            next = checkNumber2(str.substring(start, start + 1));
            if (next) {
                start = start - 1;
            } else {
                start = start + 1;
            }
        }
        return start;
    }

    private String getResult(String str) {
        // Cleared here so that a failure from an earlier call does not stop this one.
        isError = false;
        // Gives "Ans" a value on its first use.
        if (this.answer.equals("")) {
            this.answer = "0";
        }
        // Uppercasing lets lowercase input match the uppercase tokens the passes search for; blank
        // input returns "0".
        str = toTrim(str.toUpperCase());
        if (str.equals("")) {
            return "0";
        }
        // Both counters start at the input length; the base conversions below change the text
        // without being added to processLength.
        processCount = str.length();
        processLength = str.length();
        // Binary or hex literals become decimal text before validation, so all later steps work in
        // base 10.
        if (this.numberType == NumberType.BIN) {
            str = toBinary(str);
        }
        if (this.numberType == NumberType.HEX) {
            str = toHexadecimal(str);
        }
        // A validation error returns its text at once and leaves answer unchanged.
        String errorText = checkError(str);
        if (!(errorText.equals(""))) {
            return errorText;
        }
        String holdStr = str;
        // answer is kept in the display base, and HEX results are lowercase, so it is uppercased
        // and converted back to decimal before substitution.
        String holdAnswer = this.answer;
        if (this.numberType == NumberType.BIN) {
            holdAnswer = toBinary(holdAnswer);
        }
        if (this.numberType == NumberType.HEX) {
            holdAnswer = toHexadecimal(holdAnswer.toUpperCase());
        }
        // "Ans", "PI" and the arb_pi string are replaced, with '*' inserted wherever they touch an
        // operand.
        holdStr = replaceString(holdStr, "Ans", holdAnswer);
        holdStr = replaceString(holdStr, "PI", Double.toString(pi));
        holdStr = replaceString(holdStr, act.getString(R.string.arb_pi), Double.toString(pi));
        // These calls insert '*' for implicit multiplication around '!', function names and
        // brackets. The "Arc" names go first, and "Sin", "Cos", "Tan" and "CTan" skip a preceding
        // 'C', so "ARCSIN" and "CTAN" are not split. The '(' call skips a preceding 'T' to keep
        // "SQRT(" whole.
        holdStr = checkStringEnd(holdStr, "!");
        holdStr = checkStringStart(holdStr, "ArcCTan");
        holdStr = checkStringStart(holdStr, "ArcSin");
        holdStr = checkStringStart(holdStr, "ArcCos");
        holdStr = checkStringStart(holdStr, "ArcTan");
        holdStr = checkStringStart(holdStr, "ArcAbs");
        holdStr = checkStringStart(holdStr, "Sin", "C");
        holdStr = checkStringStart(holdStr, "Cos", "C");
        holdStr = checkStringStart(holdStr, "Abs");
        holdStr = checkStringStart(holdStr, "Tan", "C");
        holdStr = checkStringStart(holdStr, "CTan", "C");
        holdStr = checkStringStart(holdStr, "Sqrt");
        holdStr = checkStringStart(holdStr, "Ln");
        holdStr = checkStringStart(holdStr, "(", "T");
        holdStr = checkStringEnd(holdStr, ")");
        holdStr = checkStringEnd(holdStr, ")");
        holdStr = checkArc(holdStr);
        // Adds the length change from the substitutions and inserted signs.
        processLength = processLength + (holdStr.length() - str.length());
        String Processa = holdStr;

        // evaluate the innermost parentheses first
        while (Processa.indexOf("(") != -1 && !(isError)) {

            // No '(' follows the last '(', and the first ')' after it closes it, so the pair found
            // is innermost. In "(1+(2*3))" the group "2*3" is evaluated first, leaving "(1+6)" and
            // then "7".
            int numberA = 0;
            for (int i = 0; i < Processa.length(); i++) {
                if ((Processa.substring(i, i + 1).equals("("))) {
                    numberA = i;
                }
            }

            // numberB stays 0 when no ')' follows, and index 0 can never be a real match because
            // it lies at or before numberA's '('; ")(" ends here with error 21.
            int numberB = 0;
            for (int i = numberA; i < Processa.length(); i++) {
                if ((Processa.substring(i, i + 1).equals(")")) && numberB == 0) {
                    numberB = i;
                }
            }
            if (numberB == 0) {
                setError(ErrorShow21, numberA);
                return errorShow21;
            }

            // The two bracket characters are removed from the text.
            processLength -= 2;
            // If the inner evaluation fails, its error text is spliced in and the loop ends on
            // isError; the executeNumber call below then returns the text untouched.
            String MatterA = executeNumber(Processa.substring(numberA + 1, numberB));
            Processa = Processa.substring(0, numberA) + MatterA + Processa.substring(numberB + 1, Processa.length());
        }

        // Evaluates what is left once no '(' remains.
        Processa = executeNumber(Processa);
        // Formats the result for the display base: binary through Integer.toBinaryString, hex
        // through Integer.toHexString in lowercase, and decimal through roundAnswer.
        if (!(isError)) {
            if (numberType == NumberType.BIN) {
                Processa = Integer.toBinaryString(ArbConvert.StrToInt(Processa));
            }
            if (numberType == NumberType.HEX) {
                Processa = Integer.toHexString(ArbConvert.StrToInt(Processa));
            }
            if (numberType == NumberType.DEC) {
                Processa = roundAnswer(
                        ArbConvert.StrToDouble(Processa)
                );
            }
        }

        // Whatever is returned here, including an error text produced by a pass, becomes the next
        // Ans.
        return answer = Processa;
    }

    /**
     * Runs the passes in a fixed order that sets precedence. Signs are marked first, then come
     * percent, LOG with its '~' base, n-th roots before square roots, factorial, square roots, and
     * hyperbolic functions before the plain ones whose names they contain, with ABS in between.
     * LN, powers, division, multiplication, subtraction and addition follow. Each pass rewrites
     * all of its occurrences before the next begins, and each isError check stops the chain at the
     * first failure, returning the text the failing pass gave.
     */
    private String executeNumber(String str) {

        String Processa = str;
        if (isError) {
            return Processa;
        }
        if (isError) {
            return Processa;
        }
        Processa = checkMinus(Processa);
        if (isError) {
            return Processa;
        }

        Processa = executPercentage(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executLog(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executSqrt2(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executSqrt3(Processa);
        if (isError) {
            addMes("isError");
            addMes(Processa);
            return Processa;
        }
        Processa = executFactor(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executSqrt0(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executSqrt1(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executSinh(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executABS(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executCosh(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executCtanh(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executTanh(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executSin(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executCos(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executCTan(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executTan(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executLn(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executWorkers(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executDivision(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executMultiplication(Processa);
        if (isError) {
            return Processa;
        }
        Processa = executDeficient(Processa);
        if (isError) {
            return Processa;
        }
        return executAddition(Processa);
    }

    /**
     * Callback that receives the input position setError computes.
     */
    public interface OnSetFocusProcess {
        void onSetFocusProcess(int i);
    }

    /**
     * Listener used by setFocusProcess; it stays null until setOnSetFocusProcess is called.
     */
    public OnSetFocusProcess mOnSetFocusProcess;
}
