/* Stand-in for the outside library type com.ralnoro.workspace.WsViewFactory: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/** Opens property views in the workspace. */
public class WsViewFactory
{
    /**
     * Creates the view class (a WorkspaceOMAView) for the object, puts its tabs in a frame with OK
     * (save the tab on view, close) and Cancel (put the metadata back as it was when the view
     * opened, close) and shows it on the workspace desktop.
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
        Runnable restore = snapshot(object);
        WAPropertyTabGroup tabs = view.createView();
        JInternalFrame frame = new JInternalFrame("Properties - " + object, true, true, true, true);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            if (tabs.saveCurrentTab())
                frame.dispose();
        });
        cancel.addActionListener(e -> {
            restore.run();
            frame.dispose();
        });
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

    /**
     * Saves the fields and list contents of every metadata object reachable from root (tabs save
     * into the objects as they are left); the returned Runnable puts them all back.
     */
    private static Runnable snapshot(Object root)
    {
        Map<Object, Object> seen = new IdentityHashMap<>();
        List<Runnable> restore = new ArrayList<>();
        Deque<Object> todo = new ArrayDeque<>(List.of(root));
        while (!todo.isEmpty())
        {
            Object o = todo.pop();
            if (seen.put(o, o) != null)
                continue;
            List<Object> next = new ArrayList<>();
            if (o instanceof Collection)
            {
                @SuppressWarnings("unchecked")
                Collection<Object> list = (Collection<Object>) o;
                List<Object> contents = new ArrayList<>(list);
                next.addAll(contents);
                restore.add(() -> {
                    // setSize, not clear: an association's clear also updates its other ends.
                    if (list instanceof Vector)
                        ((Vector<Object>) list).setSize(0);
                    else
                        list.clear();
                    list.addAll(contents);
                });
            }
            for (Class<?> c = o.getClass(); !c.getName().startsWith("java."); c = c.getSuperclass())
            {
                for (Field field : c.getDeclaredFields())
                {
                    if (Modifier.isStatic(field.getModifiers()))
                        continue;
                    field.setAccessible(true);
                    Object value = get(field, o);
                    next.add(value);
                    if (!Modifier.isFinal(field.getModifiers()))
                        restore.add(() -> set(field, o, value));
                }
            }
            for (Object value : next)
            {
                if (value instanceof CMetadata || value instanceof Collection || value instanceof MdObjectStore)
                    todo.push(value);
            }
        }
        return () -> restore.forEach(Runnable::run);
    }

    private static Object get(Field field, Object o)
    {
        try
        {
            return field.get(o);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object o, Object value)
    {
        try
        {
            field.set(o, value);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
