/*
 * Runs a named method on a receiver object on a background thread while the calling thread waits
 * for it. A modal progress-and-cancel dialog appears only if the call outlasts a delay. exec
 * resets the per-call fields, records the method names and arguments, and calls doIt. doIt runs
 * doItQuick, which starts DataBaseQueryThread and polls it for up to the delay, then doItLong,
 * which opens a DataBaseProgressIndicator and a ProgressPingPongThread that pulses it. The query
 * thread stores its result in m_results and disposes the dialog, which releases the modal show in
 * doItLong. Dialog creation and the query thread's finishing step lock the same request object, so
 * the thread either finishes before a dialog is built or finds that dialog and disposes it.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.MessageHandler;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class DataBaseUIRequest
{

    private static final boolean debug = false;
    protected static QueryResource bundle = new QueryResource(DataBaseUIRequest.class);
    protected String m_strMethod;
    protected String m_strCancelMethod;
    protected String m_strCleanupMethod;
    protected Object m_requestInfo;
    protected MessageHandler m_messages;
    protected Object m_receiver;
    protected Class m_lastParmLookupClass;
    protected String m_messageText;
    protected String m_titleText;
    /**
     * In milliseconds; every constructor sets 1000.
     */
    protected int m_delayBeforeProgressCancelDialogAppearance;
    /**
     * Written by the query thread only while it is still the current m_queryThread.
     */
    protected Object m_results;
    protected DataBaseQueryThread m_queryThread;
    protected Frame m_parentFrame;
    protected JDialog m_parentDialog;
    protected Component m_parentComponent;
    /**
     * Set by requestCancel only when the data source allows cancelling; the progress dialog reads
     * it to decide whether to close.
     */
    protected boolean m_cancellationRequested;
    protected Query m_query;
    protected DataBaseProgressIndicator m_ProgressCancelDialog;
    static class ProgressPingPongThread extends Thread
    {

        DataBaseUIRequest m_request;
        private final DataBaseUIRequest outer;

        /**
         * If the dialog is null the first loop exits at once and the second never runs. Otherwise
         * it waits in 100 ms steps until the dialog is on screen, then pulses it every 100 ms
         * until the query thread dies or the dialog closes.
         */
        public void run()
        {
            Thread queryThread = m_request.m_queryThread;
            while (m_request.m_ProgressCancelDialog != null && !m_request.m_ProgressCancelDialog.isShowing())
                WindowUtil.sleep(100);
            JDialog progIndicator = m_request.m_ProgressCancelDialog;
            int tickCount = 0;
            while (queryThread != null && queryThread.isAlive()
                    && progIndicator != null && progIndicator.isShowing())
            {
                tickCount++;
                m_request.m_ProgressCancelDialog.showActivity();
                WindowUtil.sleep(100);
            }
        }

        public ProgressPingPongThread(DataBaseUIRequest outer, DataBaseUIRequest request)
        {
            super();
            this.outer = outer;
            m_request = request;
        }
    }

    static class DataBaseQueryThread extends Thread
    {

        DataBaseUIRequest m_request;
        private final DataBaseUIRequest outer;

        /**
         * Set under the request lock, and doItLong reads it under the same lock to decide whether
         * a dialog is still needed.
         */
        boolean m_finished;

        public DataBaseQueryThread(DataBaseUIRequest outer, DataBaseUIRequest req)
        {
            super();
            this.outer = outer;
            m_request = req;
        }

        public void run()
        {
            // Runs outside any lock, so cancel requests and the dialog proceed while the callback
            // executes.
            Object results = m_request.doTheQuery();
            // Same monitor doItLong takes before clearing m_queryThread after a cancel, so a
            // thread that is no longer current discards its result instead of storing it.
            synchronized(this)
            {
                if (m_request.m_queryThread == this)
                    m_request.m_results = results;
            }
            // Same lock doItLong holds while building the dialog. Disposing the modal dialog
            // returns control from show() in doItLong, and the field is then nulled.
            synchronized (m_request)
            {
                if (outer.m_ProgressCancelDialog != null)
                {
                    WindowUtil.sleep(350);
                    outer.m_ProgressCancelDialog.dispose();
                    outer.m_ProgressCancelDialog = null;
                }
                m_finished = true;
            }
        }
    }

    /**
     * Given to the clipboard when the SQL text is copied in requestCancel; losing ownership needs
     * no action.
     */
    static class ClipboardObserver implements ClipboardOwner
    {
        public void lostOwnership(Clipboard clipboard, Transferable contents)
        {
                // do nothing
        }

    }


    public DataBaseUIRequest(Query query, Frame parent)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        m_parentFrame = parent;
        m_query = query;
    }

    public DataBaseUIRequest(Query query, Frame parent, String message)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        m_messageText = message;
        m_parentFrame = parent;
        m_query = query;
    }

    public DataBaseUIRequest(Query query, Frame parent, String message, String title)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        m_messageText = message;
        m_titleText = title;
        m_parentFrame = parent;
        m_query = query;
    }

    /**
     * The dialog is reduced to its frame through WindowUtil.getParentFrame, so the progress dialog
     * is parented on that frame.
     */
    public DataBaseUIRequest(Query query, JDialog parent)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        m_parentFrame = WindowUtil.getParentFrame(parent);
        m_query = query;
    }

    /**
     * Unlike the other JDialog constructors, this one uses setParent, which looks for the nearest
     * visible window.
     */
    public DataBaseUIRequest(Query query, JDialog parent, String message)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        m_messageText = message;
        setParent(parent);
        m_query = query;
    }

    public DataBaseUIRequest(Query query, JDialog parent, String message, String title)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        m_messageText = message;
        m_titleText = title;
        m_parentFrame = WindowUtil.getParentFrame(parent);
        m_query = query;
    }

    /**
     * setParent walks up from the component to its enclosing visible JDialog or Frame.
     */
    public DataBaseUIRequest(Query query, JComponent parent)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        setParent(parent);
        m_query = query;
    }

    public DataBaseUIRequest(Query query, JComponent parent, String message)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        m_messageText = message;
        setParent(parent);
        m_query = query;
    }

    public DataBaseUIRequest(Query query, JComponent parent, String message, String title)
    {
        m_delayBeforeProgressCancelDialogAppearance = 1000;
        m_cancellationRequested = false;
        m_messageText = message;
        m_titleText = title;
        setParent(parent);
        m_query = query;
    }

    public boolean wasCancelRequested()
    {
        return m_cancellationRequested;
    }

    public int getDelayBeforeProgressCancelDialog()
    {
        return m_delayBeforeProgressCancelDialogAppearance;
    }

    /**
     * Negative values fall back to 1500 ms, not the 1000 ms the constructors use. Zero makes
     * doItQuick return right after starting the thread, so the dialog appears at once if the query
     * is still running.
     */
    public void setDelayBeforeProgressCancelDialog(int val)
    {
        if (val < 0)
            m_delayBeforeProgressCancelDialogAppearance = 1500;
        else
            m_delayBeforeProgressCancelDialogAppearance = val;
    }

    /**
     * Cancel and cleanup names may be null. When requestInfo is null every callback is looked up
     * with no parameters; otherwise with (Object, MessageHandler), and it is passed requestInfo
     * and messages.
     */
    public Object exec(Object receiver, String strMethod, String strCancelMethod, String strCleanupMethod, Object requestInfo, MessageHandler messages)
    {
        resetVars();
        m_strMethod = strMethod;
        m_strCancelMethod = strCancelMethod;
        m_strCleanupMethod = strCleanupMethod;
        m_requestInfo = requestInfo;
        m_messages = messages;
        m_receiver = receiver;
        return doIt();
    }

    /**
     * Leaves the cancel method null, so requestCancel only sets the flag.
     */
    public Object exec(Object receiver, String strMethod, Object requestInfo, MessageHandler messages)
    {
        resetVars();
        m_strMethod = strMethod;
        m_requestInfo = requestInfo;
        m_messages = messages;
        m_receiver = receiver;
        return doIt();
    }

    /**
     * Without requestInfo the method must take no parameters; messages come from the query.
     */
    public Object exec(Object receiver, String strMethodName)
    {
        resetVars();
        m_strMethod = strMethodName;
        m_messages = m_query.getMessageHandler();
        m_receiver = receiver;
        return doIt();
    }

    /**
     * Clears per-call state so one request object can run several calls. Parent, message, title,
     * delay and m_messages are kept; each exec sets m_messages again.
     */
    private void resetVars()
    {
        m_results = null;
        m_lastParmLookupClass = null;
        m_strMethod = null;
        m_strCancelMethod = null;
        m_strCleanupMethod = null;
        m_requestInfo = null;
        m_receiver = null;
        m_queryThread = null;
        m_cancellationRequested = false;
        m_ProgressCancelDialog = null;
    }

    protected boolean queryStillRunning()
    {
        boolean retVal = false;
        if (m_queryThread != null && m_queryThread.isAlive())
            retVal = true;
        return retVal;
    }

    public String getMessage()
    {
        if (m_messageText == null)
            return bundle.getString("DataBaseUIRequest.RetrievingData.txt");
        else
            return m_messageText;
    }

    public void setMessage(String text)
    {
        m_messageText = text;
    }

    public String getTitle()
    {
        if (m_titleText == null)
            return bundle.messageString("DatabaseUIRequest.Title.Accessing.txt");
        else
            return m_titleText;
    }

    public void setTitle(String text)
    {
        m_titleText = text;
    }

    /**
     * Wraps the run between busyOn and busyOff on the parent component. An exception from
     * starting, waiting or the dialog is added to m_messages as an internal error, and null is
     * returned.
     */
    protected Object doIt()
    {
        Object returnVal = null;
        WindowUtil.busyOn(m_parentComponent);
        try
        {
            doItQuick();
            if (queryStillRunning())
                doItLong();
            // Null when the callback failed or returned null, or when its result was discarded
            // after a cancel.
            returnVal = m_results;
        }
        catch (Exception e)
        {
            WindowUtil.busyOff(m_parentComponent);
            m_messages.addInternalError(e);
        }
        WindowUtil.busyOff(m_parentComponent);
        return returnVal;
    }

    /**
     * With the default 1000 ms delay the thread is checked at 0, 250, 500 and 750 ms. After the
     * fourth 250 ms sleep the wait reaches 1000, which is not below 1000, so the loop ends and
     * doIt's queryStillRunning check decides. A 600 ms delay ends after three sleeps, at 750.
     */
    protected void doItQuick()
    {
        long howLongWeBeenWaiting = 0L;
        m_queryThread = new DataBaseQueryThread(this, this);
        // 5 is Thread.NORM_PRIORITY.
        m_queryThread.setPriority(5);
        m_queryThread.start();
        if (getDelayBeforeProgressCancelDialog() == 0)
            return;
        // Poll the query thread until it finishes or the dialog delay has elapsed
        do
        {
            if (!queryStillRunning())
            {
                // Cleared so doIt's queryStillRunning check is false and doItLong is skipped.
                m_queryThread = null;
                return;
            }
            WindowUtil.sleep(250);
            howLongWeBeenWaiting += 250L;
        } while (howLongWeBeenWaiting < (long)getDelayBeforeProgressCancelDialog());
    }

    /**
     * Uses the same lookup rules as doTheQuery and reports failures through the static
     * MessageHandler methods; does nothing when no cleanup method was given.
     */
    public void requestCleanup()
    {
        Object retval = null;
        try
        {
            if (m_strCleanupMethod != null)
            {
                Method callback;
                if (m_requestInfo == null)
                {
                    callback = m_receiver.getClass().getMethod(m_strCleanupMethod, null);
                    retval = callback.invoke(m_receiver, null);
                } else
                {
                    Class parmClassArray[] = {
                        Object.class, MessageHandler.class
                    };
                    Object actualParmArray[] = {
                        m_requestInfo, m_messages
                    };
                    callback = m_receiver.getClass().getMethod(m_strCleanupMethod, parmClassArray);
                    retval = callback.invoke(m_receiver, actualParmArray);
                }
            }
        }
        catch (NoSuchMethodException e)
        {
            MessageHandler.addStaticError((new StringBuffer()).append(bundle.messageString("CommonUI.unableRegisterCallbackMethod.txt")).append(m_strMethod).append("\n").append(e.getMessage()).toString());
            MessageHandler.addStaticError(e);
        }
        catch (InvocationTargetException e)
        {
            MessageHandler.addStaticError(bundle.messageString("CommonUI.invokeError.fmt.txt", m_strMethod));
            MessageHandler.addStaticError(e);
        }
        catch (Exception e)
        {
            String extra = e.getMessage();
            if (extra == null)
                extra = e.toString();
            MessageHandler.addStaticError((new StringBuffer()).append(bundle.messageString("CommonUI.CallingCallbackMethod.txt")).append(m_strMethod).append("\n").append(extra).toString());
        }
    }

    public void requestCancel()
    {
        // Such a query cannot be stopped. The user gets four warnings, and the query's SQL,
        // formatted by QueryUtils.formatSql, is placed on the system clipboard. The flag stays
        // false, so the dialog remains open.
        if (m_query.getDataSource().supportsSingleThreadDataAccessOnly()) {
            m_messages.addWarning(bundle.getString("DataBaseUIRequest.nocancelmsg1.txt"));
            m_messages.addWarning(bundle.getString("DataBaseUIRequest.nocancelmsg2.txt"));
            m_messages.addWarning(bundle.getString("DataBaseUIRequest.nocancelmsg3.txt"));
            m_messages.addWarning(bundle.getString("DataBaseUIRequest.nocancelmsg4.txt"));
            try
            {
                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                String srcData = m_query.getSql();
                srcData = QueryUtils.formatSql(srcData, m_query.getDataSource());
                final StringSelection contents = new StringSelection(srcData);
                clipboard.setContents(contents, new ClipboardObserver());
            }
            catch (Throwable e) {}
            MessageUtil.displayMessages(m_messages);
            return;
        }
        // Set before the callback, so the dialog closes even when no cancel method exists or it
        // fails.
        m_cancellationRequested = true;

        Object retval = null;
        try
        {
            if (m_strCancelMethod != null)
            {
                Method callback;
                if (m_requestInfo == null)
                {
                    callback = m_receiver.getClass().getMethod(m_strCancelMethod, null);
                    retval = callback.invoke(m_receiver, null);
                } else
                {
                    Class parmClassArray[] = {
                        Object.class, MessageHandler.class
                    };
                    Object actualParmArray[] = {
                        m_requestInfo, m_messages
                    };
                    callback = m_receiver.getClass().getMethod(m_strCancelMethod, parmClassArray);
                    retval = callback.invoke(m_receiver, actualParmArray);
                }
            }
        }
        catch (NoSuchMethodException e)
        {
            MessageHandler.addStaticError((new StringBuffer()).append(bundle.messageString("CommonUI.unableRegisterCallbackMethod.txt")).append(m_strMethod).append("\n").append(e.getMessage()).toString());
            MessageHandler.addStaticError(e);
        }
        catch (InvocationTargetException e)
        {
            MessageHandler.addStaticError(bundle.messageString("CommonUI.invokeError.fmt.txt", m_strMethod));
            MessageHandler.addStaticError(e);
        }
        catch (Exception e)
        {
            String extra = e.getMessage();
            if (extra == null)
                extra = e.toString();
            MessageHandler.addStaticError((new StringBuffer()).append(bundle.messageString("CommonUI.CallingCallbackMethod.txt")).append(m_strMethod).append("\n").append(extra).toString());
        }
    }

    public DataBaseProgressIndicator makeDialog(Frame frame, DataBaseUIRequest dbUIRequest, String title, String message)
    {
        return new DataBaseProgressIndicator(frame, dbUIRequest, title, message);
    }

    /**
     * Prefers the frame, then the dialog. It returns null when neither is set, and then doItLong
     * shows nothing and the ping-pong thread ends at once.
     */
    private DataBaseProgressIndicator makeDialog(DataBaseUIRequest dbUIRequest, String title, String message)
    {
        DataBaseProgressIndicator indicatorDialog = null;
        if (m_parentFrame != null)
            indicatorDialog = new DataBaseProgressIndicator(m_parentFrame, dbUIRequest, title, message);
        else if (m_parentDialog != null)
            indicatorDialog = new DataBaseProgressIndicator(m_parentDialog, dbUIRequest, title, message);
        return indicatorDialog;
    }

    protected void doItLong()
    {
        if (queryStillRunning())
        {
            synchronized(this)
            {
                // Checks again under the request lock that the thread is still current and
                // unfinished; a thread that finished during the delay gets no dialog.
                if (m_queryThread != null && !m_queryThread.m_finished)
                {
                    m_ProgressCancelDialog = makeDialog(this, getTitle(), getMessage());
                    Thread dialogUpdater = new ProgressPingPongThread(this, this);
                    dialogUpdater.start();
                }
            }
            // Skips showing when a result has already arrived. show() is modal and blocks until
            // the query thread or a successful cancel disposes the dialog.
            if (m_ProgressCancelDialog != null && m_results == null)
            {
                try
                {
                    m_ProgressCancelDialog.show();
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
            // After a cancel, clearing m_queryThread under the thread's own lock makes a
            // still-running query thread drop its result when it ends.
            if (m_queryThread != null)
                synchronized(m_queryThread)
                {
                    if (m_cancellationRequested)
                        m_queryThread = null;
                }
        }
    }

    /**
     * Returns null when no receiver or method name is set, or when the lookup or call fails.
     * Class.getMethod finds only public methods, including inherited ones.
     */
    public Object doTheQuery()
    {
        Object retval = null;
        if (m_receiver != null && m_strMethod != null)
        {
            Class parmClassArray[] = null;
            Object actualParmArray[] = null;
            try
            {
                Method callback;
                if (m_requestInfo == null)
                {
                    // A null parameter-type array means the method must take no parameters.
                    callback = m_receiver.getClass().getMethod(m_strMethod, null);
                    retval = callback.invoke(m_receiver, null);
                } else
                {
                    parmClassArray = (new Class[] {
                        Object.class, MessageHandler.class
                    });
                    actualParmArray = (new Object[] {
                        m_requestInfo, m_messages
                    });
                    callback = m_receiver.getClass().getMethod(m_strMethod, parmClassArray);
                    retval = callback.invoke(m_receiver, actualParmArray);
                }
            }
            catch (NoSuchMethodException e)
            {
                MessageHandler.addStaticError((new StringBuffer()).append(bundle.messageString("CommonUI.unableRegisterCallbackMethod.txt")).append(m_strMethod).append("\n").append(e.getMessage()).append(parmClassArray).toString());
                MessageHandler.addStaticError(e);
            }
            catch (InvocationTargetException e)
            {
                MessageHandler.addStaticError(bundle.messageString("CommonUI.invokeError.fmt.txt", m_strMethod));
                MessageHandler.addStaticError(e);
            }
            catch (Exception e)
            {
                String extra = e.getMessage();
                if (extra == null)
                    extra = e.toString();
                MessageHandler.addStaticError((new StringBuffer()).append(bundle.messageString("CommonUI.CallingCallbackMethod.txt")).append(m_strMethod).append("\n").append(extra).append(actualParmArray).toString());
            }
        }
        return retval;
    }

    /**
     * Starts at comp itself and climbs getParent links. For a component inside a visible JDialog
     * it returns that JDialog; hidden windows are passed over, and null comes back when no visible
     * JDialog or Frame encloses it.
     */
    private Component getParentComponent(Component comp)
    {
        Component returnParentComponent = null;
        for (Component parent = comp; parent != null; parent = parent.getParent())
            if (((parent instanceof JDialog) || (parent instanceof Frame)) && parent.isVisible())
            {
                returnParentComponent = parent;
                break;
            }

        return returnParentComponent;
    }

    /**
     * Both fields are cleared first so that at most one is set; the found window also becomes
     * m_parentComponent, used by doIt for busyOn and busyOff.
     */
    private void setParent(Component parent)
    {
        m_parentFrame = null;
        m_parentDialog = null;
        Component tempParent = getParentComponent(parent);
        m_parentComponent = tempParent;
        if (tempParent instanceof JDialog)
            m_parentDialog = (JDialog)tempParent;
        else if (tempParent instanceof Frame)
            m_parentFrame = (Frame)tempParent;
    }

}
