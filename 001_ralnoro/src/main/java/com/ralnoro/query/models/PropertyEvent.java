/*
 * Declares an empty event type with no fields or methods.
 */
package com.ralnoro.query.models;

public class PropertyEvent
{
}
