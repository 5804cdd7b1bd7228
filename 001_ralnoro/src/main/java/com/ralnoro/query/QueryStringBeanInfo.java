/*
 * Supplies bean-introspection metadata for QueryString. getBeanDescriptor pairs it with
 * QueryStringCustomizer under a localized display name, and the static getExtendedBeanInfo adds
 * per-property metadata and the default properties. Both methods read their localized text from
 * the one static bundle built for this class.
 */
package com.ralnoro.query;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.query.visuals.QueryResource;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Beans info class for the QueryString class.
 *
 */
public class QueryStringBeanInfo extends SimpleBeanInfo {

    /* resource bundle access */
    static final String RB_KEY="QueryStringBeanInfo.";
    /**
     * This class's resource bundle.
     */
    static QueryResource bundle = new QueryResource(QueryStringBeanInfo.class);


    public BeanDescriptor getBeanDescriptor() {
        // Naming the customizer class here lets bean tools that honor customizers open
        // QueryStringCustomizer for this bean.
        BeanDescriptor bd=new BeanDescriptor(QueryString.class,
            QueryStringCustomizer.class );
        bd.setDisplayName(bundle.getString("QueryStringBeanInfo.DisplayName.txt"));
        return bd;
    }

    public static ExtendedBeanInfo getExtendedBeanInfo() {
        // Each row is a list of name/value pairs whose first pair names the property; only
        // isValidSql is marked Bound, and only viewName and isValidSql are Expert.
        String propertyMetadata[][][] = {
            /* property name    : metadata(name, value) */
            /*  ------------------------------------- */
                {{"Name","text"},{"Description",bundle.getString("QueryStringBeanInfo.SqlDesc.txt")}},
                {{"Name","connection"},{"Description",bundle.getString("QueryStringBeanInfo.ConnectionDesc.txt")}},
                {{"Name","viewName"},{"Expert","true"},{"Description",bundle.getString("QueryStringBeanInfo.ViewNameDesc.txt")}},
                {{"Name","isValidSql"},{"Expert","true"},{"Description",bundle.getString("QueryStringBeanInfo.IsValidDesc.txt")},{"Bound","true"}},
        };

        ExtendedBeanInfo ebi=new ExtendedBeanInfo();
        // The text property serves as both the default input and the default output.
        ebi.defaultInputPropertyName = "text";
        ebi.defaultOutputPropertyName = "text";
        ebi.shortDescription  = bundle.getString("QueryStringBeanInfo.ShortDesc.txt");

        // setup the stuff for the extended info
        ebi.propertyMetadata = propertyMetadata;

        return ebi;
    }
    
}
