/* Stand-in for the outside library type com.ralnoro.iom.SAS.IWorkspace: only the members this project calls. */
package com.ralnoro.iom.SAS;

/** A server workspace: one session with its services. */
public interface IWorkspace
{
    /** @return the service that runs programs and keeps the log */
    ILanguageService LanguageService();

    /** @return the data service, from which an MVAConnection is made */
    Object DataService();

    void Close();
}
