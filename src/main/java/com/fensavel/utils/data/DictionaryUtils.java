/*
 * Lenient readers that pull typed values out of a String-keyed HashMap. Each falls back to a
 * caller-supplied default when the map or key is null or empty, the key is absent, or the stored
 * value has an unsupported type. getInt hands conversion to asInt, which can also be used on a
 * bare value. Parse failures are logged at error through AppLog and also yield the default.
 */
package com.fensavel.utils.data;

import com.fensavel.utils.AppLog;

import java.util.HashMap;

/**
 * NOT THREAD SAFE UNLESS DICTIONARY IN QUESTION IS
 * ITSELF THREAD SAFE
 */
public class DictionaryUtils
{

    // --------------------------------------------------------------------------------------------
    public static int asInt(Object data, int defVal)
    {
        int value = defVal;
        if( data != null )
        {
            // Strings are parsed strictly: "42" gives 42, while " 42", "4.2" or "" throw, are
            // logged, and return defVal.
            if( String.class.isAssignableFrom(data.getClass()) )
            {
                try
                {
                   value = Integer.parseInt((String)data);
                }
                catch (Exception exception)
                {
                    AppLog.logAtLevel("ERROR parsing int from object, exception: " + exception, AppLog.LogLevel.ERROR);
                    value = defVal;
                  }
            }
            else if(    data instanceof Integer ||
                        data instanceof Float ||
                        data instanceof Double )
            { // numeric values are truncated to int
                // Fractions are truncated toward zero, e.g. 3.9f gives 3 and -2.7 gives -2; other
                // Number types such as Long or Short are not matched here and return defVal.
                value = ((Number)data).intValue();
            }
            else if( ParcelableInt.class.isAssignableFrom( data.getClass() ) )
            {
                // A ParcelableInt is unwrapped to its public value field.
                value = ((ParcelableInt)data).value;
            }
        }
        
        return value;
    }
    
    // --------------------------------------------------------------------------------------------
    public static boolean getBoolean(HashMap<String, Object> dictionary, String key, boolean defVal)
    {
        boolean value = defVal;
        if(    dictionary != null &&
              key != null && key.length() > 0 &&
              dictionary instanceof HashMap )
          {
            Object data = dictionary.get(key);
            if( data != null )
            {
                if( String.class.isAssignableFrom(data.getClass()) )
                {
                    try
                    {
                       // Boolean.parseBoolean does not throw: only "true" in any letter case gives
                       // true, and every other string, including "yes" or "1", gives false rather
                       // than defVal.
                       value = Boolean.parseBoolean((String)data);
                    }
                    catch (Exception exception)
                    {
                        AppLog.logAtLevel("ERROR parsing boolean from dictionary, exception: " + exception, AppLog.LogLevel.ERROR);
                        value = defVal;
                      }
                }
                else if( data instanceof Boolean )
                {
                    value = (Boolean)data;
                }
                else if(    data instanceof Integer ||
                            data instanceof Float ||
                            data instanceof Double )
                { // non-zero numbers count as true
                    // Numbers map to true when non-zero, so 0.0 gives false and -1 gives true; the
                    // comparison is done as a double, so 0.5f also counts as true.
                    value = ((Number)data).doubleValue() != 0;
                }
            }
        }
        
        return value;
    }
    
    // --------------------------------------------------------------------------------------------
    public static int getInt(HashMap<String, Object> dictionary, String key, int defVal)
    {
        int value = defVal;
        if(    dictionary != null &&
              key != null && key.length() > 0 &&
              dictionary instanceof HashMap )
          {
            Object data = dictionary.get(key);
            // A missing key yields a null value, which asInt turns into defVal.
            value = asInt(data, defVal);
        }
        
        return value;
    }
    
    // --------------------------------------------------------------------------------------------
    public static String getString(HashMap<String, Object> dictionary, String key, String defVal)
    {
        String value = defVal;
        if(    dictionary != null &&
              key != null && key.length() > 0 &&
              dictionary instanceof HashMap )
          {
            Object data = dictionary.get(key);
            if( data != null )
            {
                if(     String.class.isAssignableFrom(data.getClass()) )
                { // Standard try OK
                    value = (String)data;
                }
                else if(    data instanceof Integer ||
                            data instanceof Float ||
                            data instanceof Double )
                { // numeric values are converted to text
                    // Numbers become their toString text, e.g. 2.5f gives "2.5" and 7 gives "7";
                    // any other type, Boolean included, returns defVal.
                    value = data + "";
                }
            }
        }
        
        return value;
    }
    
}
