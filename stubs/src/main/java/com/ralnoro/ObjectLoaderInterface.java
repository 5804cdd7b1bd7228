/* Stand-in for the outside library type com.ralnoro.ObjectLoaderInterface: only the members this project calls. */
package com.ralnoro;

import java.io.ObjectInputStream;
import java.util.Hashtable;

/** Owner of serialized components: reads the table of named objects from the stream. */
public interface ObjectLoaderInterface
{
  Hashtable readObjects(ObjectInputStream in) throws Exception;
}
