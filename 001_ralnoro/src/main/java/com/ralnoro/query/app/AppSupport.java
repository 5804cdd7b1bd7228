/*
 * Runs the shell around one editable Query: it owns the frame, the query, and a fixed array of
 * Action objects that getMenuPanel turns into a menu bar and toolbar. Each action runs its
 * inherited handling first and does its own work only when the inherited m_changedVetoed flag is
 * clear. This object registers as its own vetoable-change listener and vetoes when the tab view
 * holds unapplied edits that the user keeps. Model change callbacks set m_bNeedToSaveQuery. New,
 * Open, Exit and window closing all pass through one save prompt, gated by comparing the current
 * SQL with the baseline in m_strQuery. Loading and saving use a shared file dialog or cached view
 * and table dialogs, then report through the query's message handler and through property change
 * events.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.models.DataItem;
import com.ralnoro.query.models.DataItemList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.visuals.AddTableDialog;
import com.ralnoro.query.visuals.AdvancedJoinPropertyView;
import com.ralnoro.query.visuals.CrossJoinWarningDialog;
import com.ralnoro.query.visuals.DataFlowWarningView;
import com.ralnoro.query.visuals.DataItemPropertyView;
import com.ralnoro.query.visuals.FilterTreeView;
import com.ralnoro.query.visuals.ImageHandler;
import com.ralnoro.query.visuals.MenuUtil;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.OpenQueryDialog;
import com.ralnoro.query.visuals.QueryComponentDialog;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.QueryTabView;
import com.ralnoro.query.visuals.ResultDialog;
import com.ralnoro.query.visuals.ViewDialog;
import com.ralnoro.query.visuals.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.help.HelpSet;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AppSupport implements ModelChangeListener, VetoableChangeListener {
	/**
	 * The resource bundle for this class.
	 */
	static QueryResource bundle = new QueryResource(AppSupport.class);
	/**
	 * The query being edited, which may be null; the constructor then skips the SQL baseline and
	 * listener registration, and the save actions disable themselves.
	 */
	protected transient Query m_query;
	protected transient JFrame m_frame;
	protected transient MessageHandler m_messages;
	/**
	 * One AWT file dialog that readQueryFromFile and saveQueryToFile share; whichever runs first
	 * creates it, and both reuse it after that.
	 */
	protected FileDialog m_fileDialog = null;
	/**
	 * Cached view chooser that readQueryFromView reuses; saveQueryToView replaces it on every
	 * call, and FileNewConnectionAction clears it so the next use builds a new one.
	 */
	protected ViewDialog m_viewDialog = null;
	/**
	 * Cached chooser for saveQueryToTable, built on first use and cleared when a new connection is
	 * chosen.
	 */
	protected ViewDialog m_tableDialog = null;
	/**
	 * Created at the end of the constructor, after the actions; firePropertyChange checks it for
	 * null, so events fired before then are dropped.
	 */
	protected transient PropertyChangeSupport m_pChanges;
	protected transient Vector m_vetoListeners;
	/**
	 * Set when the constructor receives no frame; getMenuPanel then prefixes the menu and toolbar
	 * spec names.
	 */
	protected transient boolean m_bIsApplet = false;
	/**
	 * When true, shutdown closes the data source and ends the JVM instead of only letting the
	 * caller dispose the frame.
	 */
	protected transient boolean m_bExitOnClose = true;
	/**
	 * Set by modelChangeCallback and cleared by New, New Connection, and by successful reads and
	 * file or view saves; it is one of the three conditions for the save prompt.
	 */
	protected transient boolean m_bNeedToSaveQuery = false;
	/**
	 * The permission flags below are read by the matching actions' _setState, and each setter
	 * refreshes the matching action right away.
	 */
	protected transient boolean m_isAdvancedJoinsAllowed = true;
	protected transient boolean m_isFileSaveAllowed = true;
	protected transient boolean m_isViewSaveAllowed = true;
	protected transient boolean m_isTableSaveAllowed = true;
	protected transient boolean m_isFileReadAllowed = true;
	protected transient boolean m_isViewReadAllowed = true;
	/**
	 * Stored by setShowLabels, but isShowLabels reads the query rather than this field.
	 */
	protected transient boolean m_showLabels = false;
	/**
	 * SQL text at the last new, open or construction, compared case-insensitively with the current
	 * SQL to decide whether the save prompt is needed.
	 */
	protected String m_strQuery = null;
	protected transient Vector m_viewList = new Vector();
	protected transient QueryTabView m_tabbedView;
	/**
	 * Command table keyed by action name, rebuilt on each getMenuPanel call.
	 */
	protected transient Hashtable m_commands;
	protected Hashtable m_menuItems;
	protected JMenuBar m_menubar;
	protected JToolBar m_toolbar;
	/**
	 * The actions behind the menubar and toolbar; getActions fills it with getDefaultActions
	 * when the constructor runs, and setActions replaces it.
	 */
	protected Action[] m_defaultActions;
	/**
	 * Exit command. It asks shutdown for permission and schedules frame disposal through
	 * DisposeLater when shutdown allows it.
	 */
	static class FileExitAction extends StandardAction {
		private final AppSupport outer;

		FileExitAction(AppSupport outer, AppSupport app) {
			super(app, "fileExit");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				// With exit-on-close set, shutdown ends the JVM before it returns; otherwise true
				// schedules disposal, and false means the user cancelled the save prompt.
				if (outer.shutdown())
					outer.new DisposeLater();
				// Both values are null, which firePropertyChange still delivers, so listeners
				// learn that the command finished.
				outer.firePropertyChange(m_keyName, null, null);
			}
		}
	}

	/**
	 * Adds one result item through a modal property dialog, and groups the query's plain result
	 * items when the first aggregate appears.
	 */
	static class InsertResultItemAction extends StandardAction {
		private final AppSupport outer;

		InsertResultItemAction(AppSupport outer, AppSupport app) {
			super(app, "insertResultItem");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				try {
					// One placeholder expression is shared by the new item and, when one is made,
					// its group item.
					Expression expression = new UnparsedExpression("<uninitialized>");
					DataItem item = new DataItem(m_app.m_query, expression);
					// If the query already has an aggregated result item, the new item also gets a
					// group item built on the same expression.
					if (m_app.m_query.hasAggregatedRI())
						item.setGroupItem(new GroupItem(m_app.m_query, expression));
					// The dialog edits a one-element list that holds only the new item, not the
					// query's own list.
					DataItemList tempList = new DataItemList();
					tempList.addElement(item);
					DataItemPropertyView propertyPanel = new DataItemPropertyView(m_app.m_query, tempList, item);
					QueryComponentDialog editDialog = new QueryComponentDialog(m_app.m_frame, m_app.m_query, propertyPanel,
						"DataItem." + "Title" + ".txt");
					propertyPanel.setReturnState(true);
					// The dialog is modal, so setVisible blocks until the user closes it, and
					// getReturnValue is read only after that.
					editDialog.setModal(true);
					editDialog.pack();
					WindowUtil.centerOverWindow(editDialog, m_app.m_frame);
					editDialog.setVisible(true);
					// As in the data item list: the first aggregate groups the plain result items.
					if (editDialog.getReturnValue() == 1 && item.isAggregation() && m_app.m_query.getGroupItemCount() == 0) {
						// Example: with plain result items A and B, no group items, and the new
						// item confirmed as SUM(C), A and B are each added as group items; any
						// item whose expression has aggregation is skipped.
						for (int i = 0; i < m_app.m_query.getResultItemCount(); i++) {
							if (!m_app.m_query.getResultItem(i).getExpression().hasAggregation())
								m_app.m_query.addGroupItem(m_app.m_query.getResultItem(i));
						}
						m_app.m_query.getPropertyChangeHandler().firePropertyChanges();
					}
					propertyPanel.closing();
				} catch (Throwable t) {
					m_app.m_query.getMessageHandler().addInternalError(t);
				}

				outer.firePropertyChange(m_keyName, null, null);
			}
		}
	}

	/**
	 * Opens the add-table dialog centred on the screen, then announces completion.
	 */
	static class InsertTableAction extends StandardAction {
		private final AppSupport outer;

		InsertTableAction(AppSupport outer, AppSupport app) {
			super(app, "insertTable");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				JDialog dialog = new AddTableDialog(m_app.getQuery(), m_app.getFrame());
				com.ralnoro.query.visuals.WindowUtil.center(dialog);
				dialog.setVisible(true);
				outer.firePropertyChange(m_keyName, null, null);
			}
		}
	}

	static class ViewSqlAction extends StandardAction {
		private final AppSupport outer;

		ViewSqlAction(AppSupport outer, AppSupport app) {
			super(app, "viewSql");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				JDialog resultDialog = new ResultDialog(m_app.getQuery(), m_app.getFrame(), false);
				resultDialog.show();
				outer.firePropertyChange(m_keyName, null, null);
			}
		}
	}

	static class ViewResultsAction extends StandardAction {
		private final AppSupport outer;

		ViewResultsAction(AppSupport outer, AppSupport app) {
			super(app, "viewResults");
			this.outer = outer;
			m_app = app;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				JDialog sqlDialog = new ResultDialog(m_app.getQuery(), m_app.getFrame(), false);
				sqlDialog.show();
				outer.firePropertyChange(m_keyName, null, null);
			}
		}

		/**
		 * Enabled only while the query reports that results can be fetched; with no query the
		 * enabled state is left as it was.
		 */
		@Override
		protected void _setState() {
			if (m_app.getQuery() != null) {
				setEnabled(m_app.getQuery().canResultsBeGotten());
			}
		}
	}

	static class MakeUnionAction extends StandardAction {
		private final AppSupport outer;

		MakeUnionAction(AppSupport outer, AppSupport app) {
			super(app, "makeUnion");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				// A new empty select is added at the end of the union chain.
				Query query = m_app.getQuery();
				while (query.getUnion() != null)
					query = query.getUnion();
				// The new select receives the last query's data source and message handler
				// objects.
				query.addUnion(new Query(query.getDataSource(), query.getMessageHandler()), 0);
				// Refreshes listeners through the message handler before the completion event.
				outer.firePropertyChanges();
				outer.firePropertyChange(m_keyName, null, null);
			}
		}
	}

	static class HelpAppHelpAction extends StandardAction {
		private final AppSupport outer;

		HelpAppHelpAction(AppSupport outer, AppSupport app) {
			super(app, "helpAppHelp");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			// The help set is opened from the class path; as in QueryFrame, the user is told when
			// there is none.
			if (!m_changedVetoed) {
				try {
					ClassLoader cl = AppSupport.class.getClassLoader();
					// Any Exception thrown while the help set is located or opened goes to the
					// error dialog; neither path fires a completion event.
					new HelpSet(cl, HelpSet.findHelpSet(cl, bundle.getString("AppSupport.helpSetLocation.txt"))).createHelpBroker().setDisplayed(true);
				} catch (Exception exception) {
					JOptionPane.showMessageDialog(outer.m_frame,
						bundle.messageString("noHelpAvailable.txt"),
						"Explorer Help", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	static class AboutTheAppAction extends StandardAction {
		private final AppSupport outer;

		AboutTheAppAction(AppSupport outer, AppSupport app) {
			super(app, "aboutTheApp");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				JDialog aboutDialog = new JDialog(m_app.m_frame, true);
				aboutDialog.setTitle(bundle.getString("AppSupport.AboutTitle.txt"));
				QueryResource iconBundle = new QueryResource(ImageHandler.class);
				ImageIcon image = ImageHandler.getImageIcon(iconBundle, "splashIcon");
				// Layout: the image spans three columns in row 0, four text labels stack in column
				// 1 at rows 1 to 4, and the button strip fills row 5.
				GridBagLayout gridBagLayout = new GridBagLayout();
				aboutDialog.getContentPane().setLayout(gridBagLayout);
				JLabel coolImage = new JLabel(image);
				GridBagConstraints gbc;

				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.gridwidth = 3;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(0, 0, 0, 0);
				gridBagLayout.setConstraints(coolImage, gbc);
				aboutDialog.getContentPane().add(coolImage);
				JLabel text1 = new JLabel(bundle.messageString("AppSupport.AboutText1.fmt.txt", "1.0")); // $NON-NLS-1$ //$NON-NLS-2$
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 1;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(5, 5, 0, 5);
				gridBagLayout.setConstraints(text1, gbc);
				aboutDialog.getContentPane().add(text1);

				JLabel text2 = new JLabel(bundle.getString("AppSupport.AboutText2.txt"));
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 2;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(0, 5, 0, 5);
				gridBagLayout.setConstraints(text2, gbc);
				aboutDialog.getContentPane().add(text2);

				JLabel text3 = new JLabel(bundle.getString("AppSupport.AboutText3.txt"));
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 3;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(0, 5, 0, 5);
				gridBagLayout.setConstraints(text3, gbc);
				aboutDialog.getContentPane().add(text3);

				JLabel text4 = new JLabel(bundle.getString("AppSupport.AboutText4Legal.txt"));
				// The legal line is drawn in red and gets a 15-pixel top gap that sets it apart
				// from the lines above.
				text4.setForeground(SystemColor.red);
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 4;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(15, 5, 5, 5);
				gridBagLayout.setConstraints(text4, gbc);
				aboutDialog.getContentPane().add(text4);

				// Add "eaters" for horizontal space
				JLabel eater1 = new JLabel("");
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 1;
				gbc.gridheight = 3;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				// Both eaters take weightx 1, so spare width splits evenly between columns 0 and 2
				// and keeps column 1 centred.
				gbc.weightx = 1;
				gbc.insets = new Insets(0, 0, 0, 0);
				gridBagLayout.setConstraints(eater1, gbc);
				aboutDialog.getContentPane().add(eater1);

				JLabel eater2 = new JLabel("");
				gbc = new GridBagConstraints();
				gbc.gridx = 2;
				gbc.gridy = 1;
				gbc.gridheight = 3;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.insets = new Insets(0, 0, 0, 0);
				gridBagLayout.setConstraints(eater2, gbc);
				aboutDialog.getContentPane().add(eater2);

				// Create button
				JPanel buttonSection = new JPanel();
				// A 1x3 grid with blank labels on both sides holds the button in the middle third.
				GridLayout grid = new GridLayout(1, 3);
				buttonSection.setLayout(grid);
				JButton okButton = new JButton(bundle.getString("AppSupport.AboutDismissButtonText.txt"));
				okButton.addActionListener(this.new AboutListener(aboutDialog));
				JLabel eater3 = new JLabel("");
				JLabel eater4 = new JLabel("");
				buttonSection.add(eater3);
				buttonSection.add(okButton);
				buttonSection.add(eater4);

				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 5;
				gbc.gridwidth = 3;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.insets = new Insets(0, 0, 0, 0);
				gridBagLayout.setConstraints(buttonSection, gbc);
				aboutDialog.getContentPane().add(buttonSection);

				// Display
				aboutDialog.pack();
				WindowUtil.centerOverWindow(aboutDialog, m_app.m_frame);
				// The dialog is modal, so the completion event fires only after AboutListener
				// hides it.
				aboutDialog.setVisible(true);
				outer.firePropertyChange(m_keyName, null, null);
			}
		}

		@SuppressWarnings("synthetic-access")
		class AboutListener implements ActionListener {
			private JDialog mydialog;

			public AboutListener(JDialog d) {
				mydialog = d;
			}

			@Override
			public void actionPerformed(ActionEvent event) {
				mydialog.hide();
			}
		}
	}

	/**
	 * Window-closing hook that the constructor installs. Because the default close operation is
	 * DO_NOTHING_ON_CLOSE, the close box does nothing by itself, and this handler disposes the
	 * frame only when shutdown returns true.
	 */
	protected final static class AppCloser extends WindowAdapter {
		AppSupport m_app;
		Query m_query;
		DataSource m_dataSource;
		Frame m_frame;

		public AppCloser(Frame frame, AppSupport queryApp) {
			m_frame = frame;
			m_app = queryApp;
			// The query and data source are captured once here and may be null; windowClosing uses
			// only the application.
			m_query = queryApp.getQuery();
			if (m_query != null)
				m_dataSource = m_query.getDataSource();
		}

		@Override
		public void windowClosing(WindowEvent e) {
			if (m_app.shutdown())
				m_frame.dispose();
		}
	}

	/**
	 * A null frame means applet mode: a new frame is created, and getMenuPanel later prefixes the
	 * menu specs. Actions are built before the property support exists, so anything they fire
	 * during construction is dropped, and this object adds itself as a veto listener last.
	 */
	public AppSupport(Query query, JFrame frame) {
		m_query = query;
		if (frame == null) {
			frame = new JFrame();
			m_bIsApplet = true;
		}
		m_frame = frame;

		m_frame.addWindowListener(new AppCloser(m_frame, this));
		// Closing is left to AppCloser, so the save prompt can stop it.
		m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		QueryResource iconBundle = new QueryResource(ImageHandler.class);
		ImageIcon qIcon = ImageHandler.getImageIcon(iconBundle, "qIcon");
		m_frame.setIconImage(qIcon.getImage());

		if (m_query != null) {
			// Records the baseline SQL and registers this object for model change callbacks with
			// the mask shown.
			m_strQuery = m_query.getSql();
			query.addPropertyListener(this, 65535);
		}
		getActions(this);
		m_pChanges = new PropertyChangeSupport(this);
		m_vetoListeners = new Vector();
		addVetoableChangeListener(this);
	}

	public void setExitOnClose(boolean flag) {
		m_bExitOnClose = flag;
	}

	public boolean isExitOnClose() {
		return m_bExitOnClose;
	}

	public boolean isAdvancedJoinsAllowed() {
		return m_isAdvancedJoinsAllowed;
	}

	public void setAdvancedJoinsAllowed(boolean allow) {
		m_isAdvancedJoinsAllowed = allow;
	}

	public boolean isFileSaveAllowed() {
		return m_isFileSaveAllowed;
	}

	/**
	 * The request is ANDed with a security-manager write probe, so passing true can still store
	 * false; only the first FileSaveAction in the array is refreshed, and the array must already
	 * exist.
	 */
	public void setFileSaveAllowed(boolean allow) {
		m_isFileSaveAllowed = (allow && securityIsFileWriteAllowed());
		for (int index = 0; index < m_defaultActions.length; index++) {
			if (m_defaultActions[index] instanceof FileSaveAction) {
				((FileSaveAction) m_defaultActions[index])._setState();
				break;
			}
		}
	}

	public boolean isViewSaveAllowed() {
		return m_isViewSaveAllowed;
	}

	/**
	 * No security probe applies here, unlike the file read and write setters.
	 */
	public void setViewSaveAllowed(boolean allow) {
		m_isViewSaveAllowed = allow;
		for (int index = 0; index < m_defaultActions.length; index++) {
			if (m_defaultActions[index] instanceof FileSaveAsViewAction) {
				((FileSaveAsViewAction) m_defaultActions[index])._setState();
				break;
			}
		}
	}

	public boolean isTableSaveAllowed() {
		return m_isTableSaveAllowed;
	}

	public void setTableSaveAllowed(boolean allow) {
		m_isTableSaveAllowed = allow;
		for (int index = 0; index < m_defaultActions.length; index++) {
			if (m_defaultActions[index] instanceof FileCreateTableAction) {
				((FileCreateTableAction) m_defaultActions[index])._setState();
				break;
			}
		}
	}

	public boolean isViewReadAllowed() {
		return m_isViewReadAllowed;
	}

	public void setViewReadAllowed(boolean allow) {
		m_isViewReadAllowed = allow;

		for (int index = 0; index < m_defaultActions.length; index++) {
			if (m_defaultActions[index] instanceof FileOpenFromViewAction) {
				((FileOpenFromViewAction) m_defaultActions[index])._setState();
				break;
			}
		}
	}

	public boolean isFileReadAllowed() {
		return m_isFileReadAllowed;
	}

	public void setFileReadAllowed(boolean allow) {
		// The request is ANDed with a security-manager read probe, so true can still store false.
		m_isFileReadAllowed = (allow && securityIsFileReadAllowed());
		for (int index = 0; index < m_defaultActions.length; index++) {
			if (m_defaultActions[index] instanceof FileOpenAction) {
				((FileOpenAction) m_defaultActions[index])._setState();
				break;
			}
		}
	}

	/**
	 * The flag is stored even with no query, but isShowLabels reads only the query and returns
	 * false until one exists.
	 */
	public void setShowLabels(boolean doShow) {
		m_showLabels = doShow;
		if (m_query != null) {
			getQuery().setShowLabels(doShow);
		}
	}

	public boolean isShowLabels() {
		boolean retVal = false;
		if (m_query != null) {
			retVal = getQuery().isShowLabels();
		}

		return retVal;
	}

	/**
	 * Builds the command table from the current action array, so setActions must be called first
	 * to take effect. In applet mode the bundle's appletString is prepended to both spec names.
	 * Each call rebuilds the menu bar, shown on top, and the toolbar, shown below.
	 */
	public JPanel getMenuPanel(String strMenubar, String strToolbar) {
		Action[] actions = m_defaultActions;

		m_commands = getCommands(actions);
		m_menuItems = new Hashtable();
		if (m_bIsApplet) {
			String str = bundle.getString("appletString");
			strMenubar = new StringBuffer().append(str).append(strMenubar).toString();
			strToolbar = new StringBuffer().append(str).append(strToolbar).toString();
		}
		m_menubar = MenuUtil.createMenubar(bundle, strMenubar, m_menuItems, m_commands);
		m_toolbar = MenuUtil.createToolbar(bundle, strToolbar, m_commands);

		JPanel menuPanel = new JPanel();

		menuPanel.setLayout(new BorderLayout());
		menuPanel.add("North", m_menubar); // $NON-NLS-1$
		menuPanel.add("South", m_toolbar); // $NON-NLS-1$

		return menuPanel;
	}

	/**
	 * Every tab switch reruns _setState on each StandardAction, which is how the data flow action
	 * follows whether the active tab holds a filter tree; each call adds another listener.
	 */
	public void setTabbedView(QueryTabView tabbedView) {
		m_tabbedView = tabbedView;
		m_tabbedView.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				for (int index = 0; index < m_defaultActions.length; index++) {
					if (m_defaultActions[index] instanceof StandardAction) {
						((StandardAction) m_defaultActions[index])._setState();
					}
				}
			}
		});
	}

	public Query getQuery() {
		return m_query;
	}

	public JFrame getFrame() {
		return m_frame;
	}

	/**
	 * Messages come from the query's handler, so a query must be present.
	 */
	public MessageHandler getMessages() {
		return m_query.getMessageHandler();
	}

	/**
	 * Delegates to the query's message handler, not to this object's own property listeners.
	 */
	public void firePropertyChanges()
	{
		getMessages().firePropertyChanges();
	}

// Action Code Starts Here

	class DisposeLater implements Runnable {
		/**
		 * Constructing an instance schedules it on the Swing event queue, so new DisposeLater()
		 * alone disposes the frame after pending events run.
		 */
		public DisposeLater() {
			SwingUtilities.invokeLater(this);
		}

		@Override
		public void run() {
			m_frame.dispose();
		}
	}

	/**
	 * Swaps the array and returns the old one; menus built earlier keep their actions until
	 * getMenuPanel runs again.
	 */
	public Action[] setActions(Action[] actions) {
		Action[] oldActionSet = m_defaultActions;
		m_defaultActions = actions;
		return oldActionSet;
	}

	/**
	 * Builds the defaults only when no array is set; later calls return the current array and
	 * ignore the argument.
	 */
	public Action[] getActions(AppSupport queryGetter) {
		if (m_defaultActions == null) {
			m_defaultActions = getDefaultActions(queryGetter);
		}
		return m_defaultActions;
	}

	/**
	 * Builds a fresh set of seventeen actions, each given this object as outer and the argument as
	 * the application passed to StandardAction. Built during the constructor,
	 * DataFlowAnalysisAction sees no tabbed view yet, and AdvancedJoinsAction registers on the
	 * query.
	 */
	public Action[] getDefaultActions(AppSupport queryGetter) {
		Action[] actions = { new FileNewAction(this, queryGetter), new FileNewConnectionAction(this, queryGetter), new FileOpenAction(this, queryGetter), new FileOpenFromViewAction(this, queryGetter), new FileSaveAction(this, queryGetter),
			new FileSaveAsViewAction(this, queryGetter), new FileCreateTableAction(this, queryGetter), new FileExitAction(this, queryGetter), new ViewResultsAction(this, queryGetter), new ViewSqlAction(this, queryGetter),
			new AdvancedJoinsAction(this, queryGetter), new InsertTableAction(this, queryGetter), new InsertResultItemAction(this, queryGetter), new DataFlowAnalysisAction(this, queryGetter), new HelpAppHelpAction(this, queryGetter),
			new AboutTheAppAction(this, queryGetter), new MakeUnionAction(this, queryGetter)

		};

		return actions;
	}

	/**
	 * Keys each action by its NAME value; with duplicate names the later action wins, and a
	 * missing name makes Hashtable.put throw.
	 */
	public Hashtable getCommands(Action[] actionArray) {
		Hashtable commands = new Hashtable();
		for (int i = 0; i < actionArray.length; i++) {
			Action action = actionArray[i];
			commands.put(action.getValue(Action.NAME), action);
		}
		return commands;
	}

// Keys
	public static final String fileNewAction = "fileNew";
	/**
	 * These property names match the names given to the action constructors; saveQueryToFile and
	 * saveQueryToView fire fileSaveAction and fileSaveAsViewAction with the path or view name as
	 * the new value.
	 */
	public static final String fileNewConnectionAction = "fileNewConnection";
	public static final String fileOpenAction = "fileOpen";
	public static final String fileOpenFromViewAction = "fileOpenFromView";
	public static final String fileSaveAction = "fileSave";
	public static final String fileSaveAsViewAction = "fileSaveAsView";
	public static final String fileCreateTableAction = "fileCreateTable";
	public static final String fileExitAction = "fileExit";

	public static final String viewSqlAction = "viewSql";
	public static final String viewResultsAction = "viewResults";
	public static final String advancedJoinsAction = "advancedJoins";
	public static final String makeUnionAction = "makeUnion";
	public static final String insertResultItemAction = "insertResultItem";
	public static final String insertTableAction = "insertTable";
	public static final String dataFlowAnalysisAction = "dataFlowAnalysis";

	public static final String helpAppHelpAction = "helpAppHelp";
	public static final String aboutTheAppAction = "aboutTheApp";

	/**
	 * New query. The save prompt runs only when the model changed, the SQL differs from the
	 * baseline and the query is not empty, and Cancel aborts before anything is cleared. The flag
	 * and baseline are then reset to the cleared query.
	 */
	static class FileNewAction extends StandardAction {
		private final AppSupport outer;

		FileNewAction(AppSupport outer, AppSupport app) {
			super(app, "fileNew");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				if (outer.m_bNeedToSaveQuery && !outer.isPreviousSqlEqualCurrentSql() && !outer.isSqlVoid()) {
					if (outer._saveOnClose(true) == JOptionPane.CANCEL_OPTION)
						return;
				}
				m_app.getQuery().clear();
				m_app.firePropertyChanges();
				outer.m_bNeedToSaveQuery = false;
				outer.m_strQuery = outer.m_query.getSql();
				outer.firePropertyChange(m_keyName, null, null);
			}
		}
	}

	static class FileNewConnectionAction extends StandardAction {
		private final AppSupport outer;

		FileNewConnectionAction(AppSupport outer, AppSupport app) {
			super(app, "fileNewConnection");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				// Same save gate as FileNewAction; the query is cleared before the connection
				// dialog opens.
				if (outer.m_bNeedToSaveQuery && !outer.isPreviousSqlEqualCurrentSql() && !outer.isSqlVoid()) {
					if (outer._saveOnClose(true) == JOptionPane.CANCEL_OPTION)
						return;
				}
				m_app.getQuery().clear();
				m_app.firePropertyChanges();
				OpenQueryDialog dialog = new OpenQueryDialog(null, m_app.getQuery().getMessageHandler(), bundle.getString("AppSupport.helpSetLocation.txt"));
				dialog.show();
				// The old data source is closed and replaced only when one was chosen, and the
				// cached view and table dialogs are dropped so they are rebuilt for the new
				// source. Cancelling still leaves the query cleared.
				if (dialog.getDataSource() != null) {
					m_app.getQuery().getDataSource().close();
					m_app.getQuery().setDataSource(dialog.getDataSource());
					String strSql = dialog.getSql();
					if (strSql != null) {
						m_app.getQuery().setSQL(strSql);
					}

					outer.m_viewDialog = null;
					outer.m_tableDialog = null;
				}
				m_app.firePropertyChanges();
				outer.m_bNeedToSaveQuery = false;
				outer.m_strQuery = outer.m_query.getSql();
				firePropertyChange(m_name, null, null);
			}
		}
	}

	static class FileOpenAction extends StandardAction {
		private final AppSupport outer;

		FileOpenAction(AppSupport outer, AppSupport app) {
			super(app, "fileOpen");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				if (outer.m_bNeedToSaveQuery && !outer.isPreviousSqlEqualCurrentSql() && !outer.isSqlVoid()) {
					if (outer._saveOnClose(true) == JOptionPane.CANCEL_OPTION)
						return;
				}
				m_app.readQueryFromFile(m_app.getFrame());
				displayMessages();
				// The baseline is reset even when the file dialog was cancelled or the read
				// failed, while readQueryFromFile clears the save flag only on success.
				outer.m_strQuery = outer.m_query.getSql();
				outer.firePropertyChange(m_keyName, null, null);
			}
		}

		@Override
		protected void _setState() {
			// Tracks only the read permission, not the query state.
			setEnabled(m_app.m_isFileReadAllowed);
		}
	}

	static class FileSaveAction extends StandardAction {
		private final AppSupport outer;

		/**
		 * The name parameter lets another action reuse this class under a different command name.
		 */
		FileSaveAction(AppSupport outer, AppSupport app, String name) {
			super(app, name);
			this.outer = outer;
		}

		FileSaveAction(AppSupport outer, AppSupport app) {
			this(outer, app, "fileSave");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);

			if (!m_changedVetoed) {
				outer.saveQueryToFile(outer.getQuery());
				displayMessages();
			}
		}

		@Override
		protected void _setState() {
			if (m_app.getQuery() == null) {
				setEnabled(false);
			} else {
				boolean bEnabled = !m_app.isSqlVoid() && m_app.m_isFileSaveAllowed;
				if (bEnabled != isEnabled()) {
					setEnabled(bEnabled);
				}
			}
		}
	}

	static class FileSaveAsViewAction extends StandardAction {
		private final AppSupport outer;

		FileSaveAsViewAction(AppSupport outer, AppSupport app) {
			super(app, "fileSaveAsView");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);

			if (!m_changedVetoed) {
				m_app.saveQueryToView(m_app.getQuery());
				displayMessages();
			}
		}

		@Override
		protected void _setState() {
			if (m_app.getQuery() == null) {
				setEnabled(false);
			} else {
				// Enabled when results can be fetched and view saving is allowed.
				boolean bEnabled = (m_app.getQuery().canResultsBeGotten() && m_app.m_isViewSaveAllowed);
				if (bEnabled != isEnabled()) {
					setEnabled(bEnabled);
				}
			}
		}
	}

	static class FileCreateTableAction extends StandardAction {
		private final AppSupport outer;

		FileCreateTableAction(AppSupport outer, AppSupport app) {
			super(app, "fileCreateTable");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);

			if (!m_changedVetoed) {
				// Saving to a table leaves m_bNeedToSaveQuery unchanged.
				m_app.saveQueryToTable(m_app.getQuery());
				displayMessages();
				outer.firePropertyChange(m_keyName, null, null);
			}
		}

		@Override
		protected void _setState() {
			if (m_app.getQuery() == null) {
				setEnabled(false);
			} else {
				boolean bEnabled = (m_app.getQuery().canResultsBeGotten() && m_app.m_isTableSaveAllowed);
				if (bEnabled != isEnabled()) {
					setEnabled(bEnabled);
				}
			}
		}
	}

	static class AdvancedJoinsAction extends StandardAction {
		private final AppSupport outer;

		AdvancedJoinsAction(AppSupport outer, AppSupport app) {
			super(app, "advancedJoins");
			this.outer = outer;
			m_app = app;
			if (m_app.getQuery() != null) {
				// Registers this action as a property listener on the query; with no query at
				// construction it never registers.
				m_app.getQuery().addPropertyListener(this, 16);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);

			if (!m_changedVetoed) {
				QueryComponentDialog joinDialog = new QueryComponentDialog(m_app.getFrame(), m_app.getQuery(), new AdvancedJoinPropertyView(m_app.getQuery()), "Join" + ".Title" + ".txt"); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
				joinDialog.pack();
				WindowUtil.center(joinDialog);
				joinDialog.setVisible(true);
				outer.firePropertyChanges();
				displayMessages();
				outer.firePropertyChange(m_keyName, null, null);
			}
		}

		@Override
		protected void _setState() {
			if (m_app.getQuery() == null) {
				setEnabled(false);
			} else {
				// Example: a query with one table has a count of 1, so the action stays disabled
				// whatever the permission.
				boolean bEnabled = m_app.getQuery().getTableCount() > 1 && m_app.m_isAdvancedJoinsAllowed;
				if (bEnabled != isEnabled()) {
					setEnabled(bEnabled);
				}
			}
		}
	}

	static class DataFlowAnalysisAction extends StandardAction {
		/**
		 * Kept for the life of the action, so its warning state carries across invocations.
		 */
		DataFlowWarningView warningView;
		private final AppSupport outer;

		DataFlowAnalysisAction(AppSupport outer, AppSupport app) {
			super(app, "dataFlowAnalysis");
			this.outer = outer;
			warningView = new DataFlowWarningView();
			// During the constructor's getActions there is no tabbed view yet, so the action
			// starts disabled until a tab change re-evaluates it.
			if (outer.m_tabbedView == null) {
				setEnabled(false);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (!m_changedVetoed) {
				CrossJoinWarningDialog warningDialog = new CrossJoinWarningDialog(outer.m_frame, outer.getQuery());
				// A cancelled cross-join warning stops the command before anything is enabled.
				if (warningDialog.isProcessCrossJoinCancelled()) {
					return;
				}

				FilterTreeView filterView = null;
				filterView = getFilterView(outer.m_tabbedView.getActiveTab());
				// While the warning state is set, the user must press Continue; on Cancel the
				// state is set back to true so the warning shows again next time.
				if (warningView.getWarningState()) {
					if (!isContinuePressed()) {
						warningView.setWarningState(true);
						return;
					}
					filterView.setDataFlowAnalysisEnable(true);
				} else {
					filterView.setDataFlowAnalysisEnable(true);
				}
				outer.firePropertyChange(m_keyName, null, null);
			}
		}

		/**
		 * Depth-first search of the component tree that returns the first FilterTreeView in child
		 * order, or null when there is none.
		 */
		protected FilterTreeView getFilterView(Component comp) {
			if (comp instanceof FilterTreeView) {
				return (FilterTreeView) comp;
			} else if (comp instanceof Container) {
				Container container = (Container) comp;
				Component compArray[] = container.getComponents();
				for (int index = 0; index < compArray.length; index++) {
					FilterTreeView possibleTree = getFilterView(compArray[index]);
					if (possibleTree != null) {
						return possibleTree;
					}
				}
			} else {
				return null;
			}

			return null;
		}

		protected boolean isContinuePressed() {
			Object[] warningOptions = new Object[] { "Continue", "Cancel" };
			int warningChoice = JOptionPane.showOptionDialog(outer.m_frame, warningView.getMessageView(), "Data Flow Analysis", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, warningOptions, warningOptions[0]);

			// Continue is option 0, equal to YES_OPTION; Cancel gives 1 and closing the dialog
			// gives -1, and both return false.
			return (warningChoice == JOptionPane.YES_OPTION);
		}

		@Override
		protected void _setState() {
			// Disabled without a tabbed view, and otherwise enabled only when the active tab
			// contains a filter tree.
			if (outer == null || outer.m_tabbedView == null) {
				setEnabled(false);
				return;
			}

			FilterTreeView filterView = getFilterView(outer.m_tabbedView.getActiveTab());
			setEnabled((filterView != null));
		}
	}

	@SuppressWarnings("synthetic-access")
	public void modelChangeCallback(ModelChangeEvent event) {

		// Marks the query as needing a save for structure changes, except those limited to the
		// single type or area tested, and for data changes, except those limited to the tested
		// area. This method never clears the flag.
		if (event.isStructureChange()) {
			if (!event.didOnlyThisStructureTypeChange(8) && !event.didOnlyThisStructureAreaChange(1024)) {
				m_bNeedToSaveQuery = true;
			}
		}

		if (event.isDataChange()) {
			if (!event.didOnlyThisDataAreaChange(1024)) {
				m_bNeedToSaveQuery = true;
			}
		}
	}

	/**
	 * With no security manager, reading is allowed; otherwise a read check on a relative probe
	 * name decides, and any SecurityException means not allowed.
	 */
	private boolean securityIsFileReadAllowed() {
		boolean readAllowed = true;

		SecurityManager security = System.getSecurityManager();
		if (security != null) {
			try {
				security.checkRead("tempname.txt");
			} catch (SecurityException se) {
				readAllowed = false;
			}
		}
		return readAllowed;
	}

	/**
	 * Same as the read probe, using a write check.
	 */
	private boolean securityIsFileWriteAllowed() {
		boolean writeAllowed = true;

		SecurityManager security = System.getSecurityManager();
		if (security != null) {
			try {
				security.checkWrite("tempname.txt");
			} catch (SecurityException se) {
				writeAllowed = false;
			}
		}
		return writeAllowed;
	}

	/**
	 * Returns CANCEL_OPTION when the caller should stop and a non-cancel value otherwise. With
	 * neither file nor view saving allowed, no dialog appears and 0 is returned.
	 */
	protected int _saveOnClose(boolean bCanBeCanceled) {
		int nChoice = 0;

		if (isFileSaveAllowed() || isViewSaveAllowed()) {
			Object[] optionsBoth = { bundle.getString("AppSupport.SaveMessageButtons.SaveAsFile.txt"), bundle.getString("AppSupport.SaveMessageButtons.SaveAsView.txt"), bundle.getString("AppSupport.SaveMessageButtons.NoSave.txt"), // $NON-NLS-1$ //$NON-NLS-2$
				bundle.getString("AppSupport.SaveMessageButtons.Cancel.txt") }; // $NON-NLS-1$
			Object[] optionsViewOnly = { bundle.getString("AppSupport.SaveMessageButtons.SaveAsView.txt"), bundle.getString("AppSupport.SaveMessageButtons.NoSave.txt"), bundle.getString("AppSupport.SaveMessageButtons.Cancel.txt") }; // $NON-NLS-1$ //$NON-NLS-2$
			Object[] optionsFileOnly = { bundle.getString("AppSupport.SaveMessageButtons.SaveAsFile.txt"), bundle.getString("AppSupport.SaveMessageButtons.NoSave.txt"), bundle.getString("AppSupport.SaveMessageButtons.Cancel.txt") }; // $NON-NLS-1$ //$NON-NLS-2$
			Object[] options;

			// The -99 defaults can never equal a dialog result, which is an index or -1, so an
			// option missing from the chosen set never matches.
			int saveFileOption = -99;
			int saveViewOption = -99;
			int noSaveOption = -99;

			if (isFileSaveAllowed() && isViewSaveAllowed()) {
				options = optionsBoth;
				saveFileOption = 0;
				saveViewOption = 1;
				noSaveOption = 2;
			} else if (isFileSaveAllowed()) {
				options = optionsFileOnly;
				saveFileOption = 0;
				noSaveOption = 1;
			} else {
				options = optionsViewOnly;
				saveViewOption = 0;
				noSaveOption = 1;
			}

			nChoice = JOptionPane.showOptionDialog(null, bundle.messageString("AppSupport.Message.SaveChangesToQuery.txt"), // $NON-NLS-1$
				bundle.messageString("AppSupport.Title.Save.txt"), // $NON-NLS-1$
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

			if (nChoice == saveFileOption) {
				// A failed or cancelled save becomes CANCEL_OPTION after the messages are shown,
				// so the caller keeps the query.
				if (!saveQueryToFile(getQuery())) {
					nChoice = JOptionPane.CANCEL_OPTION;
					MessageUtil.displayMessages(getMessages());
				}
			} else if (nChoice == saveViewOption) {
				if (!saveQueryToView(getQuery())) {
					nChoice = JOptionPane.CANCEL_OPTION;
					MessageUtil.displayMessages(getMessages());
				}
			} else if (nChoice == noSaveOption) {
				// No-save maps to 0 because in the four-button set its index 2 equals
				// CANCEL_OPTION. Example: in the four-button set, Cancel at index 3 or closing the
				// dialog (-1) falls to the last branch.
				nChoice = 0;
			} else {
				nChoice = JOptionPane.CANCEL_OPTION;
			}
		}
		return nChoice;
	}

	/**
	 * The filter is reset on every open to '*.' plus the configured default extension, or txt when
	 * none is configured, and a null file name means cancel. The path joins the directory, the
	 * platform separator and the file name. Only a read with no failure in the message handler
	 * clears the save flag, and messages are shown either way.
	 */
	public void readQueryFromFile(JFrame frame) {
		if (m_fileDialog == null) {
			m_fileDialog = new FileDialog(frame);
		}
		m_fileDialog.setFile(new StringBuffer().append("*.").append(QueryConfiguration.getConfigurationString("FileSave.DefaultExtension.txt", "txt")).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		m_fileDialog.setMode(FileDialog.LOAD);
		WindowUtil.center(m_fileDialog);
		m_fileDialog.show();

		String file = m_fileDialog.getFile();
		if (file == null) {
			return;
		}
		String directory = m_fileDialog.getDirectory();

		WindowUtil.busyOn(frame);
		m_query.openQueryFromFile(new StringBuffer().append(directory).append(System.getProperty("file.separator")).append(file).toString());
		WindowUtil.busyOff(frame);

		if (!getMessages().failureHasOccurred()) {
			m_bNeedToSaveQuery = false;
		}

		MessageUtil.displayMessages(getMessages());
		firePropertyChanges();
	}

	static class FileOpenFromViewAction extends StandardAction {
		private final AppSupport outer;

		FileOpenFromViewAction(AppSupport outer, AppSupport app) {
			super(app, "fileOpenFromView");
			this.outer = outer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);

			if (!m_changedVetoed) {
				// Same save gate as FileNewAction.
				if (outer.m_bNeedToSaveQuery && !outer.isPreviousSqlEqualCurrentSql() && !outer.isSqlVoid()) {
					if (outer._saveOnClose(true) == JOptionPane.CANCEL_OPTION)
						return;
				}
				m_app.readQueryFromView(m_app.getFrame());
				displayMessages();
				outer.m_strQuery = outer.m_query.getSql();
				outer.firePropertyChange(m_keyName, null, null);
			}
		}

		@Override
		protected void _setState() {
			setEnabled(m_app.m_isViewReadAllowed);
		}
	}

	/**
	 * The dialog is built once and reused, with getSqlProperties called just before it is built.
	 * The chosen name is qualified by the query's SQL logic and written back, so the next call
	 * preselects it. A cancel or a null name returns before the busy cursor is set.
	 */
	public void readQueryFromView(JFrame frame)
	{
		if (m_viewDialog == null) {
			getQuery().getSqlProperties();
			m_viewDialog = new ViewDialog(m_query, frame, 2);
		}

		m_viewDialog.selectNodeinTree(m_viewDialog.getViewName());
		m_viewDialog.setMode(1);
		m_viewDialog.setTitle(bundle.messageString("AppSupport.Title.OpenView.txt")); //$NON-NLS-1$
		m_viewDialog.setPasswordPrompting(shouldViewPasswordPromptBeShown());

		WindowUtil.center(m_viewDialog);
		m_viewDialog.show();

		if (m_viewDialog.isCancelPressed()) {
			return;
		}
		String viewName = m_viewDialog.getViewName();
		if (viewName == null) {
			return;
		}

		WindowUtil.busyOn(frame);
		viewName = m_query.getSqlLogic().getQualifiedName(viewName);
		m_viewDialog.setViewName(viewName);

		String pwd = m_viewDialog.getPassword();
		m_query.openQueryFromView(m_frame, true, viewName, pwd);

		if (!getMessages().failureHasOccurred()) {
			m_bNeedToSaveQuery = false;
		}

		WindowUtil.busyOff(frame);
		MessageUtil.displayMessages(getMessages());
		firePropertyChanges();
	}

	/**
	 * Only for the one product name tested, compared case-insensitively. A dotted version prompts
	 * from 8.2 up: 8.1 gives false, 8.2 and 9.0 give true. A version without a dot is taken as the
	 * major number and prompts only above 8, so '8' gives false and '9' gives true. Other products
	 * never prompt.
	 */
	private boolean shouldViewPasswordPromptBeShown() {
		boolean promptForViewPassword = false;
		String productName = m_query.getDataSource().getDatabaseProductName();
		String sasVersion = m_query.getDataSource().getDatabaseProductVersion();

		if (productName.equalsIgnoreCase("SAS")) {
			// so promptForViewPassword is only true if version is 8.2 or higher
			int indexOfDot = sasVersion.indexOf(".");
			if (indexOfDot > -1) {
				String mainVersion = sasVersion.substring(0, indexOfDot);
				String minorVersion = sasVersion.substring(indexOfDot + 1);

				Integer mainValue = Integer.valueOf(mainVersion);
				Integer minorValue = Integer.valueOf(minorVersion);

				int main = mainValue;
				int minor = minorValue;

				if (main < 8) {
					promptForViewPassword = false;
				} else if (main > 8) {
					promptForViewPassword = true;
				} else if (minor < 2) {
					promptForViewPassword = false;
				} else // >= 2
				{
					promptForViewPassword = true;
				}

			} else // prod version contains only one number (assume it's the major version)
			{
				Integer versionNumber = Integer.valueOf(sasVersion);

				int major = versionNumber;
				promptForViewPassword = (major > 8);
			}
		}
		return promptForViewPassword;
	}

	/**
	 * The filter is set only when this method creates the dialog. A name without a dot gets the
	 * default extension, so 'report' becomes 'report.txt' with the default, while 'report.v1' is
	 * kept. The method returns true, and clears the save flag, only when the message handler
	 * records no failure. The fileSave event carries the full path whenever the dialog was not
	 * cancelled.
	 */
	public boolean saveQueryToFile(Query query)
	{
		if (m_fileDialog == null) {
			m_fileDialog = new FileDialog(m_frame);
			m_fileDialog.setFile(new StringBuffer().append("*.").append(QueryConfiguration.getConfigurationString("FileSave.DefaultExtension.txt", "txt")).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		m_fileDialog.setMode(FileDialog.SAVE);
		WindowUtil.center(m_fileDialog);
		m_fileDialog.show();

		String file = m_fileDialog.getFile();
		if (file == null) {
			return false;
		}

		WindowUtil.busyOn(m_frame);
		String directory = m_fileDialog.getDirectory();
		if (file.indexOf('.') < 0) {
			file = new StringBuffer().append(file).append('.').append(QueryConfiguration.getConfigurationString("FileSave.DefaultExtension.txt", "txt")).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		String strPath = new StringBuffer().append(directory).append(System.getProperty("file.separator")).append(file).toString();
		query.saveQueryToFile(strPath);
		boolean success = false;
		if (!getMessages().failureHasOccurred()) {
			m_bNeedToSaveQuery = false;
			success = true;
		}

		WindowUtil.busyOff(m_frame);
		getMessages().firePropertyChanges();
		firePropertyChange(fileSaveAction, null, strPath);
		return success;
	}

	/**
	 * Builds a new dialog on every call and stores it in m_viewDialog, where readQueryFromView
	 * then reuses it. On success it shows a created or replaced message, chosen by whether the
	 * dialog reports an overwrite. The fileSaveAsView event carries the qualified name, and
	 * cancelling returns false before any event.
	 */
	public boolean saveQueryToView(Query query)
{
	boolean success = false;

	m_viewDialog = null;

	if (m_viewDialog == null) {
		getQuery().getSqlProperties();
		m_viewDialog = new ViewDialog(query, m_frame, 2);
	}

	m_viewDialog.selectNodeinTree(m_viewDialog.getViewName());
	m_viewDialog.setMode(2);
	m_viewDialog.setTitle(bundle.getString("AppSupport.Title.SaveAsView.txt"));
	m_viewDialog.setPasswordPrompting(shouldViewPasswordPromptBeShown());

	WindowUtil.center(m_viewDialog);
	m_viewDialog.show();

	if (m_viewDialog.isCancelPressed()) {
		return success;
	}

	String viewName = m_viewDialog.getViewName();
	if (viewName == null) {
		return success;
	}

	WindowUtil.busyOn(m_frame);
	viewName = m_query.getSqlLogic().getQualifiedName(viewName);
	m_viewDialog.setViewName(viewName);

	String passwordForViewDefinition = m_viewDialog.getPassword();
	query.saveQueryToView(viewName, passwordForViewDefinition);

	if (!getMessages().failureHasOccurred()) {
		String strMessage;
		if (m_viewDialog.overwriteHasOccurred()) {
			strMessage = bundle.messageString("AppSupport.Message.ReplacedView.fmt.txt", viewName);
		} else {
			strMessage = bundle.messageString("AppSupport.Message.CreatedView.fmt.txt", viewName);
		}

		JOptionPane.showMessageDialog(null, strMessage, bundle.messageString("AppSupport.Title.Success.txt"), JOptionPane.INFORMATION_MESSAGE);
		m_bNeedToSaveQuery = false;
		success = true;
	}

	WindowUtil.busyOff(m_frame);
	getMessages().firePropertyChanges();
	firePropertyChange(fileSaveAsViewAction, null, viewName);
	return success;
}

	/**
	 * Works like saveQueryToView, but with its own cached dialog and password prompting off, and
	 * without a return value, a save-flag change or a property event.
	 */
	public void saveQueryToTable(Query query) {
		if (m_tableDialog == null) {
			getQuery().getSqlProperties();
			m_tableDialog = new ViewDialog(query, m_frame, 1);
		}

		m_tableDialog.selectNodeinTree(m_tableDialog.getViewName());
		m_tableDialog.setMode(3);
		m_tableDialog.setTitle(bundle.messageString("AppSupport.Title.CreateDataset.txt"));
		m_tableDialog.setPasswordPrompting(false);

		WindowUtil.center(m_tableDialog);
		m_tableDialog.show();

		if (m_tableDialog.isCancelPressed()) {
			return;
		}

		String tableName = m_tableDialog.getViewName();
		if (tableName == null) {
			return;
		}

		WindowUtil.busyOn(m_frame);
		tableName = m_query.getSqlLogic().getQualifiedName(tableName);
		m_tableDialog.setViewName(tableName);
		query.saveQueryToTable(tableName);

		if (!getMessages().failureHasOccurred()) {
			String strMessage;
			if (m_tableDialog.overwriteHasOccurred()) {
				strMessage = bundle.messageString("AppSupport.Message.ReplacedTable.fmt.txt", tableName);
			} else {
				strMessage = bundle.messageString("AppSupport.Message.CreatedTable.fmt.txt", tableName);
			}
			JOptionPane.showMessageDialog(null, strMessage, bundle.messageString("AppSupport.Title.Success.txt"), JOptionPane.INFORMATION_MESSAGE);
		}

		WindowUtil.busyOff(m_frame);
		getMessages().firePropertyChanges();
	}

	/**
	 * Case-insensitive, so 'select a from t' matches 'SELECT A FROM T'.
	 */
	protected boolean isPreviousSqlEqualCurrentSql() {
		return (m_strQuery.equalsIgnoreCase(m_query.getSql()));
	}

	/**
	 * True only for a parsable query with no result, table, group or order items and no WHERE or
	 * HAVING root; unparsable text counts as content, so the save prompt can still appear.
	 */
	protected boolean isSqlVoid() {
		boolean sqlVoid = false;
		if (m_query.isParsable()) {
			sqlVoid = ((m_query.getResultItemCount() == 0) && (m_query.getTableCount() == 0) && (m_query.getWhereFilterTree().getRoot() == null) && (m_query.getHavingFilterTree().getRoot() == null) && (m_query.getGroupItemCount() == 0) && (m_query
				.getOrderItemCount() == 0));
		} else {
			sqlVoid = false;
		}
		return sqlVoid;
	}

	/**
	 * True means the caller may close the window. With exit-on-close, the data source is closed
	 * and the JVM exits; any Throwable from those steps is swallowed and true is returned.
	 */
	protected boolean shutdown() {
		if (m_bNeedToSaveQuery && !isPreviousSqlEqualCurrentSql() && !isSqlVoid()) {
			if (_saveOnClose(true) == JOptionPane.CANCEL_OPTION)
				return false;
		}
		if (m_bExitOnClose) {
			try {
				if (m_query.getDataSource() != null) {
					m_query.getDataSource().close();
				}
				System.exit(0);
			} catch (Throwable t) {
			}
		}
		return true;
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pChanges.addPropertyChangeListener(listener);
	}

	/**
	 * Fires when both values are null, or when they are neither the same object nor equal.
	 * Example: (name, null, null) fires, (name, "a", "a") does not, and (name, null, path) fires.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if ((oldValue == null && newValue == null) || (oldValue != newValue && (oldValue == null || !oldValue.equals(newValue)))) {
			if (m_pChanges != null)
				m_pChanges.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		m_pChanges.removePropertyChangeListener(listener);
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice, and removeElement drops only
	 * one copy.
	 */
	public synchronized void addVetoableChangeListener(VetoableChangeListener listener) {
		if (m_vetoListeners == null)
			m_vetoListeners = new Vector();
		m_vetoListeners.addElement(listener);

	}

	/**
	 * Equal non-null values fire nothing. Listeners are copied under the lock and called outside
	 * it, so adding or removing listeners during dispatch does not change the current pass, and a
	 * PropertyVetoException from any listener reaches the caller and skips the rest.
	 */
	public void fireVetoableChange(String propertyName, Object oldValue, Object newValue) throws PropertyVetoException {

		Vector targets;
		if (m_vetoListeners == null) // no one cares
			return;
		PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			return;
		}
		synchronized (this) {
			targets = null;
			if (m_vetoListeners != null)
				targets = (Vector) m_vetoListeners.clone();
		}

		if (m_vetoListeners != null) {

			for (int i = 0; i < targets.size(); i++) {
				VetoableChangeListener target = (VetoableChangeListener) targets.elementAt(i);
				target.vetoableChange(evt);
			}
		}
	}

	public synchronized void removeVetoableChangeListener(VetoableChangeListener listener) {
		if (m_vetoListeners == null)
			return;
		m_vetoListeners.removeElement(listener);
	}

	/**
	 * Acts only on events this object fired and needs setTabbedView to have run first. Discard is
	 * option 0, equal to OK_OPTION. Cancel (1) or closing the dialog (-1) throws the veto. Discard
	 * drops the tab view's pending edits so the change can go ahead.
	 */
	public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
		if (event.getSource() == this) {
			if (m_tabbedView.hasPendingChanges()) {
				Object[] warningOptions = new Object[] { bundle.getString("Common.Discard.txt"), bundle.getString("Common.Cancel.txt") };
				int warningChoice = JOptionPane.showOptionDialog(m_frame, bundle.getString("AppSupport.DiscardUnappliedMessage.txt"), bundle.getString("AppSupport.DiscardUnappliedTitle.txt"), JOptionPane.OK_CANCEL_OPTION, JOptionPane
					.WARNING_MESSAGE, null, warningOptions, warningOptions[0]);

				if (warningChoice != JOptionPane.OK_OPTION) {
					throw new PropertyVetoException("", event);
				}
				m_tabbedView.discardPendingChanges();
			}
		}
	}


}
