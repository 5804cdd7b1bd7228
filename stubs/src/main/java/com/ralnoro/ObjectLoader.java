/* Stand-in for the outside library type com.ralnoro.ObjectLoader: only the members this project calls. */
package com.ralnoro;

import java.beans.XMLDecoder;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads a table of named components. The stream holds the table as text in the JDK's bean XML
 * form (java.beans.XMLDecoder): a java.util.Hashtable whose entries are put by name.
 */
public class ObjectLoader
{
  public ObjectLoader(ObjectLoaderInterface owner)
  {
  }

  /** Reads the object table from in; the models (ModelInterface values) in it are added to models. */
  public Hashtable loadObjects(InputStream in, Vector models) throws Exception
  {
    Hashtable table;
    try (XMLDecoder decoder = new XMLDecoder(in, null, e -> { throw new IllegalStateException(e); }))
    {
      table = (Hashtable) decoder.readObject();
    }
    for (Object value : table.values())
      if (value instanceof ModelInterface)
        models.addElement(value);
    return table;
  }
}
