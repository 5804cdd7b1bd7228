/*
 * Collects error and warning strings in two separate ordered lists. Error methods take text from
 * an exception's localized message, falling back to its toString, and skip a message equal to the
 * most recently stored error; warnings are appended without that check. getMessages and
 * getOneBigMessage report all errors first, then all warnings. The static addStaticError variants
 * store nothing and print to standard error instead. failureHasOccurred looks only at errors,
 * while hasMessages counts both lists.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

public class MessageHandler extends PropertyChangeHandler
{
    /**
     * Shared by every instance and used for the leading text of internal errors; the overloads
     * that take a QueryResource parameter use that parameter instead.
     */
    protected static QueryResource bundle = new QueryResource(com.ralnoro.query.models.MessageHandler.class);

    protected Vector m_errorMessageList = new Vector();
    protected Vector m_warningMessageList = new Vector();

    public boolean hasMessages()
    {
        // Both errors and warnings are counted here.
        if( m_errorMessageList.size() > 0 || m_warningMessageList.size() > 0 )
            return true;
        else
            return false;
    }

    public synchronized String[] getMessages()
    {
        // Sized for both lists together; with 2 errors and 1 warning the array has length 3 and
        // the warning ends up at index 2.
        String [] ArrayToReturn = new String[m_errorMessageList.size() + m_warningMessageList.size()];
        String [] ArrayToCopy;

        // Fill in the returnArray first with the errors and then the warnings
        m_errorMessageList.copyInto(ArrayToReturn);
        // copyInto has already filled indices 0 to errors-1, so the warnings go through a
        // temporary array and are then copied in at offset errors-size.
        ArrayToCopy = new String[m_warningMessageList.size()];
        m_warningMessageList.copyInto(ArrayToCopy);
        System.arraycopy(ArrayToCopy, 0, ArrayToReturn, m_errorMessageList.size(), m_warningMessageList.size());
        
        for ( int i = 0 ; i < ArrayToReturn.length; i++ )
        {
            ArrayToReturn[i] = ArrayToReturn[i];
        }

        return ArrayToReturn;
    }
    
        /**
     * Return all the messages as a string with new line characters separating each message.
     */
    public synchronized String getOneBigMessage() 
    {
        // A newline is added only before the second and later messages, so there is no leading or
        // trailing newline; with no messages the result is "". Messages "a" and "b" give "a\nb".
        String messageBuff = "";
        String [] array = getMessages();
        
        for ( int i = 0; i < array.length; i++ )
        {
            if ( messageBuff.length() > 0 )
                messageBuff += "\n";
            messageBuff += array[i];
        }
        
        return messageBuff;
    }

    public synchronized void removeAllMessages()
    {
        m_errorMessageList.removeAllElements();
        m_warningMessageList.removeAllElements();
    }

    public synchronized void addInternalError(String message)
    {
        // The resource text and the message are joined directly, with no separator added between
        // them.
        addError( bundle.messageString( "Message.InternalError.txt" ) + message );
    }    

    public synchronized void addInternalError(Throwable t)
    {
		// Throwables with no message still yield text through toString.
		String error = t.getLocalizedMessage();
		if ( error == null )
			error = t.toString();

        // Add the translatable leading text.
        String intError = bundle.getString( "MessageHandler.intErrorString.txt" );
		addError( intError + error );
		// The stack trace is printed after the error has been recorded.
		t.printStackTrace();
    }    

    public synchronized void addInternalError(Exception e)
    {
		String error = e.getLocalizedMessage();
		if ( error == null )
			error = e.toString();

        // Add the translatable leading text.
        String intError = bundle.getString( "MessageHandler.intErrorString.txt" );
		addError( intError + error );
		e.printStackTrace();
    }    

    public synchronized void addInternalError(Exception e, String message)
    {
		String error = e.getLocalizedMessage();
		if ( error == null )
			error = e.toString();

        // Add the translatable leading text.
        String intError = bundle.getString( "MessageHandler.intErrorString.txt" );
		// The caller's extra text follows the exception text after a single space.
		addError( intError + error + " " + message );
		e.printStackTrace();
    }    
    
    /**
     * Add an error message given the key of a string in the 
	 * specified resource bundle.
     */
    public void addInternalError( QueryResource bundle, String key )
    {
        // The lookup uses the bundle passed in, not the static field of the same name.
        String message = bundle.getString( key );
        addInternalError( message );
    }     
    
    public synchronized void addError(Exception e)
    {
		String message = e.getLocalizedMessage();

		if ( message == null )
			message = e.toString();

		// Only the last stored error is compared, so the sequence A, A, B, A is stored as A, B, A.
		int cMessages = m_errorMessageList.size();
		if ( cMessages == 0 || !message.equals( m_errorMessageList.elementAt( cMessages - 1 ) ) )
	        m_errorMessageList.addElement( message );
    }

	public synchronized void addError(Exception e, String message)
    {
		// The caller's text comes first, then a space, then the exception's localized message.
		message = message + " " + e.getLocalizedMessage();
			
		if ( message == null )
			message = e.toString();

		int cMessages = m_errorMessageList.size();
		if ( cMessages == 0 || !message.equals( m_errorMessageList.elementAt( cMessages - 1 ) ) )
        	m_errorMessageList.addElement( message );
    }

    public synchronized void addError(String message)
    {
        // A null message is dropped before equals is called, so the list never receives null from
        // this method.
        if ( message == null )
            return;

		int cMessages = m_errorMessageList.size();
		if ( cMessages == 0 || !message.equals( m_errorMessageList.elementAt( cMessages - 1 ) ) )
        	m_errorMessageList.addElement( message );
    }
	
	public void addError( QueryResource bundle, String key )
	{
		String message = bundle.getString( key );
		addError( message );
	}

	public void addError( Exception e, QueryResource bundle, String key )
	{
		String message = bundle.getString( key );
		addError( e, message );
	}
	
    public static void addStaticError(String message)
    {
		// Goes to standard error only; no instance list sees this message.
		System.err.println(message);
    }

	public static void addStaticError(Exception e)
	{
		String message = e.getLocalizedMessage();
		if ( message == null )
			message = e.toString();

		addStaticError( message );
		e.printStackTrace();
	}

	public static void addStaticError(Throwable t)
	{
		// Uses getMessage, not getLocalizedMessage, and falls back to toString.
		String message = t.getMessage();
		if ( message == null )
			message = t.toString();

		addStaticError( message );
		t.printStackTrace();
	}

    public synchronized void addWarning(String message)
    {
        // No duplicate or null check is made here, unlike addError.
        m_warningMessageList.addElement(message);
    }    

	public void addWarning( QueryResource bundle, String key )
	{
		String message = bundle.getString( key );
		addWarning( message );
	}

	public synchronized boolean failureHasOccurred()
	{
		// True once at least one error is stored; warnings alone never count as a failure.
		return m_errorMessageList.size() == 0 ? false : true;
	}
}
