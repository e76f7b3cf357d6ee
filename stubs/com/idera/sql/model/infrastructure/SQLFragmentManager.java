/*
 * Part of the stand-in for the SQL parser library (the library is not served by any registry): splits a text into
 * statements.
 */
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IStatementContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Statements end at ';' outside strings and comments; PL/SQL units run to a line holding only '/' (or the end). Such a
 * line, or one holding only GO, is a BATCHSEPARATOR statement.
 */
public class SQLFragmentManager implements IFragmentManager {

    private static final Set<EnumFragmentType> PLSQL = EnumSet.of(EnumFragmentType.CREATEPROCEDURE,
            EnumFragmentType.CREATEFUNCTION, EnumFragmentType.CREATEPACKAGE, EnumFragmentType.CREATEPACKAGEBODY,
            EnumFragmentType.CREATETRIGGER, EnumFragmentType.BLOCK);

    private IStatementContainer[] statements = new IStatementContainer[0];

    public void parse(File file) throws IOException {
        parse(file, EnumCharacterSet.UTF8);
    }

    public void parse(File file, EnumCharacterSet charset) throws IOException {
        parse(new String(Files.readAllBytes(file.toPath()), charset.getCharset()));
    }

    public void parse(String text) {
        List<IStatementContainer> list = new ArrayList<IStatementContainer>();
        SQLScanner s = new SQLScanner(text, 0, text.length());
        boolean more = s.next();
        while (more) {
            int start = s.start;
            if (isSeparator(text, start)) {
                list.add(new SQLFragment(text, start, s.end - 1, EnumFragmentType.BATCHSEPARATOR));
                more = s.next();
                continue;
            }
            boolean plsql = PLSQL.contains(SQLFragment.classify(new SQLScanner(text, start, text.length())));
            int last = -1;
            do {
                if (!plsql && s.ch() == ';') {
                    more = s.next();
                    break;
                }
                last = s.end - 1;
                more = s.next();
            } while (more && !isSeparator(text, s.start));
            if (last >= 0) {
                list.add(new SQLFragment(text, start, last, null));
            }
        }
        statements = list.toArray(new IStatementContainer[0]);
    }

    public IStatementContainer[] getStatements() {
        return statements;
    }

    /** @return <code>true</code> if the token at the offset is the only content of its line, and is '/' or GO. */
    private static boolean isSeparator(String text, int offset) {
        char c = Character.toUpperCase(text.charAt(offset));
        if (c != '/' && c != 'G') {
            return false;
        }
        int lineEnd = text.indexOf('\n', offset);
        String line = text.substring(text.lastIndexOf('\n', offset) + 1, (lineEnd < 0) ? text.length() : lineEnd).trim();
        return line.equals("/") || line.equalsIgnoreCase("GO"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
