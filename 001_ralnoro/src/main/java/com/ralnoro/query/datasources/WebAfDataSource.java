/*
 * Exposes a remote SAS session as a tree-shaped data source: the session's libraries become
 * containers, their data sets become tables, and each table's variables become columns. Remote
 * work goes through interfaces made by the connection's class factory (m_rocf).
 * createROCFComponents must run before refresh, because refresh, the cache builders and
 * executeProcSql depend on m_rocfConnected, m_subI and m_sclv2Interface. Libraries list their
 * members only when first asked, and tables read their columns the same way. Table construction
 * lazily rebuilds two shared caches, m_tableOrViewTable and m_columnIndex, which the refresh
 * methods clear. Static helpers rewrite PW/READ/ALTER/WRITE options in query text so view SQL can
 * be stored and read back through dictionary.remember or DESCRIBE VIEW.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.MissingValues;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.parser.Token;
import com.ralnoro.query.parser.TokenList;
import com.ralnoro.query.parser.Tokenizer;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.rmi.Connection;
import com.ralnoro.rmi.Rocf;
import com.ralnoro.sasserver.dataset.DataSetInterface;
import com.ralnoro.sasserver.datasetinfo.DataSetInfoInterface;
import com.ralnoro.sasserver.librarylist.LibraryListInterface;
import com.ralnoro.sasserver.sasfilelist.DataSetListInterface;
import com.ralnoro.sasserver.sclfuncs.SclfuncsV2Interface;
import com.ralnoro.sasserver.submit.SubmitInterface;
import com.ralnoro.table.TableException;
import com.ralnoro.query.visuals.FilterTreeView;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The constants interface is implemented only to reach its names unqualified. All remote calls
 * share the single m_connection/m_rocf pair.
 */
public class WebAfDataSource extends DataSource implements ExpressionConstants
{

    /**
     * Live link to the remote session. setConnection or createConnection assigns it, and close()
     * stops it and sets it to null.
     */
    protected Connection m_connection;
    /**
     * Class factory taken from the connection, used to create every remote interface.
     * createConnection and createROCFComponents set it, and close() stops it.
     */
    protected Rocf m_rocf;
    protected String m_host;
    /**
     * Built in _initialize from this data source and returned by getProperties. It also seeds the
     * SasSqlLogic kept in m_sqlLogicProp.
     */
    protected transient SqlProperties m_properties;

    protected transient SqlLogic m_sqlLogic;
    protected transient boolean m_bHasSchemas = false;
    /**
     * Set to true only after m_rocf.connect succeeds in createROCFComponents. While it is false,
     * refresh, refreshAllTableData and refreshAllIndexData return without touching the remote
     * session.
     */
    protected transient boolean m_rocfConnected = false;
    protected transient String[] m_strTableTypes = { "DATA", "VIEW" };

    /**
     * False while the first refresh inside _initialize runs, and true once it has finished.
     */
    protected transient boolean m_bInitDone;

    /**
     * One WebAfDataSourceContainer per library name. The first refresh creates it, and later
     * refreshes reconcile it against m_names by adding new libraries and removing vanished ones.
     */
    protected transient DataSourceContainerList m_containerList;
    /**
     * Library names from the most recent refresh, mixed-cased when m_makeMixedCaseLibnames is set.
     * Each refresh replaces it with a new, possibly empty, Vector.
     */
    protected transient Vector m_names;

    /**
     * Name createView uses when it is given null; _initialize sets it to "_wbqry".
     */
    protected transient String m_defaultTableName;
    /**
     * Holds either "view" or "table", as normalised by setTableOrView.
     */
    protected transient String m_strTableOrView;


    /**
     * Static, so the warning about DESCRIBE VIEW on version 6/7 sessions is shown at most once
     * across all instances in the JVM, and not at all when configuration disables it.
     */
    protected static transient boolean m_nonV8DescribeViewWarningShown = false;
    /**
     * Read once at class load, defaulting to true. When set, refresh turns library names such as
     * "SASUSER" into "Sasuser".
     */
    protected static transient boolean m_makeMixedCaseLibnames = QueryConfiguration.getConfigurationBoolean("WebAfDataSource.makeMixedCaseLibnames.notrans", true);

    /**
     * Maps "lib.member" strings to a protection string whose letters R, W and A mark read, write
     * and alter passwords. _initialize creates it empty, and _commonInit consults it when no
     * password is passed in.
     */
    protected transient Hashtable passwdTable;
    /**
     * Keys are "LIB.MEMBER.COLUMN" for index-position-0 columns, and presence is all that matters.
     * Null means stale: _commonInit and _saveDetailInfo rebuild it through refreshAllIndexData.
     */
    protected transient Hashtable m_columnIndex;
    /**
     * Maps upper-cased "LIB.MEMBER" keys to "VIEW" for every view in the session, and members with
     * no entry count as tables. Null means stale, and refreshAllTableData rebuilds it.
     */
    protected transient Hashtable m_tableOrViewTable;


    protected transient DataSetInterface m_allTableData;
    /**
     * Remote data set over sashelp.vsview. It is created once by _initViewTable and refreshed in
     * place on later calls.
     */
    private transient DataSetInterface m_allViewsInSession;

    /**
     * Remote data set over sashelp.vindex, limited to four columns and rows with indxpos 0 or
     * missing. It is created on first use and then only refreshed.
     */
    private transient DataSetInterface allIndexData;

    /**
     * Shared submit interface from createROCFComponents. executeProcSql and getReadPassword submit
     * program text through it one block at a time.
     */
    protected transient SubmitInterface m_subI;
    /**
     * Shared data-set-info interface. getReadPassword points it at a table to see whether the data
     * set can be opened.
     */
    protected transient DataSetInfoInterface m_dsInfo;
    /**
     * Reads session macro variables with symgetn, such as SQLRC and SYSERR after each submission.
     */
    protected transient SclfuncsV2Interface m_sclv2Interface;


    /**
     * Message bundles keyed by class. visualsBundle supplies the password dialog texts shared with
     * the tree view.
     */
    protected static QueryResource bundle = new QueryResource(WebAfDataSource.class);
    protected static QueryResource visualsBundle = new QueryResource(FilterTreeView.class);

    /**
     * setConnection copies the host into m_name, m_description and m_host. _initialize then builds
     * the remote components on that connection.
     */
    public WebAfDataSource(Connection conn, MessageHandler messages) throws QueryException
    {
        super(messages);
        setConnection(conn);
        _initialize();
    }

    public WebAfDataSource(Connection conn, MessageHandler messages, String strTableName) throws QueryException
    {
        super(messages);
        setConnection(conn);
        _initialize();
    }

    /**
     * No connection is set here, so createROCFComponents, run from _initialize, creates one itself
     * before connecting.
     */
    public WebAfDataSource() throws QueryException
    {
        _initialize();
    }

    /**
     * Produces the stored form of a query: optional line-break removal, then password masking,
     * then wrapping in <SQL>...</SQL>. decodeQueryForRemember requires that wrapper. For example
     * "select a\nfrom t" becomes "<SQL>select a from t</SQL>" when stripping is enabled; password
     * options are masked as encodeQueryPasswords describes.
     */
    static public String encodeQueryForRemember(
        String originalQuery,
        Query        query,
        String       passwordOnView)
    {
        String encodedString = originalQuery;
        // Each \n becomes a space and each \r is removed, in that order. So "a\r\nb" first becomes
        // "a\r b" and then "a b".
        if ((QueryConfiguration.getConfigurationBoolean("rememberingStripNewLines.notrans", false)))
        {
            while (encodedString.indexOf('\n') != -1)
            {
                int nl = encodedString.indexOf('\n');
                String prefix = encodedString.substring(0, nl);
                String suffix = "";
                // The newline was found at index nl, so substring(nl + 1) gives an empty suffix
                // when it is the last character.
                if (encodedString.length() > nl)
                    suffix = encodedString.substring(nl + 1);

                encodedString = prefix + " " + suffix;

            }
            while (encodedString.indexOf('\r') != -1)
            {
                int nl = encodedString.indexOf('\r');
                String prefix = encodedString.substring(0, nl);
                String suffix = "";
                if (encodedString.length() > nl)
                    suffix = encodedString.substring(nl + 1);

                encodedString = prefix + suffix;

            }

        }

        // Masking happens before the tags are added, so the tokenizer sees only the SQL text.
        encodedString = encodeQueryPasswords(encodedString, query, passwordOnView);

        // decodeQueryForRemember searches for the first "<SQL>" and the last "</SQL>", so the
        // wrapper must stay exactly like this.
        encodedString = "<SQL>" + encodedString + "</SQL>";

        return encodedString;
    }

    /**
     * Slides a three-token window over the query. When the middle token is "=" and the first is
     * PW, READ, ALTER or WRITE, the option is rewritten, so "LIB.T(PW=abc)" comes out with
     * "PW=XXX" in place of "PW=abc". All other tokens are copied through the accumulator in order.
     */
    static public String encodeQueryPasswords(
        String       originalQuery,
        Query        query,
        String       passwordOnView)
    {
        Tokenizer     tokenizer         = new Tokenizer(query.getDataSource(), originalQuery, query.getMessageHandler());
        TokenList     tokens            = tokenizer.getSimpleTokens();
        String        strippedString    = "";
        int           lastprocessed     = 0;

        // Collects tokens not yet written to strippedString. It starts empty and is flushed
        // whenever an option is rewritten.
        TokenList     accumulator  		= new TokenList(tokens, 0, 0, false);

        // The loop stops two tokens short so that i+2 stays in range. Those tail tokens are added
        // after the loop.
        for (int i = 0; i < tokens.size() - 2; i++)
        {
            Token first  = tokens.elementAt(i);
            Token second = tokens.elementAt(i+1);
            Token third  = tokens.elementAt(i+2);

            // Only the exact token "=" triggers the check, and the option name is compared
            // case-insensitively, so "pw" and "PW" both match.
            if (second.toString().equals("="))
            {
                if (     first.toString().equalsIgnoreCase("PW")
                         || first.toString().equalsIgnoreCase("READ")
                         || first.toString().equalsIgnoreCase("ALTER")
                         || first.toString().equalsIgnoreCase("WRITE"))
                {
                    // Pending tokens are flushed first so the rewritten option keeps its place in
                    // the text.
                    strippedString += accumulator.toString();
                    // With a non-empty view password the value is kept in encrypted form so
                    // decodeQueryPasswords can decrypt it later. Otherwise the literal XXX is
                    // written, which the decoder treats as a request to prompt.
                    if (passwordOnView != null && passwordOnView.length() > 0)
                        strippedString += first.toString() + "=" + QueryUtils.safeEncrypt(third.toString()) + " ";
                    else
                        strippedString += first.toString() + "=XXX " ;

                    accumulator.removeAllElements();

                    // Marks the value token as consumed. Together with the jump below and the
                    // loop's i++, scanning resumes at the token after the value.
                    lastprocessed = i + 2;
                    i = i + 2; // skip past the "=" and the password value
                }
                else
                {
                    // A non-password "=" pair only emits its first token, and the following tokens
                    // are handled as the window moves on.
                    accumulator.addElement(first);
                    lastprocessed = i ;
                }

            }
            else
            {
                accumulator.addElement(first);
                lastprocessed = i ;
            }

        }

        // Tokens after lastprocessed never reached the window's first slot. For example, with five
        // tokens and no options the loop ends at i=2, so tokens 3 and 4 are appended here.
        if ((lastprocessed + 1) < tokens.size())
        {
            for (int i = lastprocessed + 1; i < tokens.size(); i++)
            {
                accumulator.addElement(tokens.elementAt(i));
            }
        }
        // The accumulator is flushed last, so the output is the rewritten segments followed by the
        // remaining tokens.
        strippedString += accumulator.toString();

        return strippedString;

    }

    /**
     * Reverses encodeQueryPasswords against live tables. For each PW/READ/ALTER/WRITE=value inside
     * a table's parentheses, it resolves the table, then prompts on XXX, decrypts an encoded
     * value, or reuses a stored password. It emits PW=<plaintext> and records the password on the
     * table with addPassword.
     */
    static public String decodeQueryPasswords(
        Frame frame,
        boolean prompt,
        String encodedQuery,
        Query query,
        String passwordOnView)
    {
        // Without prompting, without a query, or with null text, the input comes back unchanged.
        // That makes null in, null out.
        if (!prompt)
            return encodedQuery;

        if (query == null)
        {
            return encodedQuery;
        }

        if (encodedQuery == null)
            return encodedQuery;

        String        strippedString    			= "";
        int           lastprocessed     			= 0;

        // Tables whose password has already been handled, so the user is not prompted twice for the same table.
        Vector protectedTablesAlreadyProcessed = new Vector();

        // Uses the data source and message handler of the given query. Table lookups below
        // likewise go through query.getDataSource().
        Tokenizer     tokenizer = new Tokenizer(query.getDataSource(), encodedQuery, query.getMessageHandler());
        TokenList     tokens    = tokenizer.getTokens();

        TokenList     accumulator  		= new TokenList(tokens, 0, 0, false);

        String flushedOutput = ""; // This is the output process at this stage.

        // put the first two tokens on the accumulator just to avoid bounds checking.
        if (tokens.size() > 0)
            accumulator.addElement(tokens.elementAt(0));
        if (tokens.size() > 1)
            accumulator.addElement(tokens.elementAt(1));

        // Each step looks at the window i-2, i-1, i, so the current token is the candidate
        // password value.
        for (int i = 2; i < tokens.size(); i++)
        {
            Token currentToken   = tokens.elementAt(i);
            Token backOneToken   = tokens.elementAt(i - 1);
            Token backTwoToken   = tokens.elementAt(i - 2);

            // Matches "NAME = value" where NAME is one of the four password options, compared
            // case-insensitively.
            if (backOneToken.toString().equalsIgnoreCase("=")
                 &&
                 (  backTwoToken.toString().equalsIgnoreCase("PW")
                    || backTwoToken.toString().equalsIgnoreCase("READ")
                    || backTwoToken.toString().equalsIgnoreCase("ALTER")
                     || backTwoToken.toString().equalsIgnoreCase("WRITE")))
            {
                // We now have the third token look-back pattern of table(PW=XXX)
                // There is still one more possibility, that we are in a subQuery within a FROM clause, something like
	            // SELECT d.dept
	            // FROM LIB.TABLE(pw=XXX) d
	            // Search back for left paren.
	            Token leftParen = null;
	            // Walks back from the token before the option name. A ")" first means the option
	            // is not inside a table's parenthesised option list. j stays above 0, so index 0
	            // is never a candidate.
	            for (int j = i - 3; j > 0; j--)
	            {
	                Token parenCandidate = tokens.elementAt(j);
	                if (parenCandidate.toString().equals(")"))
	                    break;

	                if (parenCandidate.toString().equals("("))
	                {
	                    leftParen = parenCandidate;
	                    break;
	                }
	            }

	            // With no "(" found, the value is copied through unchanged by the else branch
	            // below.
	            if (leftParen != null)
	            {

	                // Finds the position of the paren token in the full list so the tokens before
	                // it can be read.
	                int indexOfParen = tokens.indexOf(leftParen);
	                if (indexOfParen > 0)
	                {
		                // The token directly before "(" names the table, as in "LIB.T(PW=...)".
		                Token tableName = tokens.elementAt(indexOfParen - 1);
	                	DataSourceTable table;
		                // A token of subtype 72 already carries the DataSourceTable as its data,
		                // so no name lookup is needed.
		                if (tableName.getSubType() == 72)
		                {
	                        table = (DataSourceTable)tableName.getData();
		                }
		                else
		                {
		                 	Token dotToken = null;
			                if (indexOfParen -2 >= 0)
			                	dotToken = tokens.elementAt(indexOfParen - 2);
		                	Token schemaToken = null;
		                	if (indexOfParen - 3 >= 0)
				                schemaToken = tokens.elementAt(indexOfParen - 3);
				            // For "LIB . T (" the tokens at paren-3 and paren-2 are the library
				            // and the dot. Only when both exist and the middle one is "." is the
				            // name widened.
				            if (dotToken != null && schemaToken != null)
				            {
				            	if (dotToken.toString().equals("."))
								{
					                // extend tableName so it covers the whole schema.table identifier
							        tableName.setStart(schemaToken.getStart());
				            	}
				            }
				            String potentialTableName = tableName.toString();
	        	            // Any lookup failure counts as an unknown table, and the option is
	        	            // then left as written.
	        	            try
	        	            {
		            	        table = query.getDataSource().getTable(potentialTableName);
	        	            }
	        	            catch (Exception e)
	        	            {
		                    	table = null;
	        	            }

		                }

	                    // Unknown table: the value token is kept, and the whole option passes
	                    // through untouched.
	                    if (table == null)
	                    {
	                        accumulator.addElement(currentToken);
	                    }
	                    else
	                    {
	                        // A table already handled earlier in this text is not prompted again.
	                        // Removing the "=" and the option name, and not adding the value,
	                        // drops the whole option from the output.
	                        if (protectedTablesAlreadyProcessed.contains(table))
	                        {
	                            // get rid of the password option that has already been processed
	                            accumulator.removeElementAt(accumulator.size() - 1);
	                            accumulator.removeElementAt(accumulator.size() - 1);
	                        }
	                        else
	                        {
	                            // Only a table that needs a read password and has none set gets a
	                            // prompt or decryption. Otherwise the stored-password branch below
	                            // is used.
	                            if (table.getReadPassword() && !table.isPasswordSet())
	                            {
	                                String password = null;
	                                // XXX is the marker encodeQueryPasswords writes when it has no
	                                // view password, so it means the user must supply one.
	                                if (currentToken.toString().equalsIgnoreCase("XXX"))
	                                {
	                                    // prompt
	                                    password = JOptionPane.showInputDialog(frame,
			                                                                   visualsBundle.messageString("JDataSourceTreeView.enterReadPasswordMsg.fmt.txt",
	                                                                               table.getName()),
	                                                                               visualsBundle.getString("JDataSourceTreeView.passwordDialogTitle.txt"),
	                                                                               javax.swing.JOptionPane.QUESTION_MESSAGE);

	                                }
	                                else
	                                {
	                                    String encodedString = currentToken.toString();
	                                    password = QueryUtils.safeDecrypt(encodedString);
	                                }
	                                // A cancelled dialog returns null, and the XXX value is then
	                                // kept. On success the option name is rewritten as "PW",
	                                // whichever of READ/ALTER/WRITE it was.
	                                if (password != null)
	                                {
	                                    table.addPassword(password);
	                                    // The option name and "=" are the last two accumulator
	                                    // tokens. They are dropped before the flush because "PW="
	                                    // is written explicitly next.
	                                    accumulator.removeElementAt(accumulator.size() - 1);
	                                    accumulator.removeElementAt(accumulator.size() - 1);
	                                    flushedOutput += accumulator.toString();
	                                    accumulator.removeAllElements();
	                                    flushedOutput += "PW=";
	                                    flushedOutput += password;
	                                    protectedTablesAlreadyProcessed.addElement(table);
	                                }
	                                else
	                                {
	                                    // No password available; keep the original token.
	                                    accumulator.addElement(currentToken);
	                                }
	                            }
	                            else
	                            {
	                                // Use the password already stored for this table.
	                                String password = (String)query.getDataSource().m_passwordList.get(table);
	                                // With no stored password the current value text is used, so
	                                // an encoded value or XXX passes through as it was.
	                                if (password == null)
	                                    password = currentToken.toString();
	                                // Here the option name and "=" are still in the accumulator
	                                // and are flushed with it, so the password directly follows
	                                // its own "=".
	                                flushedOutput += accumulator.toString();
	                                accumulator.removeAllElements();
	                                flushedOutput += password ;
	                            }
	                        }
	                    }
	                }
	                else
	                {
	                    // Correct syntax within Query but meaningless to us.
	                    accumulator.addElement(currentToken);
	                }
	            }
	            else
	            {
	            	// No left paren found before the "=", so this is not a table option.
	                accumulator.addElement(currentToken);
	            }
            }
            else
            {
                accumulator.addElement(currentToken);

            }

        }
        protectedTablesAlreadyProcessed.removeAllElements();
        // Flushes whatever followed the last rewritten option, so no trailing tokens are lost.
        if (accumulator.size() > 0)
        {
            flushedOutput += accumulator.toString();
            accumulator.removeAllElements();
        }

        return flushedOutput;
    }


    /**
     * Extracts the text between the first "<SQL>" and the last "</SQL>" and then restores
     * passwords. Returns null for null input, for text too short or without the tags, and whenever
     * decodeQueryPasswords returns null.
     */
    static public String decodeQueryForRemember(
        Frame parent,
        boolean prompt,
        String  encodedQuery,
        Query   myQuery,
        String  passwordOnView)
    {

        String retString = null;


        if (encodedQuery == null)
            return null;

        // "<SQL></SQL>" is exactly 11 characters, so anything shorter cannot hold both tags.
        if (encodedQuery.length() < 11)
            return null;

        // lastIndexOf picks the final closing tag, so "</SQL>" sequences inside the query body
        // stay in the content.
        int indexStart = encodedQuery.indexOf("<SQL>", 0);
        int indexEnd   = encodedQuery.lastIndexOf("</SQL>");

        // Example: "<SQL>select 1</SQL>" gives indexStart 0 and indexEnd 13, and substring(5, 13)
        // is "select 1". Without both tags retString stays null.
        if (indexStart > -1 && indexEnd > 4 && indexStart <= indexEnd)
            retString = encodedQuery.substring(indexStart + 5, indexEnd);


        // A null retString passes through decodeQueryPasswords as null in every case.
        retString = decodeQueryPasswords(parent, prompt, retString, myQuery, passwordOnView);

        return retString;
    }


    //
    //************************************************************************
    // Constructor ********************************************************
    //************************************************************************


    // Creates and connects a new connection to the given host.
    public WebAfDataSource(String host, MessageHandler messages) throws QueryException
    {
        // Host text serves as host, name and description. createConnection also sets m_rocf, which
        // _initialize then connects and uses.
        super(messages);
        m_host = host;
        m_name = host;
        m_description = host;

        m_connection = createConnection(host);
        _initialize();
    }

    // Creates a connection from a defined connection's connect string.
    public WebAfDataSource(DefinedConnection connect, MessageHandler messages) throws QueryException
    {
        // The connect string names the connection and describes it. m_host is read back from the
        // connection only after _initialize.
        super(messages);
        m_connection = createConnection(connect.getConnectString());

        _initialize();
        // Set after _initialize, so during initialisation m_host is still unset for this
        // constructor.
        m_host = m_connection.getHost();
        m_name = connect.getConnectString();
        m_description = connect.getConnectString();
    }



    //
    //************************************************************************
    // Public methods ******************************************************
    //************************************************************************
    //


    public void close()
    {
        // The class factory is stopped before the connection it was made from. A second call finds
        // both fields null and does nothing.
        Runtime.getRuntime().gc();

        if (m_rocf != null)
        {
            m_rocf.stop();
            m_rocf = null;
        }

        if (m_connection != null)
        {
            m_connection.stop();
            m_connection = null;
        }
    }


    /**
     * Return true if this DataSource should operate in
     * "single-thread data access mode".
     */
    public boolean supportsSingleThreadDataAccessOnly()
    {
        return true;
    }


    /**
     * Result of one executeProcSql call. The -1 defaults remain when the remote calls throw, which
     * isValidSql reads as "no return code received".
     */
    class WebAfExecuteProcSqlStruct
    {
        public String m_submittedString;  	// the statement as submitted
        public String m_logResult;			// scrubbed log result from submission (includes error)
        public double m_sqlrc   = -1;		// from &sqlrc
        public double m_syserr  = -1;		// from &syserr

        public WebAfExecuteProcSqlStruct()
        {
        }
    }


    /**
     * Submits "Proc sql;", then the statement, then "quit;" as three separate texts on the shared
     * m_subI. Only the statement's log is kept, and SQLRC and SYSERR are read after quit. A
     * trailing ";" is added when missing, so "select * from t" is sent as "select * from t;".
     */
    protected WebAfExecuteProcSqlStruct executeProcSql(String sqlString)
    {
        String retString = "";
        String submitString = sqlString.trim();

        if ((submitString.length() > 0) && (submitString.charAt(submitString.length() - 1) != ';'))
            submitString += ";";

        double remoteRc = -1;
        double remoteErrorCode = -1;

        try
        {
            String tStr = "Proc sql;";

            m_subI.setProgramText(tStr);

            // The log of the opening "Proc sql;" is fetched and discarded, so retString holds only
            // the statement's own log.
            tStr = m_subI.getLastLogText();

            m_subI.setProgramText(submitString);

            retString = m_subI.getLastLogText();

            m_subI.setProgramText("quit;");

            // Read after "quit;", so they reflect the whole PROC SQL step. On any exception both
            // stay -1 and the log stays "".
            remoteRc = m_sclv2Interface.symgetn("SQLRC");
            remoteErrorCode = m_sclv2Interface.symgetn("SYSERR");

        }
        catch (Exception e)
        {
            m_messages.addInternalError(e);
        }

        WebAfExecuteProcSqlStruct resultStruct = new WebAfExecuteProcSqlStruct();

        // Log noise is scrubbed before callers report it, and empty input becomes "".
        resultStruct.m_logResult = scrubLogMessage(retString);


        resultStruct.m_submittedString = submitString;
        resultStruct.m_sqlrc = remoteRc;
        resultStruct.m_syserr = remoteErrorCode;

        return resultStruct;

    }


    /**
     * Public entry point that always checks the SQL return code.
     */
    public void execute(String executeStr)
    {
        execute(executeStr, true);
    }


    /**
     * Blank or whitespace-only input returns "" without any remote submission. Otherwise it
     * returns the scrubbed log, having reported it as an error first when checking is on and SQLRC
     * exceeds 4.
     */
    String executeRC(String executeStr, boolean checkForErrors)
    {

        if (executeStr.trim().length() < 1)
            return "";

        WebAfExecuteProcSqlStruct result = executeProcSql(executeStr);

        if (checkForErrors)
        {
            checkSqlLog(result);
        }

        return result.m_logResult;
    }


    void execute(String executeStr, boolean checkForErrors)
    {
        executeRC(executeStr, checkForErrors);
    }

    /**
     * Only SQLRC above 4 is reported. 4 or lower, including the -1 left by a failed call, adds
     * nothing.
     */
    private void checkSqlLog(WebAfExecuteProcSqlStruct result)
    {

        if (result.m_sqlrc > 4)
            m_messages.addError(result.m_logResult);
        // there's also syserr but we are not going to check it

    }


    /**
     * Returns true without any remote call for a parsable query lacking result items or tables.
     * Otherwise it submits "Validate" plus the SQL through executeProcSql: SQLRC above 4 gives a
     * warning and false, and a negative SQLRC gives a warning but still true.
     */
    public boolean isValidSql(Query query)
    {
        boolean isvalid = true;

        if (query.isParsable() && (query.getResultItemCount() == 0 || query.getTableCount() == 0))
        {
            // if the user didn't enter in any expressions or tables,
            // we shouldn't bother to validate the SQL string
            return isvalid;
        }

        Query tmpQuery = query.getQuery();

        String sqlString = tmpQuery.getSql();
        // The newline separates the VALIDATE keyword from the statement, as in "Validate \nselect
        // a from t;".
        String vString = "Validate \n";

        WebAfExecuteProcSqlStruct result = executeProcSql(vString + sqlString);

        String retString = result.m_logResult;

        if (result.m_sqlrc > 4)
        {
            m_messages.addWarning(retString);
            isvalid = false;
        }
        else if (result.m_sqlrc < 0)
            m_messages.addWarning(bundle.messageString("didNotGetExpectedResponseFromValidate.fmt.txt", sqlString, retString));

        return isvalid;

    }


    /**
     * No frame and no prompting, so protected views are read without asking for passwords.
     */
    public String getViewSql(String qualifiedViewName, Query myQuery)
    {
        return getViewSql(null, false, qualifiedViewName, myQuery);
    }

    public String getViewSql(Frame parentFrame, boolean promptForPasswords, String qualifiedViewName, Query query)
    {
        return getViewSql(parentFrame, promptForPasswords, qualifiedViewName, query, null);
    }

    /**
     * Checks whether the view is alter-protected by creating a temporary view over SASHELP.VTABLE
     * and counting its rows. It then chooses a password: the argument, a prompt, or none. Sessions
     * not at version 6 or 7 try getViewSqlByRemember first, and getViewSqlByDescribe is used when
     * that yields nothing.
     */
    public String getViewSql(Frame parentFrame, boolean promptForPasswords, String qualifiedViewName, Query myQuery, String password)
    {
        String retString = null;

        try
        {
            SubmitInterface subI = (SubmitInterface)m_rocf.newInstance(SubmitInterface.class, m_connection);

            DataSetInterface dataSetInterface = (DataSetInterface)m_rocf.newInstance(DataSetInterface.class, m_connection);

            // Make a uniquely named work datset
            String randomUnusedViewName = "WORK." + generateTableName("_rtext10");
            // Configuration can replace the generated WORK name with a fixed one.
            String tempViewName = QueryConfiguration.getConfigurationString("getRememberingTempViewName.txt", randomUnusedViewName);


            String lib, member;
            qualifiedViewName.toUpperCase();
            // The name must contain a dot. With none, substring(0, -1) throws and the outer catch
            // reports it, returning null.
            int indexofdot = qualifiedViewName.indexOf('.');
            lib = qualifiedViewName.substring(0, indexofdot);
            lib = lib.toUpperCase();
            member = qualifiedViewName.substring(indexofdot + 1);
            member = member.toUpperCase();
            boolean hasAlterPasswordSet = false;


            String tStrTemplate = QueryConfiguration.getConfigurationString("webAFgetAlterpassword.fmt.notrans",
                                      "proc sql; create view {0} as select protect from SASHELP.VTABLE where libname=\"{1}\" and memname=\"{2}\" and memtype=\"VIEW\" and protect like \"__A\";quit;");
            Object[] args = { tempViewName, lib, member };
            // Fills {0} to {2}. For example, target WORK.X, library SASUSER and member MYVIEW
            // yield a filter on libname="SASUSER" and memname="MYVIEW" for rows whose protect
            // value ends in "A".
            String getIfAlterPassword = MessageFormat.format(tStrTemplate, args);


            try
            {
                subI.setProgramText(getIfAlterPassword);
                dataSetInterface.setDataSet(tempViewName);
                // Any positive row count means the view carries an alter password. Any failure
                // leaves the flag false.
                int rowcount = dataSetInterface._countRows(100);
                if (rowcount > 0)
                    hasAlterPasswordSet = true;

                dataSetInterface.close();

            }
            catch (Throwable t)
            {
                // Ignored; the view is treated as having no alter password.
            }

            String alterPasswordForView = null;
            // An explicit password always wins. A prompt appears only with a frame, prompting
            // enabled and detected protection. A cancelled dialog leaves the password null.
            if (password == null)
            {
                if (parentFrame != null && promptForPasswords && hasAlterPasswordSet)
                    alterPasswordForView = JOptionPane.showInputDialog(parentFrame,
                                                                       visualsBundle.messageString("JDataSourceTreeView.enterAlterPasswordMsg.fmt.txt",
                                                                               qualifiedViewName),
                                                                               visualsBundle.getString("JDataSourceTreeView.passwordDialogForViewOpenTitle.txt"),
                                                                               javax.swing.JOptionPane.QUESTION_MESSAGE);
            }
            else
            {
                alterPasswordForView = password;
            }


            try
            {
                String sasVersion = getDatabaseProductVersion();

                // The version string comes from Double.toString in createROCFComponents, such as
                // "9.4". The "6.12" fallback also takes the 6/7 path, which skips the remember
                // lookup.
                if (!sasVersion.startsWith("6") && !sasVersion.startsWith("7"))
                {
                    // version 8+.
                    retString = getViewSqlByRemember(parentFrame, promptForPasswords, qualifiedViewName, myQuery, alterPasswordForView);
                }


                // The describe path is the fallback. On success it clears all pending messages,
                // including any errors the remember attempt queued.
                if (retString == null || retString.length() == 0)
                {
                    retString = getViewSqlByDescribe(parentFrame, promptForPasswords, qualifiedViewName, myQuery, alterPasswordForView);
                    if (retString != null && retString.length() != 0)
                    {
                        m_messages.removeAllMessages();
                    }

                    if ((sasVersion.startsWith("6") || sasVersion.startsWith("7"))
                         && m_nonV8DescribeViewWarningShown == false
                         && !QueryConfiguration.getConfigurationBoolean("WebAfDisableV6ViewWarning.notrans", false))
                    {
                        m_nonV8DescribeViewWarningShown = true;
                        m_messages.addWarning(bundle.getString("WebAfDataSource.v6DescribeViewWarning.txt"));
                    }

                }

            }
            catch (Exception e)
            {
                m_messages.addInternalError(e);
            }

        }
        catch (Exception ee)
        {
            m_messages.addError(ee);
        }

        return retString ;
    }

    /**
     * Submits "Proc sql; describe view LIB.V(ALTER=pw);" and cuts the view's SELECT text out of
     * the returned log. It keeps the text from the first SELECT past the echoed statement up to
     * the last ";". The result goes through decodeQueryPasswords, and null is returned on any
     * failure.
     */
    public String getViewSqlByDescribe(Frame parent, boolean bPrompt, String qualifiedViewName, Query myQuery, String alterPasswordOnView)
    {
        String retString = null;

        try
        {
            SubmitInterface subI = (SubmitInterface)m_rocf.newInstance(SubmitInterface.class, m_connection);

            String tStr = "Proc sql; describe view ";
            tStr += qualifiedViewName;

            if (alterPasswordOnView != null && alterPasswordOnView.length() > 0)
                tStr += "(ALTER=" + alterPasswordOnView + ")";

            tStr += ";";
            subI.setProgramText(tStr);
            retString = subI.getLastLogText();

            subI.setProgramText("quit;");

            // Check for problems
            double remoteRc = m_sclv2Interface.symgetn("SQLRC");

            // The echo must contain at least as many ";" as were sent. "Proc sql; describe view
            // LIB.V;" has two, so the loop below drops the log up to and including the second ";".
            int semiColonCountSentDown = QueryUtils.charCount(tStr, ';');
            int semiColonCountGotBack = QueryUtils.charCount(retString, ';');
            if (semiColonCountGotBack >= semiColonCountSentDown)
            {
                for (int i = 0; i < semiColonCountSentDown; i++)
                {
                    // this is so we skip over the original proc sql statement that we submitted.
                    retString = retString.substring(retString.indexOf(';') + 1);
                }

                // now the tricky part. There could have been select statements in the sql submitted.
                // we have to check for it, parse it out, and choose the last (and only one) remaining.
                String selectString = "SELECT";
                // A view name containing SELECT, such as LIB.SELECTED, counts once, and that many
                // SELECT occurrences are skipped in the log before the real one is sought.
                String viewName = qualifiedViewName.toUpperCase();
                int selectCountInViewName = 0;
                while (viewName.indexOf(selectString) > -1)
                {
                    selectCountInViewName++;
                    viewName = viewName.substring(viewName.indexOf(selectString) + selectString.length());
                }
                String upcasedRetString = retString.toUpperCase();
                for (int i = 0; i < selectCountInViewName; i++)
                {
                    int indexToStartNextChunkFrom = upcasedRetString.indexOf(selectString) + selectString.length();
                    retString = retString.substring(indexToStartNextChunkFrom);
                    upcasedRetString = upcasedRetString.substring(indexToStartNextChunkFrom);
                }

                // Keeps from the SELECT up to the final ";" and trims, so the returned SQL has no
                // terminating semicolon.
                int beginningOfOutput = upcasedRetString.indexOf(selectString);
                if (beginningOfOutput > -1)
                {
                    retString = retString.substring(beginningOfOutput);
                    int endOfSql = retString.lastIndexOf(";");
                    if (endOfSql > -1)
                        retString = retString.substring(0, endOfSql).trim();
                }
                else
                {
                    // With no SELECT in the log, SQLRC above 4 reports the raw log. Otherwise a
                    // generic message is reported, and both cases return null.
                    if (remoteRc > 4)
                    {
                        // syntax error in the view?
                        m_messages.addError(retString);
                        retString = null;
                    }
                    else
                    {
                        String error = bundle.messageString("didNotGetExpectedResponseFromDescribeView.fmt.txt", retString);
                        m_messages.addError(error);
                        retString = null;
                    }
                }
            }
            else
            {
                // this either means that the view was valid and we got nothing back,
                // or the view was not valid? No way to tell...
                String error = bundle.messageString("didNotGetExpectedResponseFromDescribeView.fmt.txt", retString);
                m_messages.addError(error);
                retString = null;
            }
        }
        catch (Exception e)
        {
            m_messages.addInternalError(e);
        }

        // Runs even after a failure. A null retString comes back null, so callers only need to
        // test for null or empty.
        retString = decodeQueryPasswords(parent, bPrompt, retString, myQuery, alterPasswordOnView);
        return retString;
    }


   /**
    * Copies the view's stored text from dictionary.remember into a temporary table and
    * concatenates the rtext of its rows. It decodes the result with decodeQueryForRemember and
    * drops the temporary table. Returns null when disabled by configuration, when SQLRC exceeds 4,
    * or when the text lacks the <SQL> wrapper.
    */
   public String getViewSqlByRemember(Frame parent, boolean bPrompt, String qualifiedViewName, Query myQuery, String alterPasswordOnView)
    {
        String retString = null;

        // Reads the view text from dictionary.remember; can be turned off by configuration.
        if (!QueryConfiguration.getConfigurationBoolean("Queries.GetViewSqlByRemember.Enabled.notrans", true))
            return retString;

        try
        {
            SubmitInterface subI = (SubmitInterface)m_rocf.newInstance(SubmitInterface.class, m_connection);

            DataSetInterface dataSetInterface = (DataSetInterface)m_rocf.newInstance(DataSetInterface.class, m_connection);

            // Make a uniquely named work datset

            String randomUnusedViewName = "WORK." + generateTableName("_rtext10");
            String tempViewName = QueryConfiguration.getConfigurationString("getRememberingTempViewName.txt", randomUnusedViewName);


            String tStr = "";



            String lib, member;
            String upcasedLibDotMember = qualifiedViewName.toUpperCase();
            int indexofdot = qualifiedViewName.indexOf('.');
            lib = qualifiedViewName.substring(0, indexofdot);
            lib = lib.toUpperCase();
            member = qualifiedViewName.substring(indexofdot + 1);
            member = member.toUpperCase();
            // A non-empty alter password selects the template with the extra pw= filter. In
            // MessageFormat a doubled quote '' prints one quote, so libname=''{1}'' becomes
            // libname='SASUSER'.
            boolean hasAlterPasswordSet = alterPasswordOnView != null && alterPasswordOnView.length() > 0;

            String tStrTemplate;

            if (hasAlterPasswordSet)
                tStrTemplate = QueryConfiguration.getConfigurationString("getRememberingAlterProtectedQueryString.fmt.notrans",
                                    "proc sql; create table {0} as select offset,rtext from dictionary.remember where libname=''{1}'' and memname=''{2}'' and pw=''{4}''; quit;");
            else
                tStrTemplate = QueryConfiguration.getConfigurationString("getRememberingQueryString.fmt.notrans",
                                    "proc sql; create table {0} as select offset,rtext from dictionary.remember where libname=''{1}'' and memname=''{2}''; quit;");

            // {3} is not used by the default templates, but configured templates may use it. {4}
            // is only referenced by the alter-protected template.
            Object[] args = { tempViewName, lib, member, upcasedLibDotMember, alterPasswordOnView };
            tStr = MessageFormat.format(tStrTemplate, args);

            subI.setProgramText(tStr);

            // Check for problems
            double remoteRc = m_sclv2Interface.symgetn("SQLRC");
            String logString = subI.getLastLogText();

            // SQLRC above 4 reports the log and leaves retString null, and no cleanup is submitted
            // on this path.
            if (remoteRc > 4)
            {
            	// dictionary.remember isn't active on this connection
            	// Or there was a protection violation on the protected view itself.
                m_messages.addError(logString);
                // retString remains null. = nothing good happened on this path
            }
            else
            {
                dataSetInterface.setDataSet(tempViewName);
                try
                {
                    int rowcount = dataSetInterface._countRows(100);
                    String originalString = "";
                    // Rows are numbered from 1, and row[1] is rtext, the second selected column.
                    // The pieces are joined in row order without separators.
                    for (int i = 1; i <= rowcount; i++)
                    {
                        Object[] row = dataSetInterface.getRow(i);
                        originalString +=  row[1];
                    }

                    dataSetInterface.close();

                    // The stored text must be in the <SQL>...</SQL> form written by
                    // encodeQueryForRemember, otherwise this yields null.
                    retString = decodeQueryForRemember(parent, bPrompt, originalString, myQuery, alterPasswordOnView);
                }
                catch (Throwable t)
                {
                    m_messages.addInternalError(t);
                }

                // The drop runs after a successful create even when reading the rows failed, and
                // it reuses args so {0} names the same temporary table.
                String cleanupCommand = QueryConfiguration.getConfigurationString("getRememberingQueryString2.fmt.notrans",
                                            "proc sql;drop table {0};quit;");
                cleanupCommand = MessageFormat.format(cleanupCommand, args);
                subI.setProgramText(cleanupCommand);
                logString = subI.getLastLogText();

                remoteRc = m_sclv2Interface.symgetn("SQLRC");
                if (remoteRc > 4)
                {
                    m_messages.addError(logString);
                }

            }

        }
        catch (Exception e)
        {
            m_messages.addError(e);
        }


        return retString;
    }

    /**
     * Overridden to return true.
     *
     * @return	whether this data source supports the adding of SQL statements
     *			directly to the stored query
     */
    public boolean supportsExecutingStatements()
    {
        return true;
    }


    /**
     * Obtains the record information and values for the supplied SELECT clause.
     *
     * @param strQuery		the SELECT statement
     * @return	the ResultSet that contains the data for the SELECT clause.
     *            the ResultSet is closed by the caller
     */
    public DataSourceResultSet getResultSet(String strQuery)
    {
        return new WebAfResultSet(this, m_messages, strQuery);
    }


    /**
     * Given a SQL statement, create a table in the DataSource.<br>
     * Note that the table contains the results produced by evaluating the
     * SQL statement.<br>
     *
     * @param strQuery		a valid SQL statement.
     * @param tableName		the name of the table to be created
     */

    public void createTable(String strQuery, String tableName)
    {
        // Refreshing afterwards lets the new table appear in the library tree.
        super.createTable(strQuery, tableName);
        refresh();
    }

    /*
     * Given a SQL statement, create a view on the DataSource.
     *
     * @param strQuery		a valid SQL statement.
     * @param tableName		the name to use to reference the view; the default table name if null
     * @param passwordForViewDefinition	the password for the view definition
     */

    public void createView(String strQuery, String tableName, String passwordForViewDefinition)
    {
        // A null name falls back to m_defaultTableName. The version warning and refresh run after
        // the view is created.
        if (tableName == null)
            tableName = m_defaultTableName;

        super.createView(strQuery, tableName, passwordForViewDefinition);

        String sasVersion = getDatabaseProductVersion();

        if ((sasVersion.startsWith("6") || sasVersion.startsWith("7"))
             && m_nonV8DescribeViewWarningShown == false
             && !QueryConfiguration.getConfigurationBoolean("WebAfDisableV6ViewWarning.notrans", false))
        {
            m_nonV8DescribeViewWarningShown = true;
            m_messages.addWarning(bundle.getString("WebAfDataSource.v6DescribeViewWarning.txt"));
        }


        refresh();
    }

    /**
     * Splits the log into lines, each keeping its "\n". It removes every line containing INOBS=,
     * NOEXEC or NOTE: (case-insensitive), together with the space-indented continuation lines
     * after it. For example ["NOTE: created\n", "   3 rows\n", "ERROR: x\n"] becomes "ERROR: x\n".
     */
    private String scrubLogMessage(String inputString)
    {

        if (inputString == null || inputString.trim().length() == 0)
            return "";

        String returnString = "";

        String leftovers = inputString;

        Vector lines = new Vector();

        // Each piece ends with its own "\n", so joining the kept lines restores the original
        // layout.
        while (leftovers.indexOf('\n') > -1)
        {
            String aLine = leftovers.substring(0, leftovers.indexOf('\n') + 1);
            lines.addElement(aLine);
            leftovers = leftovers.substring(leftovers.indexOf('\n') + 1);
        }
        if (leftovers.length() > 0)
        {
            lines.addElement(leftovers);
        }

        int index = 0;
        while (index < lines.size())
        {
            String aLine = (String)lines.elementAt(index);
            if ((aLine.toUpperCase().indexOf("INOBS=")) != -1)
            {
                // remove this line, and all following indented lines
                lines.removeElementAt(index);
                if (index < lines.size())
                {
                    aLine = (String)lines.elementAt(index);
                    // Only lines starting with a space count as continuations. A blank line is
                    // "\n", so it ends the run.
                    while (aLine.length() > 0 && aLine.charAt(0) == ' ')
                    {
                        lines.removeElementAt(index);
                        if (index < lines.size())
                            aLine = (String)lines.elementAt(index);
                        else
                            aLine = "";
                        // index stays the same since it took away the line we were on
                    }
                }
            }
            else if ((aLine.toUpperCase().indexOf("NOEXEC")) != -1)
            {
                // remove this line, and all following indented lines
                lines.removeElementAt(index);
                if (index < lines.size())
                {
                    aLine = (String)lines.elementAt(index);
                    while (aLine.length() > 0 && aLine.charAt(0) == ' ')
                    {
                        lines.removeElementAt(index);
                        if (index < lines.size())
                            aLine = (String)lines.elementAt(index);
                        else
                            aLine = "";
                        // index stays the same since it took away the line we were on
                    }
                }
            }
            else if ((aLine.toUpperCase().indexOf("NOTE:")) != -1)
            {
                // remove this line, and all following indented lines
                lines.removeElementAt(index);
                if (index < lines.size())
                {
                    aLine = (String)lines.elementAt(index);
                    while (aLine.length() > 0 && aLine.charAt(0) == ' ')
                    {
                        lines.removeElementAt(index);
                        if (index < lines.size())
                            aLine = (String)lines.elementAt(index);
                        else
                            aLine = "";
                        // index stays the same since it took away the line we were on
                    }
                }
            }
            else
            {
                // we keep this line
                index++;
            }

        }

        // now glue the lines back together to make as returnString
        for (int i = 0; i < lines.size(); i++)
            returnString += (String)lines.elementAt(i);

        return returnString;
    }


    /**
     * Name, description and host all come from the connection's host. m_rocf is left as it was.
     */
    public synchronized void setConnection(Connection conn)
    {
        m_connection = conn;
        m_name = conn.getHost();
        m_description = conn.getHost();
        m_host = conn.getHost();
    }

    public synchronized Connection getConnection()
    {
        return m_connection;
    }

    public synchronized Rocf getRocf()
    {
        return m_rocf;
    }


    public synchronized boolean getRocfConnected()
    {
        return m_rocfConnected;
    }


    /**
     * Builds a Connection for the host with the configurable start command. As a side effect it
     * stores the connection's class factory in m_rocf and connects it. Failures are reported as
     * internal errors.
     */
    private Connection createConnection(String host)
    {
        Connection returnValue = null;

        try
        {

//----------------------------------------------------------------------------+
// Create connection												           |
//----------------------------------------------------------------------------+
            returnValue = new Connection();
            returnValue.setLogTrap(false);
            returnValue.setHost(host);
            String cmd = QueryConfiguration.getConfigurationString("webafConnectString.notrans", "sas -dmr -comamid tcp -noterminal -cleanup ");
            returnValue.setCommand(cmd);

            m_rocf=returnValue.getClassFactory();

            m_rocf.connect(returnValue);
        }
        catch (Exception e)
        {
            m_messages.addInternalError(e);
        };
        return returnValue;
    }


    /**
     * Ensures a connection and class factory, connects, and fetches the shared submit,
     * data-set-info and SCL interfaces. It then records the session version. Everything else in
     * the class assumes this ran first.
     */
    public void createROCFComponents()
    {

        try
        {
            if (m_connection == null)
            {
                String cmd = QueryConfiguration.getConfigurationString("webafConnectString.notrans", "sas -dmr -comamid tcp -noterminal -cleanup ");
                String host = "bug We shouldn't get here";
                m_connection = createConnection(host);
                m_connection.setCommand(cmd);
            }

            if (m_rocf == null)
                m_rocf = m_connection.getClassFactory();


            m_rocf.connect(m_connection);
            // Set only if connect returned normally. If it threw, the flag stays false and the
            // shared interfaces stay null.
            m_rocfConnected = true;

            m_subI= (SubmitInterface)m_rocf.getInstance(SubmitInterface.class, m_connection);

            m_dsInfo = (DataSetInfoInterface)m_rocf.getInstance(DataSetInfoInterface.class, m_connection);

            m_sclv2Interface = (SclfuncsV2Interface)m_rocf.getInstance(SclfuncsV2Interface.class, m_connection);

            String version = "unknown";
            try
            {
                // Double.toString gives forms like "9.4" or "8.0", which the startsWith("6")/("7")
                // checks rely on. If reading fails, the fallback "6.12" sends later code down the
                // version 6/7 path.
                Double sasVersion = new Double(m_connection.getSASVersion());
                version = sasVersion.toString();
            }
            catch (Exception e)
            {
                version = "6.12"; // default when the version can't be read
            }
            m_databaseProductVersion = version;

        }
        catch (Exception e)
        {
            m_messages.addInternalError(e);
        };

    }

    /**
     * Only the view map is rebuilt. Without a connected factory it returns and leaves
     * m_tableOrViewTable null.
     */
    protected void refreshAllTableData(String tableName)
    {
        if (!m_rocfConnected)
            return;

        refreshViewData();
    }

    /**
     * Rebuilds m_tableOrViewTable from sashelp.vsview, with every row recorded as "VIEW".
     * getColumnIndex is 1-based, hence the -1 when indexing the row array. A TableException is
     * reported, and other exceptions are silently dropped.
     */
    private void refreshViewData()
    {
        if (m_allViewsInSession == null)
            _initViewTable();	// this creates and fills the table
        else
            m_allViewsInSession.refresh(); // this just fills the table

        try
        {
            int numRows = m_allViewsInSession.countRows(getMaximumSetSize());
            m_tableOrViewTable = new Hashtable(numRows + 1);
            int libIndex = m_allViewsInSession.getColumnIndex("libname");
            int memIndex = m_allViewsInSession.getColumnIndex("memname");

            for (int i = 1; i <= numRows; i++)
            {
                Object[] curRow = m_allViewsInSession.getRow(i);
                String libname = (String)(curRow[libIndex - 1]);
                String memname = (String)(curRow[memIndex - 1]);
                // Upper case, as the lookups ask: the tree may show the library mixed-cased.
                String rowKey = (libname.trim() + "." + memname.trim()).toUpperCase();

                m_tableOrViewTable.put(rowKey, "VIEW");

            }
        }
        catch (TableException e)
        {
            m_messages.addInternalError(e);
        }
        catch (Exception e)
        {
            // ignored; view data is then unavailable
        }

    }

    /**
     * Creates the sashelp.vsview data set only once. Failures are reported and leave
     * m_allViewsInSession null.
     */
    private void _initViewTable()
    {
        try
        {
            if (m_allViewsInSession == null)
            {
                m_allViewsInSession = (DataSetInterface)m_rocf.newInstance(DataSetInterface.class, m_connection);
                m_allViewsInSession.setDataSet("sashelp.vsview");
            }
        }
        catch (Exception e)
        {
            m_messages.addInternalError(e);
        }
        return ;

    }

    /**
     * Builds m_columnIndex keyed "LIB.MEMBER.COLUMN". The where clause already limits rows to
     * indxpos 0 or missing, and missing values arrive as MissingValues and are mapped to 0.0, so
     * every fetched row is stored.
     */
    protected void refreshAllIndexData()
    {
        if (!m_rocfConnected)
            return;
        // generate a hash of "lib.member.column" to get columns that are indexed
        try
        {
            if (allIndexData == null)
            {
                allIndexData = (DataSetInterface)m_rocf.newInstance(DataSetInterface.class, m_connection);
                allIndexData.setDataSet("sashelp.vindex");
                String dispCols[] = {"LIBNAME", "MEMNAME", "NAME", "INDXPOS"};
                allIndexData.setDisplayedColumns(dispCols);
                allIndexData.setWhere("indxpos in (0,.)");
            }
            else
            {
                allIndexData.refresh();
            }
            int numRows = allIndexData.countRows(getMaximumSetSize());
            Object[] curRow;
            int indxposIndex = allIndexData.getColumnIndex("indxpos");
            int libIndex = allIndexData.getColumnIndex("libname");
            int memIndex = allIndexData.getColumnIndex("memname");
            int colIndex = allIndexData.getColumnIndex("name");

            m_columnIndex = new Hashtable(numRows + 1);


            for (int i = 1; i <= numRows; i++)
            {
                curRow = allIndexData.getRow(i);
                String libname = (String)curRow[libIndex - 1];
                String memname = (String)curRow[memIndex - 1];
                String colName = (String)curRow[colIndex - 1];
                Object indxObj = curRow[indxposIndex - 1];
                Double isIndex;
                if (indxObj instanceof MissingValues)
                    isIndex = new Double(0);
                else
                    isIndex = (Double)indxObj;

                // Keys are trimmed but not upper-cased, so _createColumns must build its lookup
                // key in the same case.
                String rowKey = libname.trim() + "." + memname.trim() + "." + colName.trim();

                // now check set or not
                if (isIndex.doubleValue() == 0.0)
                    m_columnIndex.put(rowKey, isIndex);
            }
        }
        catch (Exception e1)
        {
            m_messages.addInternalError(e1);
        }
    }


    public void initialize()
    {
        // Intentionally empty; the constructors do the work through _initialize().
    }

    public void _initialize()
    {

        // Must come first: refresh needs m_rocfConnected and m_rocf.
        createROCFComponents();
        // Created before refresh so any table built later finds it when _commonInit looks up
        // passwords.
        passwdTable = new Hashtable(10);

        m_databaseProductName = "Sas";
        m_properties = new SasSqlProperties(this);
        // m_sqlLogicProp must exist before refresh, because container matching compares names
        // through identifierEquals.
        m_sqlLogicProp = new SasSqlLogic(m_properties);

        m_bInitDone = false;

        // On this first call m_containerList is still null, so refresh only adds libraries and
        // removes none.
        refresh();

        m_bInitDone = true;

        setDefaultTableName("_wbqry");
        setTableOrView("view");

        //check if validvarname=any option needs to be applied for this data source.
        if (QueryConfiguration.getConfigurationBoolean("WebAfDataSource.forceValidVarNameAny.notrans", false) == true)
            m_subI.setProgramText("options validvarname=any;");
    }

    public void setDefaultTableName(String newName)
    {
        m_defaultTableName = newName;
    }

    public String getDefaultTableName()
    {
        return m_defaultTableName;
    }

    /**
     * Case-insensitive: "VIEW" or "View" gives "view", and any other value gives "table".
     */
    public void setTableOrView(String tOrV)
    {
        if (tOrV.toLowerCase().equals("view"))
            m_strTableOrView = "view";
        else
            m_strTableOrView = "table";
    }

    public String getTableOrView()
    {
        return m_strTableOrView;
    }

    /**
     * Clears both shared caches, re-lists the session's libraries, and adds or removes containers
     * to match. It then refreshes the containers and queues a structure change only if a library
     * appeared or disappeared. Without a connected factory it empties m_names and returns, leaving
     * the containers as they were.
     */
    public void refresh()
    {
        boolean bSomethingChanged = false;

        m_tableOrViewTable = null;
        m_columnIndex = null;

        m_names = new Vector();

        // Code defensively if connection has not been made.
        if (!m_rocfConnected)
            return;

        try
        {
            Class lsi = (LibraryListInterface.class);

            LibraryListInterface libraryList = (LibraryListInterface)m_rocf.newInstance(lsi, m_connection);

            Enumeration items = libraryList.getItems();

            while (items.hasMoreElements())
            {
                String s = (String)items.nextElement();

                if (m_makeMixedCaseLibnames)
                {
                    // Lower-cases the name and capitalises its first character, so "SASUSER"
                    // becomes "Sasuser".
                    s = s.toLowerCase();
                    if (s.length() > 0)
                    {
                        char c = s.charAt(0);
                        char upper = Character.toUpperCase(c);
                        s = "" + upper + s.substring(1);
                    }
                }


                m_names.addElement(s);
            }
        }
        catch (Exception e)
        {
            m_messages.addInternalError(e);
        }



        boolean bNeedToCheckForOldNames = true;

        // On the first refresh there are no old containers to prune.
        if (m_containerList == null)
        {
            m_containerList = new DataSourceContainerList();
            bNeedToCheckForOldNames = false;
        }

        //
        // make sure all the library names exist
        //

        String tempName;
        int len = m_names.size();

        for (int index = 0; index < len; index++)
        {
            tempName = (String)m_names.elementAt(index);
            // Membership uses the SQL logic's identifier comparison rather than String.equals.
            if (!m_containerList.contains(m_sqlLogicProp, tempName))
            {
                m_containerList.addElement(new WebAfDataSourceContainer(tempName));

                // new name - something changed
                bSomethingChanged = true;
            }
        }


        if (bNeedToCheckForOldNames)
        {
            len = m_containerList.size();
            // Iterates from the end so removals do not shift the entries still to be visited.
            for (int index = len - 1; index >= 0; index--)
            {
                WebAfDataSourceContainer container = (WebAfDataSourceContainer)m_containerList.elementAt(index);

                boolean bStillExists = false;
                int nameLen = m_names.size();

                for (int nameIndex = 0; nameIndex < nameLen; nameIndex++)
                {
                    tempName = (String)m_names.elementAt(nameIndex);
                    if (m_sqlLogicProp.identifierEquals(container.getName(), tempName))
                        bStillExists = true;
                }

                if (!bStillExists)
                {
                    m_containerList.removeElementAt(index);
                    bSomethingChanged = true;
                }
            }
        }


        len = m_containerList.size();
        for (int index = 0; index < len; index++)
        {
            WebAfDataSourceContainer container = (WebAfDataSourceContainer)m_containerList.elementAt(index);
            // Containers that were never expanded return at once from _refresh. Only expanded ones
            // re-list their members.
            container._refresh();
        }

        if (bSomethingChanged)
            m_messages.queueStructureChange(1024);
    }



    //
    //************************************************************************
    // Implementation of DataSourceContainer ***********************************
    //************************************************************************
    //



    public SqlLogic getSqlLogic(Query query)
    {
        // A single SasSqlLogic is created once with the shared password list and then pointed at
        // whichever query is passed. Callers therefore share one instance.
        if (m_sqlLogicQuery == null)
            m_sqlLogicQuery = new SasSqlLogic(query, m_passwordList);

        m_sqlLogicQuery.setQuery(query);

        return m_sqlLogicQuery;
    }

    /**
     * Returns true if the DataSource has multiple layers within it.
     */
    public boolean getHasMultipleLayers()
    {
        return true;
    }

    public SqlProperties getProperties()
    {
        return m_properties;
    }


    public DataSourceContainer getParent()
    {
        return null;
    }


    /**
     * Return an array of Strings representing the names of the object(s) within
     * this container or group
     *
     * @return  the array of Strings that represents the name of the object(s) within
     *          this container or group
     */
    public String[] getItemNames()
    {
        // Copies m_names. Before a connected refresh the list is empty, giving a zero-length
        // array.
        int len = m_names.size();
        String[] names = new String[len];
        for (int i = 0; i < len; i++)
            names[i] = (String)m_names.elementAt(i);

        return names;
    }

    /**
     * Return a DataSourceContainerList of the immediate DataSourceContainer
     * items (libraries) of this data source.
     *
     * @return  the DataSourceContainerList representing the contained
     *          DataSourceContainers within this container or group.
     */
    public DataSourceContainerList getItems()
    {
        return m_containerList;
    }

    /**
     * Return the count of the objects within this container.
     *
     * @return  the count of the number of objects within the container.
     */
    public int getItemCount()
    {
        return m_containerList.size();
    }

    /**
     * Return the full (qualified) name of this data source
     * @return  the full (qualified) name
     */
    public String getQualifiedName()
    {
        return getName();
    }

    /**
     * Generate a temp table name based on a given table name
     * @param baseTable the given table name
     * @return a temp table name
     */
    public String generateTableName(String baseTable)
    {
        // Lists WORK and strips the "WORK." prefix from each name. The base name is returned
        // unchanged when its upper-case form is not already used. Otherwise candidates are built
        // from an upper-cased prefix plus a hexadecimal counter. Any exception yields "".
        String retVal = "";

        try
        {
            // List the data sets in the WORK library
            Class dsi = (DataSetListInterface.class);
            boolean hasIt = false;
            DataSetListInterface dList = (DataSetListInterface)m_rocf.newInstance(dsi, m_connection);
            dList.setLibrary("WORK");
            Enumeration dItems = dList.getItems();
            Vector items = new Vector();

            while (dItems.hasMoreElements())
            {
                String tempDs = (String)dItems.nextElement();
                tempDs = tempDs.substring(5);
                if (!hasIt)
                    hasIt = tempDs.equals(baseTable.toUpperCase());

                items.addElement(tempDs);
            }

            if (!hasIt)
            {
                retVal = baseTable ;
            }
            else
            {
                String tempBase = baseTable.toUpperCase();
                String temp2 = "";
                int size = items.size();
                // Names longer than six characters are cut to their first five: "_rtext10" becomes
                // "_RTEX", while "_wbuvl" stays "_WBUVL".
                if (tempBase.length() > 6)
                    tempBase = tempBase.substring(0, 5);

                for (int x = 0; x < (size + 1); x++)
                {
                    temp2 = tempBase + Integer.toHexString(x);
                    for (int y = 0; y < size; y++)
                    {
                        String comp = (String)items.elementAt(y);
                        if (comp.equals(temp2))
                            break;

                    }
                    if (x > 255)
                        m_messages.addError(bundle, "openRsltSets.txt");
                }
                retVal = temp2;
            }

        }
        catch (Exception e)
        {
            m_messages.addInternalError(e);
            retVal = "";
        }
        return retVal;
    }




    //*********************************************************************************
    //
    //
    //                *** IMPLEMENTATION OF THE DataSourceTable
    //
    //
    //*********************************************************************************

    class WebAfDataSourceTable extends DataSourceTable
    {
        //
        //************************************************************************
        // DataSourceTable - member variables  - Table  *********************************
        //************************************************************************
        //
        protected DataSourceContainer  m_library;
        /**
         * The table or view name without its library. m_librefName is the owning container's name,
         * which may be mixed-cased.
         */
        protected String               m_tableName;
        protected String               m_qualifiedName;
        protected String               m_librefName;

        /**
         * True only after a column read found at least one column. A table read with zero columns
         * is retried on the next request.
         */
        protected boolean              m_bColumnInfoReadYet;
        protected int                  m_cColumns;
        protected DataSourceColumnList m_columns;

        //
        //************************************************************************
        // Constructor ********************************************************
        //************************************************************************
        //



        public WebAfDataSourceTable(DataSourceContainer library,
                                    String tableName, String tablePass)
        {
            // Table objects are built by containers, and all setup happens here rather than in
            // initialize().
            _commonInit(library, tableName, tablePass);
        }

        public void initialize()
        {
            // Intentionally empty; the constructor does the work through _commonInit().
        }


        /**
         * Updates the view flag and reports whether it changed, so _saveDetailInfo can signal a
         * structure change.
         */
        public boolean resetInfo(boolean bIsView)
        {
            boolean bChanged = false;

            if (m_bIsView != bIsView)
                bChanged = true;

            m_bIsView = bIsView;
            return bChanged;
        }


        //
        //************************************************************************
        // Public methods  - Table  ******************************************************
        //************************************************************************
        //

        /**
         * Return the unqualified name of the table or view itself
         *
         * @return  the table or view's name
         */
        public String getName()
        {
            return m_tableName;
        }


        /**
         * Return the full (qualified) name of the given table
         * @return  the full (qualified) name of the table
         */
        public String getQualifiedName()
        {
            // Built once from library and table name, as in "Sasuser.CLASS", and cached
            // thereafter.
            if (m_qualifiedName == null)
                m_qualifiedName = m_librefName + "." + m_tableName;
            return m_qualifiedName;
        }


        /**
         * Return the parent DataSourceContainer (library) for this table
         * @return  the library for this table
         */
        public DataSourceContainer getParent()
        {
            return m_library;
        }

        /**
         * Relationships are not supported; always returns null.
         *
         * @return  null
         */
        public RelationshipList getRelationships()
        {
            return null;
        }

        /**
         * Return a DataSourceColumnList with all the columns for this table
         *
         * @return  the DataSourceColumnList of all of the columns for this table.
         */
        public DataSourceColumnList getColumns()
        {
            // Reads columns on first use. If the read produced no columns, every later call tries
            // again.
            if (!m_bColumnInfoReadYet)
                _readColumnInfo(null);

            return m_columns;
        }


        /**
         * Return the count of the columns within this table.
         *
         * @return  the count of the number of columns within the table.
         */
        public int getColumnCount()
        {
            if (!m_bColumnInfoReadYet)
                _readColumnInfo(null);

            return m_cColumns;
        }


        /**
         * Return whether the password for the table or view is required in order to read.
         * Returns <I>true</I> if it is needed.
         *
         * @return  return whether a password is needed to read the table or view.
         */
        public boolean getReadPassword()
        {

            // Only a table not yet known to need a read password is checked, and a positive result
            // is kept for good. The data-set-info interface returning an empty name means the set
            // could not be set. A macro then opens it and sets _jqrpw to 1 when the failure code
            // equals %sysrc(_SEBAUTH).
            if (!m_pwRead)
            {
//----------------------------------------------------------------------------+
// If the data set can't be set, check whether opening it fails on authorization |
//----------------------------------------------------------------------------+

                m_dsInfo.setDataSet(getQualifiedName());
                String dsname = m_dsInfo.getDataSet();



                if (dsname.length() == 0)
                {
                    String command =  "%macro jqgrpw_;\n" ;
                    command = command + "%global _jqrpw;\n" ;
                    command = command + "%let _jqrpw = 0; \n" ;
                    command = command + "%let jqrc = %sysfunc(open(" ;
                    command = command + getQualifiedName();
                    command = command + "));\n" ;
                    command = command + "%if &jqrc ne 0 %then %let jqtmp = %sysfunc(close( &jqrc )); \n" ;
                    command = command + "%else %do;\n" ;
                    command = command + "   %let jqrc = %sysfunc(sysrc());\n" ;
                    command = command + "   %if %sysevalf(&jqrc = %sysrc(_SEBAUTH )) %then %let _jqrpw = 1; \n " ;
                    command = command + "   %end;\n" ;
                    command = command + "%mend jqgrpw_ ;\n" ;
                    command = command + "%jqgrpw_; \n";

                    m_subI.setProgramText(command);

                    // symgetn reads back the global macro variable the submitted macro just set,
                    // and any non-zero value marks the table as read-protected.
                    double remoteErrorCode = m_sclv2Interface.symgetn("_jqrpw");

                    if (remoteErrorCode == 0)
                        m_pwRead = false;
                    else
                        m_pwRead = true;

                }
            }


            return m_pwRead;
        }


        //
        //************************************************************************
        // Protected methods  - Table  *****************************************
        //************************************************************************
        //


        protected void _commonInit(DataSourceContainer library, String tableName, String tablePass)
        {

            // Builds the shared caches if they are stale. It takes the password string from
            // passwdTable when none is given and sets the R/W/A flags from its letters, so "R-A"
            // marks read and alter. It sets the view flag from the upper-cased "LIB.MEMBER" key.
            if (passwdTable == null || m_tableOrViewTable == null)
                refreshAllTableData(tableName);

            if (m_columnIndex == null)
                refreshAllIndexData();


            m_library = library;
            m_librefName = m_library.getName();


            m_tableName = tableName;


            String fullname = m_librefName + "." + m_tableName;
            if (tablePass == null)
                tablePass = (String)passwdTable.get(fullname);

            // A null string or "---" leaves the password flags untouched.
            if (tablePass == null || tablePass.equals("---"))
                ;	// no password found
            else
            {
                m_pwRead = tablePass.indexOf("R") != -1;
                m_pwWrite = tablePass.indexOf("W") != -1;
                m_pwAlter = tablePass.indexOf("A") != -1;

            }


            m_bColumnInfoReadYet = false;

            String memType = (String)m_tableOrViewTable.get(fullname.toUpperCase());
            m_bIsView = (memType != null) && memType.equalsIgnoreCase("VIEW");

        }


        //
        // readColumnInfo - reads the column information describing the columns and types
        // in this table.
        //
        protected boolean _readColumnInfo(Vector columnNames)
        {
            // Opens the data set through a fresh info interface, adding "(PW=...)" when the data
            // source holds a password for this table. It then builds or updates the columns. Zero
            // columns reports an error and leaves the read flag false. Returns whether any column
            // was added or changed.
            boolean bNeedToCheckForOldNames = true;
            if (m_columns == null)
            {
                m_columns = new DataSourceColumnList();
                bNeedToCheckForOldNames = false;
            }
            boolean bSomethingChanged = false;

            String tableName = m_librefName.trim() + "." + getName().trim();
            try
            {

                String password = (String)WebAfDataSource.this.m_passwordList.get(this);
                if (password != null)
                    tableName = tableName + "(PW=" + password + ")";

                DataSetInfoInterface dsInfo = (DataSetInfoInterface)WebAfDataSource.this.m_rocf.newInstance(DataSetInfoInterface.class, WebAfDataSource.this.m_connection);
                dsInfo.setDataSet(tableName);
                bSomethingChanged = _createColumns(columnNames, dsInfo);
                if (m_cColumns == 0)
                {
                    WebAfDataSource.this.m_messages.addError(WebAfDataSource.bundle.messageString("tableContents.fmt.txt", tableName));
                }
                else
                    m_bColumnInfoReadYet = true;

                // Clearing the data set name detaches the info interface before it is dropped.
                dsInfo.setDataSet("");
                dsInfo = null;
            }
            catch (Exception e)
            {
                WebAfDataSource.this.m_messages.addInternalError(WebAfDataSource.bundle.messageString("tableContents.fmt.txt", tableName));
            }


            return bSomethingChanged;

        }

        /**
         * Walks variables 1..count from the info interface. String-class variables end up with SQL
         * type 1, and all others take the type SasFormatUtil derives from their format. Each
         * variable's index flag comes from m_columnIndex keyed by data set name plus variable
         * name.
         */
        private boolean _createColumns(Vector columnNames, DataSetInfoInterface dsI)
        {
            boolean hasChanged = false;


            try
            {
                try
                {
                    String dsName = dsI.getDataSet();

                    String varName;
                    String label;
                    String format;
                    String informat;
                    int varPos = 0;
                    int type = 0;
                    int numcol = dsI.count();

                    for (int i = 1; i <= numcol; i++)
                    {
                        varName = dsI.getVariableName(i);
                        boolean isIndex = false;

                        if (m_columnIndex != null)
                            isIndex = m_columnIndex.get(dsName + "." + varName) != null ;

                        label = dsI.getVariableLabel(i);
                        format = dsI.getVariableFormat(i);
                        informat = dsI.getVariableInformat(i);

                        varPos = i;

                        Class varClass = dsI.getVariableClass(i);


                        if (varClass == (String.class))
                            type = 2;
                        else
                            type = 1;


                        if (type == 1)
                            type = SasFormatUtil.getNumericSqlType(format);
                        else
                            type = 1;

                        if (addNewColumn(varName, type, varPos, label, format, informat, isIndex))
                            hasChanged = true;

                        if (columnNames != null)
                            columnNames.addElement(varName);

                    }

                    // Set only after every variable is processed. An exception reports an internal
                    // error, leaves m_cColumns as it was and returns false.
                    m_cColumns = numcol; // otherwise no column and we get stuck trying to read again
                }
                catch (Exception e)
                {
                    WebAfDataSource.this.m_messages.addInternalError(e);
                    hasChanged = false;
                }
            }
            catch (Throwable t)
            {
                // errors keep the result gathered so far
            }
            return hasChanged;
        }

        /**
         * Same column building from a data set of column descriptions with NAME, LABEL, FORMAT,
         * INFORMAT, TYPE and VARNUM columns. TYPE "CHAR" marks a string variable, and VARNUM
         * supplies the position. Requires m_columnIndex to be built, and exceptions go to the
         * caller.
         */
        private boolean _createColumns(Vector columnNames, DataSetInterface conDsi) throws Exception
        {
            boolean hasChanged = false;
            int numRows = conDsi.countRows(WebAfDataSource.this.getMaximumSetSize());
            String tableName = conDsi.getDataSetName();

            int nameIdx = conDsi.getColumnIndex("NAME") - 1;
            int labelIdx = conDsi.getColumnIndex("LABEL") - 1;
            int formatIdx = conDsi.getColumnIndex("FORMAT") - 1;
            int informatIdx = conDsi.getColumnIndex("INFORMAT") - 1;
            int typeIdx = conDsi.getColumnIndex("TYPE") - 1;
            int varPosIdx = conDsi.getColumnIndex("VARNUM") - 1;


            String varName;
            String label;
            String format;
            String informat;

            String typeName;
            Double varPosI;
            int type;
            int varPos;


            for (int i = 1; i <= numRows; i++)
            {
                Object testArr[] = conDsi.getRow(i);
                varName = ((String)testArr[nameIdx]).trim();

                boolean isIndex = m_columnIndex.get(tableName + "." + varName) != null;

                label = (String)testArr[labelIdx];
                format = (String)testArr[formatIdx];
                informat = (String)testArr[informatIdx];
                typeName = (String)testArr[typeIdx];
                type = 1;
                if (typeName.toUpperCase().equals("CHAR"))
                    type = 2;

                varPosI = (Double)testArr[varPosIdx];
                varPos = varPosI.intValue();

                if (type == 1)
                    type = SasFormatUtil.getNumericSqlType(format);
                else
                    type = 1;


                if (addNewColumn(varName, type, varPos, label, format, informat, isIndex))
                    hasChanged = true;

                if (columnNames != null)
                    columnNames.addElement(varName);

            }
            m_cColumns = numRows; // otherwise no column and we get stuck trying to read again


            return hasChanged;
        }

        /**
         * Finds an existing column by identifier comparison and updates it, or appends a new one.
         * Returns true when a column was added or any of its attributes changed.
         */
        private boolean addNewColumn(String varName, int type, int varPos, String label, String format, String informat, boolean isIndex)
        {
            boolean bSomethingChanged = false;
            int existingIndex = m_columns.indexOf(WebAfDataSource.this.m_sqlLogicProp, varName);

            if (existingIndex >= 0)
            {
                WebAfDataSourceColumn existingColumn = (WebAfDataSourceColumn)m_columns.elementAt(existingIndex);

                if (existingColumn.resetInfo(varName, type, varPos, label, format, informat, isIndex))
                    bSomethingChanged = true;
            }
            else
            {
                m_columns.addElement(new WebAfDataSourceColumn(varName, type, varPos, label, format, informat, isIndex));
                bSomethingChanged = true;
            }

            return bSomethingChanged;
        }

        /**
         * Flush any cached information in this container, and bring it up to date
         * with the most current information available from the datasource.
         * This may be a long running operation
         */
        public void refresh()
        {
            // Clears the data source's shared caches, so the next table construction rebuilds
            // them, and then re-reads this table.
            m_tableOrViewTable = null;
            m_columnIndex = null;

            _refresh();
        }

        /**
         * Does nothing until columns have been read once. It re-reads them, collecting the current
         * names, removes columns no longer present and queues a structure change if anything was
         * added, changed or removed.
         */
        protected void _refresh()
        {
            if (!m_bColumnInfoReadYet)
                return;

            boolean bNeedToCheckForOldNames = true;
            if (m_columns == null)
            {
                m_columns = new DataSourceColumnList();
                bNeedToCheckForOldNames = false;
            }
            boolean bSomethingChanged = false;

            Vector columnNames = new Vector();

            bSomethingChanged = _readColumnInfo(columnNames);

            //
            // now check to see whether there are any columns
            // that don't exist anymore
            //

            if (bNeedToCheckForOldNames)
            {
                int len = m_columns.size();
                // Iterates backwards so that removing a column does not skip the next one.
                for (int index = len - 1; index >= 0; index--)
                {
                    WebAfDataSourceColumn column = (WebAfDataSourceColumn)m_columns.elementAt(index);


                    boolean bStillExists = false;
                    String tempName;
                    int nameLen = columnNames.size();

                    for (int nameIndex = 0; nameIndex < nameLen; nameIndex++)
                    {
                        tempName = (String)columnNames.elementAt(nameIndex);
                        if (WebAfDataSource.this.m_sqlLogicProp.identifierEquals(column.getName(), tempName))
                            bStillExists = true;
                    }

                    if (!bStillExists)
                    {
                        m_columns.removeElementAt(index);
                        bSomethingChanged = true;
                    }
                }
            }

            if (bSomethingChanged)
                WebAfDataSource.this.m_messages.queueStructureChange(1024);
        }






        //*********************************************************************************
        //
        //
        //                *** IMPLEMENTATION OF THE DataSourceColumn
        //
        //
        //*********************************************************************************

        class WebAfDataSourceColumn extends DataSourceColumn
        {
            //
            //************************************************************************
            // DataSourceColumn - member variables  - Column  *********************************
            //************************************************************************
            //
            protected transient boolean m_fIsThereAnotherValue = false;
            /**
             * Name, type, position, label, format and informat as last set by resetInfo. Empty
             * label, format or informat strings are stored as null.
             */
            protected transient String m_name;
            protected transient int m_type;
            protected transient int m_length;

            protected transient int m_nullable;
            protected transient String m_label;
            protected transient int m_indexPos;
            protected transient String m_format;
            protected transient String m_informat;

            protected transient boolean m_isIndex;


            /**
             * Paging state for distinct values: the next index into uniqueValues and whether the
             * last page has been handed out.
             */
            protected transient int lastUniqueValueIndex;
            protected transient boolean readThruUniqueValues;
            protected transient boolean useUniqueCache;
            protected String uniqueValues[];

            //
            //************************************************************************
            // Constructor ********************************************************
            //************************************************************************
            //
            public WebAfDataSourceColumn(String colName, int colType, int indexPos, String label, String format, String informat, boolean isIndex)
            {
                // All fields are set through resetInfo, whose change flag is ignored here.
                resetInfo(colName, colType, indexPos, label, format, informat, isIndex);
            }


            /**
             * Compares the new values with the stored ones, trimming the inputs and using
             * identifier equality for the strings, then stores them. It also resets read-through
             * state and turns the cache on. Label, format and informat must be non-null here
             * because they are trimmed. Returns whether anything differed.
             */
            public boolean resetInfo(String colName, int colType, int indexPos, String label, String format, String informat, boolean isIndex)
            {

                boolean bChanged = false;

                if (!WebAfDataSource.this.m_sqlLogicProp.identifierEquals(m_name, colName.trim()) ||
                     m_type != colType ||
                     m_indexPos != indexPos ||
                     !WebAfDataSource.this.m_sqlLogicProp.identifierEquals(m_label, label.trim()) ||
                     !WebAfDataSource.this.m_sqlLogicProp.identifierEquals(m_format, format.trim()) ||
                     !WebAfDataSource.this.m_sqlLogicProp.identifierEquals(m_informat, informat.trim()) ||
                     m_isIndex != isIndex)
                    bChanged = true;



                m_name = colName.trim();
                m_type = colType;
                m_indexPos = indexPos;
                readThruUniqueValues = false;
                setUseUniqueCache(true);

                setLabel(label);
                setFormat(format);
                setInformat(informat);
                m_isIndex = isIndex;
                return bChanged;
            }

            /**
             * With the cache off, getNextValueSet discards the value array after its last page, so
             * the next request rebuilds it.
             */
            public void setUseUniqueCache(boolean useIt)
            {
                useUniqueCache = useIt;
            }

            public boolean getUseUniqueCache()
            {
                return useUniqueCache;
            }

            /**
             * Trims the label, and a null or blank label is stored as null. setFormat and
             * setInformat follow the same rule.
             */
            public void setLabel(String label)
            {
                if (label != null)
                {
                    m_label = label.trim();
                    if (m_label.length() == 0)
                        m_label = null;
                }
                else
                    m_label = null;
            }

            // Implementation for WebAfDataSourceColumn
            public void setFormat(String format)
            {
                if (format != null)
                {
                    m_format = format.trim();
                    if (m_format.length() == 0)
                        m_format = null;
                }
                else
                    m_format = null;
            }

            // Implementation for WebAfDataSourceColumn
            public void setInformat(String informat)
            {
                if (informat != null)
                {
                    m_informat = informat.trim();
                    if (m_informat.length() == 0)
                        m_informat = null;
                }
                else
                    m_informat = null;
            }



            //
            //************************************************************************
            // DataSourceColumn - Public methods - Column  ***********************************
            //************************************************************************
            //

            public String getName()
            {
                return m_name;
            }

            /**
             * Uses the table's unqualified name, giving "CLASS.NAME" rather than a
             * library-qualified form.
             */
            public String getQualifiedName()
            {
                return getParent().getName() + "." + getName();
            }

            public DataSourceTable getParent()
            {
                return WebAfDataSourceTable.this;
            }

            public int getSqlType()
            {
                return m_type;
            }

            public int getLength()
            {
                return m_length;
            }

            public boolean isNullable()
            {
                return true;
            }

            public boolean isIndexed()
            {
                return m_isIndex;
            }


            //
            //************************************************************************
            // DataSourceColumn - Public methods - Column for Format ***********************
            //************************************************************************
            //


            public String getLabel()
            {
                return m_label;
            }


            public String getFormat()
            {
                return m_format;
            }

            public String getInformat()
            {
                return m_informat;
            }


            public boolean supportsDistinctValues()
            {
                return true;
            }

            /**
             * Restarts paging at the first value with the data source's maximum set size.
             */
            public Vector getDistinctValues()
            {
                lastUniqueValueIndex = 0;
                readThruUniqueValues = false;
                return getNextValueSet(WebAfDataSource.this.getMaximumSetSize());
            }

            /**
             * Restarts paging at the first value with a caller-chosen page size.
             */
            public Vector getDistinctValueSet(int nSetSize)
            {
                lastUniqueValueIndex = 0;
                readThruUniqueValues = false;
                return getNextValueSet(nSetSize);
            }

            /**
             * Builds the value array on first use, then returns up to nSetSize values from the
             * current position. For example, 250 values read in pages of 100 give 0-99, 100-199
             * and 200-249. The last page resets the position to 0 and marks the column read
             * through. A failed build returns an empty Vector.
             */
            public Vector getNextValueSet(int nSetSize)
            {
                if (uniqueValues == null)
                {
                    createUniqueValueList();
                    lastUniqueValueIndex = 0;
                    readThruUniqueValues = false;
                    if (uniqueValues == null)
                    {
                        readThruUniqueValues = true;
                        return new Vector();
                    }
                }

                Vector retVector = new Vector();
                int len = uniqueValues.length;
                int limit = nSetSize + lastUniqueValueIndex;
                if (limit > len)
                    limit = len;


                for (int i = lastUniqueValueIndex; i < limit; i++)
                    retVector.addElement(uniqueValues[i]);

                lastUniqueValueIndex = limit;

                if (limit == len)
                {
                    if (!useUniqueCache)
                        uniqueValues = null;
                    lastUniqueValueIndex = 0;
                    readThruUniqueValues = true;
                }
                return retVector;
            }

            /**
             * Returns whether another distinct value can still be read with
             * getNextValueSet().
             *
             * @return  whether another distinct value exists
             */
            public boolean isThereAnotherDistinctValue()
            {
                // With caching, the answer is simply whether the last page has not yet been
                // returned. Without caching, it depends on the array still being held and the
                // position being short of its end.
                boolean retVal = false;
                if (useUniqueCache)
                    retVal = !readThruUniqueValues;
                else
                    if (uniqueValues != null)
                        retVal = lastUniqueValueIndex < uniqueValues.length;
                return retVal;
            }

            /**
             * Names containing a space become name literals, so "my col" is written as 'my col'n
             * in the generated SQL.
             */
            protected String generateName()
            {
                String name = getName().trim();
                if (name.indexOf(" ") > -1)
                    name = ("'" + name + "'n");

                return name;
            }

            /**
             * Runs a PROC SQL step that writes the sorted distinct values of this column into a
             * temporary table. The step is limited by configurable inobs (default 10000) and
             * outobs (default 250). It then reads the unique values of that table's first variable
             * into uniqueValues.
             */
            protected void createUniqueValueList()
            {


                try
                {
                    String tmpData = WebAfDataSource.this.generateTableName("_wbuvl");
                    String newFormat;
                    // A positive SQL type chooses the normalised format. Otherwise the stored SAS
                    // format is normalised, and a non-empty result becomes a " format=..." clause.
                    if (m_type > 0)
                    {
                        newFormat = SasFormatUtil.getNormalizedFormat(m_type);
                    }
                    else
                    {
                        newFormat = SasFormatUtil.getNormalizedFormat(m_format);
                    }

                    if (newFormat != null && !newFormat.equals(""))
                        newFormat = " format=" + newFormat;

                    int inobs = QueryConfiguration.getConfigurationInt("WebAfDataSource.DistinctValues.Inobs.num.notrans", 10000);
                    int outobs = QueryConfiguration.getConfigurationInt("WebAfDataSource.DistinctValues.Outobs.num.notrans", 250);
                    String maxobs = "outobs=" + outobs + " inobs=" + inobs;

                    String tableName = (WebAfDataSourceTable.this.m_librefName + "." + WebAfDataSourceTable.this.m_tableName) ;
                    // A read-protected table is opened with "(PW=...)" using the password the data
                    // source holds for this table.
                    if (WebAfDataSourceTable.this.m_pwRead)
                        tableName = tableName + "(PW=" + WebAfDataSource.this.m_passwordList.get(WebAfDataSourceTable.this) + ")";

                    String subSql = "proc sql " + maxobs + "; create table " + tmpData + " as \n select distinct " + generateName() + newFormat + " \n from " + tableName + "\n order by " + generateName() + "; quit;";


                    Class d2 = (DataSetInfoInterface.class);
                    DataSetInfoInterface conInf = (DataSetInfoInterface)WebAfDataSource.this.m_rocf.newInstance(d2, WebAfDataSource.this.m_connection);

                    SubmitInterface subI = (SubmitInterface)WebAfDataSource.this.m_rocf.newInstance(SubmitInterface.class, WebAfDataSource.this.m_connection);

                    SclfuncsV2Interface sclv2Interface = (SclfuncsV2Interface)WebAfDataSource.this.m_rocf.getInstance(SclfuncsV2Interface.class, WebAfDataSource.this.m_connection);



                    subI.setProgramText(subSql);
                    String log = subI.getLastLogText();

                    // A SQLRC above 4 reports the log, but the temporary table is still read
                    // afterwards.
                    double remoteRc = sclv2Interface.symgetn("SQLRC");

                    if (remoteRc > 4)
                        WebAfDataSource.this.m_messages.addError(log);


                    conInf.setDataSet(tmpData);
                    uniqueValues = conInf.getVariableUniqueValues(1);
                }
                catch (Throwable e)
                {
                    // Any Throwable is reported with the column name, and uniqueValues stays as it
                    // was.
                    WebAfDataSource.this.m_messages.addInternalError(WebAfDataSource.bundle.messageString("uniqueRslts.fmt.txt", m_name));
                }

            }

        }

    }


    //*********************************************************************************
    //
    //
    //                *** IMPLEMENTATION OF THE DataSourceContainer
    //
    //
    //*********************************************************************************



    public class WebAfDataSourceContainer extends DataSourceContainer
    {

        //
        //************************************************************************
        // member variables - Container *********************************
        //************************************************************************
        //
        protected String m_strName;
        /**
         * False until members have been listed successfully. getItems and getItemCount trigger
         * that listing, and _refresh skips unexpanded libraries.
         */
        protected boolean m_bDetailInfoReadYet = false;

        /**
         * Member count from the last successful listing, and 0 before that.
         */
        protected int m_cTables;
        /**
         * Tables of this library, created on the first listing and updated in place by _refresh.
         */
        protected DataSourceContainerList m_children;

        //
        //************************************************************************
        // Constructor - Container ********************************************************
        //************************************************************************
        //

        public WebAfDataSourceContainer(String strName)
        {
            // Only stores the name. The remote member listing is deferred to the first getItems or
            // getItemCount.
            m_strName = strName;
            m_bDetailInfoReadYet = false;
        }

        /**
         * Reads this library's members on demand.
         */
        public void initialize()
        {
            _readDetailInfo();
        }

        //
        // getName - returns the name
        //
        public String getName()
        {
            return m_strName;
        }

        public String getQualifiedName()
        {
            return getName();
        }

        public DataSourceContainer getParent()
        {
            return WebAfDataSource.this;
        }

        public Connection getConnection()
        {
            return WebAfDataSource.this.m_connection;
        }


        /**
         * Return a DataSourceContainerList with all the container items in this node
         *
         * @return  the DataSourceContainerList of all of the containers within this container.
         */
        public DataSourceContainerList getItems()
        {
            // Lists members on first access. If that listing fails, the next call tries again.
            if (!m_bDetailInfoReadYet)
                initialize();
            return m_children;
        }

        //
        // getItemCount - returns the count of tables in this library
        //
        public int getItemCount()
        {
            if (!m_bDetailInfoReadYet)
                initialize();
            return m_cTables;
        }

        //
        // getItemNames - returns an array of strings with the table names
        //
        public String[] getItemNames()
        {
            // Does not trigger a listing: before one succeeds, m_cTables is 0 and the array is
            // empty.
            String[] strList = new String[m_cTables];
            for (int index = 0; index < m_cTables; index++)
                strList[index] = m_children.elementAt(index).getName();

            return strList;
        }

        //
        // _readDetailInfo - reads the list of tables and views in this library
        //
        protected void _readDetailInfo()
        {
            // Lists the library's data sets through a new list interface and adds or updates a
            // table for each. Only then are the read flag and count set. Exceptions are reported
            // and leave the flag false.
            try
            {
                if (m_children == null)
                    m_children = new DataSourceContainerList();
                // We want all tables and views in the output
                Class dsLi = (DataSetListInterface.class);

                DataSetListInterface dataSetList = (DataSetListInterface)WebAfDataSource.this.m_rocf.newInstance(dsLi, WebAfDataSource.this.m_connection);

                Vector dataSetNames = _loadLibrary(dataSetList, m_strName);

                int index;
                int len = dataSetNames.size();

                for (index = 0; index < len; index++)
                    _saveDetailInfo(dataSetNames, index);

                m_bDetailInfoReadYet = true;

                // count the children on this connection
                m_cTables = m_children.size();
            }
            catch (Exception e)
            {
                WebAfDataSource.this.m_messages.addInternalError(e);
            }
        }

        //
        //************************************************************************
        // Protected methods -Container *******************************
        //************************************************************************
        //
        protected boolean _saveDetailInfo(Vector dataSetNames, int index)
        {


            // Names arrive as "LIB.MEMBER", and the table name is everything after the first dot.
            // Stale shared caches are rebuilt first because the table constructor and the view
            // check read them. Returns true when a table is added or its view flag changes.
            boolean bAdded = false;

            String tname = (String)dataSetNames.elementAt(index);

            String strTableName = tname.substring(tname.indexOf(".") + 1);

            if (m_tableOrViewTable == null)
                refreshAllTableData(tname);

            if (m_columnIndex == null)
                refreshAllIndexData();

            String strTablePass = null;

            if (!m_children.contains(WebAfDataSource.this.m_sqlLogicProp, strTableName))
            {
                // The null password makes _commonInit consult passwdTable for this table.
                m_children.addElement(new WebAfDataSourceTable(this, strTableName.trim(), strTablePass));
                bAdded = true;
            }
            else
            {
                WebAfDataSourceTable table = (WebAfDataSourceTable)m_children.elementAt(WebAfDataSource.this.m_sqlLogicProp, strTableName);
                if (table != null)
                {
                    String memType = (String)m_tableOrViewTable.get(table.getQualifiedName().toUpperCase());

                    boolean bIsView = (memType != null) && memType.equalsIgnoreCase("VIEW");

                    if (table.resetInfo(bIsView))
                        bAdded = true;
                }
            }
            return bAdded;
        }



        /**
         * Drains the listing of one library into a Vector of names in the form "LIB.MEMBER".
         */
        protected Vector _loadLibrary(DataSetListInterface dsi, String librefName)
        {
            Vector returnValue = new Vector();
            dsi.setLibrary(librefName);
            Enumeration dataSets = dsi.getItems();
            while (dataSets.hasMoreElements())
                returnValue.addElement(dataSets.nextElement());


            return returnValue;
        }


        /**
         * Flush any cached information in this container, and bring it up to date
         * with the most current information available from the datasource.
         * This may be a long running operation
         */
        public void refresh()
        {
            // Clears the data source's shared caches and then re-reads this library.
            m_tableOrViewTable = null;
            m_columnIndex = null;

            _refresh();
        }

        /**
         * Does nothing before the first listing. It re-lists members, adds or updates tables, and
         * removes tables whose qualified name no longer matches any listed name. It then re-reads
         * the remaining tables' columns and queues a structure change if tables were added,
         * changed or removed.
         */
        protected void _refresh()
        {
            if (!m_bDetailInfoReadYet)
                return;

            boolean bSomethingChanged = false;

            try
            {
                Class dsLi = (DataSetListInterface.class);

                DataSetListInterface dataSetList = (DataSetListInterface)WebAfDataSource.this.m_rocf.newInstance(dsLi, WebAfDataSource.this.m_connection);

                Vector dataSetNames = _loadLibrary(dataSetList, m_strName);

                int index;
                int len = dataSetNames.size();

                for (index = 0; index < len; index++)
                {
                    if (_saveDetailInfo(dataSetNames, index))
                        bSomethingChanged = true;
                }

                //
                // now remove any tables that are no longer there
                //
                len = m_children.size();
                // Iterates backwards so that removals do not skip entries; stale tables are
                // matched by their qualified name against the listed names.
                for (index = len - 1; index >= 0; index--)
                {
                    WebAfDataSourceTable table = (WebAfDataSourceTable)m_children.elementAt(index);

                    boolean bStillExists = false;

                    int nameLen = dataSetNames.size();
                    for (int nameIndex = 0; nameIndex < nameLen; nameIndex++)
                    {
                        String tempName = (String)dataSetNames.elementAt(nameIndex);
                        if (WebAfDataSource.this.m_sqlLogicProp.identifierEquals(table.getQualifiedName(), tempName))
                        {
                            bStillExists = true;
                            break;
                        }
                    }

                    if (!bStillExists)
                    {
                        m_children.removeElementAt(index);
                        bSomethingChanged = true;
                    }

                }

                //
                // refresh the remaining tables
                //
                len = m_children.size();
                for (index = 0; index < len; index++)
                {
                    WebAfDataSourceTable table = (WebAfDataSourceTable)m_children.elementAt(index);
                    // Tables whose columns were never read return at once from _refresh.
                    table._refresh();
                }


                m_bDetailInfoReadYet = true;
                m_cTables = m_children.size();

            }
            catch (Exception e)
            {
                WebAfDataSource.this.m_messages.addInternalError(e);
            }

            if (bSomethingChanged)
                WebAfDataSource.this.m_messages.queueStructureChange(1024);

        }

    }

}
