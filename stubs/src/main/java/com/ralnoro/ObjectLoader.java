/* Stand-in for the outside library type com.ralnoro.ObjectLoader: only the members this project calls. */
package com.ralnoro;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Vector;

/** Loads a table of named, serialized components through its owner. */
public class ObjectLoader
{
  private final ObjectLoaderInterface m_owner;

  public ObjectLoader(ObjectLoaderInterface owner)
  {
    m_owner = owner;
  }

  /** Reads the object table from in; the models (ModelInterface values) in it are added to models. */
  public Hashtable loadObjects(InputStream in, Vector models) throws Exception
  {
    Hashtable table = m_owner.readObjects(new ObjectInputStream(in));
    for (Object value : table.values())
      if (value instanceof ModelInterface)
        models.addElement(value);
    return table;
  }
}
