/* Stand-in for the outside library type com.ralnoro.metadata.remote.ClassifierMap: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A transformation that reads source tables and writes target tables. */
public class ClassifierMap extends Transformation
{
    protected AssociationList m_classifierSources =
        association((t, add) -> ((DataTable) t).m_sourceClassifierMaps.link(this, add));
    protected AssociationList m_classifierTargets = association(null);

    public ClassifierMap(String name)
    {
        super(name);
    }

    public AssociationList getClassifierSources()
    {
        return m_classifierSources;
    }

    public AssociationList getClassifierTargets()
    {
        return m_classifierTargets;
    }
}
