package com.lanronia.talon.index.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * This interface is to notify of specific memory index change 
 */
public interface IETMemoryIndexListener {

	/**
	 * A project memory index has been refreshed
	 * 
	 * @param theProject
	 */
	public void projectContentChanged(IProject theProject);
	
	/**
	 * A file memory index has been refreshed
	 * 
	 * @param item
	 */
	public void indexedFile(IFile item);
	
}
