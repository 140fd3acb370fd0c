package com.fensavel.utils.callbacks;

/**
 * Interface used to provide asynchronous processing of points.
 * Allows external (or internal) functions to take arbitrary methods for processing
 * points. Adds a tag object to allow points to be identified.
 */
public interface PointProcessor
{
  /**
   * Process the supplied point. Note that NO COPY is made. Point is
   * passed through.
   * @param x X component of point to process
   * @param y Y componeent of point to process
   * @param tag Object reference tha can be used to identify points
   */
  public void process(float x, float y, Object tag);
  
}
