/*
 * Models one candidate spot for dropping a dragged filter node next to a target node view. The
 * spot is a short line segment in the gap beside or below that view. The constructor turns the
 * drop type into the segment's two end points. getDistanceFromPoint measures how far a drop point
 * lies from that segment, and paint draws it as a bracketed bar labelled AND or OR.
 */
package com.ralnoro.query.visuals;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class DropRegion {
   public static final int DOUBLE_AND  = 0;
   public static final int OR  = 1;
   public static final int AFTER_AND = 2;
   public static final int FRONT_AND = 3;
   public static final int MIDDLE_AND = 4;
   public static final int TERMINATOR_AND = 5;
   public static final int MINIMUM_DROP_DISTANCE = 144;

   protected int m_dropType;
   protected FilterNodeView m_targetView;
   protected boolean m_fIsCopyRequired;

   /**
    * End points of the marker segment; they are set only for the six listed drop types and stay
    * null for any other value.
    */
   public Point m_endPointA;
   public Point m_endPointB;

   public DropRegion (int nDropType, FilterNodeView targetView){
      this (nDropType, targetView,false);
   }

   public DropRegion (int nDropType, FilterNodeView targetView, boolean fIsCopyRequired){
      m_dropType = nDropType;
      m_targetView = targetView;
      m_fIsCopyRequired = fIsCopyRequired;
      // Vertical marker centred in the gap between the target's right edge and the view from
      // getAndNodeView; e.g. target x 10, width 50, second view x 100 give x = 60 + (100 - 60) / 2
      // = 80, spanning the target's height.
      if (nDropType == DOUBLE_AND){
         FilterNodeView secondView = m_targetView.getAndNodeView();

         m_endPointA = new Point ( m_targetView.x+m_targetView.width+(secondView.x-(m_targetView.x+m_targetView.width))/2, m_targetView.y);

         m_endPointB = new Point ( m_targetView.x+m_targetView.width+(secondView.x-(m_targetView.x+m_targetView.width))/2, m_targetView.y+m_targetView.height);
      }else if (nDropType == OR){
         // Horizontal marker as wide as the target, half the OR spacing below its bottom edge.
         m_endPointA = new Point ( m_targetView.x, m_targetView.y+m_targetView.height+ FilterNodeView.INTER_NODE_OR_SPACE/2);

         m_endPointB = new Point ( m_targetView.x+m_targetView.width, m_targetView.y+m_targetView.height+ FilterNodeView.INTER_NODE_OR_SPACE/2);
   } else if (nDropType ==AFTER_AND){
         // AFTER_AND and TERMINATOR_AND compute identical vertical markers, a quarter of the AND
         // spacing past the target's right edge.
         m_endPointA = new Point ( m_targetView.x+m_targetView.width+FilterNodeView.INTER_NODE_AND_SPACE/4, m_targetView.y );

         m_endPointB = new Point ( m_targetView.x+m_targetView.width+FilterNodeView.INTER_NODE_AND_SPACE/4, m_targetView.y + m_targetView.height);
   } else if (nDropType == MIDDLE_AND){
         // MIDDLE_AND sits half the AND spacing left of the target, FRONT_AND below only a
         // quarter.
         m_endPointA = new Point ( m_targetView.x- (FilterNodeView.INTER_NODE_AND_SPACE /2) , m_targetView.y);

         m_endPointB = new Point ( m_targetView.x- (FilterNodeView.INTER_NODE_AND_SPACE /2) , m_targetView.y+ m_targetView.height);

   } else if (nDropType == FRONT_AND) {
         m_endPointA = new Point ( m_targetView.x- FilterNodeView.INTER_NODE_AND_SPACE/4, m_targetView.y );

         m_endPointB = new Point ( m_targetView.x- FilterNodeView.INTER_NODE_AND_SPACE/4,  m_targetView.y + m_targetView.height);
   } else if (nDropType == TERMINATOR_AND){
         m_endPointA = new Point ( m_targetView.x+m_targetView.width+FilterNodeView.INTER_NODE_AND_SPACE/4, m_targetView.y );

         m_endPointB = new Point ( m_targetView.x+m_targetView.width+FilterNodeView.INTER_NODE_AND_SPACE/4, m_targetView.y + m_targetView.height);
   }
   }


   /**
    * The distance to the end-point segment comes from DrawUtil, truncated toward zero by the int
    * cast; the end points must have been set by the constructor.
    */
   public int getDistanceFromPoint(Point dropPoint){
      int dist = MINIMUM_DROP_DISTANCE + 1;
      dist = (int) DrawUtil.distanceToLine(m_endPointA, m_endPointB, dropPoint);

      return dist;
   }

   public void paint(Graphics g, Rectangle aViewportRect){

      // All five AND types have vertical segments and share one drawing, with ySize equal to the
      // target's height.
      if ((this.getDropType() == DropRegion.DOUBLE_AND) || (this.getDropType() == DropRegion.AFTER_AND) || (this.getDropType() == DropRegion.MIDDLE_AND) ||
         (this.getDropType() == DropRegion.TERMINATOR_AND) || (this.getDropType() == DropRegion.FRONT_AND)){
         int x = m_endPointA.x;
         int y = m_endPointA.y;
         int ySize = (m_endPointB.y - m_endPointA.y);
         // Two short diagonals at each end form small V marks closing onto the 2-pixel-wide bar
         // between the end points; the AND label sits just right of the top.
         g.drawLine(x-5,y-5,x,y);
         g.drawLine(x+6,y-5,x+1,y);
         g.drawLine(x-5,y+ySize+5,x,y+ySize);
         g.drawLine(x+6,y+ySize+5,x+1,y+ySize);
         g.fillRect(x,y,2,ySize);
         g.drawString ( FilterNodeView.AND_DISPLAY_STRING, x+8, y-3);
      } else if (this.getDropType() == DropRegion.OR){
         // OR draws the same marks turned sideways around a 2-pixel-tall horizontal bar, with its
         // label past the right end.
         int x = m_endPointA.x;
         int y = m_endPointA.y;
         int xSize = (m_endPointB.x - m_endPointA.x);
         g.drawLine(x-5,y-5,x,y);
         g.drawLine(x-5,y+6,x,y+1);
         g.drawLine(x + xSize+5,y-5,x+xSize,y);
         g.drawLine(x + xSize+5,y+6,x+xSize,y+1);
         g.fillRect(x,y,xSize,2);
         g.drawString ( FilterNodeView.OR_DISPLAY_STRING, x + xSize +8, y+6);
      }
   }



   /**
    * Getter for property m_dropType.
    * @return Value of property m_dropType.
    */
   public int getDropType() {
      return m_dropType;
   }

   /**
    * Getter for property m_fIsCopyRequired.
    * @return Value of property m_fIsCopyRequired.
    */
   public boolean isCopyRequired() {
      return m_fIsCopyRequired;
   }

   /**
    * Getter for property m_targetView.
    * @return Value of property m_targetView.
    */
   public com.ralnoro.query.visuals.FilterNodeView getTargetView() {
      return m_targetView;
   }

}
