package com.garrivel.engine;

import java.util.Iterator;
import java.util.Map;

/**
 * A null iterator means "not a list", and callers then fall back to Boolean and falsy checks.
 */
public interface ObjectHandler {
  /**
   * Property resolver.
   * @param context Context object (or value)
   * @param name Name of the property to lookup
   */
  Lookup lookupField(Object context, String name);

  /**
   * List resolver. This is called to list objects inside the context.
   * @param context Context value
   * @return An iterator to the objects in context, or null if the context is not a list.
   */
  Iterator<?> getIterator(Object context);

  /**
   * Helper methods offered by this handler.
   */
  <K, V> Map<K, V> helpers();
}
