/*
 * Builds the tabbed property dialog for a join transformation step; the join plug-in opens it by
 * passing this class name to the view factory. createView adds every tab in a fixed order, so
 * on-screen tab order follows the order of the addTab calls, and each tab is bound to the same
 * step metadata object.
 */
package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.wadmin.visuals.GroupByPropertyTab;
import com.ralnoro.wadmin.visuals.MappingsPropertyTab;
import com.ralnoro.wadmin.visuals.ProcessSourcePropertyTab;
import com.ralnoro.wadmin.visuals.SASSortByPropertyTab;
import com.ralnoro.wadmin.visuals.WAExtAttrPropertyTab;
import com.ralnoro.wadmin.visuals.WANotesPropertyTab;
import com.ralnoro.workspace.WAPropertyTabGroup;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WorkspaceOMAView;
import com.ralnoro.workspace.visuals.WAGeneralPropertyTab;
import com.ralnoro.workspace.visuals.WsGenericGeneralPropertyTab;

public class SASJoinTransformationStepView extends WorkspaceOMAView
{

   private WAdminResource bundle = WAdminResource.getBundle(SASJoinTransformationStepView.class);

   /**
    * Creates the view.
    */
   public WAPropertyTabGroup createView()
   {
      super.createView();
      WAPropertyTabGroup tabs = new WAPropertyTabGroup();

      tabs.addTab(bundle.getString("SASJoinTransformationStepView.GeneralTab.txt"), new WAGeneralPropertyTab(m_metadata));
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.JoinTab.txt"), new JoinTab(m_metadata));
      // The mapping tab needs the metadata as a TransformationStep, so building this view for any
      // other metadata type fails here with a ClassCastException.
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.MappingTab.txt"), new MappingsPropertyTab((TransformationStep)m_metadata, 1));
      // The order-by tab takes its right-hand label and mnemonic from this view's own bundle, not
      // from the tab's, plus a fixed identifier string.
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.OrderByTab.txt"), new SASSortByPropertyTab(m_metadata, false, bundle.getString("SASSortByPropertyTab.Right.Label.txt"), bundle.getString("SASSortByPropertyTab.Right.mnem"), "order_by_columns_tab"));
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.GroupByTab.txt"), new GroupByPropertyTab(m_metadata));
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.WhereTab.txt"), new WhereTab(m_metadata));
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.HavingTab.txt"), new HavingTab(m_metadata));
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.SqlSourceTab.txt"),new SqlSourceTab(m_metadata));
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.ProcessSourceTab.txt"),new ProcessSourcePropertyTab(m_metadata, true, "true"));
      tabs.addTab(bundle.getString("SASJoinTransformationStepView.NotesTab.txt"), new WANotesPropertyTab(m_metadata));
      // Extended attributes, advanced and authorization tabs are added only when advanced tabs are
      // enabled; otherwise the dialog ends at the notes tab.
      if (getShouldShowAdvancedTabs())
      {
         tabs.addTab(bundle.getString("SASJoinTransformationStepView.ExtAttTab.txt"), new WAExtAttrPropertyTab(m_metadata));
         tabs.addTab(bundle.getString("SASJoinTransformationStepView.AdvTab.txt"), new WsGenericGeneralPropertyTab(m_metadata));
         addAuthorizationTab(tabs, m_metadata);
      }
      return tabs;
   }
}
