/*
 * String-keyed map of Parcelable values that can itself be parceled, storing each value with its
 * class name so values of mixed types can be restored. The parcel layout is an int count, then for
 * each entry the key, the value's fully qualified class name and the value via writeParcelable.
 * readFromParcel consumes the same sequence and rebuilds a fresh HashMap. put and get reject null
 * or empty keys, and the backing map is allocated on the first put or read.
 */
package com.fensavel.utils.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensavel.utils.AppLog;
import com.fensavel.utils.BaseLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * MAp (object) used to serialize name-value pairs as powered by
 * parcelable storage. All keys are strings, and objects MUST BE
 * PARCELABLE!!!
 *
 * @param <T> Generic type for parceled object
 */
public class ParcelableMap<T> extends TypedValue2 implements Parcelable
{
    // --------------------------------------------------------------------------------------------
    // Data
    private HashMap<String, T> entries = null;
    
    // --------------------------------------------------------------------------------------------
    // Parcelable interface creator
    public static final Parcelable.Creator<ParcelableMap> CREATOR = new Parcelable.Creator<ParcelableMap>()
    {
        public ParcelableMap createFromParcel(Parcel in) {
            return new ParcelableMap(in);
        }

        public ParcelableMap[] newArray(int size) {
            return new ParcelableMap[size];
        }
    };

    // --------------------------------------------------------------------------------------------
    public ParcelableMap()
    {
      // nothing
    }
    
    // --------------------------------------------------------------------------------------------
    public ParcelableMap(Parcel in)
    {
      readFromParcel(in);
    }

    // --------------------------------------------------------------------------------------------
  public void put(String key, T object)
  {
    // Null or empty keys are ignored without a log, so such a put leaves the map unchanged.
    if( key != null && key.length() > 0 )
    {
        // Prepare map if not exist
        if( entries == null )
        {
          // Allocate sub-items
          entries = new HashMap<String, T>();
        }
      
      // Always insert, null values included
      if( entries != null )
      {
        // A null value is stored, but writeToParcel skips it, so that key is gone after a round
        // trip.
        entries.put(key, object);
      }
    }
  }

  // --------------------------------------------------------------------------------------------
  public T get(String key)
  {
    T value = null;
    // Absent keys, keys mapped to null, and null or empty keys all return null alike.
    if(   key != null &&
          key.length() > 0 &&
          entries != null &&
          entries.containsKey(key) )
    {
      value = entries.get(key);
    }
    
    return value;
  }
    
    // --------------------------------------------------------------------------------------------
    // Parcelable interface required code
    @Override
  public int describeContents() {
      return 0;
  }

  // --------------------------------------------------------------------------------------------
  public void readFromParcel(Parcel in) {
    
    if( in != null )
    {
      try
      {
        // Replaces any existing entries, so reading into a reused instance discards its previous
        // contents.
        entries = new HashMap<String, T>();
        
        // First field is number of items in hash map
        int sizeItems = in.readInt();
        
        // Loop over content and extract keys, value and objects
        for ( int i = 0 ;
            in.dataAvail() > 0 && i < sizeItems ; i++)
        {
          // The key and then the class name must be read in the same order writeToParcel writes
          // them; the loop also stops early when dataAvail() reaches 0, so a short parcel gives
          // fewer entries than the count.
          String key = in.readString();
          String className = in.readString();
          if( key != null && className != null &&
              key.length() > 0 && className.length() > 0 )
          {
              try
              {
                // The class lookup serves only to get a class loader that readParcelable uses to
                // build the value.
                Class<?> cls = Class.forName(className);
                if( cls != null && Parcelable.class.isAssignableFrom(cls) )
                {
                    ClassLoader loader = cls.getClassLoader();
                    if( loader != null )
                    {
                        T value = null;
                        try
                        {
                            // Failures from readParcelable are caught here, so the entry is logged
                            // and dropped while the loop moves on to the next entry.
                            value = (T)in.readParcelable(loader);
                        }
                        catch (Exception exception)
                        {
                            AppLog.logFrom("ERROR reading map object["+key+"]: " + exception, AppLog.LogLevel.ERROR, this);
                        }
                        if (value != null )
                        {
                            entries.put(key, value);
                        }
                        else
                        {
                            AppLog.logFrom("ERROR reading map object["+key+"], null value", AppLog.LogLevel.WARNING, this);
                        }
                    }
                    else
                    {
                        AppLog.logFrom("ERROR reading map object["+key+"], unable to create class loader", AppLog.LogLevel.WARNING, this);
                    }

                }
                else
                {
                    AppLog.logFrom("ERROR reading map data, object class is not parcelable", AppLog.LogLevel.WARNING, this);
                }
              }
              catch (ClassNotFoundException exception)
              {
                  // These two handlers log through the inherited BaseLogger, tagged with the
                  // class's simple name. The others use AppLog under its shared TAG with a
                  // bracketed class prefix, so errors from a single read can appear under two
                  // tags.
                  log("ERROR reading parcelable data for key["+key+"], class["+className+"] not found", BaseLogger.Severity.ERROR );
              }
              catch (Exception exception)
              {
                  log("ERROR reading parcelable data for key["+key+"] class["+className+"]: " + exception, BaseLogger.Severity.ERROR);
              }
          }
          else
          {
            AppLog.logFrom("ERROR reading map data, invalid key or class", AppLog.LogLevel.WARNING, this);
          }
        
        }
      }
      catch ( Exception exception )
      {
        AppLog.logFrom("ERROR reading parcelable data: " + exception, AppLog.LogLevel.ERROR, this);
      }
    }
  }

  // --------------------------------------------------------------------------------------------
  // Parcelable implementation
  @Override
  public void writeToParcel(Parcel out, int flags) {

    // A null map is written as a count of 0, which the reader expects.
    if( out != null && entries == null ) out.writeInt(0);
    if( out != null && entries != null )
    {
      try
      {
        // Save out the number of entries written below
        int count = 0;
        // Counts only Parcelable values, matching what the loop writes; a null value is not an
        // instance of Parcelable, so e.g. {a: P1, b: null, c: P2} writes a count of 2.
        for( T value : entries.values() ) if( value instanceof Parcelable ) count++;
        out.writeInt(count);
        
        // Place each object into the potatoe sack
        Iterator<String> it = entries.keySet().iterator();
        // Entries are written in HashMap iteration order, which is unspecified; the reader does
        // not depend on that order because it puts each entry into a new map.
        while( it.hasNext() )
        {
          String key = it.next();
          if( key != null && key.length() > 0 )
          {
            T dataObject = entries.get(key);
            if( dataObject != null )
            {
                if( dataObject instanceof Parcelable )
                {
                    String className = dataObject.getClass().getName();
                    if( className != null && className.length() > 0 )
                    {
                      out.writeString(key);
                      out.writeString(className);
                      out.writeParcelable((Parcelable)dataObject, flags);
                    }
                }
                else
                {
                    // Non-Parcelable values are logged and left out of the parcel, while null
                    // values are skipped without a log.
                    AppLog.logFrom("ERROR writing map data, non passable object for key["+key+"]: " + dataObject, AppLog.LogLevel.WARNING, this);
                }
            }
          }
        }
      }
      catch ( Exception exception )
      {
        AppLog.logFrom("ERROR writing parcelable map data: " + exception, AppLog.LogLevel.ERROR, this);
      }
    }
  }

  // --------------------------------------------------------------------------------------------
  @Override
  public String toString()
  {
      StringBuffer buffer = new StringBuffer();
      buffer.append("[ParcelableMap@");
      buffer.append(System.identityHashCode(this));
      buffer.append("]");
      
      // Renders the entries inline as [key : value] in HashMap iteration order; a null or empty
      // map prints [<empty>].
      if( entries != null && entries.size() > 0 )
      {
          Iterator<Map.Entry<String, T>> it = entries.entrySet().iterator();
          while (it.hasNext())
          {
              Map.Entry<String, T> entry = it.next();
              buffer.append(" [");
              buffer.append(entry.getKey());
              buffer.append(" : ");
              buffer.append(entry.getValue());
              buffer.append("]");
          }
      
      }
      else
      {
          buffer.append(" [<empty>]");
      }
      
      return buffer.toString();
  }

}
