package com.lanronia.talon.index.core;

import java.io.Serializable;

/**
 * The attribute of indexed objects like parameters or local variables.
 * */
public class ETIndexAttribute implements Serializable
{
    /**
     * Fixed so stored index data with this class still reads back after recompiling.
     */
    private static final long serialVersionUID = -2837565819122706596L;
    
    private String name;
    private String dataType;
    /**
     * Kept with the name and data type so a stored attribute records whether it is a parameter or
     * a local variable.
     */
    private ETIndexAttributeType type;
    
    /**
     * The known attribute types.
     * */
    public enum ETIndexAttributeType
    {
        PARAMETER,
        VARIABLE
    }
    
    /**
     * @param name The name of the attribute.
     * @param dataType The data type of the attribute.
     * @param type The type of attribute.
     * */
    public ETIndexAttribute(String name, String dataType,
            ETIndexAttributeType type)
    {
        this.name = name;
        this.dataType = dataType;
        this.type = type;
    }
    
    /**
     * @return The data type of the attribute.
     * */
    public String getDataType()
    {
        return dataType;
    }
    
    /**
     * @return The name of the attribute.
     * */
    public String getName()
    {
        return name;
    }
    
    /**
     * @return The type of the attribute.
     * */
    public ETIndexAttributeType getType()
    {
        return type;
    }
}
