/*
 * Tests the rules the index's jobs rest on: editor edits, lookup ownership, staleness, type
 * mapping, display names and starting empty. Most tests write SQL into project p through the base
 * class, then index it directly or through an opened editor. The central check,
 * assertAsIndexedAfresh, waits for the listener to report the file. It then compares the file's
 * current project objects with the objects of a second file indexed from the same document text.
 * Any drift in offsets, lines or package methods after an edit therefore shows up as a string
 * difference.
 */
package com.lanronia.talon.index.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.talon.core.model.sqleditor.SQLEditor;
import com.lanronia.talon.index.core.ETResourceObject.ETResourceType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.Test;

/**
 * The rules the index's jobs rest on.
 */
public class ETIndexRulesTest extends ETIndexTestBase {

    /**
     * Each edit below covers a different case: lines pasted into the first procedure, a line
     * before everything, text inside the header comment, text inside a package method, a
     * one-character removal in a name, a new method with a slash line, and blank lines at the end.
     */
    @Test
    public void editsKeepTheObjectsBeforeReparseTheTouchedOnesAndShiftTheRest() throws Exception {
        IFile file = write("a.sql", "CREATE OR REPLACE PROCEDURE sa.book_order (p_id IN NUMBER) AS\n  v_n NUMBER;\n"
                + "BEGIN\n  NULL;\nEND book_order;\n/\nCREATE OR REPLACE PACKAGE BODY sa.billing AS\n"
                + "  PROCEDURE bill (p_id IN NUMBER) IS\n  BEGIN\n    NULL;\n  END bill;\n"
                + "  PROCEDURE due (p_days IN NUMBER) IS\n  BEGIN\n    NULL;\n  END due;\nEND billing;\n/\n"
                + "CREATE VIEW sa.orders_v AS SELECT 1 AS n FROM dual;\n");
        refresh();
        SQLEditor editor = open(file);
        IDocument document = editor.getAdapter(IDocument.class);
        assertMethodsAtTheirLines(file, document);
        // This is the line of the NULL statement inside procedure due; only due's p_days must be
        // visible there, not bill's p_id.
        int due = document.getLineOfOffset(document.get().indexOf("NULL", document.get().indexOf("PROCEDURE due")));
        assertEquals(Arrays.asList("p_days NUMBER"), attributes(body(file).getParametersAtLine(due)));

        // The first "  NULL;" lies inside book_order, so the first object grows and every later
        // object must shift by the pasted length.
        editor.insert(document.get().indexOf("  NULL;"), "  v_n := v_n + 1; -- a first pasted line\n"
                + "  v_n := v_n * 2; -- and a second pasted line, of about the same length\n");
        assertAsIndexedAfresh(file, document);
        editor.insert(0, "-- header\n");
        assertAsIndexedAfresh(file, document);
        editor.insert(document.get().indexOf("header"), "file ");
        assertAsIndexedAfresh(file, document);
        editor.insert(document.get().indexOf("NULL", document.get().indexOf("PROCEDURE bill")), "p_id := 0; ");
        assertAsIndexedAfresh(file, document);
        assertMethodsAtTheirLines(file, document);
        // Character 4 of the first book_order, in the procedure's name, is the underscore, so the
        // name changes to bookorder while END book_order stays.
        editor.remove(document.get().indexOf("book_order") + 4, 1);
        assertAsIndexedAfresh(file, document);
        // The incremental result must still equal a fresh parse of the whole text, whatever that
        // parse makes of the inserted slash line.
        editor.insert(document.get().indexOf("  PROCEDURE due"), "  PROCEDURE audit IS\n  BEGIN\n    NULL;\n"
                + "  END audit;\n/\n");
        assertAsIndexedAfresh(file, document);
        editor.insert(document.getLength(), "\n\n");
        assertAsIndexedAfresh(file, document);

        // After saving, the stored entry itself, not only the project lookup, must match the fresh
        // parse of the final text.
        editor.doSave(null);
        assertEquals(afresh(document), describe(index.getIndexEntry(file.getFullPath()).getIndexedObjects()));
    }

    /** Waits for the editor's update, then compares the file's objects with those of its text indexed afresh. */
    private void assertAsIndexedAfresh(IFile file, IDocument document) throws Exception {
        // The editor's update is reported through the listener; comparing before the notice
        // arrives could read the objects from before the edit.
        recorder.await(file);
        assertEquals(afresh(document), describe(objectsOf(file)));
    }

    private String afresh(IDocument document) throws Exception {
        // The text is written to a separate file so that indexing it does not replace a.sql's
        // objects; describe leaves out resource paths, so the two paths do not spoil the
        // comparison.
        IFile fresh = write("fresh.sql", document.get());
        return describe(index.index(fresh.getFullPath(), new Document(document.get()), EnumParserVersion.ORACLE, null,
                true).getIndexedObjects());
    }

    /**
     * Reads the objects served per project across all types, matched by path; before a save these
     * can differ from the stored entry.
     */
    private List<ETResourceObject> objectsOf(IFile file) {
        return Arrays.stream(ETResourceType.values())
                .flatMap(type -> index.getObjectsForProject(project, type).stream())
                .filter(object -> object.getResourcePath().equals(file.getFullPath().toString()))
                .collect(Collectors.toList());
    }

    /**
     * Sorting by start offset makes the text independent of lookup order. Package methods are
     * described recursively in brackets, so two lists match only if every offset and line agrees,
     * nested ones included.
     */
    private static String describe(List<ETResourceObject> objects) {
        return objects.stream().sorted(Comparator.comparing(ETResourceObject::getStartOffset))
                .map(o -> o.getType() + " " + o.getName() + " " + o.getStartOffset() + "/" + o.getObjectStartOffset()
                        + "-" + o.getEndOffset() + " lines " + o.getStartLine() + "-" + o.getEndLine()
                        + ((o.getPackageMethods() == null) ? "" : " [" + describe(o.getPackageMethods()) + "]"))
                .collect(Collectors.joining("; "));
    }

    /**
     * Takes the file's first PACKAGE_BODY; get() fails the test if there is none.
     */
    private ETResourceObject body(IFile file) {
        return objectsOf(file).stream().filter(o -> o.getType() == ETResourceType.PACKAGE_BODY).findFirst().get();
    }

    /**
     * The line of each method's NULL must map to that method, whose name is expected upper-cased
     * (bill gives BILL), so method line ranges stay right after edits.
     */
    private void assertMethodsAtTheirLines(IFile file, IDocument document) throws Exception {
        for (String method : Arrays.asList("bill", "due")) {
            int start = document.get().indexOf("PROCEDURE " + method);
            int line = document.getLineOfOffset(document.get().indexOf("NULL", start));
            assertEquals(method.toUpperCase(), body(file).getMethodAtLine(line).getName());
        }
    }

    /**
     * await consumes notices up to the first one for a.sql, and the queue must then stay empty for
     * 300 ms. So the disk refresh and the three edits together may leave only one notice; going by
     * the test's name, the two edit updates right after the disk change are the ones skipped.
     */
    @Test
    public void theTwoEditorUpdatesAfterAChangeOnDiskAreSkipped() throws Exception {
        IFile file = write("a.sql", "CREATE TABLE s.t1 (id NUMBER);\n");
        refresh();
        SQLEditor editor = open(file);
        write("a.sql", "CREATE TABLE s.t2 (id NUMBER);\n");
        refresh();

        editor.insert(0, "\n");
        editor.insert(0, "\n");
        editor.insert(0, "\n");
        recorder.await(file);
        Thread.sleep(300);
        assertTrue(recorder.files.isEmpty());
    }

    /**
     * Both files define S.T1. Reindexing a with new text must drop a's T2 but keep b's T1, so a
     * file takes out only the objects it added.
     */
    @Test
    public void aFileTakesOnlyItsOwnOldObjectsOutOfTheLookup() throws Exception {
        IFile a = write("a.sql", "CREATE TABLE s.t1 (id NUMBER);\nCREATE TABLE s.t2 (id NUMBER);");
        IFile b = write("b.sql", "CREATE TABLE s.t1 (id NUMBER);");
        index.index(a.getFullPath(), EnumParserVersion.ORACLE, null);
        index.index(b.getFullPath(), EnumParserVersion.ORACLE, null);
        write("a.sql", "CREATE TABLE s.t3 (id NUMBER);");
        index.index(a.getFullPath(), EnumParserVersion.ORACLE, null);
        assertNull(index.getResourceObject(null, "TABLE", "S", "T2"));
        assertEquals("/p/b.sql", index.getResourceObject(null, "TABLE", "S", "T1").getResourcePath());

        // An empty file takes all of a's objects, here T3, out of the lookup.
        write("a.sql", "");
        index.index(a.getFullPath(), EnumParserVersion.ORACLE, null);
        assertNull(index.getResourceObject(null, "TABLE", "S", "T3"));
        // With both files defining T1 again, removing b must leave a's T1 findable, so removing
        // one owner does not take out another file's object of the same name.
        write("a.sql", "CREATE TABLE s.t1 (id NUMBER);");
        index.index(a.getFullPath(), EnumParserVersion.ORACLE, null);
        index.remove(b.getFullPath());
        assertEquals("/p/a.sql", index.getResourceObject(null, "TABLE", "S", "T1").getResourcePath());
    }

    /**
     * The copied entry uses the file's file-system location instead of its workspace path and
     * false as its third argument; after the file changes only the workspace entry reports
     * needsReindex.
     */
    @Test
    public void onlyAWorkspaceEntryWhoseFileChangedNeedsReindex() throws Exception {
        IFile file = write("a.sql", "SELECT 1 FROM dual;");
        ETIndexEntry entry = index.index(file.getFullPath(), EnumParserVersion.ORACLE, null);
        ETIndexEntry local = new ETIndexEntry(new Path(file.getLocation().toString()), entry.getIndexedObjects(), false);
        assertFalse(entry.needsReindex());

        write("a.sql", "SELECT 2 FROM dual;");
        assertTrue(entry.needsReindex());
        assertFalse(local.needsReindex());
    }

    /**
     * The expected list follows the statements in order, and the trailing GO adds no object of its
     * own. The function at index 7 carries parameter a and local v.
     */
    @Test
    public void statementKindsMapToTheirResourceTypes() throws Exception {
        IFile file = write("kinds.sql", "ALTER TABLE s.t ADD (c NUMBER);\nINSERT INTO s.t VALUES (1);\n"
                + "UPDATE s.t SET c = 2;\nDELETE FROM s.t;\nMERGE INTO s.t USING s.u ON (t.c = u.c) WHEN MATCHED THEN "
                + "UPDATE SET t.c = u.c;\nCREATE UNIQUE INDEX s.i ON s.t (c);\nCREATE SEQUENCE s.q;\n"
                + "CREATE FUNCTION s.f (a IN NUMBER) RETURN NUMBER IS\n  v NUMBER;\nBEGIN\n  RETURN a;\nEND;\n/\n"
                + "GRANT SELECT ON s.t TO u;\nGO\n");
        List<ETResourceObject> objects = index.index(file.getFullPath(), EnumParserVersion.ORACLE, null)
                .getIndexedObjects();
        assertEquals("[ALTER, INSERT, UPDATE, DELETE, MERGE, INDEX, SEQUENCE, FUNCTION, GENERAL_SQL]",
                objects.stream().map(ETResourceObject::getType).collect(Collectors.toList()).toString());
        assertEquals(Arrays.asList("a NUMBER"), attributes(objects.get(7).getParameters()));
        assertEquals(Arrays.asList("v NUMBER"), attributes(objects.get(7).getVariables()));
    }

    /**
     * The first line is 76 characters, so the display name is its first 59 characters plus "..."
     * (62 in all), and the display text length is 76, because the WHERE line is left out.
     */
    @Test
    public void longDisplayNamesAreCutAndUnknownTypeNamesAreUnknown() throws Exception {
        String select = "SELECT column_one, column_two, column_three FROM some_schema.some_table_name";
        IFile file = write("a.sql", select + "\nWHERE 1 = 1;");
        ETResourceObject object = index.index(file.getFullPath(), EnumParserVersion.ORACLE, null).getIndexedObjects()
                .get(0);
        assertEquals(select.substring(0, 59) + "...", object.getDisplayName());
        assertEquals(select.length(), object.getDisplayTextLength());

        // An unknown name such as TABLES gives UNKNOWN.
        assertEquals(ETResourceType.TABLE, ETResourceType.safeValueOf("TABLE"));
        assertEquals(ETResourceType.UNKNOWN, ETResourceType.safeValueOf("TABLES"));
    }

    /**
     * Initializing from a state file that does not exist discards what was indexed in memory
     * before, leaving nothing indexed.
     */
    @Test
    public void initializingWithoutASavedIndexStartsEmpty() throws Exception {
        IFile file = write("a.sql", "SELECT 1 FROM dual;");
        index.index(file.getFullPath(), EnumParserVersion.ORACLE, null);
        index.initialize(new Path(folder.getPath()).append("none.data"), null);
        assertFalse(index.isIndexed("/p/a.sql"));
    }
}
