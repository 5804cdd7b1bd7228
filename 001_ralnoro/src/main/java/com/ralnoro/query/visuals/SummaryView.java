/*
 * A panel that stacks summary bars vertically, choosing them with a bit mask of display options.
 * The constructor clears a flag for each option bit that is not set, then _layoutWidgets adds bars
 * in rows 0, 1 and so on. Afterwards allignFirstNouns pads the shorter labels so that the text
 * following each label starts at the same x position. getBars gathers the bars that were actually
 * created, and both showEditorButtons and allignFirstNouns use it.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/*
Concrete class to show a view of of the summary information
 */
public class SummaryView     extends JPanel
{

  /**
   * Bit flags to combine with |; for example, WHERE_BAR | HAVING_BAR (0x14) shows only the data
   * filter bar and the group filter bar.
   */
  public static final int RESULT_BAR = 0x01;
  public static final int TABLE_BAR = 0x02;
  public static final int WHERE_BAR = 0x04;
  public static final int GROUP_BAR = 0x08;
  public static final int HAVING_BAR = 0x10;
  public static final int ORDER_BAR = 0x20;
  /**
   * Sets every bit up to 0xfff, so it enables all six option flags defined here.
   */
  public static final int ALL_BARS = 0xfff;

  protected Query m_query;

  protected boolean m_bDisplayResultBar = true;
  protected boolean m_bDisplayTableBar = true;
  protected DataFilterBarView m_dataFilterBar;
  protected GroupFilterBarView m_groupFilterBar;
  protected boolean m_bDisplayDataFilterBar = true;
  protected boolean m_bDisplayGroupBar = true;
  protected boolean m_bDisplayHavingBar = true;
  protected boolean m_bDisplayOrderBar = true;

  
static QueryResource bundle = new QueryResource( SummaryView.class );

public
SummaryView(
    Query query,
    int displayOptions )
{
    super();
    
    m_query = query;
    
    // A bit that is missing turns the flag off, and every flag starts true.
    if ( (displayOptions & RESULT_BAR ) == 0 )
    {
        m_bDisplayResultBar = false;
    }
    
    if ( ( displayOptions & TABLE_BAR ) == 0 )
    {
        m_bDisplayTableBar = false;
    }
    
    if ( (displayOptions & WHERE_BAR ) == 0 )
    {
      m_bDisplayDataFilterBar = false;
    }
    
    if ( (displayOptions & GROUP_BAR ) == 0 )
    {
        m_bDisplayGroupBar = false;
    }
    
    if ( (displayOptions & HAVING_BAR ) == 0 )
    {
        m_bDisplayHavingBar = false;
    }
    
    if ( (displayOptions & ORDER_BAR ) == 0 )
    {
        m_bDisplayOrderBar = false;
    }

    // The 12-pixel empty border surrounds all the bars.
    this.setBorder(BorderFactory.createEmptyBorder(12,12,12,12)); 
    _layoutWidgets();
    
}

public
SummaryView( Query query )
{
  this( query, ALL_BARS );
}


public void _layoutWidgets()
{
  GridBagLayout gridBagLayout = new GridBagLayout();
  setLayout( gridBagLayout );
  
  GridBagConstraints gbc;
  int nextGridY = 0;

  // These flags are kept but no bar is created for them here, so only the data filter and group
  // filter bars can appear.
  if ( m_bDisplayResultBar )
  {
  }

  if ( m_bDisplayTableBar )
  {
  }
  
  if( m_bDisplayDataFilterBar )
  {
	  // The post-increment gives each created bar the next row, so bars stack without gaps
	  // whatever the options are.
	  m_dataFilterBar = new DataFilterBarView( m_query );
	  gbc = new GridBagConstraints();
	  gbc.gridx = 0;  
	  gbc.gridy = nextGridY++;
	  gbc.weightx = 1.0f;
	  gbc.anchor = GridBagConstraints.NORTHWEST;
	  gbc.fill = GridBagConstraints.HORIZONTAL;
	  gbc.insets = new Insets( 2, 0, 0, 0 );
	  gridBagLayout.setConstraints( m_dataFilterBar, gbc );
	  add( m_dataFilterBar );

  }

  if ( m_bDisplayGroupBar )
  {
  }
  
  if ( m_bDisplayHavingBar )
  {
	  // This group filter bar depends on the HAVING_BAR flag; the GROUP_BAR flag creates nothing.
	  m_groupFilterBar = new GroupFilterBarView( m_query );
	  gbc = new GridBagConstraints();
	  gbc.gridx = 0;
	  gbc.gridy = nextGridY++;
	  gbc.weightx = 1.0f;
	  gbc.anchor = GridBagConstraints.NORTHWEST;
	  gbc.fill = GridBagConstraints.HORIZONTAL;
	  gbc.insets = new Insets( 2, 0, 0, 0 );
	  gridBagLayout.setConstraints( m_groupFilterBar, gbc );
	  add( m_groupFilterBar );
  }

  if ( m_bDisplayOrderBar )
  {
  }

  allignFirstNouns();
  
}

public void showEditorButtons( boolean val ) 
{
  // Applies only to bars that were created, in row order.
  Vector bars = getBars();
  for ( int i = 0; i < bars.size(); i++ )
  {
    BarView aBar = (BarView)bars.elementAt(i);
    aBar.showEditorButton( val );
  }
}
  
/**
 * The order is the data filter bar, then the group filter bar, matching their rows.
 */
private Vector getBars()
{
  // make a vector of the bars that are being displayed so we can 
  // ask and set properties of all of them at once
  Vector bars = new Vector();

  if (m_dataFilterBar != null )
  {
	  bars.addElement( m_dataFilterBar );
	  
  }

  if (m_groupFilterBar != null )
  {
	  bars.addElement( m_groupFilterBar );
  }
  
  return bars;
  
}

/**
 * With fewer than two bars there is nothing to align. Otherwise each bar's gap is set to the
 * widest label width minus its own. For example, label widths of 80 and 50 pixels give gaps of 0
 * and 30.
 */
public void allignFirstNouns()
{
  Vector bars = getBars();
  if ( bars.size() < 2 )
  {
    return;
  }

  
  int textSizes[] = new int[bars.size()];
  int maxTextSize = -1;
  for ( int i = 0; i < bars.size(); i++ )
  {
    BarView aBar = (BarView)bars.elementAt(i);
    // Measures the label text in its current font, so the result depends on the label's text and
    // font at the moment this runs.
    int aBarsSize = aBar.getLabel().getFontMetrics( aBar.getLabel().getFont() ).
	stringWidth(aBar.getLabel().getText());
    textSizes[i] = aBarsSize;
    if ( aBarsSize > maxTextSize )
    {
      maxTextSize = aBarsSize;
    }
  }
  for ( int i = 0; i < bars.size(); i++ )
  {
    // The widest label gets a gap of 0; every other label gets a positive gap.
    int delta = maxTextSize - textSizes[i];
    BarView aBar = (BarView)bars.elementAt(i);
    aBar.setGap( delta );
  }

}

} // End class SummaryView
