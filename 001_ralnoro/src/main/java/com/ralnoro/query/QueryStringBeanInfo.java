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
     * The Class is looked up by name and cached, then used to find this class's resource bundle.
     */
    static QueryResource bundle = new QueryResource((QueryStringBeanInfo.queryStringBeanInfoClass==null) ? (QueryStringBeanInfo.queryStringBeanInfoClass=classForName("com.ralnoro.query.QueryStringBeanInfo")) : QueryStringBeanInfo.queryStringBeanInfoClass);
    static Class queryStringClass;
    static Class queryStringCustomizerClass;
    static Class queryStringBeanInfoClass;


    public BeanDescriptor getBeanDescriptor() {
        // Pairs the bean with QueryStringCustomizer, so bean builders open that customizer to edit
        // it.
        BeanDescriptor bd=new BeanDescriptor((queryStringClass==null) ? (queryStringClass=classForName("com.ralnoro.query.QueryString")) : queryStringClass,
            (queryStringCustomizerClass==null) ? (queryStringCustomizerClass=classForName("com.ralnoro.query.QueryStringCustomizer")) : queryStringCustomizerClass );
        bd.setDisplayName(bundle.getString("QueryStringBeanInfo.DisplayName.txt"));
        return bd;
    }

    public static ExtendedBeanInfo getExtendedBeanInfo() {
        // Each row lists name and value pairs for one property; "text" is used for the SQL and is
        // also the default input and output property.
        String propertyMetadata[][][] = {
            /* property name    : metadata(name, value) */
            /*  ------------------------------------- */
                {{"Name","text"},{"Description",bundle.getString("QueryStringBeanInfo.SqlDesc.txt")}},
                {{"Name","connection"},{"Description",bundle.getString("QueryStringBeanInfo.ConnectionDesc.txt")}},
                {{"Name","viewName"},{"Expert","true"},{"Description",bundle.getString("QueryStringBeanInfo.ViewNameDesc.txt")}},
                {{"Name","isValidSql"},{"Expert","true"},{"Description",bundle.getString("QueryStringBeanInfo.IsValidDesc.txt")},{"Bound","true"}},
        };

        ExtendedBeanInfo ebi=new ExtendedBeanInfo();
        ebi.defaultInputPropertyName = "text";
        ebi.defaultOutputPropertyName = "text";
        ebi.shortDescription  = bundle.getString("QueryStringBeanInfo.ShortDesc.txt");

        // setup the stuff for the extended info
        ebi.propertyMetadata = propertyMetadata;

        return ebi;
    }
    static Class classForName(String className) { 
        try {
        return Class.forName(className);
        } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
    }
    
}
