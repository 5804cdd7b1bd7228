/*
 * An abstract panel base for query views, holding the Query they display. Error reporting,
 * property-change firing and message display are delegated to the query's message handler and
 * property-change handler, with MessageUtil doing the display. Subclasses supply closing, which
 * also runs when the panel is finalized, and override modelChangeCallback to react to model
 * events.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.PropertyChangeConstants;

import javax.swing.JPanel;

/**
 * Base panel with common methods for query views.
 */
public abstract class StandardView extends JPanel 
                                   implements ModelChangeListener,
                                              PropertyChangeConstants
{
  
  /**
   * Transient, so a serialized view carries no query and needs one set again before the delegating
   * methods work.
   */
  protected transient Query m_query;
  protected transient boolean m_bSetIconsCalled = false;

  public StandardView( Query query )
  {
    m_query = query;
  }
  
  public Query getQuery()
  {
    return m_query;
  }

  public void modelChangeCallback( ModelChangeEvent e )
  {
    // Does nothing by default; subclasses override to react to model changes.
  }
  
  public abstract void closing();

  public void busyOn()
  {
    WindowUtil.busyOn( this );
  }
  
  public void busyOff()
  {
    WindowUtil.busyOff( this );
  }
  
  /**
   * Ties the subclass's closing cleanup to garbage collection, in addition to any explicit call.
   */
  public void finalize()
  {
    closing();
  }

  public void addError( String msg )
  {
    m_query.getMessageHandler().addError( msg );
  }
  
  public void addError( Exception e )
  {
    m_query.getMessageHandler().addError( e );
  }
  
  public void addInternalError( Exception e )
  {
    m_query.getMessageHandler().addInternalError( e );
  }
  
  public void addInternalError( Throwable t )
  {
    m_query.getMessageHandler().addInternalError( t );
  }
  
  /**
   * Pending property changes are fired before messages are displayed, so listeners update before
   * the user sees results.
   */
  public void endQueryChange()
  {
    firePropertyChanges();
    MessageUtil.displayMessages( m_query.getMessageHandler() );
  }

  /**
   * Fires pending property changes first, then reports whether the message handler has recorded a
   * failure.
   */
  public boolean failureHasOccurred()
  {
    m_query.getPropertyChangeHandler().firePropertyChanges();
    return m_query.getMessageHandler().failureHasOccurred();
  }

  public void firePropertyChanges()
  {
    m_query.getPropertyChangeHandler().firePropertyChanges();
  }
  
  public void displayAndExitOnError()
  {
    MessageUtil.displayAndExitOnError( m_query.getMessageHandler() );
  }

  public void displayMessages()
  {
    MessageUtil.displayMessages( m_query.getMessageHandler() );
  }
  
  public boolean displayMessagesAndCheckForErrors()
  {
    return MessageUtil.displayMessagesAndCheckForErrors( m_query.getMessageHandler() );
  }

  /**
   * Works on any handler passed in, not only the query's own.
   */
  public boolean displayMessagesAndCheckForErrors( MessageHandler messages )
  {
    return MessageUtil.displayMessagesAndCheckForErrors( messages );
  }

}
