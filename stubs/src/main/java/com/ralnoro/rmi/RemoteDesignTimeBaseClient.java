/* Stand-in for the outside library type com.ralnoro.rmi.RemoteDesignTimeBaseClient: only the members this project calls. */
package com.ralnoro.rmi;

/**
 * Base of the design-time placeholders of remote models. A placeholder implements the model's
 * interface; Rocf.newInstance(Connection, RemoteDesignTimeBaseClient) replaces it with a live instance.
 */
public class RemoteDesignTimeBaseClient implements java.io.Serializable
{
}
