/*
 * Shows a MessageHandler's messages later on the Swing event thread; the constructor queues the
 * job itself.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.models.MessageHandler;

import javax.swing.SwingUtilities;

class DisplayLater implements Runnable 
{
    protected MessageHandler m_messageHandler;
    public DisplayLater(MessageHandler messageHandler) {
        m_messageHandler = messageHandler;
        // The handler is stored first, because run reads it.
        SwingUtilities.invokeLater(this);
    }
        
    public void run() {
        MessageUtil.displayMessages(m_messageHandler);
    }
}
