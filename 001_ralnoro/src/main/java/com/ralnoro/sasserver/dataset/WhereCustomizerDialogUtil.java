/*
 * Shows a modal Where-clause dialog for a data set and returns the edited clause, or null when
 * connecting or the dialog is cancelled or fails. The data source from a confirmed dialog is kept
 * and handed to the next dialog.
 */
package com.ralnoro.sasserver.dataset;

import com.ralnoro.awt.util.Util;
import com.ralnoro.query.datasources.WebAfDataSource;

public class WhereCustomizerDialogUtil {

   /**
    * Stays null until a dialog is confirmed, then is reused by later calls.
    */
   protected WebAfDataSource dataSource;

   public String showWhereCustomizerDialog(
      java.awt.Component parent,
      com.ralnoro.rmi.Connection connection,
      String dataSetName,
      String whereClause) {

      String whereText = null;

      //reset connection for already existing dataSource
      if (dataSource != null) {
         // Each call may pass a different connection, so the kept source is rebound first.
         dataSource.setConnection(connection);
      }

      WhereCustomizerDialog whereSelectorDialog =
         new WhereCustomizerDialog(
            Util.getParentFrame(parent),
            parent,
            connection,
            dataSource,
            dataSetName,
            whereClause);
      whereSelectorDialog.setModal(true);
      // Because parent is passed as owner, a non-null parent makes this connect in the background
      // with a progress dialog.
      whereSelectorDialog.initialize();

      // This first check catches a connection that was cancelled or failed before the dialog is
      // shown.
      if (whereSelectorDialog.wasConfirmed()) { //did creation progress dialog get confirmed?
         //size, pack, center, and show
         java.awt.Dimension dim = whereSelectorDialog.getPreferredSize();
         whereSelectorDialog.setSize(dim);
         whereSelectorDialog.pack();
         whereSelectorDialog.centerOver(parent);
         // The dialog is modal, so this returns only after it closes.
         whereSelectorDialog.setVisible(true);

         if (whereSelectorDialog.wasConfirmed()) { //was the where clause confirmed?
            whereText = whereSelectorDialog.getWhere();
            dataSource =
               (WebAfDataSource) whereSelectorDialog.getDataSource();
         }
      }

      // The data source was already read, so disposing, which clears the dialog's own reference,
      // is safe on every path.
      whereSelectorDialog.dispose();

      return whereText;
   }
}
