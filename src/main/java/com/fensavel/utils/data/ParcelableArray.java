/*
 * Parcelable list wrapper that writes its elements one by one together with their class names, so
 * items of mixed Parcelable types can be restored. The wire format is an int count, then for each
 * item its fully qualified class name followed by the item itself via writeParcelable.
 * readFromParcel expects exactly this order and resolves each class by name to obtain its class
 * loader. The list is created lazily on add, and a null list is treated as empty by size, get and
 * writeToParcel.
 */
package com.fensavel.utils.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensavel.utils.AppLog;

import java.util.ArrayList;

/**
 * Parcelable array is a typed array for use within parcelable land.
 * It does not try to extend or fully build out the Java 
 * list interface - it is intentionally minimal
 *
 * @param <T> Generic type contained within this array object
 */
public class ParcelableArray<T> extends TypedValue2 implements Parcelable
{
    // --------------------------------------------------------------------------------------------
    // Data
    private ArrayList<T> items = null;
    
    // --------------------------------------------------------------------------------------------
    // Parcelable required interface
    public static final Parcelable.Creator<ParcelableArray> CREATOR = new Parcelable.Creator<ParcelableArray>()
    {
      // Called by the Android framework when unparceling; it builds a fresh instance and fills it
      // through readFromParcel.
      public ParcelableArray createFromParcel(Parcel in) {
          return new ParcelableArray(in);
      }

      public ParcelableArray[] newArray(int size) {
          return new ParcelableArray[size];
      }
  };
    
    // --------------------------------------------------------------------------------------------
    public ParcelableArray()
    {
    }
    
    // --------------------------------------------------------------------------------------------
    public ParcelableArray(Parcel in)
    {
      readFromParcel(in);
    }

    // --------------------------------------------------------------------------------------------
    public ParcelableArray(ArrayList<T> list)
    {
        // The caller's list is stored by reference, so later changes to it show up in this array
        // and the other way round.
        items = list;
    }
    
    // --------------------------------------------------------------------------------------------
    public void add( T object)
    {
        // Allocates the list on the first add, so an instance built with the no-argument
        // constructor starts with items null.
        if( items == null )
        {
            items = new ArrayList<T>();
        }
        if( items != null )
        {
            items.add(object);
        }
    }
    
    // --------------------------------------------------------------------------------------------
    public T get( int pos )
    {
        T value = null;
        // Negative or out-of-range positions return null instead of throwing, which looks the same
        // as a stored null element.
        if ( items != null && pos >= 0 && pos < items.size() )
        {
            value = items.get(pos);
        }
        
        return value;
    }
    
    // --------------------------------------------------------------------------------------------
    public int size()
    {
        int size = 0;
        if ( items != null )
        {
            size = items.size();
        }
        
        return size;
    }
    
   // --------------------------------------------------------------------------------------------
   // Accessors
   public ArrayList<T> getItems() { return items; }
    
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
      // Any previous contents are replaced, and items is non-null after reading even when the
      // count is 0.
      items = new ArrayList<T>();
      try
      {
        // First field is number of items in array
        int numberOfItems = in.readInt();
        
        // Loop over content and extract object per item
        for ( int i = 0 ;
            in.dataAvail() > 0 && i < numberOfItems ; i++)
        {
            // The loop also stops once dataAvail() reaches 0, so a truncated parcel yields fewer
            // items than the count instead of reading past the end.
            String className = in.readString();
            if( className != null && className.length() > 0 )
            {
                try
                {
                  // The class is looked up by name only to obtain a class loader that
                  // readParcelable can use to build the item.
                  Class<?> cls = Class.forName(className);
                  if( cls != null && Parcelable.class.isAssignableFrom(cls) )
                  {
                      ClassLoader loader = cls.getClassLoader();
                      if( loader != null )
                      {
                          // Null results are dropped rather than stored, so the restored list can
                          // be shorter than the written count.
                          T value = (T)in.readParcelable(loader);
                          if (value != null )
                          {
                              items.add( value );
                          }
                          else
                          {
                              AppLog.logFrom("ERROR reading array object, null value", AppLog.LogLevel.WARNING, this);
                          }
                      }
                      else
                      {
                          AppLog.logFrom("ERROR reading array object, unable to create class loader", AppLog.LogLevel.WARNING, this);
                      }

                  }
                  else
                  {
                      AppLog.logFrom("ERROR reading array data, object class is not parcelable", AppLog.LogLevel.WARNING, this);
                  }
                }
                catch (ClassNotFoundException exception)
                {
                    AppLog.logFrom("ERROR reading parcelable data at index[" + items.size() + "], class[" + className + "] not found: " + exception, AppLog.LogLevel.ERROR, this);
                }
                catch (Exception exception)
                {
                    AppLog.logFrom("ERROR reading parcelable data for key[" + items.size() + "] class[" + className + "]: " + exception, AppLog.LogLevel.ERROR, this);
                }
            }
            else
            {
                AppLog.logFrom("ERROR reading array data, invalid classname: " + className, AppLog.LogLevel.WARNING, this);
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

    // A null list is written as a count of 0, which the reader expects.
    if( out != null && items == null ) out.writeInt(0);
    if( out != null && items != null )
    {
      try
      {
        // Save out the number of items written below
        int count = 0;
        // The count covers only Parcelable items, matching the loop below, which skips nulls and
        // non-Parcelable objects; e.g. [A, null, B] with A and B Parcelable writes 2, then the
        // entries for A and B.
        for( T item : items ) if( item instanceof Parcelable ) count++;
        out.writeInt(count);
        
        // Place each object into the potatoe sack
        for( int i=0; i<items.size(); ++i)
        {
          T dataObject = items.get(i);
          if( dataObject != null && dataObject instanceof Parcelable )
          {
            String className = dataObject.getClass().getName();
            if( className != null && className.length() > 0 )
            {
              // The class name has to come before the item because readFromParcel reads it first
              // to resolve the class loader.
              out.writeString(className);
              out.writeParcelable((Parcelable)dataObject, flags);
            }
          }
          else
          {
            // Skipped items are logged at INFO through the untagged overload and are absent after
            // a round trip.
            AppLog.logAtLevel("ERROR unable to write parcelable array object: " + (dataObject != null ? dataObject.getClass().getName() : null) );
          }
        }
      }
      catch ( Exception exception )
      {
        AppLog.logFrom("ERROR writing parcelable array data: " + exception, AppLog.LogLevel.ERROR, this);
      }
    }
  }

  // --------------------------------------------------------------------------------------------
  @Override
  public String toString()
  {
      // Lists each element on its own tab-indented line as [index][element], after a header line
      // carrying the identity hash.
      StringBuffer buffer = new StringBuffer();
      buffer.append("[ParcelableArray@");
      buffer.append(System.identityHashCode(this));
      buffer.append("]\n");
      if( items != null )
      {
          for( int i=0; i<items.size(); ++i )
          {
              buffer.append("\t[");
              buffer.append(i);
              buffer.append("][");
              buffer.append(items.get(i));
              buffer.append("]\n");
          }
      }
      
      return buffer.toString();
  }

}
