package com.fenvilia.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Utilities for SDK.
 *
 */
public final class BXLUtility {

    /**
     * Compares the two arrays.
     *
     * @param a the one of arrays to be compared.
     * @param b the other of arrays to be compared.
     * @return true - {@code a} and {@code b} are equal. false - {@code a} and {@code b} are not equal.
     */
    public static boolean equals(final byte[] a, final byte[] b) {
        // Same reference, including both null, counts as equal before any null check.
        if (a == b) {
            return true;
        }
        // Arrays of different length are never equal, so only equal lengths reach the loop.
        if (a == null || b == null || a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares the two arrays.
     *
     * @param a the one of arrays to be compared.
     * @param b the other of arrays to be compared.
     * @param size the number of elements to be compared.
     * @return true - {@code a} and {@code b} are equal. false - {@code a} and {@code b} are not equal.
     */
    public static boolean equals(final byte[] a, final byte[] b, final int size) {
        if (a == b) {
            return true;
        }
        // Both arrays must hold at least size bytes; a shorter array makes the result false
        // instead of throwing.
        if (a == null || b == null || a.length < size || b.length < size) {
            return false;
        }

        // Only the first size bytes are compared; anything after them is ignored, and a size of
        // zero or less returns true.
        for (int i = 0; i < size; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Searches the specified array of byte for a matching value using a Linear search algorithm,
     * returning the index of the value if found.
     *
     * @param array the array to search.
     * @param value the value to search for.
     * @return the index of the value if found.  -1 if not found.
     */
    public static int linearSearch(final byte[] array, final byte value) {
        return linearSearch(array,0,array.length,value);
    }

    /**
     * Searches the specified array of byte for a matching value using a Linear search algorithm,
     * returning the index of the value if found.
     *
     * @param array an array to search.
     * @param fromIndex the index of the first byte of the range to be searched, inclusive.
     * @param toIndex the index of the last byte of the range to be searched, exclusive.
     * @param value the value to search for.
     * @return the index of the value if found. -1 if not found.
     * @throws ArrayIndexOutOfBoundsException if the fromIndex or toIndex is out of the range of array.
     */
    public static int linearSearch(final byte[] array, final int fromIndex, final int toIndex, final byte value) {
        // An array length is never negative, so this check never throws; a null array throws
        // NullPointerException here.
        if (array.length < 0) {
            throw new IllegalArgumentException();
        }
        // A fromIndex above toIndex is not rejected; the loop simply runs zero times and -1 is
        // returned.
        if (fromIndex < 0 || toIndex > array.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int index = fromIndex;
        while (index < toIndex) {
            if (array[index] == value) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Searches the specified array of byte for a matching value using a Linear search algorithm,
     * returning the index of the value if found.
     *
     * @param array an array to search.
     * @param searchValue the value to search for.
     * @return the index of the value if found. a negative value if not found.
     */
    public static int linearSearch(final byte[] array, final byte[] searchValue) {
        return linearSearch(array, 0, array.length, searchValue);
    }

    /**
     * Searches the specified array of byte for a matching value using a Linear search algorithm,
     * returning the index of the value if found.
     *
     * @param array an array to search.
     * @param fromIndex the index of the first byte of the range to be searched, inclusive.
     * @param toIndex the index of the last byte of the range to be searched, exclusive.
     * @param searchValue the value to search for.
     * @return the index of the value if found. {@code ~toIndex} (a negative value) if not found.
     * @throws IllegalArgumentException if {@code fromIndex} > {@code toIndex}.
     * @throws ArrayIndexOutOfBoundsException if the fromIndex or toIndex is out of the range of array.
     */
    public static int linearSearch(final byte[] array, int fromIndex, final int toIndex, final byte[] searchValue) {
        // Bounds are checked only for the range; a match may run past toIndex but not past the
        // array end.
        checkBinarySearchBounds(fromIndex, toIndex, array.length);

        int index = fromIndex;

        while (index < toIndex) {
            // Near the end the window is padded with zeros, so a window running past the array's
            // real end is never taken as a match.
            byte[] dst = copyOfRange(array, index, index + searchValue.length);
            if (index + searchValue.length <= array.length && Arrays.equals(dst, searchValue)) {
                return index;
            }
            index++;
        }

        // At this point index equals toIndex, so the result is ~toIndex; for example, toIndex 5
        // gives -6.
        return ~index;
    }

    private static void checkBinarySearchBounds(int start, int end, int length) {
        if (start > end) {
            throw new IllegalArgumentException();
        }
        if (start < 0 || end > length) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Copies the specified range of the specified array into a new array.
     * @param original the array from which a range is to be copied.
     * @param start the initial index of the range to be copied, inclusive.
     * @param end the final index of the range to be copied, exclusive.
     * @return the new array contains the specified range from the original array,
     * truncated or padded with zeros to obtain the required length.
     * @throws IllegalArgumentException if start > end.
     * @throws ArrayIndexOutOfBoundsException if start < 0 or start > original.length
     */
    public static byte[] copyOfRange(byte[] original, int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        // Only start is bounded by the array length; end may exceed it, and the tail is then
        // zero-filled.
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        // Copies only what exists. For example, length 4 with start 2 and end 6 gives a 4-byte
        // result holding bytes 2 and 3, then two zeros.
        int copyLength = Math.min(resultLength, originalLength - start);
        byte[] result = new byte[resultLength];
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

    /**
     * Expects an even count of hex digits with no separators; an odd length makes charAt(i+1)
     * throw. A non-hex character gives digit -1 and a wrong byte.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                            + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static byte[] stringToBytes(String s) {
        // Capacity is half the character count rounded up, which is enough for tokens of one or
        // more digits separated by whitespace.
        ByteBuffer byteBuffer = ByteBuffer.allocate((s.length() + 1) / 2);
        for (String hex : s.split("\\s+")) {
            // values 80..ff do not fit a signed byte parse, so parse as int and narrow
            byteBuffer.put((byte) Integer.parseInt(hex, 16));
        }
        // Trims the buffer to the bytes actually written, since single-digit tokens can leave it
        // part-empty.
        byte[] dst = copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
        return dst;
    }

    public static String toHexString(byte[] cmd) {
        if (null == cmd) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            // Masking with 0xff keeps negative bytes from turning into eight-digit hex; for
            // example, byte -1 becomes "ff".
            String tmp = Integer.toHexString(0xff & cmd[i]);
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
            // Bytes are separated by single spaces with no trailing space, which is the format
            // stringToBytes reads.
            if (i < cmd.length - 1) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    public static void saveBinary(byte[] data) {
        String sdCardDir= Environment.getExternalStorageDirectory().getAbsolutePath() + "/bxl_sdk.bin";
        File outputFile = new File(sdCardDir);
        boolean append = false;
        // Appends when the file already exists, so repeated calls collect all data in one file.
        if (outputFile.exists()) {
            append = true;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outputFile, append);
            fileOutputStream.write(data);
            fileOutputStream.close();
        } catch (IOException iOException) {

        }
    }

    public static void saveBinary(String data) {
        // The current time is part of the file name, so each call normally makes a new file and
        // append is rarely true.
        String sdCardDir= Environment.getExternalStorageDirectory().getAbsolutePath() + "/bxl_sdk" + System.currentTimeMillis() + ".bin";
        File outputFile = new File(sdCardDir);
        boolean append = false;
        if (outputFile.exists()) {
            append = true;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outputFile, append);
            byte[] d = stringToBytes(data);
            fileOutputStream.write(d);
            fileOutputStream.close();
        } catch (IOException iOException) {

        }
    }

    public static void saveIPforDebug(byte[] ip) {
        String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bxl_sdk_ip.bin";
        File outputFile = new File(sdCardDir);
        FileOutputStream fileOutputStream = null;
        try {
            // Without the append flag, each call overwrites the file with only the latest data.
            fileOutputStream = new FileOutputStream(outputFile);
            fileOutputStream.write(ip);
            fileOutputStream.close();
        } catch (IOException iOException) {

        }
    }
}
