package com.lanronia.talon.index.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorEvent;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;
import com.lanronia.talon.core.support.resources.SQLFileConfigurator;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.index.ETTalonIndexPlugin;
import com.lanronia.talon.index.core.creators.ETIndexObjectFactory;
import com.lanronia.talon.index.core.creators.IETIndexObjectCreator;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumCharacterSet;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorPart;

/**
 * This class is a singleton memory-based index for various talon objects. It uses an HashTable to store the objetcs that resides into fmodel.
 */
public final class ETMemoryIndex implements IResourceChangeListener, IResourceDeltaVisitor {
    /**
     * Logger tied to the plugin instance, so the plugin must be active before this class is
     * loaded.
     */
    private static Log log = ETLogFactory.getLog(ETTalonIndexPlugin.getDefault(), ETMemoryIndex.class);
    /**
     * Created eagerly at class load, but every map stays null until initialize() runs; calls made
     * before then throw NullPointerException.
     */
    private static ETMemoryIndex instance = new ETMemoryIndex();

    public static final String DEFAULT_RESOURCES_FILE = "etDebugIndexResources.data"; //$NON-NLS-1$
    private boolean debugging = false;

    private ListenerList listeners;

    private HashMap<String, ETIndexEntry> resources; // map of each resource that has been indexed and the objects have
    // been found on it

    private HashMap<String, Integer> firstAddedFiles; // list of files that have been added but not yet opened for the
    // first
    // time

    private Hashtable<String, ETResourceObject> entries; // map all entries for fast search without iterating over all
    // resources
    private HashMap<String, ETIndexEntry> backup; // if files (modified but not saved) were closed without calling the
    // index, they are stored here

    private ETIndexerJob indexer;

    /**
     * Private so that getInstance() is the only way to reach the shared index.
     */
    private ETMemoryIndex() {
    }

    public static ETMemoryIndex getInstance() {
        return instance;
    }

    /**
     * This method should be called from plugin.start or whenever the index should be initialized.
     * 
     * @param resourcePath
     *            The path the hte file from where the data should be read
     * @param workspace
     *            The workspace to where the index shall be bound as ResourceChangedLinstener
     */
    public void initialize(IPath resourcePath, IWorkspace workspace) {
        // Must run first: it is the only place resources can be restored from disk. It leaves
        // resources null when there is no file or it cannot be read.
        resources = null;
        deSerializeIndex(resourcePath);

        // Covers the first start, or a stored file that held something other than a HashMap.
        if (resources == null) {
            resources = new HashMap<String, ETIndexEntry>();
        }
        // Skip counters are never persisted, so every session starts with none.
        firstAddedFiles = new HashMap<String, Integer>();

        // Only resources is written to disk, so the lookup table by type, schema and name has to
        // be derived again from it here.
        rebuildEntriesTable();
        if (workspace != null) {
            workspace.addResourceChangeListener(this);
        }

        listeners = new ListenerList();
        backup = new HashMap<String, ETIndexEntry>();

        // The indexer is seeded with the restored resources so it can work out which files still
        // need parsing.
        indexer = new ETIndexerJob();
        indexer.initFileQueue(resources);
    }

    /**
     * This method shutdowns the index and serializes hte index data to the file specified by resourcePath
     * 
     * @param resourcePath
     *            The file to which the index data should be serialized
     */
    public synchronized void shutdown(IPath resourcePath) {
        // Writes only the resources map; entries, backup and the skip counters are lost and
        // rebuilt or reset on the next initialize().
        serializeIndex(resourcePath);
    }

    /**
     * Indexes the given resourcePath, using the given parser version.
     * 
     * @param resourcePath
     * @param version
     * @param datasourceID
     * @return null if no statements were found, ETIndexEntry otherwise
     */
    public ETIndexEntry index(IPath resourcePath, EnumParserVersion version, String datasourceID) {
        return index(resourcePath, null, version, datasourceID, true);
    }

    /**
     * Indexes the given resourcePath, using the given parser version.
     * 
     * @param resourcePath
     * @param document
     * @param version
     * @param datasourceID
     * @param isPersistent
     * @return null if no statements were found, ETIndexEntry otherwise
     */
    public ETIndexEntry index(IPath resourcePath, IDocument document, EnumParserVersion version,
            String datasourceID, boolean isPersistent) {
        // A cached entry is returned unchanged unless it reports needsReindex(), so repeated calls
        // do not parse again.
        ETIndexEntry entry = getIndexEntry(resourcePath);
        if (entry == null || entry.needsReindex()) {// only index first time resources

            IFile file = ETTalonCore.getWorkspace().getRoot().getFile(resourcePath);
            IFragmentManager fm = FragmentManagerFactory.createFragmentManager(version);
            // A persistent resource is read through the workspace file; otherwise the path is
            // treated as a plain file-system path.
            File f = isPersistent ? SQLFileUtil.asFile(file) : resourcePath.toFile();
            // Files above the parsing size limit are not parsed, but the manager's statements are
            // still passed on to be indexed below.
            if (ETTalonCore.isParsingEnabledForFile(f.length())) {

                try {
                    if (file != null) {

                        // The charset name is trimmed and upper-cased so it matches the
                        // EnumCharacterSet lookup.
                        fm.parse(f, EnumCharacterSet.valueFromCharset(file.getCharset().trim().toUpperCase()));
                    } else
                        fm.parse(resourcePath.toFile());
                } catch (IOException e) {
                    // Parse failures are only logged; indexing still continues with whatever
                    // statements the manager holds.
                    log.error(e.getLocalizedMessage(), e);
                } catch (CoreException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
            // No changed region or damage is given, so the whole file is indexed again rather than
            // patched.
            entry = index(resourcePath, document, fm.getStatements(), isPersistent, null, null);
            if (entry != null) {

                if (datasourceID != null) {

                    entry.setServerID(datasourceID);
                }
                addEntry(entry);
            }
            // Only persistent resources notify listeners, so transient documents stay invisible to
            // them.
            if (isPersistent) {

                notifyListeners(file);
            }
        }
        return entry;
    }

    /**
     * marks the resources as deleted
     * 
     * @param resourcePath
     *            Path to resource to be removed as an IPath
     * @return an ETIndexEntry that is removed or null if nothing has been removed
     */
    public synchronized ETIndexEntry remove(IPath resourcePath) {

        if (resourcePath == null)
            return null;

        // Keys in resources are IPath.toString() values; other callers must use the same form or
        // the lookup misses.
        ETIndexEntry retVal = resources.remove(resourcePath.toString());

        if (retVal != null) {
            // Entries are keyed only by type, schema and name. A key is cleared only while this
            // file's object fills it, so another file's object of the same name stays found.
            for (ETResourceObject object : retVal.getIndexedObjects()) {
                entries.remove(createKey(object.getType().name(), object.getSchema(), object.getName()), object);
            }
        }

        return retVal;
    }

    /**
     * This method updates the index data for a specified file. It is called for un-saved editors so that changes can be reflected as well, without having to save the editor. If the
     * editor is dirty, the entry is kept in the backup map until the file is saved.
     * 
     * @param editor
     *            The ISQLEditor for which the update must be done
     * @param fragmentManager
     */
    public void update(final ISQLEditor editor, final IFragmentManager fragmentManager, final IRegion changedRegion,
            final DirtyRegion damage) {
        if ((editor != null) && editor.isParsingEnabled(false)) {
            final IFile file = editor.getAdapter(IFile.class);
            if (file == null) {
                return;
            }

            String filePath = file.getFullPath().toString();
            // Consumes one skip from the counter set when the file was added or changed on disk,
            // so the updates that arrive right after reopening are dropped.
            if (isAdded(filePath)) {
                // skip updates right after the file was added
            } else {
                // Reindexing runs in a background system job, so the editor thread is not blocked
                // and the job is hidden from the user.
                Job job = new Job(NLS.bind(ETMessages.ETMemoryIndex_0, file.getFullPath())) {
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {

                        // The maps are shared with the indexer and the workspace events, so the
                        // patch is built and committed under the index's lock.
                        synchronized (ETMemoryIndex.this) {
                            IDocument document = editor.getAdapter(IDocument.class);
                            // With no fragment manager nothing is reindexed, but listeners are still
                            // notified.
                            if (fragmentManager != null) {
                                ETIndexEntry entry = index(file.getFullPath(), document, fragmentManager.getStatements(),
                                        true, changedRegion, damage);
                                IETDBContentProvider provider = editor.getContentProvider();
                                if (provider != null && entry != null)
                                    entry.setServerID(provider.getNativeDatasource().getUniqueIdentifier());
                                // A dirty editor, or a parse with no statements, keeps the result in
                                // backup only. The saved index in resources stays as it is until the
                                // file is saved.
                                if (((IEditorPart) editor).isDirty() || entry == null) {
                                    // A null value may be stored. Readers of backup then fall back to
                                    // resources because get() returns null.
                                    backup.put(file.getFullPath().toString(), entry);
                                } else {
                                    // Once clean, the unsaved copy is dropped and the new entry
                                    // replaces the saved one.
                                    backup.remove(entry.getResourcePath().toString());
                                    addEntry(entry);
                                }
                            }
                        }
                        notifyListeners(file);
                        return Status.OK_STATUS;
                    }
                };
                job.setSystem(true);
                job.schedule();
            }
        }
    }

    /**
     * Counts down a per-file skip budget. With a value of 2 the first two calls return true
     * (leaving 1, then 0). The third call removes the key and returns false.
     */
    private synchronized boolean isAdded(String fullFilePath) {
        boolean retVal = false;
        Integer skips = firstAddedFiles.get(fullFilePath);
        if (skips != null) {
            if (skips.intValue() > 0) {
                skips = skips.intValue() - 1;
                firstAddedFiles.put(fullFilePath, skips);
                retVal = true;
            } else {
                firstAddedFiles.remove(fullFilePath);
            }
        }
        return retVal;
    }

    /**
     * Returns the index entry for a particular resource path.
     * 
     * @param path
     * @return An instance of ETIndexEntry.
     */
    public synchronized ETIndexEntry getIndexEntry(IPath path) {
        return resources.get(path.toString());
    }

    /**
     * Return an ETResourceObject instance for a particular resource specified by its type, schema and name.
     * 
     * @param serverName
     *            the server the object must belong to, or null for any server
     * @param resourceType
     *            the type of the resource
     * @param schema
     *            the schema of the resource
     * @param name
     *            the name of the resource
     * @return A reference to resource object represented by this name
     */
    public ETResourceObject getResourceObject(String serverName, String resourceType, String schema, String name) {

        print("getting resource " + schema + "." + name); //$NON-NLS-1$ //$NON-NLS-2$

        // The lookup ignores which file the object came from; only the last object added under the
        // key is found.
        final ETResourceObject retVal = entries.get(createKey(resourceType, schema, name));
        // A null serverName matches any server; otherwise the object's server name must equal it exactly.
        if (serverName == null)
            return retVal;
        else if (retVal != null && retVal.getServerName().equals(serverName))
            return retVal;

        return null;
    }

    /**
     * Returns a list of all indexed objects of the given type in the project.
     * 
     * @param project
     * @param resourceType
     *            the type of the objects to return
     * @return A new instance of an ArrayList that contains the matching ETResourceObject elements.
     */
    public synchronized List<ETResourceObject> getObjectsForProject(IProject project, ETResourceObject.ETResourceType resourceType) {
        List<ETResourceObject> retList = new ArrayList<ETResourceObject>();
        Map<String, ETResourceObject> temporaryMap = new HashMap<String, ETResourceObject>();

        IFile files[] = ETTalonCore.getSQLFiles(project);
        for (int i = 0; i < files.length; ++i) {
            String resourceName = files[i].getFullPath().toString();

            // Unsaved editor state in backup takes priority over the saved index, so open edits
            // are visible before saving.
            ETIndexEntry entry = backup.get(resourceName);
            if (entry == null) {
                entry = resources.get(resourceName);
            }
            if (null != entry) {

                // Duplicate names are removed within each file only; the same name found in two
                // files appears twice in the result.
                temporaryMap.clear();

                for (ETResourceObject object : entry.getIndexedObjects()) {
                    if (object.getType().equals(resourceType) && !temporaryMap.containsKey(object.getName())) {

                        temporaryMap.put(object.getName(), object);
                    }
                }
                retList.addAll(temporaryMap.values());
            }
        }
        return retList;
    }

    private synchronized ETIndexEntry index(IPath path, IDocument document, IStatementContainer statements[],
            boolean isPersistent, IRegion changedRegion, DirtyRegion damage) {
        // we have the resource objects
        ETIndexEntry entry = null;
        print("Starting : Indexing resource " + path); //$NON-NLS-1$
        // A resource with no statements is dropped from the saved index and null is returned, so
        // callers must handle null.
        if (statements.length == 0) {
            remove(path);
        } else {
            List<ETResourceObject> indexObjectList = addModifiedObjects(path, statements, changedRegion, document,
                    damage);
            entry = new ETIndexEntry(path, indexObjectList, isPersistent);
        }

        print("Ending : Indexing resource " + path); //$NON-NLS-1$
        return entry;
    }

    /**
     * Builds the new object list either by a full pass or by patching the previous one around the
     * edited region.
     */
    private List<ETResourceObject> addModifiedObjects(IPath path, IStatementContainer statements[],
            IRegion changedRegion, IDocument document, DirtyRegion damage) {
        // get the entry, even if was not added to the indexSet
        ETIndexEntry entry = backup.get(path.toString());
        if (entry == null) {
            entry = resources.get(path.toString());
        }
        List<ETResourceObject> newList = new ArrayList<ETResourceObject>();
        // A full pass over all statements is done when there is no previous list to patch or no
        // damage region is known.
        if ((entry == null) || entry.getIndexedObjects().isEmpty() || damage == null) { // no damage region, has no
            // entry
            newList.addAll(indexFragments(statements, path, document));
        } else {
            List<ETResourceObject> indexedObjects = entry.getIndexedObjects();
            // Number of previous objects that start before the change; these are kept unchanged at
            // the head of the list.
            int splitIndex = getSplitIndex(indexedObjects, changedRegion.getOffset());
            if (splitIndex == 1) {
                newList.add(indexedObjects.get(0));
            } else if (splitIndex != 0) {
                newList.addAll(indexedObjects.subList(0, splitIndex));
            }
            // re-create statements that have been modified in the index
            List<ETResourceObject> objects = indexFragments(statements, path, document);
            // Newly parsed objects are shifted by the change offset into document coordinates.
            newList.addAll(createNewObjects(objects, changedRegion.getOffset(), document));
            // re-adjust offsets
            if (splitIndex < indexedObjects.size()) {
                // First offset of the old text after both the damage and the region parsed again,
                // whose objects were just re-created: the removal of 5 characters at 100 gives at
                // least 105; an insertion of 5 with the region ending before 140 gives at least 135.
                int moved = (damage.getType() == DirtyRegion.INSERT) ? damage.getLength() : -damage.getLength();
                int end = Math.max(damage.getOffset() - Math.min(moved, 0), changedRegion.getOffset()
                        + changedRegion.getLength() - moved);
                List<ETResourceObject> updatedObjects = updateObjects(indexedObjects.subList(splitIndex,
                        indexedObjects.size()), damage, end, document);
                newList.addAll(updatedObjects);
            }
        }
        return newList;
    }

    /**
     * New created these objects must have the correct StartOffset
     * 
     * @param newObjects
     * @param offset
     * @param document
     */
    private List<ETResourceObject> createNewObjects(List<ETResourceObject> newObjects, int offset, IDocument document) {
        // With no offset the new objects are returned as they are, with no shift.
        if (offset == 0) {
            return newObjects;
        }
        List<ETResourceObject> modifiedObjs = new ArrayList<ETResourceObject>();
        for (Iterator<ETResourceObject> it = newObjects.iterator(); it.hasNext();) {
            ETResourceObject object = it.next();
            // The objects are changed in place. For example, a start of 10 with an offset of 200
            // becomes 210, keeping its length.
            ETResourceObject newObject = modifyResourceObject(object, document, object.getStartOffset() + offset,
                    object.getObjectStartOffset() + offset);
            modifiedObjs.add(newObject);
        }
        return modifiedObjs;
    }

    /**
     * Expects objects sorted by start offset and a non-empty list, since get() is called on the
     * resulting position. Returns the count of leading objects that start before startOffset. For
     * example, starts [0, 50, 120] with 60 give 2.
     */
    private int getSplitIndex(List<ETResourceObject> indexedObjects, int startOffset) {
        // do a binary find
        int start = 0;
        int end = indexedObjects.size() - 1;
        int pos = 0;
        ETResourceObject object = null;
        while (start < end) {
            pos = (start + end) / 2;
            object = indexedObjects.get(pos);
            if (startOffset < object.getStartOffset()) {
                if (start == pos) {
                    end = start; // finished
                } else {
                    end = pos - 1;
                }
            } else if (startOffset > object.getStartOffset()) {
                if (end == pos) {
                    start = end;
                } else {
                    start = pos + 1;
                }
            } else {
                start = pos; // equals
                end = pos;
            }
        }
        pos = start;
        object = indexedObjects.get(pos);
        // Walks back over objects sharing the same start so that all of them fall after the
        // returned split point.
        if (startOffset <= object.getStartOffset()) {
            while (--pos >= 0) {
                object = indexedObjects.get(pos);
                if (startOffset != object.getStartOffset()) {
                    break;
                }
            }
            pos++;
        } else {
            pos++;
        }
        return pos;
    }

    /**
     * @param leftObjects
     * @param damagedRegion
     * @param document
     * @return the list of modified ETResourceObject-s (or empty)
     */
    private List<ETResourceObject> updateObjects(List<ETResourceObject> leftObjects, DirtyRegion damagedRegion,
            int end, IDocument document) {
        int offset = damagedRegion.getOffset();
        int length = damagedRegion.getLength();
        // Inserted text length; a region with null text counts as 0 characters.
        int incLength = damagedRegion.getText() == null ? 0 : damagedRegion.getText().length();
        List<ETResourceObject> newList = new ArrayList<ETResourceObject>();
        for (Iterator<ETResourceObject> it = leftObjects.iterator(); it.hasNext();) {
            ETResourceObject object = it.next();
            boolean modified = false;
            int objectOffset = object.getStartOffset();
            if (objectOffset >= offset && end <= objectOffset) {
                ETResourceObject newObject = object;
                // A removal moves objects back by the removed length.
                if (damagedRegion.getType() == DirtyRegion.REMOVE) {
                    newObject = modifyResourceObject(object, document, objectOffset - length, object
                            .getObjectStartOffset()
                            - length);
                    modified = true;
                }
                // An insertion moves objects forward by the inserted text length, not by the
                // region length.
                if (damagedRegion.getType() == DirtyRegion.INSERT) {
                    newObject = modifyResourceObject(object, document, objectOffset + incLength, object
                            .getObjectStartOffset()
                            + incLength);
                    modified = true;
                }
                if (modified) {
                    newList.add(newObject);
                }
            }
        }
        return newList;
    }

    /**
     * Moves the object in place while keeping its inclusive span. For example, start 10 and end 29
     * (length 20) moved to 40 give end 59; lines are then recomputed from the document. A package
     * body's methods move with it by the same distance.
     */
    private ETResourceObject modifyResourceObject(ETResourceObject object, IDocument document, int startOffset,
            int objectOffset) {
        int length = object.getEndOffset() - object.getStartOffset() + 1;
        int distance = startOffset - object.getStartOffset();
        if (object.getPackageMethods() != null) {
            for (ETResourceObject method : object.getPackageMethods()) {
                modifyResourceObject(method, document, method.getStartOffset() + distance, method
                        .getObjectStartOffset()
                        + distance);
            }
        }
        object.setStartOffset(startOffset);
        object.setObjectStartOffset(objectOffset);
        int endOffset = startOffset + length - 1;
        object.setEndOffset(endOffset);
        object.setStartLine(getLineOfOffset(startOffset, document));
        object.setEndLine(getLineOfOffset(endOffset, document));
        return object;
    }

    /**
     * Returns line 0 when there is no document or the offset lies outside it.
     */
    private int getLineOfOffset(int offset, IDocument document) {
        int retVal = 0;
        try {
            if (document != null) {
                retVal = document.getLineOfOffset(offset); // it is an inclusive offset
            }
        } catch (BadLocationException e) {
            retVal = 0;
        }

        return retVal;
    }

    private List<ETResourceObject> indexFragments(IStatementContainer statements[], IPath path, IDocument document) {
        List<ETResourceObject> retVal = new ArrayList<ETResourceObject>();

        ISQLFragment statement;
        for (int i = 0; i < statements.length; i++) {
            statement = statements[i].getStatement();
            // Statements the parser could not classify produce no index object.
            if (EnumFragmentType.UNKNOWN != statement.getType()) {

                IETIndexObjectCreator creator = ETIndexObjectFactory.getCreator(statement);
                creator.setStatement(statement);
                creator.setPath(path);
                creator.setDocument(document);
                ETResourceObject object = creator.createObject();
                // A creator may decline a statement by returning null.
                if (object != null) {
                    retVal.add(object);
                }
            }
        }
        return retVal;
    }

    /**
     * Commits an entry to both maps, in place of the file's previous entry and its objects. Where
     * a key already exists in entries, the later object replaces the earlier one.
     */
    private synchronized void addEntry(ETIndexEntry entry) {
        ETResourceObject object;

        remove(entry.getResourcePath());
        resources.put(entry.getResourcePath().toString(), entry);
        for (Iterator<ETResourceObject> it = entry.getIndexedObjects().iterator(); it.hasNext();) {
            object = it.next();
            entries.put(createKey(object.getType().name(), object.getSchema(), object.getName()), object);
        }
    }

    public void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta delta = event.getDelta();
        try {
            // A null delta (for example on some build events) is ignored.
            if (delta != null)
                delta.accept(this);
        } catch (CoreException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Synchronized so that concurrent resource events do not update the maps at the same time.
     */
    public synchronized boolean visit(IResourceDelta delta) throws CoreException {
        if (delta.getResource().getType() == IResource.FILE) {
            IFile file = (IFile) delta.getResource();
            switch (delta.getKind()) {
            case IResourceDelta.REMOVED:
                IPath path = file.getFullPath();
                // A removed .sql file also loses its stored parse-tree file.
                if ("sql".equalsIgnoreCase(path.getFileExtension())) { //$NON-NLS-1$
                    // remove the tree file
                    File ast = ETTalonCore.getAst(path);
                    if (ast != null)
                        ast.delete();
                }
                remove(path);

                // Unsaved state and skip counters for a deleted path are discarded so that a new
                // file at the same path starts fresh.
                backup.remove(path.toString());
                firstAddedFiles.remove(path.toString());
                notifyListeners(file);
                break;
            case IResourceDelta.ADDED:
                // A file moved or copied in skips the next two editor updates, which would
                // otherwise reparse it while it is reopened.
                if ((delta.getFlags() & IResourceDelta.MOVED_FROM) > 0) {
                    // saveAs, copy, etc.
                    firstAddedFiles.put(file.getFullPath().toString(), 2);
                }

                // Indexing is queued for the background indexer rather than parsed during the
                // event.
                indexer.enqueue(file);

                break;
            case IResourceDelta.CHANGED:

                String filePath = file.getFullPath().toString();
                // Without an unsaved entry the disk content is unknown, so the file is queued for
                // a reparse and early editor updates are skipped.
                if (!backup.containsKey(filePath)) {// no unsaved entry; index will have to parse again

                    Integer skips = firstAddedFiles.get(file.getFullPath().toString());
                    // An existing counter is not reset, so repeated changes do not extend the skip
                    // window.
                    if (skips == null) {

                        firstAddedFiles.put(file.getFullPath().toString(), 2);
                    }
                    indexer.enqueue(file);
                } else {
                    // A save: the entry already built from the editor is committed without parsing
                    // again. The backup copy itself is kept.
                    ETIndexEntry entry = backup.get(filePath);
                    if (entry != null) {

                        addEntry(entry);
                    }
                }

                break;
            }
        }
        return true;
    }

    private void print(String string) {
        if (debugging) {
            log.debug(string);
        }
    }

    /**
     * Joins the non-null parts with dots. For example, ("TABLE", "dbo", "t") gives "TABLE.dbo.t",
     * and a null schema gives "TABLE.t".
     */
    private String createKey(String resourceType, String schema, String name) {
        StringBuffer buffer = new StringBuffer();
        if (resourceType != null) {
            buffer.append(resourceType).append("."); //$NON-NLS-1$
        }
        if (schema != null) {
            buffer.append(schema).append("."); //$NON-NLS-1$
        }
        return buffer.append(name).toString();
    }

    private void rebuildEntriesTable() {
        // Created fresh each time, so it holds exactly the objects of the restored resources.
        entries = new Hashtable<String, ETResourceObject>();
        for (ETIndexEntry entry : resources.values()) {
            for (ETResourceObject object : entry.getIndexedObjects()) {
                entries.put(createKey(object.getType().name(), object.getSchema(), object.getName()), object);
            }
        }
    }

    private void serializeIndex(IPath resourcePath) {

        File resourcesFile = resourcePath.toFile();
        if (!resourcesFile.exists())
            resourcesFile = new File(resourcePath.toString());

        try (FileOutputStream fos = new FileOutputStream(resourcesFile);
                ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(resources);
        } catch (FileNotFoundException e) {
            log.error(e.getMessage(), e);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")//$NON-NLS-1$
    private void deSerializeIndex(IPath resourcePath) {
        try (FileInputStream fis = new FileInputStream(resourcePath.toFile());
                ObjectInputStream is = new ObjectInputStream(fis)) {
            // Only a HashMap is accepted; any other stored object leaves resources as it was.

            Object obj = is.readObject();
            if (obj instanceof HashMap) {
                resources = (HashMap) obj;
            }
        } catch (FileNotFoundException e) {
            // no stored index yet
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * resourceName must be in IPath.toString() form to match the keys.
     */
    public synchronized boolean isIndexed(String resourceName) {
        return (resources.containsKey(resourceName));
    }

    public void addListener(IETMemoryIndexListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IETMemoryIndexListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(IFile file) {
        if (file != null) {
            Object listenerList[] = listeners.getListeners();
            for (int i = 0; i < listenerList.length; i++) {
                IETMemoryIndexListener listener = (IETMemoryIndexListener) listenerList[i];
                listener.indexedFile(file);
            }
        }
    }

    private void notifyListeners(IProject project) {
        Object listenerList[] = listeners.getListeners();
        for (int i = 0; i < listenerList.length; i++) {
            IETMemoryIndexListener listener = (IETMemoryIndexListener) listenerList[i];
            listener.projectContentChanged(project);
        }
    }

    /**
     * Closing an editor drops its unsaved entry, so the index falls back to the last saved state.
     */
    synchronized void editorDisposed(ISQLEditorEvent event) {
        IFile file = event.getEditor().getAdapter(IFile.class);
        if (file == null)
            return;
        String filePath = file.getFullPath().toString();
        backup.remove(filePath);
        firstAddedFiles.remove(filePath);
    }

    synchronized void inputChanging(ISQLEditor editor) {
        if (!editor.isParsingEnabled(false)) {
            return;
        }
        IFile file = editor.getAdapter(IFile.class);
        if (file == null)
            return;
        String filePath = file.getFullPath().toString();
        // drop the unsaved entry
        backup.remove(filePath);

        // The file is parsed from disk only when it has no saved entry at all.
        if (resources.get(filePath) == null) {// parse this file
            EnumParserVersion version = editor.getAdapter(EnumParserVersion.class);
            IFragmentManager fm = FragmentManagerFactory.createFragmentManager(version);
            try {
                fm.parse(file.getLocation().toFile());
                ETIndexEntry entry = index(file.getFullPath(), null, fm.getStatements(), true, null, null);
                if (entry != null)
                    addEntry(entry);
            } catch (IOException e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * eventType 3 is a rename, and data then carries the previous alias. eventType 1 is a removal,
     * which clears the ID from every file that used it.
     */
    public void updateConnections(IETDatasource datasource, Object data, int eventType) {
        // rename or delete

        if (eventType == 3) {
            // rename datasource id
            if (!(data instanceof String))
                throw new IllegalArgumentException();
            // Nothing to do when the alias did not change.
            if (!datasource.getAlias().equals(data))
                updateDatasourceAlias((String) data, datasource.getAlias());
        }
        if (eventType == 1) {
            updateDatasourceAlias(datasource.getAlias(), null);
        }
    }

    private void updateDatasourceAlias(String oldAlias, String newAlias) {
        SQLEditorConfigModel configModel = ETConfigurationManager.getSQLEditorConfigModel();
        SQLFileConfigurator configurator = new SQLFileConfigurator();
        IProject projects[] = ETTalonCore.getWorkspace().getRoot().getProjects();
        for (IProject project : projects) {
            IFile files[] = ETTalonCore.getSQLFiles(project);
            boolean changed = false;
            for (IFile file : files) {
                SQLEditorConfigElement element = configModel.getConfigElement(file);
                // Only files bound to oldAlias are reconfigured; newAlias may be null, which
                // unbinds them.
                if (element.getDatasourceID() != null && element.getDatasourceID().equals(oldAlias)) {
                    element.setDatasourceID(newAlias);
                    configurator.configure(file, element);
                    changed = true;
                }
            }
            // Listeners hear about each project at most once, however many of its files changed.
            if (changed)
                notifyListeners(project);
        }

    }

    public void startIndexer() {
        indexer.startIndex();
    }

}
