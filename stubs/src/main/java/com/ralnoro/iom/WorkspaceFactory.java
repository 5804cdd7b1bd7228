/* Stand-in for the outside library type com.ralnoro.iom.WorkspaceFactory: only the members this project calls. */
package com.ralnoro.iom;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.rio.AnalyticsSession;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Makes workspaces. The server properties (host, port, user, ...) are only recorded: the
 * workspace runs in this process and opens no network connection.
 */
public class WorkspaceFactory
{
    public IWorkspace createWorkspaceByServer( Properties server )
    {
        return new Workspace( server );
    }

    private static class Workspace implements IWorkspace
    {
        private final Properties m_server;
        private final Language m_language = new Language();

        Workspace( Properties server )
        {
            m_server = server;
        }

        public ILanguageService LanguageService()
        {
            return m_language;
        }

        public Object DataService()
        {
            return this;
        }

        public void Close()
        {
            m_language.m_log.clear();
        }
    }

    /** Runs submitted code in the workspace's AnalyticsSession; the log holds what each run wrote. */
    private static class Language implements ILanguageService
    {
        final List<String> m_log = new ArrayList<>();

        public void Submit( String programText )
        {
            m_log.addAll( Arrays.asList( AnalyticsSession.of( this ).submit( programText ).split( "\r?\n" ) ) );
        }

        public String FlushLog( int maxChars )
        {
            String text = String.join( "\n", m_log );
            m_log.clear();
            if ( maxChars > 0 && text.length() > maxChars )
            {
                m_log.add( text.substring( maxChars ) );
                text = text.substring( 0, maxChars );
            }
            return text;
        }

        public void FlushLogLines( int maxLines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes,
                StringSeqHolder lines )
        {
            List<String> taken = m_log.subList( 0, Math.min( maxLines, m_log.size() ) );
            lines.value = String.join( "\n", taken );
            taken.clear();
        }
    }
}
