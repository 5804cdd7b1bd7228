/* Stand-in for the outside library type com.ralnoro.metadata.remote.Transformation: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A transformation: a role, the steps it belongs to and a user-defined flag. */
public class Transformation extends Root
{
    protected String m_transformRole = "";
    protected int m_isUserDefined = 0;
    protected AssociationList m_steps = association(null);

    public Transformation(String name)
    {
        super(name);
    }

    public String getTransformRole()
    {
        return m_transformRole;
    }

    public void setTransformRole(String role)
    {
        m_transformRole = role;
    }

    public int getIsUserDefined()
    {
        return m_isUserDefined;
    }

    public void setIsUserDefined(int isUserDefined)
    {
        m_isUserDefined = isUserDefined;
    }

    /** The transformation steps that run this transformation. */
    public AssociationList getSteps()
    {
        return m_steps;
    }
}
