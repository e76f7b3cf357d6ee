package com.lanronia.talon.index.core;

import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A resource object is an element of a resource file.
 * It contains information to display.
 * 
 */
public class ETResourceObject implements Serializable
{
    /**
     * This enumeration list all object type which could be added in index.
     * 
     */
    public enum ETResourceType {
        /**
         * Returned by safeValueOf for names that match no constant, so stored or external type
         * names never throw.
         */
        UNKNOWN,
        
        
        /**
         * Index resource types.
         */
        ALIAS,
        CHECK_CONSTRAINT,
        CLUSTER,
        CODE,
        CONSTRAINT,
        DATABASE_LINK,
        DIRECTORY,
        FOREIGN_KEY,
        FUNCTION,
        INDEX,
        JAVA_CLASS,
        JAVA_RESOURCE,
        JAVA_SOURCE,
        JOB,
        LIBRARY,
        MATERIALIZED_VIEW,
        MATERIALIZED_VIEW_LOG,
        PACKAGE,
        PACKAGE_BODY,
        PRIMARY_KEY_INDEX,
        PROCEDURE,
        PROFILE,
        ROLE,
        ROLLBACK_SEGMENT,
        SEQUENCE,
        STORED_OUTLINE,
        SYNONYM,
        TABLE,
        TABLE_SPACE,
        TRIGGER,
        TYPE,
        TYPE_BODY,
        UNIQUE_KEY_INDEX,
        USER,
        VIEW,
        ALTER,
        DELETE,
        INSERT,
        SELECT,
        UPDATE,
        MERGE,
        BUFFER_POOL,
        EVENT_MONITOR,
        NODE_GROUP,
        OBJ_PARENT,
        
        CONNECTION,
        GENERAL_SQL;
        
        /**
         * Returns the value of an enumeration type property.
         * 
         * @param value
         *            the constant name of an enumeration type property.
         * @return the value of the property, or UNKNOWN if this enum type
         *         has no constant with the specified name.
         */
        public static ETResourceType safeValueOf(String value)
        {
            // valueOf throws IllegalArgumentException for an unknown name; a null name would throw
            // NullPointerException, which is not caught.
            try
            {
                return valueOf(value);
            }
            catch (IllegalArgumentException iae)
            {
                return UNKNOWN;
            }
        }
    }
    
    /**
     * Instances are Serializable; changing fields without care can break reading previously
     * serialized objects.
     */
    private static final long serialVersionUID = -76445862672575260L;

    private String displayName;
    private int displayTextLength;
    private String name;
    private String schema;
    private int startOffset;
    private int objectStartOffset;
    private int endOffset;
    private int startLine;
    private int endLine;
    private ETResourceType type;
    
    // this is the file path where the object is defined
    private String resourcePath;
    
    // if this object is a pl/sql
    private List<ETIndexAttribute> parameters;
    private List<ETIndexAttribute> variables;

    // in case of PACKAGE_BODY, list of its methods
    private List<ETResourceObject> packageMethods;

    
    /**
     * Display names longer than this are cut: a 75 character name keeps its first 59 characters,
     * then the ETResourceObject_0 text is appended.
     */
    private static final int MAXLENGTH = 60;
    
    private String serverID;

    public ETResourceObject(String displayName,
            String name, String schema, int startOffset, int endOffset,
            ETResourceType type, int startLine, int endLine)
    {
        // Uses startOffset as the object start and the full untruncated display name length as the
        // display text length; displayName must not be null.
        this(displayName, name, schema, startOffset, endOffset, startOffset,
                type, startLine, endLine, displayName.length());
    }

    public ETResourceObject(String displayName,
            String name, String schema, int startOffset, int endOffset,
            int objectStartOffset, ETResourceType type, int startLine, int endLine, int displayTextLength)
    {
        // truncate in case of too long display
        if (displayName.length() > MAXLENGTH) {
            this.displayName = displayName.substring(0, MAXLENGTH - 1);
            this.displayName += ETMessages.ETResourceObject_0;
        }
        else {
            this.displayName = displayName;
        }
        
        // Kept as passed, so it can exceed the truncated display name's length.
        this.displayTextLength = displayTextLength;
        this.name = name;
        this.schema = schema;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.objectStartOffset = objectStartOffset;
        this.type = type;
        this.startLine = startLine;
        this.endLine = endLine;
        
        this.resourcePath = null;
        
        // Empty server ID until setServerID is called; getServerName then depends on the provider
        // lookup for that ID.
        this.serverID = "";
    }
    
    /**
     * @return the endOffset
     */
    public int getEndOffset()
    {
        return endOffset;
    }
    
    /**
     * @return the displayName
     */
    public String getDisplayName()
    {
        return displayName;
    }
    
    /**
     * @return the displayTextLength
     */
    public int getDisplayTextLength()
    {
        return displayTextLength;
    }
    
    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the schema
     */
    public String getSchema()
    {
        return schema;
    }
    
    /**
     * @return the objectstartOffset
     */
    public int getObjectStartOffset()
    {
        return objectStartOffset;
    }
    
    /**
     * @return the startOffset
     */
    public int getStartOffset()
    {
        return startOffset;
    }

    /**
     * @return the type
     */
    public ETResourceType getType()
    {
        return type;
    }

    /**
     * @return the parameters
     */
    public List<ETIndexAttribute> getParameters() {
        return parameters;
    }

    /**
     * @param parameters the parameters to set
     */
    public void setParameters(List<ETIndexAttribute> parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the variables
     */
    public List<ETIndexAttribute> getVariables() {
        return variables;
    }

    /**
     * @param variables the variables to set
     */
    public void setVariables(List<ETIndexAttribute> variables) {
        this.variables = variables;
    }

    /**
     * @param resourcePath the resourcePath to set
     */
    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * @return the resourcePath
     */
    public String getResourcePath() {
        return resourcePath;
    }

    /**
     * @return the startLine
     */
    public int getStartLine() {
        return startLine;
    }

    public List<ETResourceObject> getPackageMethods() {
        return packageMethods;
    }

    public void setPackageMethods(List<ETResourceObject> packageMethods) {
        this.packageMethods = packageMethods;
    }

    /**
     * Combines the object's own parameters with those of the first package method whose line span
     * contains the given line.
     */
    public List<ETIndexAttribute> getParametersAtLine(int line) {

        // if this is not from a package body, no possible local parameters
        if (packageMethods == null) {
            return getParameters();
        }

        List<ETIndexAttribute> params = new ArrayList<ETIndexAttribute>(); 
        
        // Own parameters may be null, so they are added only when present.
        if (getParameters() != null) {
            params.addAll(getParameters());
        }
        
        // search locals
        for (ETResourceObject obj : packageMethods) {
            
            // Line spans are inclusive at both ends; only the first matching method is used.
            if ((obj.getStartLine() <= line) && (obj.getEndLine() >= line)) {
                // A method with null parameters, such as one built without parameter data, makes
                // addAll throw here.
                params.addAll(obj.getParameters());
                break;
            }
        }
        
        return params;
    }
    
    /**
     * Returns the package method spanning the given line, or null if none.
     */
    public ETResourceObject getMethodAtLine(int line) {
        if (packageMethods == null) {
            return null;
        }
        
        for (ETResourceObject obj : packageMethods) {
            if ((obj.getStartLine() <= line) && (obj.getEndLine() >= line)) {
                return obj;
            }
        }
        
        return null;
    }
    
    /**
     * Same merging as getParametersAtLine, but for variables.
     */
    public List<ETIndexAttribute> getVariablesAtLine(int line) {

        // if this is not from a package body, no possible local variables
        if (packageMethods == null) {
            return getVariables();
        }

        List<ETIndexAttribute> vars = new ArrayList<ETIndexAttribute>(); 
        // Own variables may be null, so they are added only when present.
        if (getVariables() != null) {
            vars.addAll(getVariables());
        }
        
        // search locals
        for (ETResourceObject obj : packageMethods) {
            
            if ((obj.getStartLine() <= line) && (obj.getEndLine() >= line)) {
                vars.addAll(obj.getVariables());
                break;
            }
        }
        
        return vars;
    }
    
    /**
     * @return the endLine
     */
    public int getEndLine() {
        return endLine;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return displayName;
    }

    public void setServerID(String datasourceUID) {
        this.serverID = datasourceUID;
    }

    /**
     * @return the alias of the datasource, or an empty string if unknown
     */
    public String getServerName() {
        String datasourceAlias = "";
        // The alias is looked up on every call rather than stored, so it follows the current
        // provider for the ID.
        IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(this.serverID);
        if (provider != null) {
            datasourceAlias = provider.getAlias();
        }
        return datasourceAlias;
    }

    /**
     * @param startOffset the startOffset to set
     */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    /**
     * @param endOffset the endOffset to set
     */
    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    /**
     * @param line the startLine to set
     */
    public void setStartLine(int line) {
        this.startLine = line;
    }

    /**
     * @param endLine the endLine to set
     */
    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }
    
    /**
     * @param objectStartOffset the objectStartOffset to set
     */
    public void setObjectStartOffset(int objectStartOffset) {
        this.objectStartOffset = objectStartOffset;
    }

}
