/*
 * Saves a query to a small XML file and loads it back. Writing emits a root element with
 * duplicate-rows and limits attributes, a dataSource element naming the data source, and a select
 * element holding the escaped SQL text. Reading parses with a non-validating DOM parser and checks
 * the root name. It then opens the named data source, joins the text nodes under select, and
 * either builds a new Query or resets and reuses the given one. Failures are reported through the
 * MessageHandler or printed as a stack trace and are not rethrown. displayElement and println
 * print a node tree to standard output.
 */
package com.ralnoro.query.models;

import com.ibm.xml.parsers.NonValidatingDOMParser;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.visuals.QueryResource;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.helpers.ParserFactory;

public class XmlUtil
{

    /**
     * Resource bundle for the localized messages that readXml reports.
     */
    static QueryResource bundle = new QueryResource( ( XmlUtil.class ) );
    
    public static void writeXml( String path, Query query, MessageHandler messages )
    {
        String xmlFile = path;
        try {
            // A failure to open or close the file is reported as an internal error with the
            // exception text.
            FileWriter output = new FileWriter(xmlFile);
            writeXml( output, query, messages );
            output.close();
        }
        catch(Exception e) {
            messages.addInternalError(e.toString());
        }
    }
    public static void writeXml( FileWriter output, Query query, MessageHandler messages )
    {
        String selectString;
        selectString = query.getSql();
        
        try {
            output.write( "<?xml version='1.0' ?>\n" );
            output.write( "<!DOCTYPE sasQuery  >\n\n" );
            output.write( "<sasQuery duplicateRows=\"" );
            output.write( ( new Integer( query.getDuplicateRowsRule() ) ).toString() );
            output.write( "\" limits=\"" );
            // readXml parses limits back with the Integer constructor, so it must stay a plain
            // decimal integer.
            output.write( ( new Integer( query.getLimits() ) ).toString() );
            output.write( "\">\n" );

            DataSource dataSource = query.getDataSource();
            output.write( "\t<dataSource \tDisplayString=\"" );
            // The ampersand is replaced first so the entities added for '<' and '"' are not
            // escaped again; A&B<C is written as A&amp;B&lt;C.
            output.write( dataSource.getName().replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( "\"", "&quot;" ) );
            output.write( "\"" );
            output.write( ">\n" );
            output.write( "\t</dataSource>\n" );

            output.write( "\t<select>\n\t\t" );
            // The SQL is written as escaped text so that '<', '>' and '&' keep the XML well formed.
            output.write( selectString.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ) );
            output.write( "\n\t</select>\n" );
            output.write( "</sasQuery>\n" );
        }
        catch(Exception e) {
            messages.addInternalError(e.getMessage());
        }
    }
    /**
     * If the file cannot be opened, the error is reported and the given query is returned
     * unchanged.
     */
    public static Query readXml( String path, Query query, MessageHandler messages )
    {
        String xmlFile = path;
        try {
            FileReader input = new FileReader(xmlFile);
            query = readXml( input, query, messages );
        }
        catch(Exception e) {
            messages.addInternalError(e.toString());
        }
        return ( query );
    }
    public static Query readXml( FileReader input, Query query, MessageHandler messages )
    {
        InputSource source = new InputSource( input );

        // makeParser creates this class by name, and the later cast that fetches the DOM tree
        // depends on the parser being exactly this class.
        String parserClass = "com.ibm.xml.parsers.NonValidatingDOMParser";

        try {
            Parser parser = ParserFactory.makeParser( parserClass );
            parser.setEntityResolver( new EntityResolver()
            {
                public InputSource resolveEntity( String publicId, String systemId )
                {
                    // external entities and DTDs are not loaded
                    return new InputSource( new StringReader( "" ) );
                }
            } );
            parser.parse( source );
            Document doc = ( (NonValidatingDOMParser)parser ).getDocument();

            Element savedQueryElement = doc.getDocumentElement();
            // With the wrong root element, the error names that element and the given query is
            // returned unchanged.
            if ( !"sasQuery".equals(savedQueryElement.getNodeName () ) ) 
            {
                messages.addError( bundle.messageString( "model.savedqueryObj.fmt.txt", savedQueryElement.getNodeName() ) );
                return ( query );
            }

            String limitsString = savedQueryElement.getAttribute ("limits");
            // A missing attribute gives an empty string, which like any non-numeric value makes
            // the Integer constructor throw; the outer catch then returns the query unchanged.
            int limits = (new Integer( limitsString )).intValue();

            Element dataSourceElement = null;
            Element selectElement = null;
            NodeList children = savedQueryElement.getChildNodes (); 
            int cChildren = children.getLength();
            // Only direct children of the root are examined, and if an element name repeats, the
            // last one wins.
            for ( int index = 0; index < cChildren; index++ ) 
            {
                Node child = children.item( index );

                if ( "dataSource".equals(child.getNodeName())) 
                    dataSourceElement = (Element)child;
                if ( "select".equals(child.getNodeName())) 
                    selectElement = (Element)child;
            }


            // validate data for required elements.
            if ( selectElement == null )
                messages.addError( bundle.messageString( "model.selectObjNotFound.txt" ) );
            if ( dataSourceElement == null )
                messages.addError( bundle.messageString( "model.datasrcObjNotFound.txt" ) );
            String displayString = dataSourceElement.getAttribute( "DisplayString" );
            DataSource dataSource = null;
            try 
            {
                dataSource = ConnectionHandler.openDataSourcebyName( displayString, messages );
            }
            catch( QueryException e ) 
            {
                // treated like a data source that could not be found
                dataSource = null;
            }
            // A data source that can't be opened only gives a warning and the current one is used;
            // with a null query it is reported to messages and no data source is set.
            if ( dataSource == null && query == null )
            {
                messages.addError( bundle.messageString( "XmUtil.UnableToFindDatasource.fmt.txt", displayString ) );
                return ( query );
            }
            else if ( dataSource == null ) 
            {
                // This warning goes to the query's own message handler, not to the messages
                // argument.
                query.getMessageHandler().addWarning( bundle.messageString( "XmUtil.UnableToFindDatasource.fmt.txt", displayString ) );
                // fall back to original datasource
                dataSource = query.getDataSource();
            }

            String selectString = "";

            // Now for the data inside the <select> element.
            children = selectElement.getChildNodes (); 
            cChildren = children.getLength();
            // If the parser splits the SQL into several text nodes, they are joined again in
            // document order, and the parser has already turned entities such as &lt; back into
            // plain characters.
            for ( int index = 0; index < cChildren; index++ ) 
            {
                Node child = children.item( index );
                // we check for nodes of type 3 (text nodes) and grab their data to append to the data of the xml select element.
                if (child.getNodeType() == 3)
                {
                    Text text = (Text) child;
                    String textData = text.getData();
                    if (textData != null && (textData.length() > 0))
                       selectString += text.getData();
                }
            }
            // A new Query is built from the data source, messages and limits; an existing one is
            // cleared and then given the new limits and data source.
            if ( query==null ) 
            {
                query = new Query( dataSource, messages, limits );
            }
            else 
            {
                query.clear();
                query.setLimits( limits );
                query.setDataSource( dataSource );
            }
            messages.firePropertyChanges();
            // Trimming removes the tabs and newlines that writeXml puts around the SQL.
            query.setSQL( selectString.trim() );
            return query;
        }
        catch (Exception ioe) 
        {
            // Only a stack trace is printed; if the failure came after the reset above, the
            // returned query has already been cleared.
            ioe.printStackTrace();
        }
        return ( query );
    }

    /**
     * Recursively prints a node, its attributes and its children, each level indented one more
     * space; a null node prints nothing.
     */
    protected static void displayElement( Node element, int indent )
    {
        if ( element == null )
            return;
        println( element.getNodeName() + " is type "+ element.getNodeName(), indent );
        NamedNodeMap attributes = element.getAttributes();
        // Non-element nodes such as text have null attributes, which the loop condition allows.
        for ( int index=0; attributes != null && index < attributes.getLength(); index++ ) 
        {
            Node node = attributes.item( index );
            println( node.getNodeName() +" = "+node.getNodeValue(), indent );
        }
        NodeList children = element.getChildNodes();
        for ( int index=0; children!=null && index < children.getLength(); index++ ) 
        {
            Node child = children.item( index );
            displayElement( child, indent+1 );
        }
    }
    protected static void println( String text, int indent )
    {
        // Prints indent spaces, then the text and a line break; an indent of zero or less prints
        // no spaces.
        for ( int index=0; index < indent; index++ )
            System.out.print(" ");
        System.out.print( text );
        System.out.println();
    }

    // Class resolution methods

}
