package com.ralnoro.query.datasources;

import com.ralnoro.query.models.ExpressionConstants;

import java.util.Vector;

/** Defines capabilities of the different data sources.
 * The properties will either be read from the server or are
 * set to default values.
 */

public class SqlProperties implements FunctionConstants, ExpressionConstants {
   /** Applies to capabilities - table types */
   static final public int TABLES = 1;

   /** Applies to capabilities - table types */
   static final public int VIEWS = 2;

   /** Applies to capabilities - table types */
   static final public int TABLES_AND_VIEWS = 3;

   /** Applies to capabilities - return string format for dates */
   static final public int SAS_DATE_STRING_FORMAT = 1;

   /** Applies to capabilities - return string format for dates */
   static final public int JDBC_DATE_STRING_FORMAT = 2;

   /**
    * Holds SAS_DATE_STRING_FORMAT or JDBC_DATE_STRING_FORMAT; the setter does not check the value.
    */
   protected int m_dateStringFormat = SAS_DATE_STRING_FORMAT;

   // cache variable used to store the value calculated by the getAllForDataSource call
   protected transient FunctionList m_allApplicable = null;
   /**
    * Transient, so a deserialized instance has no data source until setDataSource is called.
    */
   protected transient DataSource   m_dataSource = null;

   /** Constructor.
    *  @param dataSource Actual SqlDataSource
    */
   public SqlProperties( DataSource dataSource ) {
      m_dataSource = dataSource;
   }

   /** Constructor, for internal use only. */
   public SqlProperties() {
   }

   public void setDataSource ( DataSource dataSource ) {
      m_dataSource = dataSource;
   }

   /** Tests whether the string is a valid identifier.
    *  @param strIdent string to test
    *  @return true if the string could be a legal identifier
    */
   public boolean isValidIdentifier( String strIdent ) {
      boolean rv = true;
      // Throws on an empty string, since charAt(0) is read before any length check; a null
      // argument throws too. A leading digit rejects the name even if the rest is valid.
      if ( Character.isDigit( strIdent.charAt(0) ) )
         rv = false;

      // The loop stops at the first bad character because rv is part of the condition. Letters,
      // digits and '_' pass, so "a_1" is valid while "a-1" and "1a" are not.
      // Character.isLetterOrDigit also accepts non-ASCII letters, so this is wider than
      // getUnquotedNameCharacters.
      for ( int ii = 0; rv && (ii < strIdent.length()); ii++ ) {
         char test = strIdent.charAt( ii );
         if ( !Character.isLetterOrDigit( test ) && (test != '_') )
            rv = false;
      }

      return rv;
   }

   /** Returns the format to be used when returning date type strings.
    *  This can be SAS_DATE_STRING_FORMAT or JDBC_DATE_STRING_FORMAT, default is SAS_DATE_STRING_FORMAT.
    *  @return the date string format
    */
   public int getDateStringFormat() {
      return( m_dateStringFormat );
   }

   /** Sets the format to be used when returning date type strings
    *  @param dateStringFormat SAS_DATE_STRING_FORMAT or JDBC_DATE_STRING_FORMAT
    */
   public void setDateStringFormat( int dateStringFormat ) {
      m_dateStringFormat = dateStringFormat;
   }

   /** Returns whether the driver always requires qualified column names (TRUE), or
    *  if qualification is only required if the query contains a join (FALSE).
    *  @return TRUE or FALSE.
    */
   public boolean getAlwaysQualifyColumnNames() {
      return false;
   }

   public boolean supportsFlippedGreaterLessThanEqualInput() {
      return true;
   }

   /** Indicates if the ">", "<", "<>", ">=", "<=" and "=" operators are supported.
    *  @return TRUE if these operators are supported
    */
   public boolean supports_GT_LT_NE_GE_LE_EQ() {
      return true;
   }

   /** Returns the name of the string concatenation operator.
    *  @return the string concatenation operator text, default is "||"
    */
   public String stringConcatenationOperatorName() {
      return( "||" );
   }

   /** Returns the name of the logical NOT EQUALS conditional operator.
    *  @return the NOT EQUALS operator text, default is "<>"
    */
   public String logicalNotEqualsConditionalName() {
      return( "<>" );
   }

   /** Returns whether "|" and "&" can be used as AND and OR operators.
    */
   public boolean supportsBarAndAmpersandForLogicalAND_OR() {
      return( true );
   }

   /** Returns whether any SAS formats can be applied to query columns.
    */
   public boolean supportsFormats() {
      return( false );
   }

   /** Indicates if the driver supports executing any SQL statement.
    *  When this property is set to TRUE an SQL statement can be executed.
    *  @return TRUE if this feature is supported, FALSE if it is not
    */
   public boolean supportsExecutingStatements() {
      return true;
   }

   /** Indicates if the driver can create new tables.
    *  @return TRUE if this feature is supported, FALSE if it is not
    */
   public boolean supportsCreatingTables() {
      return true;
   }

   /** Indicates if the driver can create new views
    *  @return TRUE if this feature is supported, FALSE if it is not
    */
   public boolean supportsCreatingViews() {
      return true;
   }

   /** Indicates if the driver can replace already existing table.
    *  @param table On what type of type to apply capability (only TABLES allowed)
    *  @return TRUE if this feature is supported, FALSE if it is not
    */
   public boolean supportsReplacingTables( int table ) {
      // The argument is ignored here; subclasses may check for TABLES.
      return true;
   }

   /** Indicates if the driver can replace already existing view.
    *  @param table On what type of type to apply capability (only VIEWS allowed)
    *  @return TRUE if this feature is supported, FALSE if it is not
    */
   public boolean supportsReplacingViews( int table ) {
      // The argument is ignored here; subclasses may check for VIEWS.
      return true;
   }

   /** Indicates if the driver can retrieve the definition of an SQL view.
    *  @return TRUE if this feature is supported, FALSE if it is not
    */
   public boolean supportsGettingViewSql() {
      return false;
   }

   /** Returns the maximum number of characters for a column name.
    *  @return the maximum number of characters for a column name
    */
   public int getMaxColumnNameLength() {
      return( 32 );
   }

   /** Returns the maximum number of characters for a table name.
    * @return the maximum number of characters for a table name, default is 32.
    */
   public int getMaxTableNameLength() {
      return( 32 );
   }

   /** Retrieves the term that signifies the separator between
    *  schema and table names.
    * This can be period, default is '.'.
    */
   public String getCatalogSeparator() {
      return( "." );
   }

   /** Returns the characters that can be used in unquoted identifiers.
    * Default is the letters in both upper and lower cases, the digits 0-9 and _.
    */
   public String getUnquotedNameCharacters() {
      return( "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_" );
   }

   /** Returns a string that is used to quote SQL identifiers.
    * This is the opening quote, such as [  Default is '
    */
   public String getIdentifierQuoteStart() {
      return( "'" );
   }

   /** Returns a string that is used to quote SQL identifiers.
    * This is the ending quote, such as ]  Default is '
    */
   public String getIdentifierQuoteEnd() {
      return( "'" );
   }

   /** Returns the maximum length of a binary literal.
    *  @return the maximum length of a binary literal, default is 255.
    */
   public int getMaxBinaryLiteralLength() {
      return 255;
   }

   /** Returns the maximum length of a character literal.
    * @return the maximum length of a character literal, default is 255
    */
   public int getMaxCharLiteralLength() {
      return( 255 );
   }

   /** Returns the maximum number of columns in an order by clause.
    *  @return the maximum number of columns in an order by clause, default is 32
    */
   public int getMaxColumnsInOrderBy() {
      return( 32 );
   }

   /** Returns the maximum number of columns in a group by clause.
    *  @return the maximum number of columns in a group by clause, default is 32
    */
   public int getMaxColumnsInGroupBy() {
      return( 32 );
   }

   /** Returns the maximum length of an SQL statement.
    *  @return the maximum length of an SQL statement, default is 32000
    */
   public int getMaxStatementLength() {
      return( 32000 );
   }

   /** Returns the maximum number of tables in a select.
    *  @return the maximum number of tables in a select, default is 32
    */
   public int getMaxTablesInSelect() {
      return( 32 );
   }

   public String getSearchStringEscape() {
      return( "\\" );
   }
   public String getSqlKeywords() {
      return( "SELECT,FROM,WHERE,GROUP,ORDER,BY,HAVING,JOIN,INNER,OUTER" );
   }

   public String getJoinSideWithTable() {
      return( "RIGHT" );
   }
   public boolean isCatalogAtStart() {
      return false;
   }
   public boolean nullPlusNonNullIsNull() {
      return true;
   }
   public boolean storesLowerCaseIdentifiers() {
      return false;
   }
   public boolean storesLowerCaseQuotedIdentifiers() {
      return false;
   }
   public boolean storesMixedCaseIdentifiers() {
      return true;
   }
   public boolean storesMixedCaseQuotedIdentifiers() {
      return true;
   }
   public boolean storesUpperCaseIdentifiers() {
      return false;
   }
   public boolean storesUpperCaseQuotedIdentifiers() {
      return false;
   }
   public boolean supportsANSI92IntermediateSQL() {
      return false;
   }
   public boolean supportsCatalogsInDataManipulation() {
      return false;
   }
   public boolean supportsColumnAliasing() {
      return true;
   }
   public boolean supportsConvert() {
      return false;
   }
   public boolean supportsCorrelatedSubqueries() {
      return true;
   }
   public boolean supportsCoreSQLGrammar() {
      return true;
   }
   public boolean supportsDifferentTableCorrelationNames() {
      return false;
   }
   public boolean supportsExpressionsInOrderBy() {
      return true;
   }
   public boolean supportsExtendedSQLGrammar() {
      return true;
   }
   public boolean supportsFullOuterJoins() {
      return true;
   }
   public boolean supportsGroupBy() {
      return true;
   }
   public boolean supportsGroupByBeyondSelect() {
      return true;
   }
   public boolean supportsGroupByUnrelated() {
      return true;
   }
   public boolean supportsIntegrityEnhancementFacility() {
      return true;
   }
   public boolean supportsLikeEscapeClause() {
      return true;
   }
   public boolean supportsLimitedOuterJoins() {
      return true;
   }
   public boolean supportsMinimumSQLGrammar() {
      return true;
   }
   public boolean supportsMixedCaseIdentifiers() {
      return false;
   }
   public boolean supportsMixedCaseQuotedIdentifiers() {
      return true;
   }
   public boolean supportsOrderByUnrelated() {
      return true;
   }
   public boolean supportsOuterJoins() {
      return true;
   }
   public boolean supportsSchemasInDataManipulation() {
      return false;
   }
   public boolean supportsSubqueriesInComparisons() {
      return true;
   }
   public boolean supportsSubqueriesInExists() {
      return true;
   }
   public boolean supportsSubqueriesInIns() {
      return true;
   }
   public boolean supportsSubqueriesInQuantifieds() {
      return true;
   }
   public boolean supportsTableCorrelationNames() {
      return true;
   }
   public boolean supportsUnion() {
      return true;
   }
   public boolean supportsUnionAll() {
      return true;
   }

   public boolean supportsCStyleBlockCommentsInSQL() {
      return true;
   }


   /**
    * Null means nothing is excluded; subclasses return the names to drop from the standard
    * definitions.
    */
   public String[] getExcludedFunctions() {
      return( null );
   }

   public FunctionList getExtendedFunctionDefinitions() {
      return( null );
   }

   public FunctionList getAllFunctions() {
      return( getAllForDataSource() );
   }

   public Vector getAllFunctionCategories() {
      Vector rv = null;
      // The list returned here is the shared cache, so it must not be changed in place; the result
      // of removeByType is what gets used.
      FunctionList allFunctionDefs = getAllFunctions();
      /* Leave out functions of type 12 before collecting the categories */
      allFunctionDefs = allFunctionDefs.removeByType( 12 );
      rv = getAllFunctionCategories( allFunctionDefs );
      return( rv );
   }

   public Vector getAllFunctionCategories( FunctionList allFunctionDefsToUse ) {
      Vector rv = new Vector();
      // Categories keep the order of FUNCTION_CATEGORIES, and each one appears at most once, boxed
      // as an Integer. A category with no functions is left out, so an empty list gives an empty
      // Vector.
      for ( int ii=0; ii<FUNCTION_CATEGORIES.length; ii++ ) {
         int category = FUNCTION_CATEGORIES[ii];
         if ( allFunctionDefsToUse.containsCategory(category) )
            rv.addElement( new Integer(category) );
      }
      return( rv );
   }

   private FunctionList getAllForDataSource() {
      // The list is built once and cached; later overrides of getExcludedFunctions or
      // getExtendedFunctionDefinitions take effect only while m_allApplicable is null. Being
      // transient, the cache is rebuilt after deserialization.
      if ( m_allApplicable == null ) {
         m_allApplicable = new FunctionList();
         // Operators are added before functions, and the merge runs last so that it can remove
         // from or extend the standard set.
         m_allApplicable.add( Operator.standardOperatorDefinitions() );
         m_allApplicable.add( Function.standardFunctionDefinitions() );
         // Both arguments are null in this class, so subclasses decide what is excluded and what
         // is added.
         m_allApplicable.merge( getExcludedFunctions(), getExtendedFunctionDefinitions() );
      }
      return( m_allApplicable );
   }


}
