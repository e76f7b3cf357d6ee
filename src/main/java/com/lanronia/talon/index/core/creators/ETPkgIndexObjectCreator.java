/*
 * Creates PACKAGE index objects whose only extra data is the declared variables. No package
 * methods are set, so ETResourceObject's line lookups return these variables as they are.
 */
package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.model.commands.ifaces.IVariable;
import com.idera.sql.model.commands.ifaces.create.ICreatePackage;

public class ETPkgIndexObjectCreator extends ETDefaultIndexObjectCreator {

	public ETPkgIndexObjectCreator() {
		super(ETResourceObject.ETResourceType.PACKAGE);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#createAdditionalProperties(com.lanronia.talon.index.core.ETResourceObject)
	 */
	@Override
	protected void createAdditionalProperties(ETResourceObject resObject) {
		
		// The statement must be an ICreatePackage, or the cast throws ClassCastException.
		IVariable[] vars = ((ICreatePackage)statement).getVariables();
		
		// create pl/sql specific
		resObject.setVariables(createVariables(vars));
		
	}

}
