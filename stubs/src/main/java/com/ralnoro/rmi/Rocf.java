/* Stand-in for the outside library type com.ralnoro.rmi.Rocf: only the members this project calls. */
package com.ralnoro.rmi;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class factory for remote model instances on a connection. For a model interface named
 * p.NameInterface the instance is of class p.Name, made with its (Connection) constructor if it
 * has one, else with its no-argument constructor; a class is made directly.
 */
public class Rocf
{
    private final List<Connection> m_connections = new ArrayList<>();
    private final Map<List<Object>, Object> m_shared = new HashMap<>();

    public Rocf()
    {
    }

    /** @param owner the component the factory works for */
    public Rocf( java.awt.Component owner )
    {
    }

    /** Opens the connection if needed; stop() closes it again. */
    public void connect( Connection connection )
    {
        if ( !connection.isConnected() )
            connection.connect();
        if ( !m_connections.contains( connection ) )
            m_connections.add( connection );
    }

    /** Drops the shared instances and stops every connection this factory connected. */
    public void stop()
    {
        m_shared.clear();
        for ( Connection connection : m_connections )
            connection.stop();
        m_connections.clear();
    }

    /**
     * @param type a model interface or class, or an object whose class is to be made
     * @return a new instance of it on the connection
     */
    public Object newInstance( Object type, Connection connection )
    {
        Class<?> api = type instanceof Class ? (Class<?>) type : type.getClass();
        String name = api.getName();
        try
        {
            Class<?> impl = api.isInterface() && name.endsWith( "Interface" )
                    ? Class.forName( name.substring( 0, name.length() - "Interface".length() ) ) : api;
            for ( Constructor<?> c : impl.getConstructors() )
                if ( Arrays.equals( c.getParameterTypes(), new Class<?>[] { Connection.class } ) )
                    return c.newInstance( connection );
            return impl.getConstructor().newInstance();
        }
        catch ( ReflectiveOperationException e )
        {
            throw new IllegalStateException( "The server cannot make a " + name, e );
        }
    }

    /** @return a live instance of the model interface that the design-time client implements */
    public Object newInstance( Connection connection, RemoteDesignTimeBaseClient client )
    {
        for ( Class<?> api : client.getClass().getInterfaces() )
            if ( api != java.io.Serializable.class )
                return newInstance( api, connection );
        throw new IllegalArgumentException( client.getClass().getName() + " implements no model interface" );
    }

    /** @return the instance of type shared by all callers on the connection, made on first use */
    public Object getInstance( Object type, Connection connection )
    {
        Class<?> api = type instanceof Class ? (Class<?>) type : type.getClass();
        List<Object> key = Arrays.asList( api, connection );
        Object instance = m_shared.get( key );
        if ( instance == null )
        {
            instance = newInstance( api, connection );
            m_shared.put( key, instance );
        }
        return instance;
    }
}
