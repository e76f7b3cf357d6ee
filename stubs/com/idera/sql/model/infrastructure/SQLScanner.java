/*
 * Part of the stand-in for the SQL parser library (the library is not served by any registry): reads the tokens of a
 * range of text.
 */
package com.idera.sql.model.infrastructure;

/**
 * Reads words, quoted names, string literals and single punctuation characters, passing over white space and comments.
 */
final class SQLScanner {

    final String text;
    final int limit;
    /** Where the next token is looked for. */
    int pos;
    /** The current token's first offset. */
    int start;
    /** The offset after the current token. */
    int end;

    SQLScanner(String text, int from, int limit) {
        this.text = text;
        this.pos = from;
        this.limit = limit;
    }

    /**
     * @return <code>false</code> at the end of the range, else moves to the next token.
     */
    boolean next() {
        while (pos < limit) {
            if (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            } else if (text.startsWith("--", pos)) { //$NON-NLS-1$
                pos = to(text.indexOf('\n', pos));
            } else if (text.startsWith("/*", pos)) { //$NON-NLS-1$
                pos = Math.min(to(text.indexOf("*/", pos + 2)) + 2, limit); //$NON-NLS-1$
            } else {
                break;
            }
        }
        if (pos >= limit) {
            return false;
        }
        start = pos;
        char c = text.charAt(pos);
        if (isWordChar(c)) {
            while (pos < limit && isWordChar(text.charAt(pos))) {
                pos++;
            }
        } else if (c == '\'' || c == '"') {
            pos = to(text.indexOf(c, pos + 1)) + 1;
        } else {
            pos++;
        }
        end = Math.min(pos, limit);
        return true;
    }

    /**
     * @return The first character of the current token.
     */
    char ch() {
        return text.charAt(start);
    }

    /**
     * @return 1 for '(', -1 for ')', else 0: what the current token adds to the parenthesis depth.
     */
    int nesting() {
        return (ch() == '(') ? 1 : (ch() == ')') ? -1 : 0;
    }

    /**
     * @return The current token upper-cased if it is a word, else an empty string.
     */
    String word() {
        return isWordChar(ch()) ? text.substring(start, end).toUpperCase() : ""; //$NON-NLS-1$
    }

    /**
     * @return <code>true</code> if the current token is a word or a quoted name.
     */
    boolean isName() {
        return isWordChar(ch()) || ch() == '"';
    }

    /**
     * @return The current token as a name part.
     */
    SQLIdentifier identifier() {
        String value = (ch() == '"') ? text.substring(start + 1, Math.max(start + 1, end - 1)) : text.substring(start, end);
        return new SQLIdentifier(value, start, end - start);
    }

    private int to(int index) {
        return (index < 0 || index > limit) ? limit : index;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
