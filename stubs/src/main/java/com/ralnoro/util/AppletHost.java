/* Stand-in for the outside library type com.ralnoro.util.AppletHost: only the members this project calls. */
package com.ralnoro.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs an applet in a frame of its own. The applet class is named relative to the caller's
 * package; the arguments name=value are its parameters. Closing the frame ends the process.
 */
public class AppletHost extends Frame implements AppletStub
{
  private final Map<String, String> m_params = new HashMap<>();
  private final Label m_status = new Label();
  private final Applet m_applet;

  public AppletHost(String appletName, int width, int height, String[] args)
  {
    super(appletName);
    for (String arg : args)
    {
      int eq = arg.indexOf('=');
      if (eq > 0)
        m_params.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
    }
    Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
    try
    {
      String pkg = caller.getPackageName();
      m_applet = (Applet) Class.forName(pkg.isEmpty() ? appletName : pkg + "." + appletName, true, caller.getClassLoader())
        .getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalArgumentException(appletName, e);
    }
    m_applet.setStub(this);
    add(m_applet, BorderLayout.CENTER);
    add(m_status, BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        m_applet.stop();
        m_applet.destroy();
        dispose();
        System.exit(0);
      }
    });
    m_applet.init();
    setSize(width, height);
    setVisible(true);
    m_applet.start();
  }

  public boolean isActive()
  {
    return true;
  }

  public URL getDocumentBase()
  {
    return getCodeBase();
  }

  public URL getCodeBase()
  {
    try
    {
      return new File(".").toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public String getParameter(String name)
  {
    return m_params.get(name.toLowerCase());
  }

  /** Only showStatus does anything: it shows the text below the applet. */
  public AppletContext getAppletContext()
  {
    return (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(), new Class<?>[] { AppletContext.class },
      (proxy, method, a) -> {
        if (method.getName().equals("showStatus"))
          m_status.setText((String) a[0]);
        return null;
      });
  }

  public void appletResize(int width, int height)
  {
    m_applet.setSize(width, height);
  }
}
