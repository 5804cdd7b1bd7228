/* Stand-in for the outside library type com.ralnoro.metadata.remote.TransformationStep: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A step of a process flow, holding its transformations. */
public class TransformationStep extends Root
{
    protected AssociationList m_transformations =
        association((t, add) -> ((Transformation) t).m_steps.link(this, add));

    public TransformationStep(String name)
    {
        super(name);
    }

    public AssociationList getTransformations()
    {
        return m_transformations;
    }
}
