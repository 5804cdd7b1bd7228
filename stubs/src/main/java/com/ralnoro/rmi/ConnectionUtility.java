/* Stand-in for the outside library type com.ralnoro.rmi.ConnectionUtility: only the members this project calls. */
package com.ralnoro.rmi;

import java.awt.Cursor;
import java.util.Vector;

/** Connects a component's connections and shows it busy meanwhile. */
public class ConnectionUtility
{
    private final java.awt.Component m_owner;

    public ConnectionUtility( java.awt.Component owner )
    {
        m_owner = owner;
    }

    /** Shows the wait cursor on the owner while busy. */
    public void setBusy( boolean busy )
    {
        m_owner.setCursor( Cursor.getPredefinedCursor( busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR ) );
    }

    /** Connects each Connection in connections through the class factory. */
    public void connect( Rocf rocf, Vector connections )
    {
        for ( Object connection : connections )
            rocf.connect( (Connection) connection );
    }
}
