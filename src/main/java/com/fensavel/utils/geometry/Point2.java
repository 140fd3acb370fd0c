package com.fensavel.utils.geometry;

/**
 * 2-dimensional point. It tracks x, y positional values
 * as floating point values.
 *
 */
public class Point2
{
    /**
     * Fields are public and mutable, so every holder of the same Point2 sees changes made through
     * any of them.
     */
    public float x = 0;
    public float y = 0;
    
    public Point2(float ox, float oy)
    {
        x = ox;
        y = oy;
    }
}
