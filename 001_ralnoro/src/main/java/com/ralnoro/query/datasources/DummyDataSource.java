/*
 * Serves a fixed, in-memory schema of two tables, Employee and WorkHours, through the DataSource
 * interface, with no connection behind it. Table names and column counts sit in static arrays; the
 * per-column metadata is built by _initialize into m_columnInfo, indexed by table then column.
 * Tables and columns are inner-class objects that hold only their indexes and read names, types
 * and lengths back from those arrays on each call. The table list and each table's column list are
 * built on first request and then cached, and distinct values for filtering come from hard-coded
 * lists chosen by SQL type.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

public class DummyDataSource extends DataSource implements ExpressionConstants {


	/**
	 * Indexed [table][column]; rows are sized to 10 slots, so WorkHours leaves slots 2 to 9 null,
	 * which are never read because m_cColumnsInTable caps the column count at 2.
	 */
	protected transient ColumnInfo	m_columnInfo[][];

	protected SqlProperties			m_properties		= null;
	protected SqlLogic				m_logic				= null;
	/**
	 * Table names and column counts are parallel by index: entry k of each describes table k, and
	 * entry k of m_cColumnsInTable must not exceed the column slots filled for table k in
	 * _initialize.
	 */
	protected static String			m_tableNames[]		= { "Employee", "WorkHours" };
	protected static int			m_cColumnsInTable[]	= { 10, 2 };


	public DummyDataSource()
	throws QueryException {
		_initialize();
	}

	/**
	 * Builds the same metadata as the no-argument constructor; the username and password do not
	 * affect the schema.
	 */
	public DummyDataSource(String username, String password)
	throws QueryException {
		_initialize();
	}

	public void close() {
		return;
	}

	public void initialize() {
		return;
	}

	public String getQualifiedName() {
		return getName();
	}

	public DataSourceContainer getParent() {
		return null;
	}


	public String getName() {
		return "Sample DataSource";
	}

	/**
	 * The first call creates the logic for the query it is given, and every later call returns
	 * that same object whatever query is passed.
	 */
	public SqlLogic getSqlLogic(Query inQuery) {
		if (m_logic == null)
			m_logic = new SqlLogic(inQuery, m_passwordList);
		return m_logic;
	}



	public SqlProperties getProperties() {
		if (m_properties == null)
			m_properties = new SqlProperties(this);
		return m_properties;
	}



	public void execute(String executeStr) {
	}


	/**
	 * Linear, case-sensitive search over getItems by exact table name; null input or no match
	 * yields null.
	 */
	public DataSourceTable getTable(String strQualifiedTableName) {
		DataSourceContainerList tableList = getItems();
		DataSourceTable dsTable = null;

		if (strQualifiedTableName == null)
			return null;

		for (int i = 0; i < tableList.size(); i++) {
			if (strQualifiedTableName.equals(tableList.elementAt(i).getName())) {
				dsTable = (DataSourceTable)tableList.elementAt(i);
				break;
			}
		}
		return dsTable;
	}


	/**
	 * Resolves a name such as "Employee.lastName" (assuming a separator of ".") by cutting at the
	 * last separator: "Employee" selects the table and "lastName" is matched against its column
	 * names.
	 */
	public DataSourceColumn getColumn(String strQualifiedColumnName) {
		DataSourceTable t;
 		DataSourceColumn c;
		String strColumnName;
		int separatorIndex;
		String separatorString = getProperties().getCatalogSeparator();

		// split the qualified column name at the last separator
		// into the table part and the column name

		separatorIndex = strQualifiedColumnName.lastIndexOf(separatorString);
		// Names without any separator cannot name a table here, so they resolve to nothing.
		if (separatorIndex == -1)
			return null;
		// this assumes that all columns are from the
		// same two-level naming scheme which may not
		// be true

		t = getTable(strQualifiedColumnName.substring(0, separatorIndex));
		if (t == null)
			return null;

		// Skips exactly one character past the separator's start.
		strColumnName = strQualifiedColumnName.substring(separatorIndex+1);
		DataSourceColumnList columns = t.getColumns();

		for (int i = 0; i < columns.size(); i++) {
			c = columns.elementAt(i);
			if (c.getName().equals( strColumnName )) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Static, so the list built by the first instance is shared by all instances; its tables are
	 * inner objects of that first instance, and their getParent returns it.
	 */
	protected static DataSourceContainerList m_tableList = null;
	public DataSourceContainerList getItems() {
		if (m_tableList != null) {
			return m_tableList;
		}
		m_tableList = new DataSourceContainerList(getItemCount());
		for (int k = 0; k < getItemCount(); k++) {
			m_tableList.addElement(new DummyDataSourceTable(k));
		}
		return m_tableList;
	}
	public int getItemCount() {
		return m_tableNames.length;
	}
	public String[] getItemNames() {
		return m_tableNames;
	}


	protected void _initialize() {
		// Column metadata is filled in per instance, because ColumnInfo is an inner class that
		// needs an enclosing instance.
		m_columnInfo = new ColumnInfo[m_cColumnsInTable.length][10];
		m_columnInfo[0][0] = new ColumnInfo(32, "firstName",  "First Name", java.sql.Types.VARCHAR, "????");
		m_columnInfo[0][1] = new ColumnInfo(32, "lastName",   "Last Name", java.sql.Types.VARCHAR, "????");
		m_columnInfo[0][2] = new ColumnInfo(4,  "employeeID", "ID", java.sql.Types.INTEGER, "????");
		m_columnInfo[0][3] = new ColumnInfo(32, "employeeType", "Type", java.sql.Types.VARCHAR, "????");
		m_columnInfo[0][4] = new ColumnInfo(32, "status",     null, java.sql.Types.VARCHAR, null);
		m_columnInfo[0][5] = new ColumnInfo(4,  "eligibility",  "Eligibility", java.sql.Types.INTEGER, "????");
		m_columnInfo[0][6] = new ColumnInfo(0,  "maritalStatus",  null, java.sql.Types.CHAR, null);
		m_columnInfo[0][7] = new ColumnInfo(1,  "dateUpdated",    "Date Last Updated", java.sql.Types.DATE, "????");
		m_columnInfo[0][8] = new ColumnInfo(1,  "timeUpdated",    "Time Last Updated", java.sql.Types.TIME, "????");
		m_columnInfo[0][9] = new ColumnInfo(1,  "timestamp",      "TimeStamp", java.sql.Types.TIMESTAMP, "????");

		m_columnInfo[1][0] = new ColumnInfo(4,  "employeeID", "ID", java.sql.Types.INTEGER, "????");
		m_columnInfo[1][1] = new ColumnInfo(4,  "hoursWorked",  "Hours Worked", java.sql.Types.INTEGER, "????");
	}




	/**
	 * Unknown names fall back to index 0, so a miss cannot be told apart from "Employee".
	 */
	protected int _tableForName(String name) {
		int i;
		for (i = 0; i < m_tableNames.length; i++) {
			if (name.equals(m_tableNames[i])) {
				break;
			}
		}
		if (i >= m_tableNames.length) {
			return 0;
		} else {
			return i;
		}
	}

	protected static QueryResource bundle = new QueryResource(DummyDataSource.class);

	/**
	 * Stores only its index into the static arrays; name and column count are looked up on each
	 * call.
	 */
	public class DummyDataSourceTable extends DataSourceTable {
		protected int m_tableIndex;

		public DummyDataSourceTable(int tableIndex) {
			m_tableIndex = tableIndex;
		}
		public void initialize()
		{
			return; // this table is static
		}
		public RelationshipList getRelationships() {
			return null;
		}
		public String getName() {
			return m_tableNames[m_tableIndex];
		}
		public String getQualifiedName() {
			return getName();
		}
		public DataSourceContainer getParent() {
			return DummyDataSource.this;
		}
		public int getColumnCount() {
			return m_cColumnsInTable[m_tableIndex];
		}

		/**
		 * Built once on first getColumns call and reused, so columns are the same objects on later
		 * calls.
		 */
		protected DataSourceColumnList m_columnList = null;
		public DataSourceColumnList getColumns() {
			if (m_columnList == null) {
				m_columnList = new DataSourceColumnList(getColumnCount());
				for (int k = 0; k < getColumnCount(); k++) {
					m_columnList.addElement(new DummyDataSourceColumn(k));
				}
			}
			return m_columnList;
		}


		/**
		 * Reads all metadata from m_columnInfo via the enclosing table's index and its own column
		 * index.
		 */
		public class DummyDataSourceColumn extends DataSourceColumn {
			protected int m_nColumn;

			public DummyDataSourceColumn(int nColumn) {
				m_nColumn = nColumn;
			}

			public String getQualifiedName() {
				return getParent().getQualifiedName()+"."+getName();
			}
			public DataSourceTable getParent() {
				return DummyDataSourceTable.this;
			}
			public String getLabel() {
				return m_columnInfo[m_tableIndex][m_nColumn].getLabel();
			}
			public String getName() {
				return m_columnInfo[m_tableIndex][m_nColumn].getName();
			}
			public int getSqlType() {
				return m_columnInfo[m_tableIndex][m_nColumn].getType();
			}
			/**
			 * Odd column indexes are nullable and even ones are not; for example, firstName (0) is
			 * not nullable, while lastName (1) is.
			 */
			public boolean isNullable() {
				if (m_nColumn % 2 != 0) {
					return true;
				} else {
					return false;
				}
			}
			public int getLength() {
				return m_columnInfo[m_tableIndex][m_nColumn].getLength();
			}

			public String getFormat() {
				return m_columnInfo[m_tableIndex][m_nColumn].getFormat();
			}

			public boolean supportsDistinctValues() {
				return true;
			}

			/**
			 * The data source's maximum set size is passed along, but the returned list depends
			 * only on the column's SQL type.
			 */
			public Vector getDistinctValues() {
				return getDistinctValueSet(DummyDataSource.this.getMaximumSetSize());
			}

			/**
			 * The whole value list is returned in one call, so there is never a further set to
			 * fetch.
			 */
			public Vector getNextValueSet(int nSetSize) {
				return null;
			}

			public boolean isThereAnotherDistinctValue() {
				return false;
			}
	  
			/**
			 * nSetSize does not limit the result. Each value is a String, even for numeric and
			 * date types, and a type not listed here, such as the CHAR of maritalStatus, gets an
			 * empty vector rather than null.
			 */
			public Vector getDistinctValueSet(int nSetSize) {
				Vector distinctValuesList;
				if (supportsDistinctValues()) {
					distinctValuesList = new Vector();
					// Type checks use getSqlType, so Employee.employeeID and WorkHours.hoursWorked
					// (both INTEGER) return the same numeric list.
					if (getSqlType() == java.sql.Types.VARCHAR) {
						distinctValuesList.addElement("Fred");
						distinctValuesList.addElement("Barney");
						distinctValuesList.addElement("Wilma");
						distinctValuesList.addElement("Betty");
						distinctValuesList.addElement("Dino");
						distinctValuesList.addElement("Pebbles");
					} else if (getSqlType() == java.sql.Types.INTEGER) {
						distinctValuesList.addElement("3.1417");
						distinctValuesList.addElement("5.125");
						distinctValuesList.addElement("8.166666");
						distinctValuesList.addElement("10");
						distinctValuesList.addElement("100");
						distinctValuesList.addElement("1000");
						distinctValuesList.addElement("10000");
						distinctValuesList.addElement("100000");
						distinctValuesList.addElement("1000000");
						distinctValuesList.addElement("10000000");
					} else if (getSqlType() == java.sql.Types.DATE) {
						distinctValuesList.addElement("17Mar1990");
						distinctValuesList.addElement("20Jun1991");
						distinctValuesList.addElement("12Sep1964");
						distinctValuesList.addElement("27Nov1962");
						distinctValuesList.addElement("21Sep1946");
						distinctValuesList.addElement("13Sep1999");
					} else if (getSqlType() == java.sql.Types.TIME) {
						distinctValuesList.addElement("9:30");
						distinctValuesList.addElement("12:21:04");
						distinctValuesList.addElement("23:35");
						distinctValuesList.addElement("7:35");
					} else if (getSqlType() == java.sql.Types.TIMESTAMP) {
						distinctValuesList.addElement("17Mar1990:12:30:45.5");
						distinctValuesList.addElement("20Jun1991:05:30:21");
						distinctValuesList.addElement("12Sep1964:16:46");
						distinctValuesList.addElement("27Nov1962:07:00:00.0");
						distinctValuesList.addElement("21Sep1946:15:17:38.9");
						distinctValuesList.addElement("13Sep1999:12:30:45.5");
					} 
				} else {
				  // Only reached when supportsDistinctValues returns false, which the override
				  // above never does.
				  DummyDataSource.this.m_messages.addError(DummyDataSource.bundle, "Message.DummyDataSource.throwRuntimeExc");
				  return null;
				}
				return distinctValuesList;
			}
		}
	}
	/**
	 * Holds one column's metadata: length, name, display label, a java.sql.Types code and a
	 * format; label and format are null for status and maritalStatus, and those nulls are passed
	 * straight to callers.
	 */
	public class ColumnInfo {
		protected int		m_length;
		protected String	m_name;
		protected String	m_label;
		protected int		m_type;
		protected String	m_format;

		public ColumnInfo() { return; }
		public ColumnInfo(int length, String name, String label, int type, String format) {
			m_length = length;
			m_name   = name;
			m_label  = label;
			m_type   = type;
			m_format = format;
		}
		public int getLength() {
			return m_length;
		}
		public String getName() {
			return m_name;
		}
		public String getLabel() {
			return m_label;
		}
		public int getType() {
			return m_type;
		}
		public String getFormat() {
			return m_format;
		}
	}

	public class TableInfo {
		protected String m_name;
		protected String m_label;

		public TableInfo() { return; }
		public TableInfo(String name, String label) {
			m_name  = name;
			m_label = label;
		}
		public String getName() {
			return m_name;
		}
		public String getLabel() {
			return m_label;
		}
	}
}
