package com.ralnoro.query.visuals;

/**
 * Interface implemented by Query Builder visual components that wish to be
 * displayed in a QueryComponentDialog.
 */
public interface QueryComponentInterface{

    /**
     * Method is called when the dialog is about to close
     */
    public void closing();
    /**
     * Method is called when the OK button is pressed in the enclosing dialog.
     * It is an opportunity to keep the final option values, if valid.
     * @return True if the user inputs were valid.
     */
    public boolean validateInput();

    /**
     * Method is called to do one set of data exchange, between this object
     * the underlying nested GUI components.  The exchange may be from this
     * object to the GUI components, or vice versa, depending on the
     * parameter.
     *
     * @param inbound True if data flows from the GUI components to this
     * object
     */
    public void doDataExchange(boolean inbound);
}
