/*
 * Creates CONSTRAINT index objects, named by the display text of the statement's first constraints
 * clause.
 */
package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.model.infrastructure.EnumFragmentType;

public class ETConstraintIndexObjectCreator extends ETDefaultIndexObjectCreator {

	public ETConstraintIndexObjectCreator() {
		super(ETResourceObject.ETResourceType.CONSTRAINT);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#getName()
	 */
	@Override
	protected String getName() {
		// Reads element 0, so the statement must carry at least one constraints clause.
		return statement.getFragments(EnumFragmentType.CONSTRAINTSCLAUSES)[0].getFragDisplayText();
	}

	
}
