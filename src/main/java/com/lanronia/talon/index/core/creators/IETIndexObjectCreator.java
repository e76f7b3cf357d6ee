package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.model.ifaces.ISQLFragment;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

/**
 * Creates resource object.
 * A specific implementation is responsible to create some specific data according
 * to the resource type.
 */
public interface IETIndexObjectCreator {

	/**
	 * Creates a resource object.
	 */
	public ETResourceObject createObject();
	
	/**
	 * Setter method for path.
	 * @param path the path to set.
	 */
	public void setPath(IPath path);

	/**
	 * Setter method for doc.
	 * @param doc the doc to set.
	 */
	public void setDocument(IDocument doc);
	
	/**
	 * Setter for statement.
	 * @param statement
	 */
	public void setStatement(ISQLFragment statement);
}
