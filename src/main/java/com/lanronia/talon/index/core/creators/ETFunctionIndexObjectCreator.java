/*
 * Creates FUNCTION index objects that, beyond the default fields, carry the function's declared
 * variables and parameters as ETIndexAttribute lists.
 */
package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.model.commands.ifaces.IFunction;
import com.idera.sql.model.commands.ifaces.IParameter;
import com.idera.sql.model.commands.ifaces.IVariable;

public class ETFunctionIndexObjectCreator extends ETDefaultIndexObjectCreator {

	public ETFunctionIndexObjectCreator() {
		super(ETResourceObject.ETResourceType.FUNCTION);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#createAdditionalProperties(com.lanronia.talon.index.core.ETResourceObject)
	 */
	@Override
	protected void createAdditionalProperties(ETResourceObject resObject) {
				
		// The statement given to setStatement must be an IFunction, or this cast throws
		// ClassCastException; createObject calls this only after the object has been built.
		IVariable[] vars = ((IFunction)statement).getVariables();
		
		// create pl/sql specific
		resObject.setVariables(createVariables(vars));
		
		// Parameters map one to one, and a missing name or data type stays null in the attribute.
		IParameter[] params = ((IFunction)statement).getParameters();
		resObject.setParameters(createParameters(params));
	}

}
