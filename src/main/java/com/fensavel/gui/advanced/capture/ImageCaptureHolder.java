package com.fensavel.gui.advanced.capture;

import android.graphics.Bitmap;

/**
 * Class to hold finished callback objects. Should be passed as an object to function, which
 * can be retrieved at the end of processing. Object is returned
 * in callback.
 */
public class ImageCaptureHolder
{
  /**
   * Value handed in at construction and meant to be returned to the caller when processing ends.
   */
  public Object data = null;
  
  public ImageCaptureHolder(Object data)
  {
    this.data = data;
  }
  
  /**
   * Does nothing in this class. The data argument is neither stored into nor compared with the
   * held field.
   */
  public void onCaptureImage(Object data, Bitmap image)
  {
    // DUMMY
  }
}
