/*
 * Abstract Swing component that shows a label, a single horizontal row of BarPart objects drawn by
 * an inner panel, and left, right and edit buttons. Parts live in the m_parts vector. Before each
 * paint, repositionParts gives each part from m_firstVisiblePart onward its x position and counts
 * how many fit. Selection is an index into that vector, changed by key and mouse handlers on the
 * inner panel. A drag starts on mouse press, begins after the pointer moves more than 2 pixels,
 * repaints on each motion event and ends on release with a call to onMovePart. Subclasses supply
 * onEdit, onInsert, onMovePart and modelChangeCallback.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ModelChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Base class provides features of a view composed of a single line of "bars".
 * Each bar is represented as a "part" of the view.
 */

public abstract class BarView extends com.ralnoro.query.visuals.StandardView
implements ActionListener {
    /**
     * Resource bundle for this class: ImageHandler loads the icons from it, and it supplies the
     * popup menu labels and the hidden-part tooltip texts.
     */
    static QueryResource bundle =  new QueryResource(BarView.class);
	/**
	 * When false, mousePressed does not arm a drag, so parts cannot be rearranged with the mouse.
	 */
	protected boolean           m_bAllowArrangement = true;
	protected boolean           m_bAllowBarEdit     = true;

	protected JDialog m_singleEditor;
	protected JDialog m_totalEditor;
	/**
	 * The BarPanel that paints the parts; its width is what repositionParts measures the row
	 * against.
	 */
	protected JPanel  m_partsPanel;
	protected JPanel  m_scrollerPanel;
	protected JButton m_editButton;
	protected JButton m_leftButton;
	protected JButton m_rightButton;
	protected JLabel  m_label;

	/**
	 * Drawn over the panel edges when parts are clipped or scrolled off; paint skips either one
	 * when it is null.
	 */
	protected ImageIcon m_rightTornIcon = null;
	protected ImageIcon m_leftTornIcon  = null;

	/**
	 * -1 means no selection; any other value indexes m_parts, and it can be at or past the part
	 * count once parts are gone, which is why ensurePartIsSelected and onDelete test the upper
	 * bound.
	 */
	protected int      m_selectedIndex = -1;
	protected JPopupMenu m_barPopmenu   = null;
	protected JPopupMenu m_partPopmenu  = null;

	protected Color    m_nounBackground;
	protected Color    m_nounForeground;
	protected Color    m_verbForeground;
	/**
	 * Background of the selected part while the panel has focus; focusLost switches it to a darker
	 * shade of this colour.
	 */
	protected Color    m_nounSelectedBackground = Color.white;

	/**
	 * Left margin in pixels where the first visible part starts; it is also the lowest x a dragged
	 * part can take and where the left torn icon is drawn.
	 */
	protected int      m_minimumX = 12;
	/**
	 * Written by _internalHitTest on each mouse press; mouseReleased reads the value left by the
	 * last press to choose between the part menu and the bar menu.
	 */
	protected int      m_hitLocationType;
	
	protected static final int NOT_ON_A_PART = 1;
	protected static final int ON_PART      = 2;

	/**
	 * Panel that draws the parts itself through part.paint at the x positions set by
	 * repositionParts, and receives focus, key and mouse input for the bar.
	 */
	class BarPanel extends JPanel {

	       BarPanel() {
	           // Initialize your component
	           addFocusListener( new FocusHandler());
	           addKeyListener( new KeyHandler());
	           addMouseListener( new MouseHandler());
	           addMouseMotionListener( new MouseMotionHandler());
	       }

	       /**
	        * Order matters: children first, then drag feedback that shifts part positions, then
	        * the visible parts, the torn edges, and the dragged part last so it sits on top.
	        */
	       public void paint(Graphics g) {

	           super.paint(g);

	           // Paint the drag part & underlying empty region
	           if (m_bDragging) {
	               int nSelectedPartDragIndex = _getNewIndexForDragPart();
	     
	               // Clean out the area of the drag source part
	               g.setColor(java.awt.Color.white);
	        	   // Draws the selected part's text in white over its original slot; when the drop
	        	   // index is left of the selected index, that spot moves right by one part width
	        	   // plus the 2 pixel gap.
	        	   Rectangle selectedRect = getSelectedPart().getBounds(); 
	               if (nSelectedPartDragIndex < getSelectedIndex()) {
	        	    	  selectedRect.x += getSelectedPart().width + 2;
	               }
	               g.drawString(getSelectedPart().getDisplayString(), selectedRect.x + 7, selectedRect.y + selectedRect.height -7);
	     
	               // Outline the drop target
	               g.setColor(java.awt.Color.black);
	               Rectangle newPositionRect = null;
	               // An index at or past the count means a drop after the last part, so the
	               // outline goes one gap to the right of the last part; a drag needs a selected
	               // part, so the count is at least one here.
	               if (nSelectedPartDragIndex >= getPartCount()) {
	                   Rectangle lastRect = getPartAtLocation(getPartCount() -1 ).getBounds();
	                   newPositionRect = new Rectangle(lastRect.x + lastRect.width +2, lastRect.y,
	                 		  getSelectedPart().width -1, getSelectedPart().height -1);
	               } else {
	            	   // Otherwise the outline takes the bounds of the part now at the drop index,
	            	   // widened or narrowed to the dragged part's width.
	            	   newPositionRect = getPartAtLocation(nSelectedPartDragIndex).getBounds();
	            	   newPositionRect.width = getSelectedPart().width;
	               }

	               // Shrinking twice gives a 2 pixel outline inside the slot: a rectangle at
	               // (20,0,50,24) is drawn at (21,1,48,22) and then at (22,2,46,20).
	               newPositionRect.grow(-1,-1);
	               g.drawRect(newPositionRect.x, newPositionRect.y, newPositionRect.width, newPositionRect.height);	            
	               newPositionRect.grow(-1,-1);
	               g.drawRect(newPositionRect.x, newPositionRect.y, newPositionRect.width, newPositionRect.height);

	               // Move the drag part to the appropriate location in the bar
	               BarPart selectedPart = getSelectedPart();
	               // The part follows the pointer and keeps the grab offset: pointer x 100 with
	               // offset 15 gives x 85, while pointer x 20 gives 5, which is raised to
	               // m_minimumX (12).
	               selectedPart.x = m_dragPoint.x - m_dragOffset.width;
	               selectedPart.x = Math.max(selectedPart.x, m_minimumX);

	               // Opens a gap at the drop index: every part from there to the end, other than
	               // the dragged one, moves right by the dragged width plus 2; repositionParts
	               // recomputes these x values when BarView.paint runs again.
	               if (nSelectedPartDragIndex != getSelectedIndex()) {
	          		   for (int index = nSelectedPartDragIndex; index < m_parts.size(); index++) {	     
	                		BarPart part = (BarPart) m_parts.elementAt(index);
	            			if (index != getSelectedIndex()) {
	                			part.x += selectedPart.width + 2;
	            			}
	          		   }
	               }
	           }

	           // Draw all fully visible parts and the first partially visible one
	           int nMaxPart = Math.min(m_parts.size(), m_firstVisiblePart + m_cFullyDisplayedParts + 1);

	           // Draws the fully displayed parts plus one partial part, capped at the list size:
	           // first visible 2, three fully displayed and ten parts draws indexes 2 to 5.
	           for (int index = m_firstVisiblePart; index < nMaxPart; index++) {
	               BarPart part = (BarPart) m_parts.elementAt(index);
	               // Limit what the BarPart and its components can draw to the
	               // bounds of the BarPanel.
	               Graphics clippedG = g.create();
	               // Each part paints on its own Graphics copy clipped to the panel size, so a
	               // part cannot draw outside the panel; the copy is disposed after use.
	               Shape    oldClip  = clippedG.getClip();
	               Dimension     size = getSize();
	               clippedG.setClip(0, 0, size.width, size.height);
	               part.paint(clippedG);
	               if (oldClip != null) { clippedG.setClip(oldClip); }
	               clippedG.dispose();
	           }

	           // Draw the torn edge if any parts are partially clipped
	           if (nMaxPart != m_parts.size() && m_rightTornIcon != null)  {
	               // Parts exist past the last one drawn, so the right torn icon is stretched to
	               // the panel height at the right edge.
	               g.drawImage(m_rightTornIcon.getImage(), getWidth() - m_rightTornIcon.getIconWidth(), 0, m_rightTornIcon.getIconWidth(), getHeight(), this);          	   
	           }
	           // The bar is scrolled, so the left torn icon marks the hidden parts at the left
	           // margin.
	           if (m_firstVisiblePart !=0 && m_leftTornIcon != null)  {
	               g.drawImage(m_leftTornIcon.getImage(), m_minimumX, 0, m_leftTornIcon.getIconWidth(), getHeight(), this);          	   
	           }

	           if (m_bDragging && getSelectedPart() != null) {
	        	   getSelectedPart().paint(g);
	           }
	       }

	   }

	/**
	 * Shows whether the panel has focus through the selected part's background: the plain selected
	 * colour with focus, a darker one without.
	 */
	class FocusHandler extends FocusAdapter  {
	    public void focusGained(FocusEvent e) {
	    	if (getSelectedPart() != null) {
		    	getSelectedPart().setBackground( m_nounSelectedBackground);
		    	getSelectedPart().repaint();
	    	}
	    }
	    
	    public void focusLost(FocusEvent e) {
	    	if (getSelectedPart() != null) {
		    	getSelectedPart().setBackground( m_nounSelectedBackground.darker());
		    	getSelectedPart().repaint();
	    	}
	    }
	}	

	class MouseMotionHandler extends MouseMotionAdapter {
	    public void mouseDragged(MouseEvent evt) {
	        // A drag starts only after a move of more than 2 pixels on either axis from the press
	        // point (press at x 40, move to x 43); the grab offset between that point and the part
	        // origin is kept for the whole drag.
	        Point point = evt.getPoint();
	        // Start dragging once the mouse has moved more than 2 pixels
	        if (m_fReadyToDrag
	        		&& (Math.abs(m_dragPoint.x - point.x) > 2 || Math.abs(m_dragPoint.y - point.y) > 2)) {
	            m_dragOffset = new Dimension(m_dragPoint.x - getSelectedPart().x,
	            		m_dragPoint.y - getSelectedPart().y);
	            m_bDragging = true;
	            m_fReadyToDrag = false;
	        }
	        if (m_bDragging) {
	            _dragPart(point);
	        }
	    }
	}
	
	class KeyHandler extends KeyAdapter  {
		public void keyPressed(KeyEvent evt) {
	         // Enter edits, Home and End select the first or last focusable part, arrows move the
	         // selection, Delete calls onDelete and Escape cancels a drag; Left moves even with
	         // Control held, while Up, Right and Down do nothing then.
	         switch (evt.getKeyCode()) {
	         case KeyEvent.VK_ENTER:
	        	 onAction();
	        	 break;
	         case KeyEvent.VK_END:
	        	 // 99999 is clamped to the part count; when no part is focusable the call returns
	        	 // the count itself, which this test rejects, so the selection stays put.
	        	 if (previousFocusablePart( 99999) < getPartCount())
	        		 setSelectedPart( previousFocusablePart( 99999) );
	        	 break;
	         case KeyEvent.VK_HOME:
	        	 // nextFocusablePart(-1) returns the first focusable index, or -1 when there is
	        	 // none, which clears the selection.
	        	 setSelectedPart( nextFocusablePart( -1) );
	        	 break;
	         case KeyEvent.VK_LEFT:
	        	 if (!ensurePartIsSelected())
	        		 break;
	        	 moveFocusLeft();
	        	 break;
	         case KeyEvent.VK_UP:
	        	 if (!ensurePartIsSelected())
	        		 break;
	        	 if (evt.isControlDown() )
	        		 break;
	        	 moveFocusLeft();
	        	 break;
         	case KeyEvent.VK_RIGHT:
	        	 if (!ensurePartIsSelected())
	        		 break;
	        	 if (evt.isControlDown() )
	        		 break;
	        	 moveFocusRight();
	        	 break;
	         case KeyEvent.VK_DOWN:
	        	 if (!ensurePartIsSelected())
	        		 break;
	        	 if (evt.isControlDown() )
	        		 break;
	        	 moveFocusRight();
	        	 break;
	         case KeyEvent.VK_DELETE:
	        	 if (!ensurePartIsSelected())
	        		 break;
	        	 onDelete();
	        	 break;
	         case KeyEvent.VK_ESCAPE:
	        	_cancelCurrentAction();
	         }
	   }
	 }	

	class MouseHandler extends java.awt.event.MouseAdapter {

	    public void mousePressed(java.awt.event.MouseEvent evt) {

		    // Sets m_hitLocationType as a side effect, and mouseReleased depends on it.
		    BarPart source = _internalHitTest( evt.getPoint() );

		    if (m_hitLocationType == ON_PART) {
		        requestFocus();
		        // setSelectedPart may move the selection to the nearest focusable part when the
		        // clicked part is not focus traversable.
		        setSelectedPart( getLocationForPart(source));
		        if (m_bAllowArrangement) {
		            // Only arms the drag; MouseMotionHandler starts it once the pointer moves past
		            // the threshold.
		            m_fReadyToDrag = true;
		            m_dragPoint = evt.getPoint();
		        }
		        // A double-click with any button other than button 3 opens the editor through
		        // onAction.
		        if (evt.getClickCount() == 2 && (evt.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
		            onAction();
		            return;
		        }
		    }
		}

		public void mouseReleased(java.awt.event.MouseEvent evt) {
		    // For a right-click, the part menu is used if the last press hit a part, and the bar
		    // menu if the click came from the BarPanel. Showing a menu returns before the drag
		    // flags are reset.
		    if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
		        JPopupMenu popmenu = null;

		        if (m_hitLocationType == ON_PART) {
		            popmenu = getPartPopmenu();
		        }
		        else if (evt.getSource() instanceof BarPanel) {
		            popmenu = getBarPopmenu();
		        }
		        if (popmenu != null) {
		        	JComponent source = (JComponent) evt.getSource();
		        	source.add(popmenu);
		        	popmenu.show(source, evt.getX(), evt.getY());
		        	return;
		        }
		    }
		    else if (m_bDragging) {
		        _dropPart();
		    }
		    // Runs after a drop, after an ordinary click, and after a right-click that found no
		    // menu, so both drag flags are cleared.
		    _cancelCurrentAction();
		}

	}
    
    /**
     * Takes effect at the next mouse press; a drag already armed is not affected.
     */
    public void setAllowArrangement(boolean bAllow) { m_bAllowArrangement = bAllow; }

	/**
	 * The constructor calls this to decide whether the edit button is visible. An override runs
	 * before the subclass's own field initialisers, because Java runs those after the superclass
	 * constructor.
	 */
	public boolean hasEditor() {
		return true;
	}
    
    protected boolean m_allowBarEditorButton = false;
    /**
     * Hiding always works, but showing the button also needs hasEditor to return true.
     */
    public void showEditorButton( boolean value) {
    	m_allowBarEditorButton = value;
    	if (!value) 
    		m_editButton.setVisible(value);
    	else
    		m_editButton.setVisible(hasEditor());
    }

    /**
     * Hides the edit button whatever value is passed.
     */
    public void setAllowBarEdit(boolean bAllow) { 
        m_bAllowBarEdit = bAllow; 
        m_editButton.setVisible( false);
    }

    /**
     * Both part colours start from partForeground, so nouns and other parts share one text colour
     * until the fields are changed.
     */
    public BarView(Query query, String strLabel, Color nounBackground, Color partForeground) {
        super(query);

        m_nounBackground = nounBackground;
        m_nounForeground = partForeground;
        m_verbForeground = partForeground;

        // Add KeyBoard Interaction
        this.addKeyListener( new KeyHandler() );

        // This component uses a GridBag with one cell that fills horizontally, anchored top-left
        // with 2 and 4 pixel insets; the cell holds a BorderLayout panel with the label west,
        // parts center and buttons east.
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        		 SystemColor.controlLtHighlight,
        		 SystemColor.controlHighlight,
        		 SystemColor.controlDkShadow,
        		 SystemColor.controlShadow));
        JPanel insetPanel = new JPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        gridBagLayout.setConstraints(insetPanel, gridBagConstraints);
        this.add(insetPanel);

        insetPanel.setLayout(new BorderLayout());

        m_label = new JLabel(strLabel);
        m_label.setBorder( BorderFactory.createEmptyBorder(4, 0, 4, 0));
        insetPanel.add("West", m_label);

        m_partsPanel = new BarPanel();
        m_partsPanel.setLayout(new FlowLayout( FlowLayout.LEFT, 2, 0));
        insetPanel.add("Center", m_partsPanel);

        m_scrollerPanel = new JPanel();
        m_scrollerPanel.setLayout(new FlowLayout( FlowLayout.LEFT, 0, 0));
        insetPanel.add("East", m_scrollerPanel);
        
        m_rightTornIcon = ImageHandler.getImageIcon(bundle, "tornBarRightIcon");
        m_leftTornIcon  = ImageHandler.getImageIcon(bundle, "tornBarLeftIcon");

        Icon defaultIcon = ImageHandler.getImageIcon(bundle, "leftArrowIcon");
        // Icon buttons are used only when the image loaded with a positive height; otherwise each
        // button falls back to text.
        if (defaultIcon != null && defaultIcon.getIconHeight() > 0) {
            m_leftButton = new JButton(defaultIcon);
            m_leftButton.setMargin(new Insets(0, 0, 0, 0));
        }
        else {
            m_leftButton = new JButton( "<-");
        }
        m_leftButton.setFocusPainted(false);
        m_scrollerPanel.add(m_leftButton);
        m_leftButton.addActionListener(this);
        
        defaultIcon = ImageHandler.getImageIcon(bundle, "rightArrowIcon");
        if (defaultIcon != null && defaultIcon.getIconHeight() > 0) {
            m_rightButton = new JButton(defaultIcon);
            m_rightButton.setMargin(new Insets(0, 0, 0, 0));
        }
        else {
            m_rightButton = new JButton( "->");
        }
        m_rightButton.setFocusPainted(false);
        m_scrollerPanel.add(m_rightButton);
        m_rightButton.addActionListener(this);

        defaultIcon = ImageHandler.getImageIcon(bundle, "dotsIcon");
        if (defaultIcon != null && defaultIcon.getIconHeight() > 0) {
            m_editButton = new JButton(defaultIcon);
            m_editButton.setMargin(new Insets(0, 0, 0, 0));
        }
        else {
            m_editButton = new JButton( bundle.getString("CommonUI.threeDotsForMore.txt"));
        }
        m_editButton.setFocusPainted(false);
        m_editButton.setVisible(hasEditor());
        m_scrollerPanel.add( m_editButton);
        // Leaves an 8 pixel gap between the parts and the buttons.
        m_scrollerPanel.setBorder( BorderFactory.createEmptyBorder( 0, 8,  0, 0));
        m_editButton.addActionListener(this);
    }

    protected JLabel getLabel() { return m_label; }
    
    // Adjusts the label's right border to leave extra space before the parts.
    protected int m_additionalSpaceBeforeParts = 0;
    /**
     * The new right inset is the gap minus the current right inset. With the constructor's border
     * (right 0), setGap(10) gives 10, and calling setGap(10) again then gives 0.
     */
    protected void setGap( int gap) {
      m_additionalSpaceBeforeParts = gap;
      Border  b = m_label.getBorder();
      if (b == null) b = BorderFactory.createEmptyBorder(0, 0, 0, 0);
      Insets  oldInsets = b.getBorderInsets( m_label);
      oldInsets.right = gap - oldInsets.right;
      m_label.setBorder(BorderFactory.createEmptyBorder(oldInsets.top, oldInsets.left, oldInsets.bottom, oldInsets.right));
    }

    /**
     * Appends at the end and sets colours by kind; it does not repaint or change the selection.
     */
    public void addPart(BarPart part) {
        part.setBackground(m_nounBackground);
        if (part instanceof BarNoun) { 
        	part.setForeground(m_nounForeground); 
        } else {
        	part.setForeground(m_verbForeground);
        }
        part.setParent(this);
        m_parts.addElement(part);    	
    }

    /**
     * m_selectedIndex and m_firstVisiblePart keep their values.
     */
    public void removeAllParts() {
        m_parts.removeAllElements();
    }

	/**
	 * True only for an index from 0 up to, but not including, the part count.
	 */
	public boolean ensurePartIsSelected() {
		if (getSelectedIndex() == -1 || getSelectedIndex() >= getPartCount())
			return false;
		return true;
	}

	/**
	 * Only -1 is checked; an index at or past the count makes Vector.elementAt throw, so callers
	 * that may hold such an index test ensurePartIsSelected first.
	 */
	public BarPart getSelectedPart() {
        if (getSelectedIndex() == -1)
            return null;
        else
            return (BarPart) m_parts.elementAt( getSelectedIndex());
    }

	public int getSelectedIndex() {
		return m_selectedIndex;
	}

	/**
	 * Resets the old part's colours and highlights the new one. If the requested part is not focus
	 * traversable, the nearest one that is gets selected. The index must be -1 or below the count.
	 */
	public void setSelectedPart( int index) {
		
        if (getSelectedIndex() > -1 && getSelectedIndex() < getPartCount()) {
        	getSelectedPart().setBackground( m_nounBackground);
        	getSelectedPart().setForeground( m_nounForeground);
        }
		
        if (index != -1) {
			BarPart candidate = (BarPart) m_parts.elementAt( index);
			if ( !candidate.isFocusTraversable()) 
				index = nearestFocusTraversableIndex( index);
        }
		
        m_selectedIndex = index;
		
        if (getSelectedIndex() != -1) {		
        	getSelectedPart().setBackground( m_nounSelectedBackground);
        	getSelectedPart().setForeground( Color.black);
        }
        repaint();
	}
    
    /**
     * Returns whatever setBarPopmenu stored, null by default; mouseReleased then shows no menu for
     * a right-click on empty bar space.
     */
    public JPopupMenu getBarPopmenu() {
        if (m_barPopmenu == null) {
            ;
        }
        return m_barPopmenu;
    }

    public void setBarPopmenu(JPopupMenu menu) {
        m_barPopmenu = menu;
    }

    /**
     * Built on first use and reused. Its Edit and Delete items each get a bundle label, a method
     * name and this view.
     */
    public JPopupMenu getPartPopmenu() {
        if(m_partPopmenu == null) {
            m_partPopmenu = new JPopupMenu("BarViewMenu");
            m_partPopmenu.add(new PopMenuItem(bundle.getString("Common.Edit....txt"), "onEdit", this));
            m_partPopmenu.add(new PopMenuItem(bundle.getString("Common.Delete.txt"), "onDelete", this));
        }
        return m_partPopmenu;
    }

    public void setPartPopmenu(JPopupMenu menu) {
        m_partPopmenu = menu;
    }
    
    /** Events that the Bar will give to the parts. */
    public void onEditBar() {
    }
    
    public abstract void onEdit();
    public abstract void onInsert();
    
    /**
     * Adjusts the selection but does not remove anything from m_parts. With 5 parts, part 4
     * selected and one removed, the count is 4, so the search starts from 5, is clamped to 4 and
     * scans down from 3. An index inside the range reselects that slot, which now holds the next
     * part.
     */
    public void onDelete() {
        if (getSelectedIndex() >= getPartCount()  ) {
        	if (getPartCount() <= 0)
        		setSelectedPart(-1);
        	else
        		setSelectedPart( previousFocusablePart( getPartCount() +1));
        } else if (getPartCount() > 0) {
        	setSelectedPart(getSelectedIndex());
        } else {
        	setSelectedPart(-1);
        }
    }

    /**
     * Called for Enter and for double-clicks.
     */
    public void onAction() {
    	onEdit();
    }

    
    public abstract void onMovePart(int fromIndex, int toIndex);
    
    /**
     * The loop has no increment: each pass moves the first visible part back by one until it is
     * m_cFullyDisplayedParts - 1 lower or reaches 0. First 10 with four fully shown ends at 7.
     * With one part or none fully shown, it does not move.
     */
    public void onScrollLeft() {  
    	for (int index = m_firstVisiblePart; index < m_firstVisiblePart + m_cFullyDisplayedParts - 1; ) {
	        if (m_firstVisiblePart == 0) 
	           return;
	        m_firstVisiblePart = Math.max(0, m_firstVisiblePart-1 );
	        repaint();        
    	}
    }

    /**
     * Advances by one less than the fully shown count, clamped to the last index: first 0 with
     * four fully shown becomes 3.
     */
    public void onScrollRight() {  
    	int delta = m_cFullyDisplayedParts - 1;
    	for (int index = 0; index < delta; index++) {
    		m_firstVisiblePart = Math.min(getPartCount() - 1, m_firstVisiblePart +1);
    		repaint();
    	}
    } 
    
    public abstract void modelChangeCallback(com.ralnoro.query.models.ModelChangeEvent args);

    /**
     * Parts before m_firstVisiblePart keep their old x. A part of height 0 is given its preferred
     * size. A part counts as fully shown while its right edge plus the gap is below the panel
     * width; x only grows, so the count covers a leading run of parts.
     */
    public void  repositionParts() {
        
    	int  x = m_minimumX;
    	m_cFullyDisplayedParts = 0;
    
        for ( int index = m_firstVisiblePart; index < m_parts.size(); index++) {
            BarPart part = (BarPart) m_parts.elementAt( index);
            if (part.height == 0) {
                Dimension size = part.getPreferredSize();				
                part.setSize( size);
            }
            // Width 200 with parts 60 wide: running ends of 74, 136 and 198 count, and the fourth
            // (260) does not, so three parts are fully shown.
            part.x = x;
            x += part.width + 2;
        	if (x < m_partsPanel.getBounds().width) {
        		m_cFullyDisplayedParts++;
			}
        }
 
        // Show and enable the left/right scroller buttons depending on whether
        // the parts overflow the parts panel.
        boolean bNeedScrollButtons = m_firstVisiblePart != 0;
        // Scroll buttons appear when the row overflows or the bar is already scrolled. The left
        // button is disabled at the start, and the right one when everything fits.
        if (x > m_partsPanel.getBounds().width && m_parts.size() > 0) {
        	bNeedScrollButtons = true;
        }
        	
        m_leftButton.setVisible( bNeedScrollButtons );
        m_rightButton.setVisible( bNeedScrollButtons);
        if (bNeedScrollButtons) {
	        m_leftButton.setEnabled(true);
	        m_rightButton.setEnabled(true);
	        if (m_firstVisiblePart == 0)
	        	m_leftButton.setEnabled(false);
	        if (x < m_partsPanel.getBounds().width)
	        	m_rightButton.setEnabled(false);
        
        	// The left tooltip reports the parts scrolled off to the left, and the right one the
        	// parts beyond the fully shown ones.
        	m_leftButton.setToolTipText(bundle.messageString("BarView.NumberHiddenMessage.fmt.txt", new Integer(m_firstVisiblePart)));
	        int numHiddenParts = m_parts.size() - ( m_firstVisiblePart + m_cFullyDisplayedParts);
        	m_rightButton.setToolTipText(bundle.messageString("BarView.NumberHiddenMessage.fmt.txt", new Integer(numHiddenParts)));
        }
    }
    
	/**
	 * Positions and counts are refreshed before the children paint, so BarPanel.paint sees current
	 * values.
	 */
	public void paint(Graphics g) { 
		repositionParts();
		super.paint(g);
	}

    public int getPartCount() {
        return m_parts.size();
    }
    
    /**
     * Returns null for an index at or past the end; a negative index reaches elementAt and throws.
     */
    public BarPart getPartAtLocation(int nLocation) {
    	if (nLocation >= m_parts.size()) {
    		return null;
    	} else {
		    return (BarPart) m_parts.elementAt( nLocation);
    	}
    }
    
    /**
     * Matches by identity, not equals, and returns -1 for a part not in the list.
     */
    public int getLocationForPart(BarPart part) {
		for (int index = 0; index < m_parts.size(); index++) {
			if (m_parts.elementAt(index) == part)
				return index;
		}
		return -1;
    }
    
	/**
	 * BarPart objects in display order; indexes here are the ones used for selection, drop targets
	 * and onMovePart.
	 */
	protected Vector  m_parts = new Vector();	
	protected int     m_firstVisiblePart = 0;
	/**
	 * Set only by repositionParts; scrolling and painting read the value from the last layout.
	 */
	protected int     m_cFullyDisplayedParts = 0;
	/**
	 * Searches downward from currentSel - 1 after clamping to the size. If nothing is focusable it
	 * returns the clamped value: three parts with 99999 gives 3.
	 */
	private int previousFocusablePart(int currentSel) {
		if (currentSel > m_parts.size())
			currentSel = m_parts.size();
		int whoGetsFocus = currentSel -1;
		while (whoGetsFocus >= 0)  {
			BarPart candidate = (BarPart) m_parts.elementAt( whoGetsFocus);
			if (candidate.isFocusTraversable()) 
				return whoGetsFocus;
			whoGetsFocus--;
		}
		return currentSel;
	}

	// Returns the index of the focusable part closest to target.
	private int nearestFocusTraversableIndex( int target) {
		// Ties go to the next part. With parts 0 and 3 focusable, target 1 gives 0 (1 step down
		// against 2 up) and target 2 gives 3. If no part is focusable, both searches return the
		// target, so it is kept.
		int next = nextFocusablePart(  target);
		int prev = previousFocusablePart( target);
		if (next == target) return prev;
		if (prev == target) return next;
		if (next - target > target - prev) return prev;
		return next;
	}
	
	/**
	 * Returns currentSel unchanged when no later part is focusable.
	 */
	private int nextFocusablePart(int currentSel) {
		int whoGetsFocus = currentSel +1;
		while (whoGetsFocus < m_parts.size())  {
			BarPart candidate = (BarPart) m_parts.elementAt( whoGetsFocus);
			if (candidate.isFocusTraversable()) 
				return whoGetsFocus;
			whoGetsFocus++;
		}
		return currentSel;
	}
	
	/**
	 * Starts at 1, so a selected first part stays. The selected part is found by identity, and
	 * with nothing focusable before it the same index is reselected.
	 */
	public void moveFocusLeft() {
		for ( int index = 1; index < m_parts.size(); index++) {
			if (m_parts.elementAt( index) == getSelectedPart()) {
				setSelectedPart( previousFocusablePart(index));
				return;
			}
		}						
	}

	/**
	 * Stops before the last index, so a selected last part stays where it is.
	 */
	public void moveFocusRight() {
		for ( int index = 0; index < m_parts.size() - 1; index++) {
			if (m_parts.elementAt( index) == getSelectedPart()) {
				setSelectedPart( nextFocusablePart(index));
				return;
			}
		}				
	}

	/**
	 * Set on press when arrangement is allowed; m_bDragging turns true once the pointer passes the
	 * 2 pixel threshold.
	 */
	protected transient boolean         m_fReadyToDrag = false;
    protected transient boolean         m_bDragging = false;
    /**
     * Distance from the part origin to the grab point, which keeps the part at the same place
     * under the pointer.
     */
    protected transient Dimension         m_dragOffset;
    /**
     * Last press or drag position; paint and _getNewIndexForDragPart read it to place the part and
     * the drop target.
     */
    protected transient Point             m_dragPoint = new java.awt.Point(-1, -1);

    /**
     * Paints at once through getGraphics rather than queueing a repaint, so feedback follows each
     * motion event. getGraphics returns null when the component is not displayable, and then
     * nothing is drawn.
     */
    protected void _dragPart(java.awt.Point newPoint) {
    	m_dragPoint = newPoint;
    	Graphics g = getGraphics();
    	if (g!=null) {
    		this.paint(g);
    	}
    }
    
    /**
     * The drop index counts the dragged part's own slot, so a move to the right lowers it by one.
     * With selected 1 and drop index 4 this calls onMovePart(1,3). Selection is then tested
     * against the index as it stands after onMovePart.
     */
    protected void _dropPart() {
        int newIndex = _getNewIndexForDragPart();
        if (getSelectedIndex() < newIndex) 
            newIndex--;

        onMovePart( getSelectedIndex(), newIndex);
        if (getSelectedIndex() > newIndex) 
        	setSelectedPart(newIndex);
        else
        	setSelectedPart( previousFocusablePart( newIndex));
    }
    
    /**
     * The repaint runs repositionParts again, which moves parts shifted by the drag back to their
     * places.
     */
    protected void _cancelCurrentAction() {
    	m_bDragging = false;
    	m_fReadyToDrag = false;
    	this.repaint();
    }

    /**
     * Does nothing unless the view has a parent, is showing, has graphics and has a grandparent. A
     * valid grandparent needs only a repaint of this view; otherwise the grandparent is validated
     * so layout is redone, then repainted.
     */
    public void refresh() {

        if (this.getParent() == null) {
            return;
        }

        if (!this.isShowing()) {
            return;
        }
		if (this.getGraphics() != null) {
            if (this.getParent().getParent() == null) {
                return;
            }
	        if (this.getParent().getParent().isValid()) {
	        	this.repaint();
	        } else if (this.getParent().getParent() != null) {
	           this.getParent().getParent().validate();
	           this.getParent().getParent().repaint();
	        }
		}
    }

    /**
     * Walks all parts from index 0, building running right edges from m_minimumX, and picks the
     * first part whose edge lies right of the pointer; the part count means past the end.
     */
    protected int _getNewIndexForDragPart() {
        int nSelectedPartDragIndex = getPartCount();
        int x = m_minimumX;

        for (int index = 0; index < m_parts.size(); index++) {
            BarPart part = (BarPart) m_parts.elementAt(index);
            x += part.width + 2;
            if (m_dragPoint.x < x && (m_dragPoint.x - x < part.width / 2)) {
                nSelectedPartDragIndex = index;
                nSelectedPartDragIndex = Math.max(0, nSelectedPartDragIndex);
                break;
            }
        }
        
        // Dropping past the end keeps the last part where it is.
        if (nSelectedPartDragIndex == getPartCount() && getSelectedIndex() == getPartCount() -1) {
            return getSelectedIndex();
        }

        // Target is the slot just right of the selected part: past the middle of that neighbour
        // gives the slot after it. With 50 pixel parts from x 12 and part 0 selected, pointer 70
        // stays at 0 and pointer 100 (36 past x 64) gives 2.
        if (nSelectedPartDragIndex == getSelectedIndex() + 1) {
	        BarPart partToRight = getPartAtLocation(nSelectedPartDragIndex);
            if (m_dragPoint.x - partToRight.x > partToRight.width / 2) {
                return nSelectedPartDragIndex + 1;
            } else {
                return getSelectedIndex();
            }
        }
        return nSelectedPartDragIndex;
    }

    /**
     * Returns null when the first visible index is outside the list; otherwise the first part from
     * that index whose bounds contain the point wins.
     */
    private BarPart _internalHitTest( java.awt.Point point) {
 
        m_hitLocationType = NOT_ON_A_PART;

        if (m_firstVisiblePart < 0) {
        	return null;
        }
        
    	if (m_firstVisiblePart >= m_parts.size()) {
    		return null;
    	}
    	
        Point offsetPoint = new Point( point);
        BarPart rootPart = (BarPart) m_parts.elementAt( m_firstVisiblePart);
        offsetPoint.x += rootPart.x;
        
        for ( int i = m_firstVisiblePart; i < m_parts.size(); i++) {
            BarPart part = (BarPart) m_parts.elementAt(i);
            if (part.contains(point)) {
                m_hitLocationType = ON_PART;
                return part;
            }
        }
        return null;
     }


    /**
     * Routes each button to its handler; the edit button calls onEditBar, which is empty in this
     * class.
     */
    public void actionPerformed( ActionEvent  event) {
    	if (event.getSource() == m_editButton) {
    		onEditBar();
    	} else if (event.getSource() == m_leftButton) {
    		onScrollLeft();
    	} else if (event.getSource() == m_rightButton) {
    		onScrollRight();
    	}	
    }
}
