/*
 * Parcelable wrapper around a single int, whose parcel form is just that int;
 * DictionaryUtils.asInt unwraps it to a plain int.
 */
package com.fensavel.utils.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Inherits BaseLogger logging and the valueType field from TypedValue2; nothing in this class sets
 * valueType, so it keeps its initial EMPTY unless set from outside.
 */
public class ParcelableInt extends TypedValue2 implements Parcelable
{

    // --------------------------------------------------------------------------------------------
    public int value = 0;
    
    // --------------------------------------------------------------------------------------------
    public ParcelableInt(int value)
    {
        this.value = value;
    }
    
    // --------------------------------------------------------------------------------------------
    private ParcelableInt(Parcel in)
    {
        // Reached only through CREATOR; if the parcel is null, value keeps its initial 0.
        readFromParcel(in);
    }
    
    
    // --------------------------------------------------------------------------------------------
    // Parcelable data interface methods
  public static final Parcelable.Creator<ParcelableInt> CREATOR = new Parcelable.Creator<ParcelableInt>()
  {
      public ParcelableInt createFromParcel(Parcel in) {
          return new ParcelableInt(in);
      }

      public ParcelableInt[] newArray(int size) {
          return new ParcelableInt[size];
      }
  };

  // --------------------------------------------------------------------------------------------
  @Override
  public int describeContents() {
      return 0;
  }

  // --------------------------------------------------------------------------------------------
  public void readFromParcel(Parcel in) {
    if( in != null )
    {
      // Reading must mirror writeToParcel exactly, one int with no header or class name, because a
      // containing ParcelableArray or ParcelableMap writes the class name itself.
      value = in.readInt();
    }
  }

  // --------------------------------------------------------------------------------------------
  @Override
  public void writeToParcel(Parcel out, int flags) {
    if( out != null )
    {
        out.writeInt(value);
    }
  }

  // --------------------------------------------------------------------------------------------
  @Override
  public String toString()
  {
      // Produces text like "[ParcelableInt@<identity hash> value:5]" followed by a newline.
      StringBuffer buffer = new StringBuffer();
      buffer.append("[ParcelableInt@");
      buffer.append(System.identityHashCode(this));
      buffer.append(" value:");
      buffer.append(value);
      buffer.append("]\n");
      
      return buffer.toString();
  }
  
}
