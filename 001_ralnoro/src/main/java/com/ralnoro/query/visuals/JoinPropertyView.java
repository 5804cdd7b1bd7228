/*
 * Builds a Swing panel that shows and edits one join of a query. On the left it lists the tables
 * of the joins before the current one and on the right the current join's table, and between them
 * it draws a join line, or a cartesian product label when there are no relationships. Radio
 * buttons set the join type, and a list with Edit, Insert and Delete buttons manages the join's
 * relationships. The constructor creates the widgets, lays them out, then calls _setState, which
 * rebuilds the display from m_join. Every setter and every edit calls _setState again, and
 * relationship edits fire the "joins" property change with the relationship list as the new value.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinConstants;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.UnparsedExpression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JoinPropertyView extends StandardView implements JoinConstants, SqlTextHelperConstants
{
    /**
     * The join being shown; null puts the whole view into the disabled, empty state set by
     * _setState.
     */
    protected Join                      m_join;
    protected JoinList                  m_joinList;
    protected JoinRelationshipList      m_joinRelationshipList;
    /**
     * Written by _setState: false when the current join has no relationships. The preview painter
     * reads it to choose between a join line and the cartesian product label.
     */
    protected boolean                   m_bRelationshipExists = true;

    // views
    protected ClueView          m_initialClue;              // a clue shown initially
    protected ClueView          m_dragClue;                 // a clue about dragging tables

    protected JPanel            m_previewPanel;             // a panel showing a drawing of the relationships
    protected JPanel            m_leftTable;
    protected JPanel            m_middlePanel;
    protected JPanel            m_rightTable;

    protected JPanel            m_typePanel;                // type panel
    protected JLabel            m_typeLabel;
    protected JRadioButton      m_innerButton;
    protected JRadioButton      m_leftButton;
    protected JRadioButton      m_rightButton;
    protected JRadioButton      m_fullButton;
    protected JoinTypeRadioGroup    m_joinTypes;

    protected JPanel            m_relationshipPanel;        // relationship panel
    protected JLabel            m_relationshipLabel;
    protected JList             m_relationshipList;
    protected JButton           m_editButton;
    protected JButton           m_deleteButton;
    protected JButton           m_insertButton;

    /**
     * Fill colour for the table name panels in the preview.
     */
    protected Color              m_greenColor = new Color(102,204,153);

    /**
     * Table of the last join listed before m_join, set by _setState. onInsert uses it as the left
     * side of a new relationship, and enableRelationshipButtons allows Insert only while it is
     * non-null.
     */
    private Table                m_temp_leftTable;
    /**
     * Table of the current join, set by _setState and used as the right side of a relationship
     * made by onInsert.
     */
    private Table                m_temp_rightTable;

    /**
     * Non-null only while the Edit dialog is open. onEditJoinRelationship checks it under a lock
     * so a second edit cannot start while one dialog is showing.
     */
    protected transient ExpressionEditDialog m_expBuilder;

    /**
     * Property name used by every firePropertyChange in this view. The old value is always null,
     * so listeners are notified each time.
     */
    public static final String joinPropertyChange = "joins";
    public JoinPropertyView(Query query, JoinList joinList, JoinRelationshipList joinRelationshipList)
    {
        // The order below is required: _initialize creates the components, _layoutWidgets places
        // them, and _setState fills them, so neither of the later calls can run first.
        super(query);

        //hold on to these lists
        m_joinList = joinList;
        m_joinRelationshipList = joinRelationshipList;


        _initialize();

        _layoutWidgets();

        _setState();

        setPreferredSize(new Dimension(475, 340));

    }

    protected static QueryResource bundle = new QueryResource(JoinPropertyView.class);

    //
    //set the join
    //
    public void setJoin(Join flow)
    {
        // Setting null disables every control and empties both table panels on the next _setState.
        m_join = flow;
        _setState();
        repaint();
    }

    //
    //set all Lists
    //
    public void setJoinLists(JoinList joinList, JoinRelationshipList joinRelationshipList)
    {
        // Both lists are read by _setState and changed in place by onInsert and onDelete.
        m_joinList = joinList;
        m_joinRelationshipList = joinRelationshipList;
        _setState();
        repaint();
    }

    public void closing()
    {
    }

    public void setSelectedJoinReleationship(JoinRelationship joinRel)
    {
        // Selects the relationship and scrolls it into view. The list's selection listener then
        // updates the Edit and Delete buttons; a value not in the list leaves the selection
        // unchanged.
        m_relationshipList.setSelectedValue (joinRel, true);
    }

    public void onEditJoinRelationship()
    {
        // Edits the comparison of the selected relationship in a modal dialog. It does nothing if
        // nothing is selected.
        JoinRelationship joinRelationship = null;
        if (m_relationshipList != null)
            joinRelationship = (JoinRelationship)m_relationshipList.getSelectedValue();

        if (joinRelationship == null)
            return;

        busyOn();

        try
        {
            // Check and creation share one lock, so of two concurrent calls only the first opens a
            // dialog.
            synchronized (this)
            {
                // - if we already are an editor, bail
                if (m_expBuilder != null)
                    return;

                // - set up an editor
                m_expBuilder = new ExpressionEditDialog (WindowUtil.getParentFrame (this),
                    true,
                    joinRelationship.getComparisonDetails(),
                    m_query);
            }


            // show it - modal
            WindowUtil.centerOver (m_expBuilder, getRootPane());
            // The dialog is modal, so this call blocks until the user closes it; everything after
            // it handles the result.
            m_expBuilder.show();

            // if from the ok button...
            if (m_expBuilder.getReturnValue() == 1)
            {
                // update join
                joinRelationship.setComparisonDetails(m_expBuilder.getExpression());

                // The relationship is changed in place, so the list passed as the new value is the
                // same object as before.
                firePropertyChange (joinPropertyChange, null, m_joinRelationshipList);

                _setState();
            }

        } catch (Throwable t) {
            busyOff();
            addInternalError (t);
        }

        busyOff();

        // Clearing the field lets the next Edit click open a new dialog.
        m_expBuilder = null;


    }

    public void onInsert()
    {
        // Creates a relationship between the preceding table and the current table from an
        // expression typed in a modal dialog. Insert is enabled only when
        // enableRelationshipButtons finds both a join and a preceding table.
        ExpressionEditDialog expBuilder = null;

        busyOn();
        Component focus = null;
        SqlTextHelper helper = null;
        try
        {
            // The helper needs a text component to work on. This field is never shown, so the
            // dialog edits a detached expression that starts empty.
            JTextField invisibleHolder = new JTextField();
            helper = new SqlTextHelper (invisibleHolder);
            helper.setQuery (getQuery());

            helper.setExpression (m_query, new UnparsedExpression(""));

            expBuilder = new ExpressionEditDialog (WindowUtil.getParentFrame(m_insertButton),
                true,        // is modal
                helper);

            //locate it
            WindowUtil.centerOver (expBuilder, m_insertButton.getParent());

            // The focus owner is taken before the modal dialog opens so it can be given focus
            // again after the dialog closes.
            focus = WindowUtil.getParentFrame(m_editButton).getFocusOwner();

            // show it
            expBuilder.show();
        }
        catch (Throwable t)
        {
            busyOff();
            addInternalError (t);
        }

        busyOff();

        // restore focus
        if (focus != null)
            focus.requestFocus();

        // add the new relationship
        if (expBuilder != null && helper != null && expBuilder.m_success)
        {
            // Left side is m_temp_leftTable and right side is m_temp_rightTable, as set by the
            // last _setState.
            JoinRelationship jr = new JoinRelationship (m_query, m_temp_leftTable, m_temp_rightTable, 4, helper.getExpression());
            m_joinRelationshipList.addElement (jr);
            // Hands the whole updated relationship list back to the join list, first through
            // setAllRelationships and then through groupJoinsFromList, before listeners are told.
            m_joinList.setAllRelationships(m_joinRelationshipList);
            m_joinList.groupJoinsFromList(m_joinRelationshipList);

            firePropertyChange(joinPropertyChange, null, m_joinRelationshipList);

            _setState();
        }
    }

    public void onDelete()
    {
        // With no selection there is nothing to remove, so nothing is fired and nothing is
        // rebuilt.
        if(m_relationshipList == null || m_relationshipList.getSelectedValue()==null)
            return;

        JoinRelationship jr = (JoinRelationship)m_relationshipList.getSelectedValue();
        m_joinRelationshipList.removeElement(jr);

        // Same sequence as in onInsert: the join list is given the reduced relationship list, then
        // listeners are notified and the view is rebuilt.
        m_joinList.setAllRelationships(m_joinRelationshipList);
        m_joinList.groupJoinsFromList(m_joinRelationshipList);

        firePropertyChange(joinPropertyChange, null, m_joinRelationshipList);

        _setState();
    }

    /**
     * Creates every component and wires its listeners but does not position anything;
     * _layoutWidgets does that next.
     */
    protected void _initialize()
    {
        setBorder (BorderFactory.createLoweredBevelBorder());

        //
        // initial clue
        //
        m_initialClue = new ClueView (
            bundle.messageString("ClueView.viewJoinsDetailsByClickTableNameOnLeft.txt"), //"To view joins details, click a table name on the left.",
            bundle.messageString("ClueView.howTableIsJoinedwPreviousTableIsDisplayed.txt")); //"The table is joined with a previous table, which is also displayed.");

        m_initialClue.setSize (m_initialClue.getPreferredSize());

        //
        // drag clue
        //
        m_dragClue = new ClueView (
            bundle.messageString("ClueView.dragSelectedTableToMovePosInJoinSequence.txt"), //"Drag the selected table to move it to a new position in the join sequence.",
            null);


        //
        // preview panel
        //
        m_previewPanel = new JPanel() {
            // Painting after super keeps the background under the drawing. The left and right
            // table bounds are in this panel's coordinates because both are its children.
            public void paintComponent(Graphics g)
            {
                super.paintComponent(g);

                if (m_join == null)
                    return;

                if (m_bRelationshipExists)
                {
                    DrawUtil.drawJoinLine (g,
                                           false,
                                           m_join.getJoinType(),
                                           m_leftTable.getBounds(),
                                           m_rightTable.getBounds());
                }
                else
                    DrawUtil.drawJoinString (g,
                                             bundle.getString("JoinPropertyView.CartesianProduct.txt"),
                                             m_leftTable.getBounds(),
                                             m_rightTable.getBounds());
            }
        };

        // Gives the preview a minimum height of at least 50 pixels, whatever its default minimum
        // is.
        Dimension minimumSize = m_previewPanel.getMinimumSize();
        minimumSize.height = Math.max (minimumSize.height, 50);
        m_previewPanel.setMinimumSize (minimumSize);

        //
        // left table
        //
        m_leftTable = new JPanel();
        m_leftTable.setLayout(new BorderLayout());
        m_leftTable.setBorder (BorderFactory.createRaisedBevelBorder());
        m_leftTable.setBackground (SystemColor.window);
        // The table panels get a quarter of the preview's minimum width; for example a 200 pixel
        // minimum gives each table panel 50 pixels.
        minimumSize.width /= 4;
        m_leftTable.setMinimumSize (minimumSize);

        // dummy middle panel
        m_middlePanel = new JPanel();
        m_middlePanel.setOpaque(true);
        m_middlePanel.setSize(5,1);

        //
        // right table
        //
        m_rightTable = new JPanel();
        m_rightTable.setLayout(new BorderLayout());
        m_rightTable.setBorder (BorderFactory.createRaisedBevelBorder());
        m_rightTable.setBackground (SystemColor.window);
        m_rightTable.add (new JLabel(""));
        m_rightTable.setMinimumSize (minimumSize);

        //
        // type panel
        //
        m_typePanel = new JPanel();

        m_typeLabel = new JLabel (bundle.getString("Common.Type.txt"));  //"Type:"

        // One listener serves all four radio buttons; it tells them apart by event source.
        RadioListener radioListener = new JoinPropertyView.RadioListener ();

        m_joinTypes = new JoinTypeRadioGroup();
        // Group indices 0 to 3 are taken as inner, left, right and full, the same order
        // RadioListener and _setState use.
        m_innerButton = m_joinTypes.getButton (0);
        m_innerButton.addActionListener (radioListener);
        m_leftButton = m_joinTypes.getButton (1);
        m_leftButton.addActionListener (radioListener);
        m_rightButton = m_joinTypes.getButton (2);
        m_rightButton.addActionListener (radioListener);
        m_fullButton = m_joinTypes.getButton (3);
        m_fullButton.addActionListener (radioListener);

        //
        // relationship panel
        //
        m_relationshipPanel = new JPanel();

        m_relationshipLabel = new JLabel (bundle.getString("JoinPropertyView.JoinRelationships.txt")); //"Join &relationships:"

        m_relationshipList = new JList();
        m_relationshipList.setBackground (SystemColor.window);

        //
        // relationship panel buttons
        //
        m_editButton = new JButton (bundle.getString("Common.Edit....txt")); //Edit...
        // Edit, Delete and Insert only forward to the matching on... method; all their logic lives
        // there.
        m_editButton.addActionListener(new ActionListener()
                                            {
                                                public void actionPerformed (ActionEvent e)
                                                {
                                                    onEditJoinRelationship();
                                                }
                                            } );

        m_deleteButton = new JButton (bundle.getString("Common.Delete.txt")); //Delete
        m_deleteButton.addActionListener(new ActionListener()
                                            {
                                                public void actionPerformed (ActionEvent e)
                                                {
                                                    onDelete();
                                                }
                                            }
                                            );

        m_insertButton = new JButton (bundle.getString("Common.Insert....txt")); //Insert
        m_insertButton.addActionListener(new ActionListener()
                                            {
                                                public void actionPerformed (ActionEvent e)
                                                {
                                                    onInsert();
                                                }
                                            }
                                            );
    }

    /**
     * Stacks preview, type and relationship panels in one column after each panel has laid out its
     * own children.
     */
    protected void _layoutWidgets()
    {
        //
        // layout the preview panel, type panel, relationship panel
        //
        _layoutPreviewPanel();
        _layoutTypePanel();
        _layoutRelationshipPanel();

        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        GridBagConstraints gc;
        int row = 0;

        //
        // add preview panel
        //
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.weightx = 1;
        // Extra height is split by weighty 1 here against 3 for the relationship panel, while the
        // type panel (weighty 0) keeps its preferred height. For example, 80 spare pixels give 20
        // to the preview and 60 to the relationships.
        gc.weighty = 1;
        gc.anchor = gc.NORTHWEST;
        gc.fill = gc.BOTH;
        gc.insets = new Insets(10,0,0,0);
        gridBagLayout.setConstraints (m_previewPanel, gc);
        add (m_previewPanel);
        ++row;

        //
        // add type panel
        //
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.weightx = 1;
        gc.weighty = 0;
        gc.anchor = gc.NORTHWEST;
        gc.fill = gc.HORIZONTAL;
        gc.insets = new Insets(0,0,0,0);
        gridBagLayout.setConstraints (m_typePanel, gc);
        add (m_typePanel);
        ++row;

        //
        // add relationship panel
        //
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.weightx = 1;
        gc.weighty = 3;
        gc.gridwidth = gc.REMAINDER;
        gc.gridheight = gc.REMAINDER;
        gc.anchor = gc.NORTHWEST;
        gc.fill = gc.BOTH;
        gc.insets = new Insets(6,0,0,0);
        gridBagLayout.setConstraints (m_relationshipPanel, gc);
        add (m_relationshipPanel);
        ++row;

    }

    /**
     * Places the left table, the spacer panel and the right table in three columns of one row, and
     * equal weightx splits spare width evenly among them.
     */
    protected void _layoutPreviewPanel()
    {
        //
        // lay out preview panel
        //
        GridBagLayout gridBagLayout = new GridBagLayout();
        m_previewPanel.setLayout(gridBagLayout);

        GridBagConstraints gc;
        int row = 0;

        //
        // add left table
        //

        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.weightx = 1;

        gc.anchor = gc.CENTER;
        gc.fill = gc.HORIZONTAL;
        gc.insets = new Insets(0,40,0,20);
        gridBagLayout.setConstraints (m_leftTable, gc);
        m_previewPanel.add (m_leftTable);

        //
        // add middle table
        //

        gc = new GridBagConstraints();
        // The middle panel only holds space between the two tables, where the preview painter
        // draws the join line.
        gc.gridx = 1;
        gc.gridy = row;
        gc.weightx = 1;
        gc.anchor = gc.NORTH;
        gc.fill = gc.HORIZONTAL;
        gridBagLayout.setConstraints (m_middlePanel, gc);
        m_previewPanel.add (m_middlePanel);

        //
        // add right table
        //

        gc = new GridBagConstraints();
        gc.gridx = 2;
        gc.gridy = row;
        gc.weightx = 1;

        gc.anchor = gc.CENTER;
        gc.fill = gc.HORIZONTAL;
        gc.insets = new Insets(10,20,10,20);
        gridBagLayout.setConstraints (m_rightTable, gc);
        m_previewPanel.add (m_rightTable);

        ++row;
    }

    /**
     * Type label on the first row, radio group below it, both left-aligned with 10 pixel side
     * insets.
     */
    protected void _layoutTypePanel()
    {
        //
        // Lay out Type panel
        //

        GridBagLayout gridBagLayout = new GridBagLayout();
        m_typePanel.setLayout(gridBagLayout);

        GridBagConstraints gc;
        int row = 0;

        //
        // add type label
        //

        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.weightx = 1;
        gc.anchor = gc.NORTHWEST;
        gc.fill = gc.NONE;
        gc.insets = new Insets(0,10,0,10);
        gridBagLayout.setConstraints(m_typeLabel, gc);
        m_typePanel.add(m_typeLabel);
        ++row;

        //
        // add join type radio group
        //

        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.weightx = 1;
        gc.anchor = gc.NORTHWEST;
        gc.fill = gc.HORIZONTAL;
        gc.insets = new Insets(0,10,0,10);
        gridBagLayout.setConstraints (m_joinTypes, gc);
        m_typePanel.add (m_joinTypes);
        ++row;

    }

    /**
     * Puts the label on top, then the scrolled relationship list and the vertical button bar side
     * by side.
     */
    protected void _layoutRelationshipPanel()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        m_relationshipPanel.setLayout(gridBagLayout);

        GridBagConstraints gc;
        int row = 0;

        //
        // add relations label
        //

        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.weightx = 1;
        gc.anchor = gc.NORTHWEST;
        gc.fill = gc.NONE;
        gc.insets = new Insets(0,10,0,10);
        gridBagLayout.setConstraints(m_relationshipLabel, gc);
        m_relationshipPanel.add(m_relationshipLabel);
        ++row;

        //
        // add list and button widget
        //

        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        // weightx 3 against the button bar's 1 gives the list three quarters of the spare width.
        gc.weightx = 3;
        gc.weighty = 1;
        gc.anchor = gc.NORTHWEST;
        gc.fill = gc.BOTH;
        gc.insets = new Insets(6,45,10,0);

        JScrollPane scroll = new JScrollPane (m_relationshipList);
        WindowUtil.fixupJScrollPane (scroll);
        gridBagLayout.setConstraints (scroll, gc);
        m_relationshipPanel.add (scroll);


            // relationship buttons in a vertical button bar
            Vector buttons = new Vector();
            buttons.addElement(m_editButton);
            buttons.addElement(new Integer(6));
            buttons.addElement(m_insertButton);
            buttons.addElement(new Integer(6));
            buttons.addElement(m_deleteButton);
            ButtonBar bbar = new ButtonBar(3, buttons, new Insets(0,0,0,30),true);
            // The button bar scrolls vertically when the panel is too short for it and never
            // scrolls sideways.
            JScrollPane bbarScrollPane = new JScrollPane (bbar, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            bbarScrollPane.setBorder (javax.swing.BorderFactory.createEmptyBorder());

            gc = new GridBagConstraints();
            gc.gridx = 1;
            gc.gridy = row;
            gc.anchor = gc.NORTHEAST;
            gc.fill = gc.BOTH;
            gc.weighty = 1;
            gc.weightx = 1;
            gc.insets = new Insets(6,10,2,10);
            gridBagLayout.setConstraints (bbarScrollPane, gc);
            m_relationshipPanel.add (bbarScrollPane);
            ++row;

        // Any change of selection, including clearing it, updates Edit and Delete.
        m_relationshipList.addListSelectionListener (
            new ListSelectionListener ()
            {
                public void valueChanged (ListSelectionEvent event)
                {
                    enableRelationshipButtons();
                }
            }
        );
    }

    /**
     * Rebuilds everything shown from m_join, m_joinList and m_joinRelationshipList, and is the
     * common refresh after every change.
     */
    protected void _setState()
    {
        // Old labels are removed first because both table panels are filled again from scratch
        // below.
        m_leftTable.removeAll();
        m_rightTable.removeAll();

        if (m_join == null)
        {
            _setEnableAll (false);
            return;
        }

        _setEnableAll (true);

        //
        // setup left table
        //
        JPanel tempPanel = new JPanel();
        tempPanel.setBackground (SystemColor.window);
        //use grid bag too
        GridBagLayout layout = new GridBagLayout();
        tempPanel.setLayout(layout);

        m_temp_leftTable = null;
        // Walks the join list up to the current join. For a list of joins on A, B, C with m_join
        // on C, this adds labels A and B and leaves m_temp_leftTable at B. With m_join on A no
        // label is added. If m_join is not in the list, every join is listed.
        for (int index = 0; m_joinList != null && index < m_joinList.size(); ++index)
        {
            Join join = m_joinList.elementAt (index);
            if (join == m_join)
                break;


            JLabel label = new JLabel(join.getTable().getDisplayName());
            // After the loop this holds the table of the last join listed before the current one.
            // onInsert uses it as the left side of a new relationship. If no earlier join exists,
            // it stays null and Insert is disabled.
            m_temp_leftTable = join.getTable();
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 1;
            // Each earlier table gets its own row, keyed by its index in the join list.
            gc.gridy = index;
            gc.weightx = 1.0;
            gc.anchor = gc.CENTER;

            gc.insets = new Insets(1,4,1,4);    //make some white room
            gc.fill = gc.HORIZONTAL;
            //set background
            tempPanel.setBackground(m_greenColor);
            layout.setConstraints(label, gc);
            tempPanel.add(label);

        }

        JScrollPane scrollPane = new JScrollPane (tempPanel);
        scrollPane.setBorder (BorderFactory.createEmptyBorder());
        m_leftTable.add (scrollPane);


        //
        // setup the right table
        //
        JLabel rightName = new JLabel(m_join.getTable().getDisplayName());
        // The right side always shows exactly one name, the current join's table.
        m_temp_rightTable = m_join.getTable();

        // dummy panel holding the table name

        JPanel anotherDummy = new JPanel();

        //use grid bag too
        GridBagLayout dummylayout = new GridBagLayout();
        anotherDummy.setLayout(dummylayout);
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(1,4,1,4);
        gc.fill = gc.HORIZONTAL;


        //set background
        tempPanel.setBackground(m_greenColor);
        dummylayout.setConstraints(rightName, gc);
        anotherDummy.add(rightName);

        JScrollPane rightscrollPane = new JScrollPane (anotherDummy);
        rightscrollPane.setBorder (BorderFactory.createEmptyBorder());

        anotherDummy.setBackground(m_greenColor);
        m_rightTable.add ("Center", rightscrollPane);
        // New children were added after removeAll, so layout and validation run again before
        // repainting the preview with the new table bounds.
        m_previewPanel.doLayout();
        m_leftTable.validate();
        m_rightTable.validate();
        m_previewPanel.repaint();



        //
        // setup the relationships
        //
        JoinRelationshipList relationships = m_join.getRelationships();
        Vector vector = new Vector();
        // Relationships are copied into a Vector for the JList only when both lists exist;
        // otherwise the list is shown empty.
        if (m_joinRelationshipList != null && relationships != null)
        {
            for (int index = 0; index < relationships.size(); ++index)
            {
                JoinRelationship relationship = relationships.elementAt(index);

                vector.addElement (relationship);
            }
        }
        m_relationshipList.setListData (vector);

        //
        // setup the radio buttons
        //
        m_innerButton.setSelected (false);
        m_leftButton.setSelected (false);
        m_rightButton.setSelected (false);
        m_fullButton.setSelected (false);

        // With no relationships the join type cannot be chosen: the type panel is disabled and the
        // preview shows the cartesian product label instead of a line.
        if (vector.isEmpty())
        {
            // disable the type stuff
            m_bRelationshipExists = false;
            WindowUtil.setDeepEnabled (m_typePanel, false);
        }
        else
        {
            if (m_join.getJoinType() == INNER_JOIN)
                m_innerButton.setSelected (true);
            else if (m_join.getJoinType() == LEFT_JOIN)
                m_leftButton.setSelected (true);
            else if (m_join.getJoinType() == RIGHT_JOIN)
                m_rightButton.setSelected (true);
            else if (m_join.getJoinType() == FULL_JOIN)
                m_fullButton.setSelected (true);

            m_bRelationshipExists = true;
            WindowUtil.setDeepEnabled (m_typePanel, true);
        }



        // Needed because _setEnableAll(true) above enabled Edit and Delete whether or not a row is
        // selected.
        enableRelationshipButtons();  //make sure that edit and delete buttons are setup correctly

    } // _setState end


    /**
     * Edit and Delete need a selected row. Insert needs a join and a preceding table, and is also
     * off for cross and union joins.
     */
    private void enableRelationshipButtons()
    {
        boolean bEnabled;
        bEnabled = (m_relationshipList.getSelectedIndex() > -1);
        m_editButton.setEnabled (bEnabled);
        m_deleteButton.setEnabled (bEnabled);
        boolean canInsert = m_join != null && m_temp_leftTable != null;
        if (canInsert)
        {
            if (m_join.getJoinType() == CROSS_JOIN)
                canInsert = false;
            if (m_join.getJoinType() == UNION_JOIN)
                canInsert = false;
        }
        m_insertButton.setEnabled(canInsert);
    }

    /**
     * Sets one enabled state on every control, then recomputes the three relationship buttons from
     * selection and join state, which overrides the blanket value for them.
     */
    protected void _setEnableAll( boolean bEnabled)
    {
        m_previewPanel.setEnabled (bEnabled);
        m_leftTable.setEnabled (bEnabled);
        m_middlePanel.setEnabled(bEnabled);
        m_rightTable.setEnabled (bEnabled);

        m_typePanel.setEnabled (bEnabled);

        m_typeLabel.setEnabled (bEnabled);
        m_innerButton.setEnabled (bEnabled);
        m_leftButton.setEnabled (bEnabled);
        m_rightButton.setEnabled (bEnabled);
        m_fullButton.setEnabled (bEnabled);

        m_relationshipPanel.setEnabled (bEnabled);

        m_relationshipLabel.setEnabled (bEnabled);
        m_relationshipList.setEnabled (bEnabled);
        m_editButton.setEnabled (bEnabled);
        m_deleteButton.setEnabled (bEnabled);
        m_insertButton.setEnabled (bEnabled);
        enableRelationshipButtons();
    }

    /**
     * Static, so the first paint of any instance clears it and later instances skip the extra
     * validate.
     */
    static boolean bFirstPaint = true;  // revalidate once on the first paint
    /**
     * Children paint first, so both separator lines are drawn on top of the type and relationship
     * panels.
     */
    public void paintChildren (Graphics g)
    {
        super.paintChildren (g);

        if (bFirstPaint)
        {
            bFirstPaint = false;
            validate();
            repaint();
        }

        //
        // draw line in type panel
        //
        Rectangle rect = getBounds();
        // The line starts 15 pixels right of the label and ends 12 pixels before the right edge,
        // at the label's vertical middle. For example, with the panel at x 0, a 40 pixel label and
        // a 475 pixel wide view, x is 55 and width is 475 - 67 = 408.
        rect.x = m_typePanel.getBounds().x + m_typeLabel.getBounds().width + 15;
        rect.width -= rect.x + 12;
        rect.y = m_typePanel.getBounds().y + m_typeLabel.getBounds().height/2;
        DrawUtil.drawSeparatorLine (g, getBackground(), rect);


        //
        // draw line in relationship panel
        //
        rect = getBounds();
        // Same geometry as the type line, measured from the relationship panel and its label.
        rect.x = m_relationshipPanel.getBounds().x + m_relationshipLabel.getBounds().width + 15;
        rect.width -= rect.x + 12;
        rect.y = m_relationshipPanel.getBounds().y + m_relationshipLabel.getBounds().height/2;
        DrawUtil.drawSeparatorLine (g, getBackground(), rect);
    }

    /**
     * Applies a clicked radio button to m_join's join type and rebuilds the view.
     */
    class RadioListener implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {

            // With no join there is nothing to change; this happens while the view is disabled.
            if (m_join == null)
                return;


            // Only the block matching the event source runs, because the source equals exactly one
            // of the four buttons.
            if ((e.getSource() ==  m_innerButton))
            {

                // Clicking the type already in force just keeps its button selected and skips the
                // rebuild.
                if (JoinPropertyView.this.m_join.getJoinType() == INNER_JOIN)
                {
                    JoinPropertyView.this.m_innerButton.setSelected (true);
                    return;
                }
                // The join is changed directly, then the other three buttons are cleared so only
                // the new type shows as selected.
                JoinPropertyView.this.m_join.setJoinType(INNER_JOIN);
                m_fullButton.setSelected (false);
                m_leftButton.setSelected (false);
                m_rightButton.setSelected (false);
            }

            if ((e.getSource() ==  m_fullButton))
            {

                if (JoinPropertyView.this.m_join.getJoinType() == FULL_JOIN)
                {
                    JoinPropertyView.this.m_fullButton.setSelected (true);
                    return;
                }
                JoinPropertyView.this.m_join.setJoinType(FULL_JOIN);
                m_innerButton.setSelected (false);
                m_leftButton.setSelected (false);
                m_rightButton.setSelected (false);
            }

            if ((e.getSource() ==  m_leftButton))
            {

                if (JoinPropertyView.this.m_join.getJoinType() == LEFT_JOIN)
                {
                    JoinPropertyView.this.m_leftButton.setSelected (true);
                    return;
                }
                JoinPropertyView.this.m_join.setJoinType(LEFT_JOIN);
                m_innerButton.setSelected (false);
                m_fullButton.setSelected (false);
                m_rightButton.setSelected (false);
            }

            if ((e.getSource() ==  m_rightButton))
            {

                if (JoinPropertyView.this.m_join.getJoinType() == RIGHT_JOIN)
                {
                    JoinPropertyView.this.m_rightButton.setSelected (true);
                    return;
                }
                JoinPropertyView.this.m_join.setJoinType(RIGHT_JOIN);
                m_innerButton.setSelected (false);
                m_fullButton.setSelected (false);
                m_leftButton.setSelected (false);
            }

            // Rebuilds the view so the radio buttons and the preview line reflect the new join
            // type.
            _setState();
        }
    }

}
