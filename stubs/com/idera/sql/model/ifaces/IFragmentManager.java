/*
 * Stand-in for the SQL parser library's fragment manager (the library is not served by any registry): it reads SQL text
 * and splits it into statements.
 */
package com.idera.sql.model.ifaces;

import com.idera.sql.model.infrastructure.EnumCharacterSet;

import java.io.File;
import java.io.IOException;

/**
 * Parses SQL text into statements.
 */
public interface IFragmentManager {

    /**
     * Parses a UTF-8 file.
     * @param file The file to parse.
     * @throws IOException When the file cannot be read.
     */
    public void parse(File file) throws IOException;

    /**
     * @param file The file to parse.
     * @param charset The file's character set.
     * @throws IOException When the file cannot be read.
     */
    public void parse(File file, EnumCharacterSet charset) throws IOException;

    /**
     * Parses a text; offsets are character offsets in it.
     * @param text The text to parse.
     */
    public void parse(String text);

    /**
     * @return One container per statement of the last parse, in text order.
     */
    public IStatementContainer[] getStatements();
}
