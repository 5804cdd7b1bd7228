/*
 * Edits a query's joins and join relationships in a split pane, with a join tree on the left and a
 * property editor on the right. doDataExchange(false) fills two working lists from deepClone of
 * the query's lists and hands the same list objects to both child views. doDataExchange(true)
 * passes those working lists back to the query. The panel listens to both child views: a
 * "selected" event shows that join in the editor, and a "joins" event pushes the working lists to
 * both views again. validateInput runs before a save and may regroup the joins.
 */
package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.visuals.JoinTreeView;
import com.ralnoro.query.visuals.QueryComponentInterface;
import com.ralnoro.query.visuals.StandardView;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class AdvancedJoinPropertyView extends StandardView implements QueryComponentInterface, PropertyChangeListener
{
    protected WAJoinPropertyView m_joinProperties;
    protected JoinTreeView m_joinTree;
    protected JoinList m_joinList;
    protected JoinRelationshipList m_joinRelationshipList;
    /**
     * One bundle is shared by all instances and supplies the title and text of the reorder prompt.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(AdvancedJoinPropertyView.class);  
    

    public AdvancedJoinPropertyView(Query query)
    {
        super( query);

        final JSplitPane joins = new JSplitPane();
        joins.setBorder( BorderFactory.createEmptyBorder( 8, 4, 4, 0));

        final JScrollPane scroll = new JScrollPane();
        // The list fields are still null at this point; the working lists reach both child views
        // through setJoinLists in doDataExchange(false).
        m_joinTree = new JoinTreeView( query, m_joinList, m_joinRelationshipList, scroll);
        scroll.setViewportView( m_joinTree);
        WindowUtil.fixupJScrollPane( scroll);
        joins.setLeftComponent( scroll);

        m_joinProperties = new WAJoinPropertyView( query, m_joinList, m_joinRelationshipList);
        joins.setRightComponent( m_joinProperties);
        // Starts the divider 170 pixels from the left edge, which sets the initial width of the
        // tree.
        joins.setDividerLocation( 170);

        super.setLayout( new BorderLayout());
        super.add( joins);

        // Events from both child views come to propertyChange below.
        m_joinTree.addPropertyChangeListener( this);
        m_joinProperties.addPropertyChangeListener( this);
        
        m_query.enableHelpKey( this, "Dialog.AdvancedJoins");
    }   // AdvancedJoinPropertyView

    
    public void closing()
    {
        // Detaches from the tree, then lets the query's message handler fire its pending property
        // changes.
        m_joinTree.removePropertyChangeListener( this);
        getQuery().getMessageHandler().firePropertyChanges();
    }   // closing


    public boolean validateInput()
    {
        // A non-null join is a table in the working list with no relationships, and the user is
        // asked whether to reorder.
        Join join = m_joinList.getFirstTableWithNoRelationships();
        if (join != null)
        {
            int nChoice = JOptionPane.showConfirmDialog(null, bundle.messageString("AdvancedJoinDialog.Message.NeedToReorder.fmt", join.getTable().getDisplayName()),
                bundle.getString("AdvancedJoinDialog.Title.Reorder.txt"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                
            // JOptionPane.OK_OPTION and YES_OPTION are both 0, so Yes takes the else branch; No or
            // closing the prompt selects the offending join in the tree and returns false, which
            // blocks the save.
            if (nChoice != JOptionPane.OK_OPTION)
            {
                    // select the table that should be first.
                    // then cancel
                m_joinTree.setSelectedJoin( join);
                return false;
            }
            else
            {
                // On Yes the working joins are regrouped by their relationships, and validation
                // passes.
                m_joinList.groupJoinsFromList( m_joinRelationshipList);
            }
        }

        return true;
    }   // validateInput


    public void doDataExchange(boolean bSaveToModel)
    {
        if (bSaveToModel)
        {
            getQuery().setJoinsAndRelationships( m_joinList, m_joinRelationshipList);
        }
        else
        {

            try
            {
                // The working lists come from deepClone of the query's lists, and the
                // relationships are then set on the joins; doDataExchange(true) is the step that
                // passes them back.
                m_joinList = (JoinList) getQuery().getJoins().deepClone();
                m_joinRelationshipList = (JoinRelationshipList) getQuery().getJoinRelationships().deepClone();
                    // Make sure joins have proper relationship objects
                m_joinList.setAllRelationships( m_joinRelationshipList); 
            }
            catch (Exception e)
            {
                // On failure the error is recorded, and the child views still receive whatever the
                // fields hold, which is the previous lists or null.
                addInternalError( e);
            }

            m_joinTree.setJoinLists( m_joinList, m_joinRelationshipList);
            m_joinProperties.setJoinLists( m_joinList, m_joinRelationshipList);
        }

    }   // doDataExchange


    public void setSelectedJoinReleationship(JoinRelationship joinRel)
    {
        // Relationships are matched by their toString text rather than by identity, so an object
        // from another list with the same text matches, and a null joinRel matches nothing. On a
        // match, the join is selected in the tree and the relationship in the editor; the break
        // ends only the inner loop, so later joins are still scanned.
        for (int i = 0; i < m_joinList.size(); i++)
        {
            Join join = m_joinList.elementAt( i);
            JoinRelationshipList relList = join.getRelationships();
            for ( int j=0; relList != null && j<relList.size(); j++)
            {
                if (joinRel != null && relList.elementAt( j).toString().equals( joinRel.toString()))
                {
                    m_joinTree.setSelectedJoin( join);
                    m_joinProperties.setSelectedJoinReleationship( joinRel);
                    break;
                }
            }
        }
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        String propertyName = e.getPropertyName();
        // Events without a property name are ignored.
        if (propertyName == null)
        {
            return;
        }

        if (propertyName.equals( "selected"))
        {
            // The new value of a "selected" event is cast to Join and shown in the property
            // editor.
            m_joinProperties.setJoin( (Join) e.getNewValue());
        }

        if (propertyName.equals( "joins"))
        {
            // A "joins" event refreshes both views with this panel's working lists, the editor
            // first and then the tree.
            m_joinProperties.setJoinLists( m_joinList, m_joinRelationshipList);
        }

        if (propertyName.equals( "joins"))
        {
            m_joinTree.setJoinLists( m_joinList, m_joinRelationshipList);
        }
    }
}   // class AdvancedJoinPropertyView
