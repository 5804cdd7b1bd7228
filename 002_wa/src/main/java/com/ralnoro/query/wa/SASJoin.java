package com.ralnoro.query.wa;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodeGenUtil;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.PhysicalTableCG;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.wadmin.pfd.ProcessDetailEventListener;
import com.ralnoro.wadmin.pfd.ProcessEventListener;
import com.ralnoro.wadmin.plugins.TransformArchiveInterface;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformViewInterface;
import com.ralnoro.wadmin.visuals.AbstractTransform;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.ChangeEvent;

/**
 * Plugin Class for the SAS Join Transform, which generates a PROC SQL join
 * from the query stored in the transformation step.
 */
public class SASJoin extends AbstractTransform implements ClassifierMapUtilityInterface, ProcessEventListener,
		ProcessDetailEventListener, TransformViewInterface, TransformArchiveInterface {
	private WAdminResource bundle = WAdminResource.getBundle(SASJoin.class);
	protected ImageIcon m_icon = bundle.getImageIcon("SASJoin.StepOut.image");
	protected String m_tooltip = bundle.getString("SASJoin.ToolTip.txt");
	protected String m_category = bundle.getString("SASJoin.Category.txt");
	protected String m_name = bundle.getString("SASJoin.Name.txt");
	private static final String JOINOPTIONS = "JOIN";

	/**
	 * Retrieves the name of the plug-in.
	 * 
	 * @return The name of the plug-in, which will be displayed in the workspace
	 *         administrator's navigation tree.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Retrieves the icon that represents the plug-in.
	 * 
	 * @return The icon that will be displayed next to the plug-in instances in
	 *         the workspace administrator's navigation tree.
	 */
	public Icon getIcon() {
		return m_icon;
	}

	/**
	 * Retrieves the tool tip text for this plug-in.
	 * 
	 * @return The tool tip text for this plug-in.
	 */
	public String getToolTip() {
		return m_tooltip;
	}

	/**
	 * Retrieves the category for this plug-in.
	 * 
	 * @return The category for this plug-in.
	 */
	public String getCategory() {
		return m_category;
	}

	/**
	 * Retrieves the XML used to create the JOIN step when it is dropped on the
	 * canvas
	 * 
	 * @return The XML string.
	 */
	public String getXML() {
		// Two ClassifierSources properties each require at least 2 sources, and one
		// ClassifierTargets property allows exactly one target; executeUtility relies on that
		// single target.
		String result = "<TransformationStep Name=\""
				+ bundle.getString("SASJoin.TSName.txt")
				+ "\" TransformRole=\"com.ralnoro.query.wa.SASJoin\">"
				+ "<UsingPrototype>"
				+ "<Prototype Name=\"PFDTEMPLATE\" >"
				+ "<PrototypeProperties>"
				+ "<AssociationProperty Name=\""
				+ bundle.getString("SASJoin.TemplateName.txt")
				+ "\" MetadataType=\"INPUT\" Desc=\""
				+ bundle.getString("SASJoin.TemplateDesc.txt")
				+ "\" AssociationName=\"ClassifierSources\" Minimum=\"2\" IsVisible=\"1\"/>"
				+ "<AssociationProperty Name=\""
				+ bundle.getString("SASJoin.TemplateName.txt")
				+ "\" MetadataType=\"INPUT\" Desc=\""
				+ bundle.getString("SASJoin.TemplateDesc.txt")
				+ "\" AssociationName=\"ClassifierSources\" Minimum=\"2\" IsVisible=\"1\"/>"
				+ "<AssociationProperty Name=\""
				+ bundle.getString("SASJoin.TemplateName.txt")
				+ "\" MetadataType=\"OUTPUT\" Desc=\""
				+ bundle.getString("SASJoin.TemplateDesc.txt")
				+ "\" AssociationName=\"ClassifierTargets\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>"
				+ "</PrototypeProperties>"
				+ "</Prototype>"
				+ "</UsingPrototype>"
				+

				"<Properties>"
				+ "<Property Name=\"Class\" PropertyName=\"Class\" DefaultValue=\"com.ralnoro.query.wa.SASJoin\">"
				+ "<OwningType>"
				+ "<PropertyType Name=\"String\" SQLType=\""
				+ Types.VARCHAR
				+ "\" />"
				+ "</OwningType>"
				+ "</Property>"
				+ "</Properties>"
				+ "<Transformations>"
				+ "<Select Name=\""
				+ bundle.getString("SASJoin.Name.txt")
				+ "\" TransformRole =\"JOIN\" IsActive=\"1\" >"
				+ "<ClassifierTargets>"
				+ "<WorkTable Name=\""
				+ bundle.getString("SASJoin.WorkTableName.txt")
				+ "\" MemberType=\""
				+ getMemberTypeTargetDefault()
				+ "\" />"
				+ "</ClassifierTargets>"
				+ "<SourceCode/>"
				+

				"<OrderByForSelect>" + "<OrderByClause Name=\""
				+ bundle.getString("SASJoin.OrderByClause.txt") + "\" />"
				+ "</OrderByForSelect>" +

				"<GroupByForSelect>" + "<GroupByClause Name=\""
				+ bundle.getString("SASJoin.GroupByClause.txt") + "\" />"
				+ "</GroupByForSelect>" + "</Select>" + "</Transformations>"
				+ "</TransformationStep>";

		return result;
	}

	/**
	 * Retrieves a list of objects that this transform plug-in can be dropped
	 * onto.
	 * 
	 * @return The valid drop targets.
	 */
	public ArrayList getValidDropTargets() {
		// The list is sized at 1 but holds three targets; ArrayList grows, so the size only
		// affects the first allocation.
		ArrayList targets = new ArrayList(1);
		targets.add(TransformInterface.LINK);
		targets.add(TransformInterface.CANVAS);
		targets.add(TransformInterface.TEMPLATE);
		return targets;
	}

	/**
	 * Displays the properties view for this plug-in.
	 * 
	 * @return The frame created for this plug-in.
	 */
	public JInternalFrame displayProperties(CMetadata metadataObject) {
		return WsViewFactory.showPropertyView(
				metadataObject,
				"com.ralnoro.query.wa.SASJoinTransformationStepView",
				SASJoin.this.getClass().getClassLoader()).getFrame();
	}

	/**
	 * Gets the name of the transform plug-in class.
	 * 
	 * @return The name of the transform plug-in class.
	 */
	public String getTransformClass() {
		// This is built from the runtime package, so a subclass in another package gets its own
		// package with the SASJoin name attached.
		String packagename = SASJoin.this.getClass().getPackage().getName();
		return packagename + ".SASJoin";
	}

	/**
	 * Gets the description of the transform plug-in.
	 * 
	 * @return The description of the transform plug-in.
	 */
	public String getDescription() {
		return bundle.getString("SASJoin.description.txt");
	}

	/*
	 * Method Called to Generate the JOIN Code. (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.codegen.ClassifierMapUtilityInterface#executeUtility(com.ralnoro.codegen
	 * .CodegenRequest, com.ralnoro.metadata.remote.ClassifierMap)
	 */
	public void executeUtility(CodegenRequest codegen, ClassifierMap cm)
			throws MdException, RemoteException {
		codegen.checkTargetsForExternalTable(cm);
		codegen.checkSourcesForExternalTable(cm);
		codegen.genSystemOptions(cm);
		StringBuffer sqlOptions = new StringBuffer("");
		// Create the Options String from the Options Property Dialog
		OptionsPropertyHandler OP = new OptionsPropertyHandler(cm);
		sqlOptions = new StringBuffer(OP.getOptionsString(JOINOPTIONS));

		// Only the first classifier target is used; the template in getXML() allows exactly one
		// output (Minimum and Maximum 1), so index 0 is the whole target list.
		PhysicalTable iTab = (PhysicalTable) cm.getClassifierTargets().get(0);
		PhysicalTableCG iTabCG = (PhysicalTableCG) CodeGenUtil
				.getCodeGenClass(iTab);
		// Only the first step is read; the query model is loaded from it, so a map with no steps
		// fails here before any code is emitted.
		TransformationStep ts = (TransformationStep) cm.getSteps().get(0);
		boolean useView = iTabCG.isView(ts);
		String tabName = iTabCG.getDataLocation(codegen); // get the fully
															// qualified table
															// name
		// Determine if the join is going to yield a view or a table from the target table
		String tabType = "";
		if (useView)
		{
			tabType = "view";
		}
		else
		{
			tabType = "table";
		}
		WAdminDataSource wads = null;
		// If no data source can be created, a message is shown and nothing is generated, not even
		// the table delete, so the target is left as it was.
		try {
			wads = new WAdminDataSource(); // get the default wadmin connection
		} catch (QueryException qe) {
			MessageUtil.displayMessage(qe.getMessage());
			return;
		}
		wads.setServer(codegen.getCurrentServer());
		WAQuery query = new WAQuery(wads, ts);
		// When the model cannot be loaded, the method returns without generating any code, so the
		// step contributes no SQL at all.
		if (query.loadModelFromMetadata(true)) {
			// we have a query, so we can just generate the code now.

			// delete the old table first
			codegen.genTableDelete(iTab);
			codegen.addSourceCode("proc sql");
			// Options are only written when non-blank, which keeps "proc sql" from getting a
			// trailing space before the semicolon.
			if (sqlOptions.toString().trim().compareTo("") != 0)
				codegen.addSourceCode(" " + sqlOptions.toString().trim());
			codegen.addSourceCode(";\n").indent()
					.addSourceCode("create " + tabType + " " + tabName + " as\n");
			// add the columns and formulas here...
			String text = "select " + query.getSelectedColumnString();
			// Each column goes on its own line: the text is cut after every comma, and the
			// remainder is prefixed with three spaces. For example, "select a, b" gives "select
			// a," and then "    b" (the three added spaces plus the one left after the comma).
			int index = text.indexOf(", "); // find the first occurrence
			while (index >= 0) {
				codegen.addSourceCode(text.substring(0, index + 1) + "\n");
				text = "   " + text.substring(index + 1);
				index = text.indexOf(", "); // find the next occurrence
			}
			if (text.length() > 0)
				codegen.addSourceCode(text + "\n");
			// add the FROM string here, breaking the line before each join keyword
			text = "from " + query.getFromString();
			String[] array = { "INNER JOIN", "RIGHT JOIN", "LEFT JOIN",
					"FULL JOIN", " ON ", " AND ", " OR " };
			for (int i = 0; i < array.length; i++) {
				String searchText = array[i];
				// The search starts at 5 to skip the "from " prefix, so a keyword can never be
				// split before the first table name.
				index = text.indexOf(searchText, 5); // find the first
														// occurrence
				int loc;
				// The test is "> 0" rather than ">= 0"; this is safe only because the search never
				// starts below 5.
				while (index > 0) {
					text = text.substring(0, index) + "\n    "
							+ text.substring(index);
					// The next search starts past the text just inserted. That is 5 characters of
					// "\n    ", plus the keyword, plus 3 more of slack. Without this jump the same
					// keyword would be found again and the loop would never end.
					loc = index + searchText.length() + 8;
					index = text.indexOf(searchText, loc);
				}
			}
			if (text.length() > 0)
				codegen.addSourceCode(text);
			// add the WHERE string here...
			text = query.getWhereString();
			// Only AND and OR get a line break in WHERE and HAVING text; other operators stay on
			// one line.
			String[] array2 = { " AND ", " OR " };
			for (int i = 0; i < array2.length; i++) {
				String searchText = array2[i];
				index = text.indexOf(searchText, 0); // find the first
														// occurrence
				int loc;
				// A match at position 0 is not broken, so a clause that begins with " AND " keeps
				// it on the first line.
				while (index > 0) {
					text = text.substring(0, index) + "\n    "
							+ text.substring(index);
					// The skip is the 5 inserted characters plus the keyword length, which puts
					// the search just past the match that was handled.
					loc = index + searchText.length() + 5;
					index = text.indexOf(searchText, loc);
				}
			}
			if (text.length() > 0)
				codegen.addSourceCode("\nwhere " + text);
			// add the GROUP BY string here...
			text = query.getGroupByString();
			if (text.length() > 0)
				codegen.addSourceCode("\ngroup by " + text);
			// add the HAVING string here...
			text = query.getHavingString();
			for (int i = 0; i < array2.length; i++) {
				String searchText = array2[i];
				index = text.indexOf(searchText, 0); // find the first
														// occurrence
				int loc;
				while (index > 0) {
					text = text.substring(0, index) + "\n    "
							+ text.substring(index);
					loc = index + searchText.length() + 5;
					index = text.indexOf(searchText, loc);
				}
			}
			if (text.length() > 0)
				codegen.addSourceCode("\nhaving " + text);
			// add the ORDER BY string here...
			text = query.getOrderByString();
			if (text.length() > 0)
				codegen.addSourceCode("\norder by " + text);
			// The macro call runs after quit so the SQL return code is recorded for the job
			// status.
			codegen.unIndent().addSourceCode(";\nquit;\n\n").addSourceCode(
					"%rcset(&sqlrc);\n\n");
		}
	}

	public void onAdd(ChangeEvent e) {
		// Method to be overridden if neccessary by subclasses to dynamically
		// build a transformation step
		return;
	}

	public void onDelete(ChangeEvent e, CMetadata object) {
		// Method to be overridden by subclasses dealing with onDelete events
		return;
	}

	/*
	 * Removes a table that is about to be deleted from every join query that
	 * uses it.
	 */
	public void onBeforeDelete(ChangeEvent e) {
		try {
			// The event source is expected to be an ArrayList whose first element is the object
			// being deleted; only that element is examined.
			ArrayList list = (ArrayList) e.getSource();
			CMetadata obj = (CMetadata) list.get(0);
			if (obj instanceof DataTable) {
				AssociationList transforms = ((DataTable) obj)
						.getSourceClassifierMaps(false);
				for (int i = 0; i < transforms.size(); i++) {
					Transformation step = (Transformation) transforms.get(i);
					// Only Select transformations whose role contains "JOIN" are changed; other
					// transformations reading the table are left alone.
					if (step instanceof Select
							&& step.getTransformRole().indexOf("JOIN") >= 0) {
						WAdminDataSource wads = new WAdminDataSource();
						WAQuery query = new WAQuery(wads, step);
						query.loadModelFromMetadata();
						TableList qTables = query.getTables();

						for (int j = 0; j < qTables.size(); j++) {
							Table queryTable = qTables.elementAt(j);
							String queryTableFQID = ((DataTable) queryTable
									.getDataSourceTable().getUnderlyingTable())
									.getFQID();
							// Tables are matched by FQID ignoring case. Only the first match in
							// each query is removed and saved; the break means a table used twice
							// in one query keeps its later entries.
							if (queryTableFQID.equalsIgnoreCase(obj.getFQID())) {
								query.deleteTable(queryTable);
								// The save runs once per changed query, right after the removal,
								// so every affected join is written back before the table is gone.
								query.saveModelToMetadata(true, true, true,
										true);
								break;
							}
						}
					}
				}
			}
		} catch (MdException ex) {
			MessageUtil.displayMetadataExceptionMessage(ex, "Reading"); //$NON-NLS-1$
		} catch (RemoteException re) {
			Workspace.handleRemoteException(re);
		} catch (QueryException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage());
		}
	}

	public String getCopyXML() {
		String result = "<TransformationStep>" + "<UsingPrototype>"
				+ "<Prototype>" + "<PrototypeProperties/>" + "</Prototype>"
				+ "</UsingPrototype>" + "<Extensions>" + "<Extension/>"
				+ "</Extensions>" + "<Notes/>" + "<Documents/>" + "<ComputeLocations/>"
				+ "<PrimaryPropertyGroup>" + "<PropertyGroup>" + "<Properties>"
				+ "<Property/>" + "</Properties>" + "</PropertyGroup>"
				+ "</PrimaryPropertyGroup>" + "<SourceCode>"
				+ "<TextStore/>" + "</SourceCode>" + "<Properties>"
				+ "<Property>" + "<OwningType/>" + "</Property>"
				+ "</Properties>" + "<Transformations>" + "<Select>"
				+ "<ClassifierTargets>" + "<WorkTable/>" + "</ClassifierTargets>"
				+ "<SourceCode/>" + "<SubstitutionVariables/>"
				+ "<OrderByForSelect>" + "<OrderByClause/>"
				+ "</OrderByForSelect>" + "<GroupByForSelect>"
				+ "<GroupByClause/>" + "</GroupByForSelect>" + "</Select>"
				+ "</Transformations>" + "</TransformationStep>";

		return result;
	}

	public String getRemoveXML() {
		String result = "<TransformationStep>" + "<Extensions/>"
				+ "<UsingPrototype>" + "<Prototype>"
				+ "<PrototypeProperties/>" + "</Prototype>"
				+ "</UsingPrototype>" + "<SourceCode/>"
				+ "<SuccessorDependencies/>" + "<PredecessorDependencies/>"
				+ "<Properties/>" + "<PropertySets>" + "<PropertySet>"
				+ "<Properties/>" + "</PropertySet>" + "</PropertySets>"
				+ "<Transformations>" + "<Select>" + "<ClassifierTargets>"
				+ "<WorkTable>" + "<Columns>" + "<Column>"
				+ "<SourceFeatureMaps/>" + "</Column>" + "</Columns>"
				+ "</WorkTable>"
				+ "</ClassifierTargets>" + "<SourceCode/>"
				+ "<SubstitutionVariables/>" + "<OrderByForSelect/>"
				+ "<GroupByForSelect/>" + "<FeatureMaps>" + "<FeatureMap>"
				+ "<SourceCode/>" + "<SubstitutionVariables/>" + "</FeatureMap>"
				+ "</FeatureMaps>" + "</Select> " + "</Transformations>"
				+ "<PropertySets/>" + "</TransformationStep>";

		return result;
	}

	/**
	 * Called when the state changes; nothing to update here.
	 */
	public void stateChanged(ChangeEvent e) {
		return;

	}

	/**
	 * Returns the preferred membertype of the target that will be created upon
	 * successful creation of the transform. The value returned is static
	 * through out the lifetime of the transform.
	 */

	public String getMemberTypeTargetDefault() {
		// This must agree with the MemberType written into the WorkTable by getXML(), which calls
		// this method.
		String members = "VIEW";
		return members;

	}
	
	public int getNumberOfTargetViewsSupported() {
		return 1;
	}

	public String getViewPropertyName() {
		String prop = "WORKVIEW";
		return prop;
	}

	/**
	 * @return the class name of the transform that should replace this one.
	 * @description overrides the TransformArchiveInterface.getReplacingTransformClass
	 *              returns a String for replacing Part archives that use this
	 *              function.
	 */
		public String getReplacingTransformClass()
		{
			// identifies the class of the transform that should replace an archive of 
			// the current one.
			String packagename = "com.ralnoro.wadmin.transforms.sql.SQL";
			// Archives of this transform are replaced by the SQL transform class named here, not
			// by SASJoin.
			return packagename;
		}	
	      
}
