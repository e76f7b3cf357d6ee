package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;

/**
 * Returns a DML type object
 */
public class ETDMLIndexObjectCreator extends ETDefaultIndexObjectCreator {

	/**
	 * @param type
	 */
	public ETDMLIndexObjectCreator(ETResourceObject.ETResourceType type) {
		super(type);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#getName()
	 */
	@Override
	protected String getName() {
		// DML objects are labeled by their whole trimmed SQL, which the resource object truncates
		// for display.
		return statement.getSQL().trim();
	}

	
}
