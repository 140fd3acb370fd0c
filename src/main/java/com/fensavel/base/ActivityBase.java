package com.fensavel.base;

import com.fensavel.utils.BaseLogger;

/**
 * Base class built on {@link BaseLogger}.
 */
public class ActivityBase extends BaseLogger {
    // ***********************
    // Constructor
    // ***********************

    public ActivityBase() {
        // Runs the BaseLogger constructor; this class adds no state of its own.
        super();
    }

} // End ActivityBase
