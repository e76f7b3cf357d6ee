/*
 * Maps a parsed statement's fragment type to a new index object creator, with a fresh instance on
 * every call. Procedures, functions, packages, package bodies and triggers have their own
 * creators. DML kinds share one creator that takes the resource type. Table, view, index and
 * sequence creations share a default creator. Blocks and batch separators become CODE, and every
 * other type becomes GENERAL_SQL.
 */
package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject.ETResourceType;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

/**
 * Chooses the creator of a statement's index object by the statement's fragment type.
 */
public final class ETIndexObjectFactory {

	/**
	 * Private, so the class is used only through its static method.
	 */
	private ETIndexObjectFactory() {
	}

	/**
	 * @param statement The parsed statement.
	 * @return A new creator for the statement.
	 */
	public static IETIndexObjectCreator getCreator(ISQLFragment statement) {
		// The statement must not be null, because getType is called on it directly; each branch
		// returns a new creator, so no creator is shared between statements.
		switch (statement.getType()) {
		case CREATEPROCEDURE:
			return new ETProcedureIndexObjectCreator();
		case CREATEFUNCTION:
			return new ETFunctionIndexObjectCreator();
		case CREATEPACKAGE:
			return new ETPkgIndexObjectCreator();
		case CREATEPACKAGEBODY:
			return new ETPkgBodyIndexObjectCreator();
		case CREATETRIGGER:
			return new ETTriggerIndexObjectCreator();
		// With no constraint clause, as in ALTER TABLE s.t ADD (c NUMBER), the statement is
		// indexed through the DML creator as an ALTER object.
		case ALTERTABLE:
			// The constraint creator names the object by the first constraint clause.
			return (statement.getFragments(EnumFragmentType.CONSTRAINTSCLAUSES).length > 0)
					? new ETConstraintIndexObjectCreator() : new ETDMLIndexObjectCreator(ETResourceType.ALTER);
		case SELECT:
			return new ETDMLIndexObjectCreator(ETResourceType.SELECT);
		case INSERT:
			return new ETDMLIndexObjectCreator(ETResourceType.INSERT);
		case UPDATE:
			return new ETDMLIndexObjectCreator(ETResourceType.UPDATE);
		case DELETE:
			return new ETDMLIndexObjectCreator(ETResourceType.DELETE);
		case MERGE:
			return new ETDMLIndexObjectCreator(ETResourceType.MERGE);
		case CREATETABLE:
			return new ETDefaultIndexObjectCreator(ETResourceType.TABLE);
		case CREATEVIEW:
			return new ETDefaultIndexObjectCreator(ETResourceType.VIEW);
		case CREATEINDEX:
			return new ETDefaultIndexObjectCreator(ETResourceType.INDEX);
		case CREATESEQUENCE:
			return new ETDefaultIndexObjectCreator(ETResourceType.SEQUENCE);
		// BLOCK falls through, so both types get the same CODE creator.
		case BLOCK:
		case BATCHSEPARATOR:
			return new ETCodeIndexObjectCreator(ETResourceType.CODE);
		// Any fragment type not listed above still gets a creator, typed GENERAL_SQL, so the
		// method never returns null.
		default:
			return new ETCodeIndexObjectCreator(ETResourceType.GENERAL_SQL);
		}
	}
}
