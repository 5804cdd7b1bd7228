/*
 * Abstract applet base that holds a Query and sends user-facing errors and messages through that
 * query's message handler and MessageUtil. Subclasses must implement closing, which finalize calls
 * when the applet is garbage collected. modelChangeCallback is an empty ModelChangeListener hook
 * for subclasses.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.PropertyChangeConstants;

import javax.swing.JApplet;

/**
 * This is a "stub" class for any applet that makes use of
 * standard error handling capability and <b>MUST</b> be overridden
 * for correct operation.
 *
 */
public abstract class StandardApplet extends JApplet implements ModelChangeListener,
                                                                           PropertyChangeConstants
{
   /**
    * Transient, so the query is not serialized and is null after deserialization until it is set
    * again.
    */
   protected transient Query m_query;
   protected transient boolean m_bSetIconsCalled = false;

   public StandardApplet(Query query)
   {
      m_query = query;
   }

   public Query getQuery()
   {
      return m_query;
   }

   public abstract void closing();

   public void finalize()
   {
      closing();
   }

   // Use these for non-System errors/messages directed to user

   public void addError(String message)
   {
      m_query.getMessageHandler().addError(message);
   }

   /**
    * Shows the handler's collected messages, the same as displayMessages.
    */
   public void endQueryChange()
   {
      MessageUtil.displayMessages(m_query.getMessageHandler());
   }

   public boolean failureHasOccurred()
   {
      // Pending property changes are fired first. Only then is the message handler asked whether a
      // failure has been recorded.
      m_query.getPropertyChangeHandler().firePropertyChanges();
      return m_query.getMessageHandler().failureHasOccurred();
   }

   public void firePropertyChanges()
   {
      m_query.getPropertyChangeHandler().firePropertyChanges();
   }

   public void displayAndExitOnError()
   {
      MessageUtil.displayAndExitOnError(m_query.getMessageHandler());
   }

   public void displayMessages()
   {
      MessageUtil.displayMessages(m_query.getMessageHandler());
   }

   public void modelChangeCallback(ModelChangeEvent event)
   {
   }


}
