/*
 * Stand-in for the SQL parser library's identifier (the library is not served by any registry).
 */
package com.idera.sql.model.infrastructure;

/**
 * One name part as found in the text.
 */
public final class SQLIdentifier {

    private final String value;
    private final int streamPosition;
    private final int length;

    /**
     * @param value The name, without quotes.
     * @param streamPosition The offset of its first character in the parsed text.
     * @param length Its length in the text, quotes included.
     */
    public SQLIdentifier(String value, int streamPosition, int length) {
        this.value = value;
        this.streamPosition = streamPosition;
        this.length = length;
    }

    /**
     * @return The name, without quotes.
     */
    public String getValue() {
        return value;
    }

    /**
     * @return The offset of its first character in the parsed text.
     */
    public int getStreamPosition() {
        return streamPosition;
    }

    /**
     * @return Its length in the text, quotes included.
     */
    public int getLength() {
        return length;
    }
}
