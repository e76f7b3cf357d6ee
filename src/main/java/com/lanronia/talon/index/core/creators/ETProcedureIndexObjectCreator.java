/*
 * Creates PROCEDURE index objects that also carry the procedure's declared variables and
 * parameters as ETIndexAttribute lists.
 */
package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.model.commands.ifaces.IParameter;
import com.idera.sql.model.commands.ifaces.IProcedure;
import com.idera.sql.model.commands.ifaces.IVariable;

public class ETProcedureIndexObjectCreator extends ETDefaultIndexObjectCreator {

	public ETProcedureIndexObjectCreator() {
		super(ETResourceObject.ETResourceType.PROCEDURE);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#createAdditionalProperties(com.lanronia.talon.index.core.ETResourceObject)
	 */
	@Override
	protected void createAdditionalProperties(ETResourceObject resObject) {
				
		// Requires an IProcedure statement. Each declaration adds one VARIABLE attribute per name,
		// so a declaration listing two names yields two entries with the same data type.
		IVariable[] vars = ((IProcedure)statement).getVariables();
		
		// create pl/sql specific
		resObject.setVariables(createVariables(vars));
		
		IParameter[] params = ((IProcedure)statement).getParameters();
		resObject.setParameters(createParameters(params));
	}

}
