/*
 * Stand-in for the SQL parser library's trigger statement (the library is not served by any registry).
 */
package com.idera.sql.model.commands.ifaces.create;

import com.idera.sql.model.commands.ifaces.IVariable;
import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * A trigger.
 */
public interface ICreateTrigger extends ISQLFragment {

    /**
     * @return The trigger's PL/SQL block (from DECLARE or BEGIN), or none.
     */
    public ISQLFragment[] getPlSqlBlock();

    /**
     * @return The trigger's body, or <code>null</code>.
     */
    public ISQLFragment getTriggerBody();

    /**
     * @return The declarations of the trigger's block.
     */
    public IVariable[] getVariables();
}
