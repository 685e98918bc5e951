/*
 * String constants for data terminators: empty, NUL, line feed, or carriage return plus line feed.
 */
package xyz.solririo.lib.net.nio;

public class DataEndChar {
    public static final String NONE = "";
    public static final String ZERO = "\0";
    public static final String N = "\n";
    public static final String RN = "\r\n";
}
