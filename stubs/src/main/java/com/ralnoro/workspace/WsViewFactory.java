/* Stand-in for the outside library type com.ralnoro.workspace.WsViewFactory: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/** Opens property views in the workspace. */
public class WsViewFactory
{
    /**
     * Creates the view class (a WorkspaceOMAView) for the object, puts its tabs in a frame with OK
     * (save the tab on view, close) and Cancel (close) and shows it on the workspace desktop.
     */
    public static WorkspaceOMAView showPropertyView(CMetadata object, String viewClass, ClassLoader loader)
    {
        WorkspaceOMAView view;
        try
        {
            view = (WorkspaceOMAView) Class.forName(viewClass, true, loader).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Cannot create the view " + viewClass, e);
        }
        view.m_metadata = object;
        WAPropertyTabGroup tabs = view.createView();
        JInternalFrame frame = new JInternalFrame("Properties - " + object, true, true, true, true);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            if (tabs.saveCurrentTab())
                frame.dispose();
        });
        cancel.addActionListener(e -> frame.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        frame.getContentPane().add(tabs, BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.pack();
        view.m_frame = frame;

        Workspace workspace = Workspace.getWorkspace();
        workspace.getDesktop().add(frame);
        frame.setVisible(true);
        workspace.setVisible(true);
        return view;
    }
}
