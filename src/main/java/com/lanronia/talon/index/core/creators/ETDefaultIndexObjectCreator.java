package com.lanronia.talon.index.core.creators;

import com.lanronia.talon.index.core.ETIndexAttribute;
import com.lanronia.talon.index.core.ETResourceObject;
import com.idera.sql.facilities.describe.SQLObjectDescription;
import com.idera.sql.model.commands.ifaces.IParameter;
import com.idera.sql.model.commands.ifaces.IVariable;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Returns a default object.
 */
public class ETDefaultIndexObjectCreator implements IETIndexObjectCreator{
	
	/**
	 * Subclasses read doc, path and statement directly, so all three setters must be called before
	 * createObject.
	 */
	protected ETResourceObject.ETResourceType type;
    protected IDocument doc;
    protected IPath path;
    protected ISQLFragment statement;

	/**
	 * Constructor.
	 * @param type for created object.
	 */
	public ETDefaultIndexObjectCreator(ETResourceObject.ETResourceType type) {
		this.type = type;
	}

	/**
	 * Creates a resource object with a name from statement.object.
	 * First creates an empty resource object filled with correct offsets,
	 * then add optional additional properties.
	 * 
	 * @return created resource object.
	 */
	public ETResourceObject createObject() {
	    
	    // Line numbers come from the document; without one they default to zero.
	    int startLine = getLineOfOffset(getStartOffset());
	    int endLine = getLineOfOffset(statement.getEnd());
	    
		String name = getName();
		String displayName = SQLObjectDescription.getDisplayName(statement);
		int frgDisplayTextLength = SQLObjectDescription.getFragmentDisplayTextLength(statement);
		String schema = (statement.getSchema() == null) ? StringUtils.EMPTY : statement.getSchema().getValue().toUpperCase();
        // Unnamed statements produce no resource object; callers must handle a null result.
        if (StringUtils.isBlank(name)) {
        	return null;
        }
        // The offset span always covers the whole statement, while the object start points at its
        // qualified name.
        ETResourceObject resObject = new ETResourceObject(displayName, name, schema,
        		statement.getSQLStart(), statement.getEnd(), getObjectStartOffset(), type, startLine, endLine, frgDisplayTextLength);
        // path must be set, otherwise this throws.
        resObject.setResourcePath(path.toString());
        
        // Subclass hook runs last, after offsets and lines are fixed.
        createAdditionalProperties(resObject);
        
        return resObject;
	}
	
	/**
	 * Setter method for doc.
     * @param doc the doc to set.
     */
    public void setDocument(IDocument doc) {
        this.doc = doc;
    }
    
    /**
     * Setter method for path.
     * @param path the path to set.
     */
    public void setPath(IPath path) {
        this.path = path;
    }
    
    /**
     * Setter method for statement.
     * @param statement the statement to set.
     */
    public void setStatement(ISQLFragment statement) {
        this.statement = statement;
    }
    
    /**
     * @return the offset used to compute the start line of the object.
     */
    protected int getStartOffset() {
        return statement.getSQLStart();
    }
    
    /**
     * Creates additional input resource object with object specific information.
     * @param resObject to be updated.
     */
    protected void createAdditionalProperties(ETResourceObject resObject) {
    	
    }
    
    /**
     * Try to create the variable declaration from variables
     * 
     * @param variables
     * @return
     */
    protected List<ETIndexAttribute> createVariables(IVariable[] variables) {
    	List<ETIndexAttribute> varList = new ArrayList<ETIndexAttribute>();
    	
    	// One declaration may name several variables; each name becomes its own attribute with the
    	// shared data type.
    	for (int i = 0; i < variables.length; i++) {
    		// String.valueOf turns a null data type into the text "null" rather than failing.
    		String dataType = String.valueOf(variables[i].getDataType());
    		
			for (int j = 0; j < variables[i].getNames().length; j++) {
				String name = variables[i].getNames()[j].getValue();
				ETIndexAttribute attr = new ETIndexAttribute(name, dataType, ETIndexAttribute.ETIndexAttributeType.VARIABLE);
				varList.add(attr);
			}
    	}
    	
    	return varList;
    }
    
    /**
     * Try to create the parameter declaration from parameters
     * 
     * @param params
     * @return
     */
    protected List<ETIndexAttribute> createParameters(IParameter[] params) {
    	
    	List<ETIndexAttribute> paramList = new ArrayList<ETIndexAttribute>();
    	
    	for (int i = 0; i < params.length; i++) {
    		// Null parameter names or types are kept as null attributes instead of being skipped.
    		String name = (params[i].getName() == null) ? null : params[i].getName().getValue();
    		String dataType = (params[i].getDataType() == null) ? null : params[i].getDataType().toString();
    		
    		ETIndexAttribute attr = new ETIndexAttribute(name, dataType, ETIndexAttribute.ETIndexAttributeType.PARAMETER);
    		paramList.add(attr);
    	}
    	
    	return paramList;
    }
    
    /**
     * Returns the default name (.getObject) as label for the resource.
     * @return the label.
     */
    protected String getName() {
        // Upper-cased so names compare case-insensitively; no object yields empty, which
        // createObject treats as unnamed.
        return statement.getObject() == null ? StringUtils.EMPTY :
            statement.getObject().getValue().toUpperCase();
    }
    
    /**
     * Gets the line of the offset.
     * @param offset insert/update offset.
     * @return the line of the offset.
     */
    private int getLineOfOffset(int offset) {
        int line = 0;
        if (doc != null) {
            try {
                line = doc.getLineOfOffset(offset);
            } 
            catch (BadLocationException e) {
                // Out-of-range offsets fall back to line zero rather than aborting creation.
                line = 0;
            }
        }
        
        return line;
    }
    
    /**
     * Gets the real start of the object.
     * Uses the resource statement to find its literal start or its catalog or schema.
     * 
     * @return the real start of the object.
     */
    private int getObjectStartOffset() {
    	
        // Statement start serves as a marker meaning a part is absent.
        int startOffset = statement.getSQLStart();
        
        int schemaPos = (statement.getSchema() == null) ? startOffset : statement.getSchema().getStreamPosition();
        int catalogPos = (statement.getCatalog() == null) ? startOffset : statement.getCatalog().getStreamPosition();
        int objectPos = (statement.getObject() == null) ? startOffset : statement.getObject().getStreamPosition();
        
        // Earliest of object, schema and catalog positions wins, e.g. object at 20, schema at 13,
        // catalog at 8 gives 8.
        int startObjectOffset = objectPos;
        
        // schema is before
        if ((schemaPos != startOffset) && (schemaPos < startObjectOffset)) {
        	startObjectOffset = schemaPos;
        }
        
        // catalog is before
        if ((catalogPos != startOffset) && (catalogPos < startObjectOffset)) {
        	startObjectOffset = catalogPos;
        }
        
        return startObjectOffset;
    }

}
