package com.fensavel.utils.data;

import com.fensavel.utils.BaseLogger;

/**
 * Object represents a typed value that can be persisted
 */
public class TypedValue2 extends BaseLogger
{
    /**
     * Extends BaseLogger, so every subclass gets log() tagged with its own class name.
     */
    protected enum ValueType
    {
        EMPTY,
        BOOL,
        INT,
        FLOAT,
        STRING,
        ARRAY,
        DICTIONARY,
        OBJECT
    }
    
    // --------------------------------------------------------------------------------------------
    // Data
    public ValueType valueType = ValueType.EMPTY;
    
}
