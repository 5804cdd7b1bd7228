/* Stand-in for the outside library type behind com.ralnoro.workspace.Workspace.getMdFactory(): only the members this project calls. */
package com.ralnoro.metadata.remote;

/** Creates metadata objects by type name ("TextStore", "FeatureMap", "GroupByClause", ...). */
public class MdFactory
{
    public CMetadata createComplexMetadataObject(MdObjectStore store, String name, String type,
                                                 String repositoryID) throws MdException
    {
        return createComplexMetadataObject(store, null, name, type, repositoryID, null);
    }

    /**
     * Creates the object in the store; if owner and association (e.g. "FeatureMaps") are given,
     * the object is also added to owner.getFeatureMaps().
     */
    public CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata owner, String name,
                                                 String type, String repositoryID, String association)
        throws MdException
    {
        try
        {
            CMetadata object = (CMetadata) Class.forName(MdFactory.class.getPackage().getName() + "." + type)
                .getConstructor(String.class).newInstance(name);
            object.m_repositoryID = repositoryID;
            store.add(object);
            if (owner != null && association != null)
                ((AssociationList) owner.getClass().getMethod("get" + association).invoke(owner)).add(object);
            return object;
        }
        catch (ReflectiveOperationException e)
        {
            throw new MdException("Cannot create " + type + ": " + e);
        }
    }
}
