/*
 * Mutable holder of an integer width and height with a debug string form.
 */
package com.fensavel.utils.geometry;

/**
 * Object holds 2D size data
 */
public class Size
{
    public int width = 0;
    public int height = 0;
    
    /**
     * No validation is done, so negative or zero dimensions are stored as given.
     */
    public Size(int pWidth, int pHeight)
    {
        width = pWidth;
        height = pHeight;
    }

 // --------------------------------------------------------------------------------------------
   @Override
   public String toString()
   {
    StringBuffer buffer = new StringBuffer();
    
    // Produces text like "[AMSize@<identity hash>(640, 480)]" for new Size(640, 480).
    buffer.append("[AMSize@");
    buffer.append(System.identityHashCode(this));
    buffer.append("(");
    buffer.append(width);
    buffer.append(", ");
    buffer.append(height);
    buffer.append(")]");
    
    return buffer.toString();
   }
  
}
