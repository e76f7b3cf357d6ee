package com.lanronia.talon.index.core;

import com.lanronia.talon.core.utils.ETTalonCore;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The index model which describes all objects found in a single resource.  This
 * is the root model from which objects can be found in a particular resource.
 */
public class ETIndexEntry implements Serializable
{
    /**
     * Entries are serialized with the index; keep this value fixed unless stored data should be
     * rejected.
     */
    private static final long serialVersionUID = 5821984180968634676L;
    /**
     * Stored as a string and turned back into a Path on each read.
     */
    private String resourcePath;
    private List<ETResourceObject> indexedObjects;
    private long lastModified;
    /**
     * True means the path is a workspace file; false means a path in the local file system.
     */
    private boolean isPersistent = true;

    /**
     * @param resourcePath The path which this index entry represents.
     * @param indexedObjects The objects found in this path.
     * @param isPersistent <code>true</code> if this is for a managed file,
     * <code>false</code> otherwise.
     * */
    public ETIndexEntry(IPath resourcePath,
            List<ETResourceObject> indexedObjects, boolean isPersistent)
    {
        this.resourcePath = resourcePath.toString();
        this.indexedObjects = indexedObjects;
        this.isPersistent = isPersistent;
        
        File file = null;
        
        // Workspace paths must be resolved to a location on disk before a timestamp can be read.
        if (isPersistent)
        {
            IFile iFile = ETTalonCore.getWorkspace().getRoot().getFile(
                    resourcePath);
            // A missing workspace file leaves lastModified at 0.
            if (iFile.exists())
            {
                file = iFile.getLocation().toFile();
            }
        }
        else
        {
            // A non-workspace path is taken as an OS path as it stands.
            file = new File(resourcePath.toOSString());
        }
        
        if (file != null)
        {
            // This timestamp is what needsReindex compares against later.
            lastModified = file.lastModified();
        }
    }
    
    /**
     * @return The list of further {@link ETResourceObject} instances that
     * describe the state of this indexed entry.
     * */
    public List<ETResourceObject> getIndexedObjects()
    {
        return indexedObjects;
    }

    /**
     * @return The path to the resource this index represents.
     * */
    public IPath getResourcePath()
    {
        return new Path(resourcePath);
    }
    
    /**
     * Finds the object at the specified offset.  This will use the
     * {@link #indexedObjects} list to find the object at this offset.
     * 
     * @param offset The offset to find the object in this entry.
     * @return The object that was found that is at the specified offset.
     * Returns <code>null</code> if the object wasn't found.
     */
    public ETResourceObject findObjectWithOffset(int offset)
    {
        // Returns the first object whose range covers the offset; both ends count, so an object
        // spanning 10 to 20 matches offsets 10 and 20.
        Iterator<ETResourceObject> iterator = getIndexedObjects().iterator();
        ETResourceObject resObject;
        
        while (iterator.hasNext())
		{
            resObject = iterator.next();
            if(resObject.getStartOffset()<=offset && resObject.getEndOffset()>=offset)
				return resObject;
		}
        
        return null;
    }
    
    /**
     * Finds the object with the specified name and schema.
     * 
     * @param objName The name of the object to find.  This should be the name
     * with out schema.
     * @param schema The schema of the object to find.
     * @return The object found, or <code>null</code> if there is none.
     */
    public ETResourceObject findObject(String objName, String schema)
    {
    	Iterator<ETResourceObject> iterator = getIndexedObjects().iterator();
        ETResourceObject resObject;
        
        while (iterator.hasNext())
		{
            resObject = iterator.next();
            // Exact, case-sensitive match on both name and schema; an object with a null name or
            // schema throws here.
            if(resObject.getName().equals(objName) && resObject.getSchema().equals(schema))
				return resObject;
		}

		return null;
    }

    /**
     * Sets the server ID on all the resources under this index entry.
     *
     * @param serverID The ID of the server to tag all objects in this index entry.
     */
    public void setServerID(String serverID)
    {
        // Changes the objects in place, so every holder of this list sees the new server ID.
        for(ETResourceObject obj : indexedObjects)
        {
            obj.setServerID(serverID);
        }
    }
    
    /**
     * @return <code>true</code> if the path needs to be re-indexed because of
     * a change to the file system backing the path, <code>false</code>
     * otherwise.
     * */
    public boolean needsReindex()
    {
        boolean needsReindex = false;
        
        // Entries for non-workspace paths never ask for a reindex.
        if (this.isPersistent == true)
        {
            IFile iFile = ETTalonCore.getWorkspace().getRoot().getFile(
                    getResourcePath());
            
            if (iFile.getLocation() != null)
            {
                File file = iFile.getLocation().toFile();
                // Any change, earlier or later, counts; a file that did not exist when indexed
                // (stored 0) needs a reindex once it exists.
                needsReindex = (file.lastModified() != this.lastModified);
            }
        }
        
        return needsReindex;
    }
}
