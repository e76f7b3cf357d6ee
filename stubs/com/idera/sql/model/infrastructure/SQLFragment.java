/*
 * Part of the stand-in for the SQL parser library (the library is not served by any registry): one parsed fragment
 * (a statement, a package method, a trigger's block or a constraint clause), read from its text.
 */
package com.idera.sql.model.infrastructure;

import com.idera.sql.facilities.describe.SQLObjectDescription;
import com.idera.sql.model.commands.ifaces.IFunction;
import com.idera.sql.model.commands.ifaces.IParameter;
import com.idera.sql.model.commands.ifaces.IProcedure;
import com.idera.sql.model.commands.ifaces.IVariable;
import com.idera.sql.model.commands.ifaces.create.ICreatePackage;
import com.idera.sql.model.commands.ifaces.create.ICreateTrigger;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A fragment of a parsed text with its type, name parts and, for PL/SQL units, parameters, variables and methods.
 */
public class SQLFragment implements IStatementContainer, IProcedure, IFunction, ICreatePackage, ICreateTrigger {

    private static final Set<String> MODIFIERS = Set.of("OR", "REPLACE", "EDITIONABLE", "NONEDITIONABLE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "GLOBAL", "TEMPORARY", "UNIQUE", "BITMAP", "FORCE", "NOFORCE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    private static final Set<String> NOT_VARIABLES = Set.of("PROCEDURE", "FUNCTION", "CURSOR", "TYPE", "SUBTYPE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "PRAGMA"); //$NON-NLS-1$

    private final String text;
    private final int start;
    private final int end;
    private final EnumFragmentType type;
    private SQLIdentifier catalog;
    private SQLIdentifier schema;
    private SQLIdentifier object;
    private IParameter[] parameters = new IParameter[0];
    private IVariable[] variables = new IVariable[0];
    private final List<IProcedure> procedures = new ArrayList<IProcedure>();
    private final List<IFunction> functions = new ArrayList<IFunction>();
    private ISQLFragment[] blocks = new ISQLFragment[0];

    /**
     * @param text The whole parsed text.
     * @param start The offset of the fragment's first character.
     * @param end The offset of its last character.
     * @param type The type, or <code>null</code> to read it from the leading keywords.
     */
    SQLFragment(String text, int start, int end, EnumFragmentType type) {
        this.text = text;
        this.start = start;
        this.end = end;
        SQLScanner s = new SQLScanner(text, start, end + 1);
        this.type = (type != null) ? type : classify(s);
        if (type != null) {
            return;
        }
        boolean declare = s.word().equals("DECLARE"); //$NON-NLS-1$
        if (this.type.isNamed()) {
            readName(s);
        }
        switch (this.type) {
        case CREATEPROCEDURE:
        case CREATEFUNCTION:
            readUnit(s);
            break;
        case CREATEPACKAGE:
        case CREATEPACKAGEBODY:
            readPackage(s);
            break;
        case CREATETRIGGER:
            if (seek(s, "DECLARE", "BEGIN")) { //$NON-NLS-1$ //$NON-NLS-2$
                SQLFragment block = new SQLFragment(text, s.start, end, null);
                blocks = new ISQLFragment[] {block};
                variables = block.variables;
            }
            break;
        case BLOCK:
            int from = s.end;
            if (declare && seek(s, "BEGIN")) { //$NON-NLS-1$
                variables = declarations(from, s.start, ';', false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads the type from the leading keywords, leaving the scanner on the last keyword read.
     */
    static EnumFragmentType classify(SQLScanner s) {
        String word = s.next() ? s.word() : ""; //$NON-NLS-1$
        if (word.equals("ALTER")) { //$NON-NLS-1$
            return (s.next() && s.word().equals("TABLE")) ? EnumFragmentType.ALTERTABLE : EnumFragmentType.OTHER; //$NON-NLS-1$
        }
        if (word.equals("CREATE")) { //$NON-NLS-1$
            do {
                word = s.next() ? s.word() : ""; //$NON-NLS-1$
            } while (MODIFIERS.contains(word));
        }
        switch (word) {
        case "": //$NON-NLS-1$
            return EnumFragmentType.UNKNOWN;
        case "TABLE": //$NON-NLS-1$
            return EnumFragmentType.CREATETABLE;
        case "VIEW": //$NON-NLS-1$
            return EnumFragmentType.CREATEVIEW;
        case "INDEX": //$NON-NLS-1$
            return EnumFragmentType.CREATEINDEX;
        case "SEQUENCE": //$NON-NLS-1$
            return EnumFragmentType.CREATESEQUENCE;
        case "PROCEDURE": //$NON-NLS-1$
            return EnumFragmentType.CREATEPROCEDURE;
        case "FUNCTION": //$NON-NLS-1$
            return EnumFragmentType.CREATEFUNCTION;
        case "TRIGGER": //$NON-NLS-1$
            return EnumFragmentType.CREATETRIGGER;
        case "PACKAGE": //$NON-NLS-1$
            int mark = s.pos;
            if (s.next() && s.word().equals("BODY")) { //$NON-NLS-1$
                return EnumFragmentType.CREATEPACKAGEBODY;
            }
            s.pos = mark;
            return EnumFragmentType.CREATEPACKAGE;
        case "CONSTRAINT": //$NON-NLS-1$
            return EnumFragmentType.CONSTRAINTSCLAUSES;
        case "SELECT": //$NON-NLS-1$
        case "WITH": //$NON-NLS-1$
            return EnumFragmentType.SELECT;
        case "INSERT": //$NON-NLS-1$
            return EnumFragmentType.INSERT;
        case "UPDATE": //$NON-NLS-1$
            return EnumFragmentType.UPDATE;
        case "DELETE": //$NON-NLS-1$
            return EnumFragmentType.DELETE;
        case "MERGE": //$NON-NLS-1$
            return EnumFragmentType.MERGE;
        case "DECLARE": //$NON-NLS-1$
        case "BEGIN": //$NON-NLS-1$
            return EnumFragmentType.BLOCK;
        default:
            return EnumFragmentType.OTHER;
        }
    }

    /** Reads <code>[catalog.][schema.]object</code>. */
    private void readName(SQLScanner s) {
        List<SQLIdentifier> parts = new ArrayList<SQLIdentifier>();
        while (s.next() && s.isName()) {
            parts.add(s.identifier());
            int mark = s.pos;
            if (!s.next() || s.ch() != '.') {
                s.pos = mark;
                break;
            }
        }
        int n = parts.size();
        object = (n > 0) ? parts.get(n - 1) : null;
        schema = (n > 1) ? parts.get(n - 2) : null;
        catalog = (n > 2) ? parts.get(n - 3) : null;
    }

    /** Reads a procedure's or function's parameters and the declarations before its first BEGIN. */
    private void readUnit(SQLScanner s) {
        int mark = s.pos;
        if (s.next() && s.ch() == '(') {
            int from = s.end;
            parameters = declarations(from, closeParenthesis(s), ',', true);
        } else {
            s.pos = mark;
        }
        if (seek(s, "IS", "AS")) { //$NON-NLS-1$ //$NON-NLS-2$
            int from = s.end;
            if (seek(s, "BEGIN")) { //$NON-NLS-1$
                variables = declarations(from, s.start, ';', false);
            }
        }
    }

    /** Reads a package's declarations and the procedures and functions that have a body in it. */
    private void readPackage(SQLScanner s) {
        if (!seek(s, "IS", "AS")) { //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        int from = s.end;
        int to = end + 1;
        while (s.next()) {
            boolean method = s.word().equals("PROCEDURE") || s.word().equals("FUNCTION"); //$NON-NLS-1$ //$NON-NLS-2$
            if (!method && !s.word().equals("BEGIN") && !s.word().equals("END")) { //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            int at = s.start;
            // a method declared without a body, as in a package specification, is a declaration
            if (method && !seek(s, "IS", "AS", ";")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                continue;
            }
            to = Math.min(to, at);
            if (!method) {
                break;
            }
            SQLFragment fragment = new SQLFragment(text, at, skipBody(s), null);
            if (fragment.type == EnumFragmentType.CREATEPROCEDURE) {
                procedures.add(fragment);
            } else {
                functions.add(fragment);
            }
        }
        variables = declarations(from, to, ';', false);
    }

    /**
     * Moves to the next of the given words (or the given ';') outside parentheses.
     * @return <code>true</code> if the scanner stands on one of the words, <code>false</code> if on ';' or at the end.
     */
    private static boolean seek(SQLScanner s, String... words) {
        int depth = 0;
        while (s.next()) {
            String token = s.word().isEmpty() ? String.valueOf(s.ch()) : s.word();
            if (depth == 0 && List.of(words).contains(token)) {
                return !token.equals(";"); //$NON-NLS-1$
            }
            depth += s.nesting();
        }
        return false;
    }

    /** @return The offset of the ')' that closes the '(' just read. */
    private static int closeParenthesis(SQLScanner s) {
        int depth = 0;
        while (s.next()) {
            if (s.ch() == '(') {
                depth++;
            } else if (s.ch() == ')' && depth-- == 0) {
                return s.start;
            }
        }
        return s.limit;
    }

    /** @return The offset of the ';' after the END that closes the body the scanner is in. */
    private int skipBody(SQLScanner s) {
        int depth = 0;
        while (s.next()) {
            String word = s.word();
            if (word.equals("BEGIN") || word.equals("CASE")) { //$NON-NLS-1$ //$NON-NLS-2$
                depth++;
            } else if (word.equals("END")) { //$NON-NLS-1$
                int mark = s.pos;
                if (s.next() && (s.word().equals("IF") || s.word().equals("LOOP"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                s.pos = mark;
                if (--depth == 0) {
                    seek(s, ";"); //$NON-NLS-1$
                    return Math.min(s.start, end);
                }
            }
        }
        return end;
    }

    /** Splits the range at each separator outside parentheses and reads a declaration from each part. */
    private Declaration[] declarations(int from, int to, char separator, boolean parameter) {
        List<Declaration> list = new ArrayList<Declaration>();
        SQLScanner s = new SQLScanner(text, from, to);
        int depth = 0;
        int part = from;
        while (true) {
            boolean more = s.next();
            if (!more || (depth == 0 && s.ch() == separator)) {
                Declaration declaration = declaration(part, more ? s.start : to, parameter);
                if (declaration != null) {
                    list.add(declaration);
                }
                if (!more) {
                    break;
                }
                part = s.end;
            } else {
                depth += s.nesting();
            }
        }
        return list.toArray(new Declaration[0]);
    }

    /** Reads <code>name [IN|OUT|NOCOPY|CONSTANT] type [DEFAULT|:= value]</code>. */
    private Declaration declaration(int from, int to, boolean parameter) {
        SQLScanner s = new SQLScanner(text, from, to);
        if (!s.next() || !s.isName() || (!parameter && NOT_VARIABLES.contains(s.word()))) {
            return null;
        }
        SQLIdentifier name = s.identifier();
        int typeStart = -1;
        int typeEnd = -1;
        while (s.next() && !s.word().equals("DEFAULT") && s.ch() != ':') { //$NON-NLS-1$
            if (typeStart < 0 && Set.of("IN", "OUT", "NOCOPY", "CONSTANT").contains(s.word())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                continue;
            }
            typeStart = (typeStart < 0) ? s.start : typeStart;
            typeEnd = s.end;
        }
        return new Declaration(name, (typeStart < 0) ? null : text.substring(typeStart, typeEnd));
    }

    public EnumFragmentType getType() {
        return type;
    }

    public String getSQL() {
        return text.substring(start, end + 1);
    }

    public int getSQLStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public SQLIdentifier getCatalog() {
        return catalog;
    }

    public SQLIdentifier getSchema() {
        return schema;
    }

    public SQLIdentifier getObject() {
        return object;
    }

    /**
     * @return For CONSTRAINTSCLAUSES, each clause from its CONSTRAINT keyword to the ',' or ')' that ends it; else none.
     */
    public ISQLFragment[] getFragments(EnumFragmentType fragmentType) {
        List<ISQLFragment> list = new ArrayList<ISQLFragment>();
        if (fragmentType == EnumFragmentType.CONSTRAINTSCLAUSES) {
            SQLScanner s = new SQLScanner(text, start, end + 1);
            int clause = -1;
            int depth = 0;
            int last = end;
            while (s.next()) {
                if (clause >= 0 && depth == 0 && (s.ch() == ',' || s.ch() == ')')) {
                    list.add(new SQLFragment(text, clause, last, null));
                    clause = -1;
                }
                depth += s.nesting();
                if (clause < 0 && s.word().equals("CONSTRAINT")) { //$NON-NLS-1$
                    clause = s.start;
                    depth = 0;
                }
                last = s.end - 1;
            }
            if (clause >= 0) {
                list.add(new SQLFragment(text, clause, last, null));
            }
        }
        return list.toArray(new ISQLFragment[0]);
    }

    public String getFragDisplayText() {
        return SQLObjectDescription.getDisplayName(this);
    }

    public ISQLFragment getStatement() {
        return this;
    }

    public IParameter[] getParameters() {
        return parameters;
    }

    public IVariable[] getVariables() {
        return variables;
    }

    public IProcedure[] getProcedures() {
        return procedures.toArray(new IProcedure[0]);
    }

    public IFunction[] getFunctions() {
        return functions.toArray(new IFunction[0]);
    }

    public ISQLFragment[] getPlSqlBlock() {
        return blocks;
    }

    public ISQLFragment getTriggerBody() {
        return (blocks.length > 0) ? blocks[0] : null;
    }

    /**
     * A parameter or a variable declaration.
     */
    private static final class Declaration implements IParameter, IVariable {

        private final SQLIdentifier name;
        private final String dataType;

        Declaration(SQLIdentifier name, String dataType) {
            this.name = name;
            this.dataType = dataType;
        }

        public SQLIdentifier getName() {
            return name;
        }

        public SQLIdentifier[] getNames() {
            return new SQLIdentifier[] {name};
        }

        public String getDataType() {
            return dataType;
        }
    }
}
