/* Stand-in for the outside library type com.ralnoro.metadata.remote.FeatureMap: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** Maps source columns to target columns, directly or through an expression (source code). */
public class FeatureMap extends Transformation
{
    protected AssociationList m_featureSources = association(null);
    protected AssociationList m_featureTargets =
        association((c, add) -> ((Column) c).m_targetFeatureMaps.link(this, add));
    protected TextStore m_sourceCode;

    public FeatureMap(String name)
    {
        super(name);
    }

    public AssociationList getFeatureSources()
    {
        return m_featureSources;
    }

    public AssociationList getFeatureSources(boolean fetch)
    {
        return m_featureSources;
    }

    public AssociationList getFeatureTargets()
    {
        return m_featureTargets;
    }

    public AssociationList getFeatureTargets(boolean fetch)
    {
        return m_featureTargets;
    }

    public TextStore getSourceCode()
    {
        return m_sourceCode;
    }

    public void setSourceCode(TextStore sourceCode)
    {
        m_sourceCode = sourceCode;
    }
}
