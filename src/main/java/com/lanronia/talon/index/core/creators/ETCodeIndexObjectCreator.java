/*
 * Builds index objects for code statements, naming each after its SQL text with surrounding
 * whitespace trimmed.
 */
package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.model.infrastructure.EnumFragmentType;

/**
 * Returns a code type object
 */
public class ETCodeIndexObjectCreator extends ETDefaultIndexObjectCreator {

	/**
	 * @param type
	 */
	public ETCodeIndexObjectCreator(ETResourceObject.ETResourceType type) {
		super(type);
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#getName()
	 */
	@Override
	protected String getName() {
	    // A batch separator gets a null name, which createObject treats as blank, so no object is
	    // produced for it.
	    return (statement.getType() == EnumFragmentType.BATCHSEPARATOR) ? null : statement.getSQL().trim();
	}

}
