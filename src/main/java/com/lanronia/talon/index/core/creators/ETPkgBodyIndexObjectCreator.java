/*
 * Creates PACKAGE_BODY index objects holding the body's procedures and functions as nested index
 * objects, plus the body's own variables. Each method is run through a procedure or function
 * creator with this creator's document and path, so nested lines and resource paths match the
 * body's. The method list is set even when empty, so ETResourceObject's line lookups merge a
 * matching method's locals with the body's.
 */
package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.model.commands.ifaces.IFunction;
import com.idera.sql.model.commands.ifaces.IProcedure;
import com.idera.sql.model.commands.ifaces.IVariable;
import com.idera.sql.model.commands.ifaces.create.ICreatePackage;

import java.util.ArrayList;

public class ETPkgBodyIndexObjectCreator extends ETDefaultIndexObjectCreator {

	public ETPkgBodyIndexObjectCreator() {
		super(ETResourceObject.ETResourceType.PACKAGE_BODY);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.talon.index.core.creators.ETDefaultIndexObjectCreator#createAdditionalProperties(com.lanronia.talon.index.core.ETResourceObject)
	 */
	@Override
	protected void createAdditionalProperties(ETResourceObject resObject) {
		
		ArrayList<ETResourceObject> objList = new ArrayList<ETResourceObject>();
		
		// create pl/sql specific
		// Procedures
		ICreatePackage createPkg = (ICreatePackage)statement;
		IProcedure[] procedures = createPkg.getProcedures();
		
		// One creator serves every procedure; document, path and statement are reset each pass
		// before createObject.
		IETIndexObjectCreator creator = new ETProcedureIndexObjectCreator();
		for (int i = 0; i < procedures.length; i++) {
			creator.setDocument(doc);
			creator.setPath(path);
			creator.setStatement(procedures[i]);
			ETResourceObject obj = creator.createObject();
			// A nameless method yields null and is left out, as the line lookups in
			// ETResourceObject read every method.
			if (obj != null) {
				objList.add(obj);
			}
		}

		// Functions
		IFunction[] functions = createPkg.getFunctions();
		
		// Functions are appended after procedures, so a line matched by both resolves to the
		// procedure, because the lookups stop at the first match.
		creator = new ETFunctionIndexObjectCreator();
		for (int i = 0; i < functions.length; i++) {
			creator.setDocument(doc);
			creator.setPath(path);
			creator.setStatement(functions[i]);
			ETResourceObject obj = creator.createObject();
			if (obj != null) {
				objList.add(obj);
			}
		}
		
		resObject.setPackageMethods(objList);
		
		IVariable[] vars = createPkg.getVariables();
		resObject.setVariables(createVariables(vars));
	}
	
}
