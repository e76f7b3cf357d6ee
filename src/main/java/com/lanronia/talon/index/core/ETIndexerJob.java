package com.lanronia.talon.index.core;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.index.ETTalonIndexPlugin;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The job that performs the indexing operations.  The 'list' of objects that
 * need to be indexed will be parsed and their objects pulled out for use in
 * Talon.
 * */
public class ETIndexerJob extends Job
{
    private List<IFile> list;
    private boolean indexerStarted;
    
    private static Log log = ETLogFactory.getLog(
			ETTalonIndexPlugin.getDefault(), ETIndexerJob.class);

    /**
     * Initializes the queue of SQL objects waiting to be indexed.  This method
     * has a synchronized call to the 'list' of objects waiting to be indexed.
     * 
     * @param resources A map from path to index entry which is used to index
     * resources.
     * */
    public void initFileQueue(HashMap<String, ETIndexEntry> resources)
    {
        // Replaces the queue object; run this before the job starts, since threads waiting on the
        // old list would not see new files.
        list = new LinkedList<IFile>();
        
        for (String resPath : resources.keySet())
        {
            ETIndexEntry entry = resources.get(resPath);
            
            // Only entries whose file changed on disk are queued.
            if (entry.needsReindex())
            {
                IFile iFile = ETTalonCore.getWorkspace().getRoot().getFile(
                        entry.getResourcePath());
                enqueue(iFile);
            }
        }
    }
    
    /**
     * Adds an SQL file to the queue of objects waiting to be indexed, unless
     * it is already queued.  This method has a synchronize call to the list of
     * objects waiting to be indexed.
     * 
     * @param file The file to index.
     */
    public void enqueue(IFile file)
    {
        // Files whose extension is not exactly "sql" are dropped without error.
        if (!"sql".equals(file.getFileExtension()))   //$NON-NLS-1$
            return;
        else if (!list.contains(file))
        {
            // The contains check runs outside the lock, so two callers may still queue the same
            // file.
            synchronized (list) 
            {
                list.add(file);
                // Wakes the indexer thread blocked in dequeue.
                list.notifyAll();
            }
        }
    }
    
    /**
     * This method has a synchronize call to the list of objects waiting
     * to be indexed.
     * 
     * @return The first object in the queue that needs to be indexed.  This 
     * will block until an object needs to be indexed.
     */
    public IFile dequeue()
    {
        synchronized(list)
        {
            // A loop, not an if, because wakeups can happen without a new item; interrupts are
            // ignored and the wait resumes.
            while (list.size() == 0)
            {
                try
                {
                    list.wait();
                }
                catch (InterruptedException e)
                {
                }
            }
            // The file stays at the head while it is indexed, so enqueue of the same file
            // meanwhile is skipped.
            return list.get(0);
        }
    }
    
    private void remove(Object o)
    {
        synchronized(list)
        {
            list.remove(o);
        }
    }
    
    /**
     * Creates the File Indexer job.  This is a system job, its priority will be
     * set to low when it is started.
     */
    public ETIndexerJob()
    {
        super("File Indexer"); //$NON-NLS-1$
        // A system job does not show in the usual progress views.
        setSystem(true);
    }

    protected IStatus run(IProgressMonitor monitor)
    {
        // Returns once cancelled, after the file in hand; the job blocks in dequeue when idle.
        while(!monitor.isCanceled())
        {
            IFile iFile = dequeue();
            
            // Files deleted after queuing are removed without indexing.
            if (iFile.exists())
            {
                SQLEditorConfigElement configElement = ETConfigurationManager.
                    getSQLEditorConfigModel().getConfigElement(iFile);
                IETContentProvider provider = null;
                
                if (configElement != null)
                {
                    provider = ETConfigurationManager.
                        getContentProviderforDatasource(
                            configElement.getDatasourceID());
                }
                
                // A null ID is passed when the file has no config or no content provider.
                String datasourceID = 
                    (provider != null) ? provider.getUniqueIdentifier() : null;

                EnumParserVersion parserVersion = SQLFileUtil.getParserVersion(iFile);
                
                // A failure on one file is logged so the loop goes on with the next.
                try {
                	ETMemoryIndex.getInstance().index(iFile.getFullPath(), parserVersion, datasourceID);
				} catch (Exception e) {
					log.warn(MessageFormat.format(
							ETMessages.ETIndexerJob_ProblemsParsingFile, iFile.getName()), e); 
				}
            }
            
            // Removed only after indexing, which keeps the file marked as queued until done.
            remove(iFile);
        }
        return Status.CANCEL_STATUS;
    }
    
    /**
     * Call this method to start the index job if it hasn't already been started.
     */
    public synchronized void startIndex()
    {
        // Synchronized so the job is scheduled at most once even if called from several threads.
        if(!indexerStarted)
        {
	        setPriority(Job.DECORATE);
	        schedule();
	        indexerStarted = true;
        }
    }
}
