package com.lanronia.talon.index.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.talon.core.model.sqleditor.SQLEditor;
import com.lanronia.talon.index.core.ETResourceObject.ETResourceType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.junit.Test;

/**
 * The rules the index's jobs rest on.
 */
public class ETIndexRulesTest extends ETIndexTestBase {

    @Test
    public void editsKeepTheObjectsBeforeReparseTheTouchedOnesAndShiftTheRest() throws Exception {
        IFile file = write("a.sql", "CREATE TABLE s.t1 (id NUMBER);\nCREATE TABLE s.t2 (id NUMBER);\n"
                + "CREATE TABLE s.t3 (id NUMBER);\n");
        refresh();
        SQLEditor editor = SQLEditor.open(file);
        IDocument document = editor.getAdapter(IDocument.class);

        editor.insert(document.get().indexOf("t2") + 2, "_x");
        recorder.await(file);
        assertTables(document, "T1", "T2_X", "T3");

        editor.remove(document.get().indexOf("t1") + 1, 1);
        recorder.await(file);
        assertTables(document, "T", "T2_X", "T3");

        editor.insert(document.getLength(), "\n\n");
        recorder.await(file);
        assertTables(document, "T", "T2_X", "T3");
    }

    private void assertTables(IDocument document, String... names) {
        List<ETResourceObject> tables = index.getObjectsForProject(project, ETResourceType.TABLE);
        tables.sort((a, b) -> a.getStartOffset() - b.getStartOffset());
        assertEquals(Arrays.asList(names), names(tables));
        for (ETResourceObject table : tables) {
            int start = document.get().indexOf("CREATE TABLE s." + table.getName().toLowerCase() + " ");
            assertEquals(start, table.getStartOffset());
            assertEquals(document.get().indexOf(';', start) - 1, table.getEndOffset());
        }
    }

    @Test
    public void theTwoEditorUpdatesAfterAChangeOnDiskAreSkipped() throws Exception {
        IFile file = write("a.sql", "CREATE TABLE s.t1 (id NUMBER);\n");
        refresh();
        SQLEditor editor = SQLEditor.open(file);
        write("a.sql", "CREATE TABLE s.t2 (id NUMBER);\n");
        refresh();

        editor.insert(0, "\n");
        editor.insert(0, "\n");
        editor.insert(0, "\n");
        recorder.await(file);
        Thread.sleep(300);
        assertTrue(recorder.files.isEmpty());
    }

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

    @Test
    public void longDisplayNamesAreCutAndUnknownTypeNamesAreUnknown() throws Exception {
        String select = "SELECT column_one, column_two, column_three FROM some_schema.some_table_name";
        IFile file = write("a.sql", select + "\nWHERE 1 = 1;");
        ETResourceObject object = index.index(file.getFullPath(), EnumParserVersion.ORACLE, null).getIndexedObjects()
                .get(0);
        assertEquals(select.substring(0, 59) + "...", object.getDisplayName());
        assertEquals(select.length(), object.getDisplayTextLength());

        assertEquals(ETResourceType.TABLE, ETResourceType.safeValueOf("TABLE"));
        assertEquals(ETResourceType.UNKNOWN, ETResourceType.safeValueOf("TABLES"));
    }

    @Test
    public void initializingWithoutASavedIndexStartsEmpty() throws Exception {
        IFile file = write("a.sql", "SELECT 1 FROM dual;");
        index.index(file.getFullPath(), EnumParserVersion.ORACLE, null);
        index.initialize(new Path(folder.getPath()).append("none.data"), null);
        assertFalse(index.isIndexed("/p/a.sql"));
    }
}
