/*
 * Creates TRIGGER index objects that carry the trigger's declared variables, and moves the offset
 * used for the start line onto the trigger's code.
 */
package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.model.commands.ifaces.IVariable;
import com.idera.sql.model.commands.ifaces.create.ICreateTrigger;

public class ETTriggerIndexObjectCreator extends ETDefaultIndexObjectCreator {

	public ETTriggerIndexObjectCreator() {
		super(ETResourceObject.ETResourceType.TRIGGER);
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#getStartOffset()
	 */
	@Override
	protected int getStartOffset() {		
		ICreateTrigger trigger = (ICreateTrigger)statement;
		// Start-line offset preference: the first PL/SQL block if there is one, else the trigger
		// body, else the default SQL start. The object's stored start offset still comes from
		// getSQLStart, and only the start line changes.
		if (trigger.getPlSqlBlock().length > 0) {
		    return trigger.getPlSqlBlock()[0].getSQLStart();
		}
		else if (trigger.getTriggerBody() != null) {
			return trigger.getTriggerBody().getSQLStart();
		}
		else {
		    return super.getStartOffset();
		}
	}

	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#createAdditionalProperties(com.lanronia.talon.index.core.ETResourceObject)
	 */
	@Override
	protected void createAdditionalProperties(ETResourceObject resObject) {
				
		IVariable[] vars = ((ICreateTrigger)statement).getVariables();
		
		// create pl/sql specific
		resObject.setVariables(createVariables(vars));
		
	}

}
