package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ModelChangeEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * The JoinListView displays an unstructured collection of joins.
 */

public class JoinListView extends StandardView {

	/** Vector of views */

	protected Vector m_views = new Vector();

	/** Popup menu for the overall bar. */
	protected JPopupMenu m_barPopmenu;

	/** Popup menu for the namepart. */
	protected JPopupMenu m_partPopmenu;

	/**
	 * Creates a new joinlistview.
	 */

	public JoinListView(Query query) {

		super(query);

		// Registered for property changes with code 24. closing must remove this listener, or the
		// query keeps a reference to the view.
		m_query.addPropertyListener(this, PCA_TABLES | PCA_JOINS);

		// _refresh is empty here, so this call has effect only when a subclass overrides it.
		_refresh();

		addMouseListener(new MouseHandler(this));
		addMouseMotionListener(new MouseMotionHandler(this));

	}

	/**
	 * Set up proper structure to kill view.
	 */

	public void closing() {

		m_query.removePropertyListener(this);

	}

	/**
	 * Refresh the view.
	 */

	protected void _refresh() {

	}

	/**
	 * Model has change:
	 * 
	 * @param event the model change event.
	 */

	public void modelChangeCallback(ModelChangeEvent event) {
		_refresh();
		repaint();
	}

	/**
	 * Get the popup menu for the joinlist
	 * 
	 * @return the popup menu.
	 */

	public JPopupMenu getOverallPopmenu() {

		// The bar menu is built lazily and cached; a menu set with setBarPopmenu replaces it and
		// is never rebuilt.
		if (m_barPopmenu == null) {

			m_barPopmenu = new JPopupMenu("BarViewMenu");

			// The menu items call "onInsert", "onEdit" and "onDelete" on this view by name.
			// PopMenuItem expects these methods to exist on the view.
			m_barPopmenu.add(new PopMenuItem(bundle.getString("Common.Insert....txt"), "onInsert", this));

		}

		return (m_barPopmenu);

	}

	/**
	 * Set the popup menu for the joinlist.
	 * 
	 * @param popmenu the popup menu.
	 */

	public void setBarPopmenu(JPopupMenu popmenu) {

		m_barPopmenu = popmenu;

	}

	/**
	 * Get the popup menu for the namepart.
	 * 
	 * @return the popup menu.
	 */

	public JPopupMenu getTablePopmenu() {

		// The name-part menu is built once, the same way as the bar menu.
		if (m_partPopmenu == null) {

			m_partPopmenu = new JPopupMenu("BarViewMenu");

			m_partPopmenu.add(new PopMenuItem(bundle.getString("Common.Edit....txt"), "onEdit", this));

			m_partPopmenu.add(new PopMenuItem(bundle.getString("Common.Insert....txt"), "onInsert", this));

			m_partPopmenu.add(new PopMenuItem(bundle.getString("Common.Delete.txt"), "onDelete", this));

		}

		return (m_partPopmenu);

	}

	/**
	 * Set the popup menu for the namepart.
	 * 
	 * @param popmenu the popup menu.
	 */

	public void setPartPopmenu(JPopupMenu popmenu) {

		m_partPopmenu = popmenu;

	}

	/** Handler for mouse releases. */

	public void mouseReleased(MouseEvent event) {

	}

	/** Inner class that handles the mouse motion adapter. */

	static class MouseMotionHandler extends MouseMotionAdapter {

		/** The current joinlistview */

		private final JoinListView owner;

		/**
		 * Construct the mouse handler.
		 * 
		 * @param owner the joinlistview.
		 */

		MouseMotionHandler(JoinListView owner) {

			this.owner = owner;

		}

		/**
		 * Mouse adapter handles drag;
		 * 
		 * @param event the mouse event.
		 */

		public void mouseDragged(MouseEvent event) {

		}

	}

	/** Inner class that handles the mouse adapter. */

	static class MouseHandler extends MouseAdapter {

		/** The current joinlistview */

		private final JoinListView owner;

		/**
		 * Construct the mouse handler.
		 * 
		 * @param owner the joinlistview.
		 */

		MouseHandler(JoinListView owner) {

			this.owner = owner;

		}

		/**
		 * Mouse adapter handles press.
		 * 
		 * @param event the mouse event.
		 */

		public void mousePressed(MouseEvent event) {

		}
	}

	/** ResourceBundle for this class. */
	static protected QueryResource bundle = new QueryResource(JoinListView.class);

}
