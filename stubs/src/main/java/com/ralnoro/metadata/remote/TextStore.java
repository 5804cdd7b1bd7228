/* Stand-in for the outside library type com.ralnoro.metadata.remote.TextStore: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A piece of stored text (SQL, an expression, ...). */
public class TextStore extends Root
{
    protected String m_storedText = "";
    protected String m_textRole = "";
    protected String m_desc = "";

    public TextStore(String name)
    {
        super(name);
    }

    public String getStoredText()
    {
        return m_storedText;
    }

    public void setStoredText(String text)
    {
        m_storedText = text;
    }

    public void setTextRole(String role)
    {
        m_textRole = role;
    }

    public void setDesc(String desc)
    {
        m_desc = desc;
    }
}
