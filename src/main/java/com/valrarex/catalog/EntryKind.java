/*
 * Enumerates entry kinds with fixed integer codes used on the wire; fromCode maps 0, 1 and 2 back
 * and returns null for any other code, such as 5.
 */
package com.valrarex.catalog;

/**
 * 
 * 条目的类型
 *
 */
public enum EntryKind
{
    OTHER(0), 
    SERIAL(1), 
    /** 单册 */
    VOLUME(2) ;
    
    public final int code;
    
    EntryKind(int code)
    {
    	this.code = code;
    }
    
    public static EntryKind fromCode(int code)
    {
        switch(code)
        {
	        case 0: return OTHER;
	        case 1: return SERIAL;
	        case 2: return VOLUME;
	        default: return null;
        }
    }
}
