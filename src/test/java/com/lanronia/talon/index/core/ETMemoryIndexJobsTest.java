/*
 * Tests each job of the index, one test per job. The jobs covered are saving on shutdown and
 * restoring on initialize, and turning statements into typed objects with parameters, variables
 * and package methods. They also include lookup by server, project, offset and line, background
 * indexing of SQL files, and handling workspace deletions and changes. Further tests keep editor
 * edits apart from the saved entry, rebind files when a datasource is renamed or removed, and
 * notify only registered listeners. Each test uses the base class's fresh workspace and Recorder,
 * then calls the index directly or drives it through an editor, a refresh or the configuration
 * manager.
 */
package com.lanronia.talon.index.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.model.sqleditor.SQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLFileConfigurator;
import com.lanronia.talon.core.utils.ETFolderWorkspace;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.index.core.ETResourceObject.ETResourceType;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Document;
import org.junit.Test;

/**
 * One test for each job of the index.
 */
public class ETMemoryIndexJobsTest extends ETIndexTestBase {

    private static final EnumParserVersion ORACLE = EnumParserVersion.ORACLE;

    /**
     * b.sql is rewritten after the save, so the restored lookup still holds the saved view V until
     * the indexer runs.
     */
    @Test
    public void shutdownSavesTheIndexAndInitializeRestoresItAndQueuesFilesChangedSince() throws Exception {
        IFile table = write("a.sql", "CREATE TABLE s.t (id NUMBER);");
        IFile view = write("b.sql", "CREATE VIEW s.v AS SELECT 1 FROM dual;");
        index.index(table.getFullPath(), ORACLE, null);
        index.index(view.getFullPath(), ORACLE, null);
        index.shutdown(stateFile);
        write("b.sql", "CREATE VIEW s.w AS SELECT 2 FROM dual;");

        // A new workspace over the same folder, initialized from the saved state, mirrors a later
        // session; the recorder is added again for it.
        workspace = ETFolderWorkspace.create(folder);
        ETTalonCore.setWorkspace(workspace);
        index.initialize(stateFile, workspace);
        index.addListener(recorder);
        // Clears earlier notices so that await below hears only the indexer's work.
        recorder.files.clear();
        assertTrue(index.isIndexed("/p/a.sql"));
        assertNotNull(index.getResourceObject(null, "TABLE", "S", "T"));
        assertNotNull(index.getResourceObject(null, "VIEW", "S", "V"));

        // The indexer picks up b.sql, which changed after the save, and the lookup must then find
        // W.
        index.startIndexer();
        recorder.await(view);
        assertNotNull(index.getResourceObject(null, "VIEW", "S", "W"));
    }

    @Test
    public void indexingAFileCreatesOneObjectPerStatementTaggedWithTheServer() throws Exception {
        // The datasource is named srv2 with id id-2; indexing with id-2 must tag every object with
        // the name srv2.
        ETConfigurationManager.addDatasource("srv2", "id-2");
        IFile file = write("all.sql", "CREATE TABLE hr.emp (id NUMBER, dept NUMBER);\n"
                + "CREATE VIEW hr.emp_v AS SELECT id FROM hr.emp;\n"
                + "CREATE OR REPLACE PROCEDURE hr.raise (p_id IN NUMBER, p_pct IN OUT NUMBER) AS\n"
                + "  v_sal NUMBER(8,2);\nBEGIN\n  NULL;\nEND raise;\n/\n"
                + "CREATE PACKAGE hr.pkg AS\n  g_max NUMBER;\n  PROCEDURE a (x IN NUMBER);\nEND pkg;\n/\n"
                + "CREATE PACKAGE BODY hr.pkg AS\n  g_n NUMBER := 0;\n"
                + "  PROCEDURE a (x IN NUMBER) IS\n    v_a DATE;\n  BEGIN\n    NULL;\n  END a;\n"
                + "  PROCEDURE b (y IN VARCHAR2) IS\n  BEGIN\n    IF y IS NULL THEN\n      NULL;\n    END IF;\n  END b;\n"
                + "END pkg;\n/\n"
                + "CREATE TRIGGER hr.emp_trg BEFORE INSERT ON hr.emp FOR EACH ROW\nDECLARE\n  v_n NUMBER;\nBEGIN\n"
                + "  NULL;\nEND;\n/\n"
                + "ALTER TABLE hr.emp ADD CONSTRAINT emp_pk PRIMARY KEY (id);\n"
                + "SELECT id FROM hr.emp;\n"
                + "BEGIN\n  hr.raise(1, 2);\nEND;\n/\n");

        // Expected: one object per statement, in order. Schema objects get upper-cased names and
        // schema HR, while the constraint keeps its written name emp_pk. The SELECT's name is its
        // text without the semicolon, and the block's name is its text without the slash line.
        // Both the SELECT and the block have an empty schema.
        List<ETResourceObject> objects = index.index(file.getFullPath(), ORACLE, "id-2").getIndexedObjects();

        assertEquals("[TABLE, VIEW, PROCEDURE, PACKAGE, PACKAGE_BODY, TRIGGER, CONSTRAINT, SELECT, CODE]",
                objects.stream().map(ETResourceObject::getType).collect(Collectors.toList()).toString());
        assertEquals(Arrays.asList("EMP", "EMP_V", "RAISE", "PKG", "PKG", "EMP_TRG", "emp_pk", "SELECT id FROM hr.emp",
                "BEGIN\n  hr.raise(1, 2);\nEND;"), names(objects));
        assertEquals("[HR, HR, HR, HR, HR, HR, HR, , ]",
                objects.stream().map(ETResourceObject::getSchema).collect(Collectors.toList()).toString());
        // p_pct is IN OUT yet listed with only its name and data type, and NUMBER(8,2) keeps its
        // precision.
        assertEquals(Arrays.asList("p_id NUMBER", "p_pct NUMBER"), attributes(objects.get(2).getParameters()));
        assertEquals(Arrays.asList("v_sal NUMBER(8,2)"), attributes(objects.get(2).getVariables()));
        assertEquals(Arrays.asList("g_max NUMBER"), attributes(objects.get(3).getVariables()));
        // The body's own variable g_n is kept apart from method A's local v_a; method B has only
        // its parameter y.
        ETResourceObject body = objects.get(4);
        assertEquals(Arrays.asList("g_n NUMBER"), attributes(body.getVariables()));
        assertEquals(Arrays.asList("A", "B"), names(body.getPackageMethods()));
        assertEquals(Arrays.asList("x NUMBER"), attributes(body.getPackageMethods().get(0).getParameters()));
        assertEquals(Arrays.asList("v_a DATE"), attributes(body.getPackageMethods().get(0).getVariables()));
        assertEquals(Arrays.asList("y VARCHAR2"), attributes(body.getPackageMethods().get(1).getParameters()));
        assertEquals(Arrays.asList("v_n NUMBER"), attributes(objects.get(5).getVariables()));
        for (ETResourceObject object : objects) {
            assertEquals("srv2", object.getServerName());
            assertEquals("/p/all.sql", object.getResourcePath());
        }
    }

    @Test
    public void objectsAreFoundByServerProjectOffsetAndLine() throws Exception {
        ETConfigurationManager.addDatasource("srv3", "id-3");
        String sql = "CREATE TABLE s.t (id NUMBER);\n"
                + "CREATE PACKAGE BODY s.pkg AS\n"
                + "  g NUMBER;\n"
                + "  PROCEDURE a (x IN NUMBER) IS\n"
                + "    v NUMBER;\n"
                + "  BEGIN\n"
                + "    NULL;\n"
                + "  END a;\n"
                + "  PROCEDURE b (y IN DATE) IS\n"
                + "  BEGIN\n"
                + "    NULL;\n"
                + "  END b;\n"
                + "END pkg;\n/\n";
        IFile file = write("pkg.sql", sql);
        index.index(file.getFullPath(), new Document(sql), ORACLE, "id-3", true);

        // The name srv3 narrows the search, and another name finds nothing; a null server, used
        // elsewhere, finds objects whatever their server.
        assertNotNull(index.getResourceObject("srv3", "TABLE", "S", "T"));
        assertNull(index.getResourceObject("other", "TABLE", "S", "T"));
        assertEquals(Arrays.asList("PKG"), names(index.getObjectsForProject(project, ETResourceType.PACKAGE_BODY)));
        ETIndexEntry entry = index.getIndexEntry(file.getFullPath());
        // An offset inside method b resolves to the enclosing package body, the same object that
        // findObject returns for PKG in schema S.
        ETResourceObject body = entry.findObjectWithOffset(sql.indexOf("PROCEDURE b"));
        assertSame(body, entry.findObject("PKG", "S"));
        assertEquals(Arrays.asList("x NUMBER"), attributes(body.getParametersAtLine(4)));
        assertEquals(Arrays.asList("g NUMBER", "v NUMBER"), attributes(body.getVariablesAtLine(4)));
        assertEquals("B", body.getMethodAtLine(9).getName());
        assertNull(body.getMethodAtLine(2));

        ETResourceObject bare = new ETResourceObject("PKG", "PKG", "S", 0, 0, ETResourceType.PACKAGE_BODY, 0, 0);
        bare.setPackageMethods(body.getPackageMethods());
        assertEquals(Arrays.asList("v NUMBER"), attributes(bare.getVariablesAtLine(4)));
        IFile edited = write("edit.sql", "CREATE PACKAGE BODY s.e AS\n  PROCEDURE (z IN NUMBER) IS\n  BEGIN\n"
                + "    NULL;\n  END;\nEND e;\n/\n");
        assertNull(index.index(edited.getFullPath(), ORACLE, null).getIndexedObjects().get(0).getMethodAtLine(1));
    }

    @Test
    public void theIndexerIndexesQueuedSqlFilesWithTheirDatasource() throws Exception {
        ETConfigurationManager.addDatasource("srv4", "id-4");
        IFile file = write("a.sql", "CREATE TABLE s.t4 (id NUMBER);");
        write("notes.txt", "CREATE TABLE s.t5 (id NUMBER);");
        // a.sql is bound to srv4, so the indexer must tag its table with srv4; notes.txt holds SQL
        // text but must not be indexed.
        new SQLFileConfigurator().configure(file, new SQLEditorConfigElement("srv4"));

        index.startIndexer();
        refresh();
        recorder.await(file);
        assertEquals("srv4", index.getResourceObject(null, "TABLE", "S", "T4").getServerName());
        assertFalse(index.isIndexed("/p/notes.txt"));
    }

    @Test
    public void workspaceChangesRemoveAndReindexFiles() throws Exception {
        IFile changed = write("a.sql", "CREATE TABLE s.t2 (id NUMBER);");
        IFile removed = write("b.sql", "CREATE TABLE s.t1 (id NUMBER);");
        index.startIndexer();
        refresh();
        recorder.await(removed);
        // An AST file is created at the path the core gives for b.sql, so the test can check that
        // removing b.sql deletes it too.
        File ast = ETTalonCore.getAst(removed.getFullPath());
        ast.getParentFile().mkdirs();
        ast.createNewFile();

        // Both changes go into one refresh; the test takes a.sql's notice as the point where the
        // deletion has been handled too.
        removed.getLocation().toFile().delete();
        write("a.sql", "CREATE TABLE s.t3 (id NUMBER);");
        refresh();
        recorder.await(changed);
        assertFalse(index.isIndexed("/p/b.sql"));
        assertFalse(ast.exists());
        assertNull(index.getResourceObject(null, "TABLE", "S", "T1"));
        assertNotNull(index.getResourceObject(null, "TABLE", "S", "T3"));
    }

    @Test
    public void editorUpdatesStayUnsavedUntilSavedAndAreDroppedOnClose() throws Exception {
        String sql = "CREATE TABLE s.t1 (id NUMBER);\nCREATE TABLE s.t2 (id NUMBER);\n";
        IFile file = write("a.sql", sql);
        refresh();
        SQLEditor editor = open(file);
        assertTrue(index.isIndexed("/p/a.sql"));

        // Makes the first table s.t1_x, two characters longer, so T2's start offset must move by 2
        // while the saved entry keeps T1 and T2.
        editor.insert(sql.indexOf(" ("), "_x");
        recorder.await(file);
        List<ETResourceObject> tables = index.getObjectsForProject(project, ETResourceType.TABLE);
        tables.sort((a, b) -> a.getStartOffset() - b.getStartOffset());
        assertEquals(Arrays.asList("T1_X", "T2"), names(tables));
        assertEquals(sql.indexOf("CREATE TABLE s.t2") + 2, tables.get(1).getStartOffset());
        assertEquals(Arrays.asList("T1", "T2"), names(index.getIndexEntry(file.getFullPath()).getIndexedObjects()));

        editor.doSave(null);
        assertEquals(Arrays.asList("T1_X", "T2"), names(index.getIndexEntry(file.getFullPath()).getIndexedObjects()));
        // After the save, T1 is no longer found, since the saved entry now holds T1_X.
        assertNull(index.getResourceObject(null, "TABLE", "S", "T1"));

        // Removing the "_x" brings T1 back only as an unsaved edit; closing the editor drops it,
        // and the lookup returns to the saved T1_X.
        editor.remove(sql.indexOf(" ("), 2);
        recorder.await(file);
        assertEquals(Arrays.asList("T1", "T2"), sortedNames(index.getObjectsForProject(project, ETResourceType.TABLE)));
        editor.close();
        assertEquals(Arrays.asList("T1_X", "T2"), sortedNames(index.getObjectsForProject(project, ETResourceType.TABLE)));
    }

    private static List<String> sortedNames(List<ETResourceObject> objects) {
        return names(objects).stream().sorted().collect(Collectors.toList());
    }

    /**
     * Only the file bound to the renamed datasource follows it to new7, and a removal clears its
     * id to null; each rename or removal gives one change notice for project p.
     */
    @Test
    public void renamingOrRemovingADatasourceRebindsItsFiles() throws Exception {
        IETDatasource datasource = ETConfigurationManager.addDatasource("old7", "id-7");
        IFile bound = write("a.sql", "SELECT 1 FROM dual;");
        IFile other = write("b.sql", "SELECT 2 FROM dual;");
        new SQLFileConfigurator().configure(bound, new SQLEditorConfigElement("old7"));
        new SQLFileConfigurator().configure(other, new SQLEditorConfigElement("other7"));

        ETConfigurationManager.renameDatasource(datasource, "new7");
        assertEquals("new7", ETConfigurationManager.getSQLEditorConfigModel().getConfigElement(bound).getDatasourceID());
        assertEquals("other7", ETConfigurationManager.getSQLEditorConfigModel().getConfigElement(other).getDatasourceID());
        assertEquals(Arrays.asList("p"), recorder.projects);

        ETConfigurationManager.removeDatasource(datasource);
        assertNull(ETConfigurationManager.getSQLEditorConfigModel().getConfigElement(bound).getDatasourceID());
        assertEquals(Arrays.asList("p", "p"), recorder.projects);
    }

    /**
     * The added Recorder hears a.sql but, once removed, nothing of b.sql, while the base recorder
     * heard both files in order.
     */
    @Test
    public void onlyAddedListenersHearIndexedFiles() throws Exception {
        Recorder listener = new Recorder();
        index.addListener(listener);
        IFile first = write("a.sql", "SELECT 1 FROM dual;");
        index.index(first.getFullPath(), ORACLE, null);
        assertEquals("/p/a.sql", listener.files.poll());

        index.removeListener(listener);
        index.index(write("b.sql", "SELECT 2 FROM dual;").getFullPath(), ORACLE, null);
        assertTrue(listener.files.isEmpty());
        assertEquals(Arrays.asList("/p/a.sql", "/p/b.sql"), Arrays.asList(recorder.files.toArray()));
    }
}
