/* Stand-in for the outside library type com.ibm.xml.parsers.NonValidatingDOMParser: only the members this project calls. */
package com.ibm.xml.parsers;

import java.io.IOException;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * A SAX1 parser that builds a DOM Document with the JDK's non-validating DocumentBuilder;
 * getDocument returns the document of the last parse.
 */
public class NonValidatingDOMParser implements Parser
{
    protected EntityResolver m_entityResolver;
    protected ErrorHandler m_errorHandler;
    protected Document m_document;

    public NonValidatingDOMParser()
    {
    }

    /**
     * The locale is ignored in this stub, while the real parser uses it for its messages.
     */
    public void setLocale( Locale locale )
    {
    }

    public void setEntityResolver( EntityResolver resolver )
    {
        m_entityResolver = resolver;
    }

    public void setDTDHandler( DTDHandler handler )
    {
    }

    public void setDocumentHandler( DocumentHandler handler )
    {
    }

    public void setErrorHandler( ErrorHandler handler )
    {
        m_errorHandler = handler;
    }

    public void parse( InputSource source ) throws SAXException, IOException
    {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating( false );
            DocumentBuilder builder = factory.newDocumentBuilder();
            if ( m_entityResolver != null )
                builder.setEntityResolver( m_entityResolver );
            if ( m_errorHandler != null )
                builder.setErrorHandler( m_errorHandler );
            m_document = builder.parse( source );
        } catch ( ParserConfigurationException e ) {
            throw new SAXException( e );
        }
    }

    public void parse( String systemId ) throws SAXException, IOException
    {
        parse( new InputSource( systemId ) );
    }

    public Document getDocument()
    {
        return m_document;
    }
}
