package com.fensavel.utils.callbacks;

/**
 * Marker interface to indicate different ways apps can have
 * specific callback objects to track how pass through events
 * are handled
 */
public interface Tag
{
}
