/*
 * Static drawing helpers for an AWT/Swing canvas of connected boxes: join connectors between two
 * boxes, image-based union-style connectors, pipes routed between nodes, rounded and 3D boxes, and
 * a dotted XOR focus outline. Icons are loaded lazily from a shared resource bundle into static
 * fields by the first call that needs each group, and fonts are cached the same way. The join
 * helpers share one normalisation step. They put the boxes in left-to-right order and clamp each
 * to a 12-pixel band centred on its height, so drawJoinLine, drawJoinString and getJoinLineAreas
 * agree on where strokes and hit areas lie. drawTerminator depends on drawPipe having loaded the
 * pipe icons before it reads them.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.QueryConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.ImageIcon;

/**
 * Holds only static state and static methods. Every icon field starts null and is filled from
 * bundle by the first draw call that needs its group, and later calls reuse the loaded images.
 */
public abstract class DrawUtil {
    /**
     * Resource lookup shared by every icon load in this class and by the spacing constant below.
     */
    protected static QueryResource bundle = new QueryResource(DrawUtil.class);
    /**
     * Horizontal spacing read from the bundle and raised to at least 32. drawPipe subtracts two
     * thirds of it (integer division) to place the vertical pipe column, e.g. 32 gives 21.
     */
    protected static final int INTER_NODE_AND_SPACE = Math.max(bundle.getInt("filternode.INTER_NODE_AND_SPACE"), 32);
    public static ImageIcon unionHorizontalIcon = null;
    public static ImageIcon unionLeftIcon = null;
    public static ImageIcon unionRightIcon = null;
    public static ImageIcon unionAllHorizontalIcon = null;
    public static ImageIcon unionAllLeftIcon = null;
    public static ImageIcon unionAllRightIcon = null;
    public static ImageIcon intersectHorizontalIcon = null;
    public static ImageIcon intersectLeftIcon = null;
    public static ImageIcon intersectRightIcon = null;
    public static ImageIcon exceptHorizontalIcon = null;
    public static ImageIcon exceptLeftIcon = null;
    public static ImageIcon exceptRightIcon = null;
    public static ImageIcon filterNodeSouthEastIcon = null;
    public static ImageIcon filterNodeSouthWestIcon = null;
    public static ImageIcon filterNodeNorthEastIcon = null;
    public static ImageIcon filterNodeNorthWestIcon = null;
    public static ImageIcon pipeFilterIcon = null;
    public static ImageIcon pipeFilterCollarIcon = null;
    public static ImageIcon pipeElboSouthEastIcon = null;
    public static ImageIcon pipeElboSouthWestIcon = null;
    public static ImageIcon pipeHorizontalIcon = null;
    public static ImageIcon pipeTeeEastIcon = null;
    public static ImageIcon pipeTeeSouthIcon = null;
    public static ImageIcon pipeTeeWestIcon = null;
    public static ImageIcon pipeVerticalIcon = null;
    public static ImageIcon pipeNodeConnectEastIcon = null;
    public static ImageIcon pipeNodeConnectWestIcon = null;
    public static ImageIcon pipeElboNorthEastIcon = null;
    public static ImageIcon pipeTerminatorIcon = null;
    /**
     * Icon drawn before a node's count error text; loaded when the first error is drawn.
     */
    protected static ImageIcon xIcon = null;
    protected static final int DEPTH_OFFSET = 1;
    /**
     * Font caches filled by the getters below on first use; once set, the configuration is not
     * read again.
     */
    protected static Font m_largeFont;
    protected static Font m_largeBoldFont;
    protected static Font m_smallFont;

    public DrawUtil() {
    }

    /**
     * Draws a connector between two boxes in black: a thick five-row stub at each facing edge and
     * a one-pixel line between them on row 6 of the centred band. When selected, that line becomes
     * three rows (activeCaption on rows 5 and 7, white on row 6). join picks the end shapes: 0
     * gives stubs on both ends, 1 replaces the left stub with a bracket, 2 replaces the right one
     * and 3 uses brackets on both. Any other value draws nothing. getJoinLineAreas mirrors these
     * coordinates for hit testing.
     */
    public static void drawJoinLine(Graphics g, boolean bSelected, int join, Rectangle left, Rectangle right) {
        Rectangle leftRect = new Rectangle(left);
        Rectangle rightRect = new Rectangle(right);
        // The boxes are reordered so leftRect is the one further left, and join 1 and 2 are
        // swapped with them so each bracket stays on the box it was requested for.
        if (left.x > right.x) {
            leftRect = new Rectangle(right);
            rightRect = new Rectangle(left);
            if (join == 1) {
                join = 2;
            } else if (join == 2) {
                join = 1;
            }
        }

        // Clamps each box to a 12-pixel band centred in its height, so the strokes below sit at
        // fixed offsets from the band top. A box at y=100 with height 20 becomes y=104, height 12.
        // The integer division drops odd halves, so height 15 moves y by only 1.
        if (leftRect.height > 12) {
            leftRect.y = (int) ((double) leftRect.y + Math.floor((double) ((leftRect.height - 12) / 2)));
            leftRect.height = 12;
        }

        if (rightRect.height > 12) {
            rightRect.y += (int) Math.floor((double) ((rightRect.height - 12) / 2));
            rightRect.height = 12;
        }

        g.setColor(Color.black);
        if (join == 0) {
            // The stub spans rows 4 to 8 beside the left box; the outer rows are one pixel shorter
            // (16 instead of 17), which rounds the stub's tip.
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 4, leftRect.x + leftRect.width + 16, leftRect.y + 4);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 5, leftRect.x + leftRect.width + 17, leftRect.y + 5);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 6, leftRect.x + leftRect.width + 17, leftRect.y + 6);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 7, leftRect.x + leftRect.width + 17, leftRect.y + 7);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 8, leftRect.x + leftRect.width + 16, leftRect.y + 8);
            // Mirror stub, drawn leftwards from one pixel left of the right box.
            g.drawLine(rightRect.x - 1, rightRect.y + 4, rightRect.x - 16, rightRect.y + 4);
            g.drawLine(rightRect.x - 1, rightRect.y + 5, rightRect.x - 17, rightRect.y + 5);
            g.drawLine(rightRect.x - 1, rightRect.y + 6, rightRect.x - 17, rightRect.y + 6);
            g.drawLine(rightRect.x - 1, rightRect.y + 7, rightRect.x - 17, rightRect.y + 7);
            g.drawLine(rightRect.x - 1, rightRect.y + 8, rightRect.x - 16, rightRect.y + 8);
            if (bSelected) {
                g.setColor(SystemColor.activeCaption);
                // The middle line runs from offset 18 past the left box to 18 before the right
                // box, leaving a one-pixel gap after each 17-pixel stub. It uses each box's own
                // band y, so it slants when the two bands are at different heights.
                g.drawLine(leftRect.x + leftRect.width + 18, leftRect.y + 5, rightRect.x - 18, rightRect.y + 5);
                g.drawLine(leftRect.x + leftRect.width + 18, leftRect.y + 7, rightRect.x - 18, rightRect.y + 7);
                g.setColor(Color.white);
                g.drawLine(leftRect.x + leftRect.width + 18, leftRect.y + 6, rightRect.x - 18, rightRect.y + 6);
            } else {
                g.drawLine(leftRect.x + leftRect.width + 18, leftRect.y + 6, rightRect.x - 18, rightRect.y + 6);
            }
        }

        if (join == 1) {
            // Bracket shape: short vertical ticks above and below the centre row at the box edge,
            // horizontal arms on rows 3 and 9 out to offset 14, then diagonals closing to rows 5
            // and 7 at offset 16.
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 1, leftRect.x + leftRect.width, leftRect.y + 5);
            g.drawLine(leftRect.x + leftRect.width + 1, leftRect.y + 2, leftRect.x + leftRect.width + 1, leftRect.y + 4);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 7, leftRect.x + leftRect.width, leftRect.y + 11);
            g.drawLine(leftRect.x + leftRect.width + 1, leftRect.y + 8, leftRect.x + leftRect.width + 1, leftRect.y + 10);
            g.drawLine(leftRect.x + leftRect.width + 2, leftRect.y + 3, leftRect.x + leftRect.width + 14, leftRect.y + 3);
            g.drawLine(leftRect.x + leftRect.width + 2, leftRect.y + 9, leftRect.x + leftRect.width + 14, leftRect.y + 9);
            g.drawLine(leftRect.x + leftRect.width + 14, leftRect.y + 3, leftRect.x + leftRect.width + 16, leftRect.y + 5);
            g.drawLine(leftRect.x + leftRect.width + 14, leftRect.y + 9, leftRect.x + leftRect.width + 16, leftRect.y + 7);
            g.drawLine(rightRect.x - 1, rightRect.y + 4, rightRect.x - 16, rightRect.y + 4);
            g.drawLine(rightRect.x - 1, rightRect.y + 5, rightRect.x - 17, rightRect.y + 5);
            g.drawLine(rightRect.x - 1, rightRect.y + 6, rightRect.x - 17, rightRect.y + 6);
            g.drawLine(rightRect.x - 1, rightRect.y + 7, rightRect.x - 17, rightRect.y + 7);
            g.drawLine(rightRect.x - 1, rightRect.y + 8, rightRect.x - 16, rightRect.y + 8);
            if (bSelected) {
                g.setColor(SystemColor.activeCaption);
                // Starts at offset 17 here because the bracket ends at 16, one pixel shorter than
                // the stub.
                g.drawLine(leftRect.x + leftRect.width + 17, leftRect.y + 5, rightRect.x - 18, rightRect.y + 5);
                g.drawLine(leftRect.x + leftRect.width + 17, leftRect.y + 7, rightRect.x - 18, rightRect.y + 7);
                g.setColor(Color.white);
                g.drawLine(leftRect.x + leftRect.width + 17, leftRect.y + 6, rightRect.x - 18, rightRect.y + 6);
            } else {
                g.drawLine(leftRect.x + leftRect.width + 17, leftRect.y + 6, rightRect.x - 18, rightRect.y + 6);
            }
        }

        if (join == 2) {
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 4, leftRect.x + leftRect.width + 16, leftRect.y + 4);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 5, leftRect.x + leftRect.width + 17, leftRect.y + 5);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 6, leftRect.x + leftRect.width + 17, leftRect.y + 6);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 7, leftRect.x + leftRect.width + 17, leftRect.y + 7);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 8, leftRect.x + leftRect.width + 16, leftRect.y + 8);
            // The same bracket, mirrored onto the right box and extending leftwards from x-1.
            g.drawLine(rightRect.x - 1, rightRect.y + 1, rightRect.x - 1, rightRect.y + 5);
            g.drawLine(rightRect.x - 2, rightRect.y + 2, rightRect.x - 2, rightRect.y + 4);
            g.drawLine(rightRect.x - 1, rightRect.y + 7, rightRect.x - 1, rightRect.y + 11);
            g.drawLine(rightRect.x - 2, rightRect.y + 8, rightRect.x - 2, rightRect.y + 10);
            g.drawLine(rightRect.x - 2, rightRect.y + 3, rightRect.x - 14, rightRect.y + 3);
            g.drawLine(rightRect.x - 2, rightRect.y + 9, rightRect.x - 14, rightRect.y + 9);
            g.drawLine(rightRect.x - 14, rightRect.y + 3, rightRect.x - 16, rightRect.y + 5);
            g.drawLine(rightRect.x - 14, rightRect.y + 9, rightRect.x - 16, rightRect.y + 7);
            if (bSelected) {
                g.setColor(SystemColor.activeCaption);
                // Ends 17 before the right box to meet the mirrored bracket.
                g.drawLine(leftRect.x + leftRect.width + 18, leftRect.y + 5, rightRect.x - 17, rightRect.y + 5);
                g.drawLine(leftRect.x + leftRect.width + 18, leftRect.y + 7, rightRect.x - 17, rightRect.y + 7);
                g.setColor(Color.white);
                g.drawLine(leftRect.x + leftRect.width + 18, leftRect.y + 6, rightRect.x - 17, rightRect.y + 6);
            } else {
                g.drawLine(leftRect.x + leftRect.width + 18, leftRect.y + 6, rightRect.x - 17, rightRect.y + 6);
            }
        }

        if (join == 3) {
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 1, leftRect.x + leftRect.width, leftRect.y + 5);
            g.drawLine(leftRect.x + leftRect.width + 1, leftRect.y + 2, leftRect.x + leftRect.width + 1, leftRect.y + 4);
            g.drawLine(leftRect.x + leftRect.width, leftRect.y + 7, leftRect.x + leftRect.width, leftRect.y + 11);
            g.drawLine(leftRect.x + leftRect.width + 1, leftRect.y + 8, leftRect.x + leftRect.width + 1, leftRect.y + 10);
            g.drawLine(leftRect.x + leftRect.width + 2, leftRect.y + 3, leftRect.x + leftRect.width + 14, leftRect.y + 3);
            g.drawLine(leftRect.x + leftRect.width + 2, leftRect.y + 9, leftRect.x + leftRect.width + 14, leftRect.y + 9);
            g.drawLine(leftRect.x + leftRect.width + 14, leftRect.y + 3, leftRect.x + leftRect.width + 16, leftRect.y + 5);
            g.drawLine(leftRect.x + leftRect.width + 14, leftRect.y + 9, leftRect.x + leftRect.width + 16, leftRect.y + 7);
            // Right-hand bracket, identical to the join 2 case.
            g.drawLine(rightRect.x - 1, rightRect.y + 1, rightRect.x - 1, rightRect.y + 5);
            g.drawLine(rightRect.x - 2, rightRect.y + 2, rightRect.x - 2, rightRect.y + 4);
            g.drawLine(rightRect.x - 1, rightRect.y + 7, rightRect.x - 1, rightRect.y + 11);
            g.drawLine(rightRect.x - 2, rightRect.y + 8, rightRect.x - 2, rightRect.y + 10);
            g.drawLine(rightRect.x - 2, rightRect.y + 3, rightRect.x - 14, rightRect.y + 3);
            g.drawLine(rightRect.x - 2, rightRect.y + 9, rightRect.x - 14, rightRect.y + 9);
            g.drawLine(rightRect.x - 14, rightRect.y + 3, rightRect.x - 16, rightRect.y + 5);
            g.drawLine(rightRect.x - 14, rightRect.y + 9, rightRect.x - 16, rightRect.y + 7);
            if (bSelected) {
                g.setColor(SystemColor.activeCaption);
                // Both ends use brackets, so the line starts and ends at offset 17.
                g.drawLine(leftRect.x + leftRect.width + 17, leftRect.y + 5, rightRect.x - 17, rightRect.y + 5);
                g.drawLine(leftRect.x + leftRect.width + 17, leftRect.y + 7, rightRect.x - 17, rightRect.y + 7);
                g.setColor(Color.white);
                g.drawLine(leftRect.x + leftRect.width + 17, leftRect.y + 6, rightRect.x - 17, rightRect.y + 6);
            } else {
                g.drawLine(leftRect.x + leftRect.width + 17, leftRect.y + 6, rightRect.x - 17, rightRect.y + 6);
            }
        }

    }

    /**
     * Draws str in the current font, centred horizontally in the gap between the two boxes and
     * vertically on the left box's clamped band. Example: left box x=0 width 100, right box x=200,
     * string 40 wide gives centre (0+100+200)/2=150, so x=130. The baseline is band top + 6 + half
     * the font height.
     */
    public static void drawJoinString(Graphics g, String str, Rectangle left, Rectangle right) {
        Rectangle leftRect = new Rectangle(left);
        Rectangle rightRect = new Rectangle(right);
        // Only the boxes are swapped, since no join code depends on the order here.
        if (left.x > right.x) {
            leftRect = new Rectangle(right);
            rightRect = new Rectangle(left);
        }

        if (leftRect.height > 12) {
            leftRect.y = (int) ((double) leftRect.y + Math.floor((double) ((leftRect.height - 12) / 2)));
            leftRect.height = 12;
        }

        if (rightRect.height > 12) {
            rightRect.y += (int) Math.floor((double) ((rightRect.height - 12) / 2));
            rightRect.height = 12;
        }

        g.setColor(Color.black);
        FontMetrics fontmetrics = g.getFontMetrics(g.getFont());
        int iXString = (leftRect.x + leftRect.width + rightRect.x) / 2;
        int iYString = leftRect.y + leftRect.height / 2;
        iXString -= fontmetrics.stringWidth(str) / 2;
        iYString += fontmetrics.getHeight() / 2;
        g.drawString(str, iXString, iYString);
    }

    /**
     * Computes, without drawing, the hot-spots that match drawJoinLine by writing into the
     * caller's showMenu, showString, cursorMenu and cursorString objects, which must be non-null.
     * Each show rectangle covers one end shape (a 17x5 stub or an 11-high bracket), and each
     * cursor point sits on row 6 where the middle line starts or ends. Example, join 0, left box
     * x=0 width 100, band y=50: showMenu (100,54,17,5), cursorMenu (118,56).
     */
    public static void getJoinLineAreas(boolean bSelected, int join, Rectangle left, Rectangle right, Rectangle showString, Rectangle showMenu, Point cursorString, Point cursorMenu) {
        boolean bReversed = false;
        Rectangle leftRect = new Rectangle(left);
        Rectangle rightRect = new Rectangle(right);
        // Same reordering and join swap as drawJoinLine; bReversed records it so the results can
        // be swapped back at the end.
        if (left.x > right.x) {
            leftRect = new Rectangle(right);
            rightRect = new Rectangle(left);
            if (join == 1) {
                join = 2;
            } else if (join == 2) {
                join = 1;
            }

            bReversed = true;
        }

        if (leftRect.height > 12) {
            leftRect.y = (int) ((double) leftRect.y + Math.floor((double) ((leftRect.height - 12) / 2)));
            leftRect.height = 12;
        }

        if (rightRect.height > 12) {
            rightRect.y += (int) Math.floor((double) ((rightRect.height - 12) / 2));
            rightRect.height = 12;
        }

        // Rows and widths match the strokes drawJoinLine draws for the same join value: stubs
        // cover rows 4-8 and brackets rows 1-11.
        if (join == 0) {
            showMenu.x = leftRect.x + leftRect.width;
            showMenu.y = leftRect.y + 4;
            showMenu.width = 17;
            showMenu.height = 5;
            showString.x = rightRect.x - 17;
            showString.y = rightRect.y + 4;
            showString.width = 17;
            showString.height = 5;
            cursorMenu.x = leftRect.x + leftRect.width + 18;
            cursorMenu.y = leftRect.y + 6;
            cursorString.x = rightRect.x - 18;
            cursorString.y = rightRect.y + 6;
        }

        if (join == 1) {
            showMenu.x = leftRect.x + leftRect.width;
            showMenu.y = leftRect.y + 1;
            showMenu.width = 16;
            showMenu.height = 11;
            showString.x = rightRect.x - 17;
            showString.y = rightRect.y + 4;
            showString.width = 17;
            showString.height = 5;
            cursorMenu.x = leftRect.x + leftRect.width + 17;
            cursorMenu.y = leftRect.y + 6;
            cursorString.x = rightRect.x - 18;
            cursorString.y = rightRect.y + 6;
        }

        if (join == 2) {
            showMenu.x = leftRect.x + leftRect.width;
            showMenu.y = leftRect.y + 4;
            showMenu.width = 17;
            showMenu.height = 5;
            showString.x = rightRect.x - 17;
            showString.y = rightRect.y + 1;
            showString.width = 17;
            showString.height = 11;
            cursorMenu.x = leftRect.x + leftRect.width + 18;
            cursorMenu.y = leftRect.y + 6;
            cursorString.x = rightRect.x - 17;
            cursorString.y = rightRect.y + 6;
        }

        if (join == 3) {
            showMenu.x = leftRect.x + leftRect.width;
            showMenu.y = leftRect.y + 1;
            showMenu.width = 16;
            showMenu.height = 11;
            showString.x = rightRect.x - 17;
            showString.y = rightRect.y + 1;
            showString.width = 17;
            showString.height = 11;
            cursorMenu.x = leftRect.x + leftRect.width + 17;
            cursorMenu.y = leftRect.y + 6;
            cursorString.x = rightRect.x - 17;
            cursorString.y = rightRect.y + 6;
        }

        // Swaps the results back so showMenu and cursorMenu belong to the end at the left
        // argument's box and showString and cursorString to the right argument's, whichever lies
        // further left on screen.
        if (bReversed) {
            Rectangle temp = new Rectangle(showMenu);
            showMenu.setBounds(showString);
            showString.setBounds(temp);
            Point tempXY = new Point(cursorMenu);
            cursorMenu.setLocation(cursorString);
            cursorString.setLocation(tempXY);
        }

    }

    // Distance from point to the segment between start and end.
    public static double distanceToLine(Point start, Point end, Point point) {
        double LineMag;
        double dIntercept;
        double U;
        // U is the dot product of start→point with start→end. Compared with the squared segment
        // length, it picks the nearest point: start when U<0, end when U exceeds that length,
        // otherwise the perpendicular foot.
        U = (double) (point.x - start.x) * (double) (end.x - start.x) + (double) (point.y - start.y) * (double) (end.y - start.y);
        if (U < 0.0D) {
            dIntercept = Math.sqrt((double) (point.x - start.x) * (double) (point.x - start.x) + (double) (point.y - start.y) * (double) (point.y - start.y));
        } else {
            LineMag = (double) (end.x - start.x) * (double) (end.x - start.x) + (double) (end.y - start.y) * (double) (end.y - start.y);
            if (U > LineMag) {
                // Past the end of the segment, the distance to end itself.
                dIntercept = Math.sqrt((point.x - end.x) * (point.x - end.x) + (point.y - end.y) * (point.y - end.y));
            } else {
                // Perpendicular case by Pythagoras: squared distance to start minus the squared
                // projection U²/LineMag. Example: start (0,0), end (10,0), point (5,3) gives U=50,
                // LineMag=100, sqrt(34-25)=3. Point (-3,4) gives U=-30, takes the first branch and
                // returns 5. If start equals end, U is 0, this branch runs with LineMag 0 and the
                // result is NaN.
                dIntercept = Math.sqrt((double) (point.x - start.x) * (double) (point.x - start.x) + (double) (point.y - start.y) * (double) (point.y - start.y) - U * U / LineMag);
            }
        }

        return dIntercept;
    }

    /**
     * Dispatches on type: 0 union, 1 union all, 2 intersect, 3 except; any other value draws
     * nothing.
     */
    public static void drawUnionLine(int type, Component component, Graphics g, Rectangle left, Rectangle right) {
        if (type == 0) {
            drawUnion(component, g, left, right);
        } else if (type == 1) {
            drawUnionAll(component, g, left, right);
        } else if (type == 2) {
            drawIntersect(component, g, left, right);
        } else if (type == 3) {
            drawExcept(component, g, left, right);
        }

    }

    public static void drawUnion(Component component, Graphics g, Rectangle left, Rectangle rright) {
        // Only the horizontal icon is tested, so all three icons of this group load together on
        // the first call. While it stays null, all three are looked up again on each call.
        if (unionHorizontalIcon == null) {
            unionHorizontalIcon = ImageHandler.getImageIcon(bundle, "unionHorizontalIcon");
            unionLeftIcon = ImageHandler.getImageIcon(bundle, "unionLeftAttachIcon");
            unionRightIcon = ImageHandler.getImageIcon(bundle, "unionRightAttachIcon");
        }

        drawHorizontal(component, g, left, rright, unionLeftIcon, unionHorizontalIcon, unionRightIcon);
    }

    public static void drawUnionAll(Component component, Graphics g, Rectangle left, Rectangle rright) {
        if (unionAllHorizontalIcon == null) {
            unionAllHorizontalIcon = ImageHandler.getImageIcon(bundle, "unionAllHorizontalIcon");
            unionAllLeftIcon = ImageHandler.getImageIcon(bundle, "unionAllLeftAttachIcon");
            unionAllRightIcon = ImageHandler.getImageIcon(bundle, "unionAllRightAttachIcon");
        }

        drawHorizontal(component, g, left, rright, unionAllLeftIcon, unionAllHorizontalIcon, unionAllRightIcon);
    }

    public static void drawIntersect(Component component, Graphics g, Rectangle left, Rectangle rright) {
        if (intersectHorizontalIcon == null) {
            intersectHorizontalIcon = ImageHandler.getImageIcon(bundle, "intersectHorizontalIcon");
            intersectLeftIcon = ImageHandler.getImageIcon(bundle, "intersectLeftAttachIcon");
            intersectRightIcon = ImageHandler.getImageIcon(bundle, "intersectRightAttachIcon");
        }

        drawHorizontal(component, g, left, rright, intersectLeftIcon, intersectHorizontalIcon, intersectRightIcon);
    }

    public static void drawExcept(Component component, Graphics g, Rectangle left, Rectangle rright) {
        if (exceptHorizontalIcon == null) {
            exceptHorizontalIcon = ImageHandler.getImageIcon(bundle, "exceptHorizontalIcon");
            exceptLeftIcon = ImageHandler.getImageIcon(bundle, "exceptLeftAttachIcon");
            exceptRightIcon = ImageHandler.getImageIcon(bundle, "exceptRightAttachIcon");
        }

        drawHorizontal(component, g, left, rright, exceptLeftIcon, exceptHorizontalIcon, exceptRightIcon);
    }

    /**
     * Draws a connector as three images on the left box's row: the left cap just past the left
     * box's right edge, the middle image stretched to fill the gap, and the right cap ending at
     * the right box's x. Example: left box ends at 100, right box starts at 200, caps 10 wide: the
     * middle is drawn 80 wide from x=110. Nothing is drawn unless all three icons are present.
     */
    public static void drawHorizontal(Component component, Graphics g, Rectangle left, Rectangle right, ImageIcon imageleft, ImageIcon image, ImageIcon imageright) {
        Rectangle leftRect = left;
        Rectangle rightRect = right;
        if (left.x > right.x) {
            leftRect = right;
            rightRect = left;
        }

        g.setColor(component.getBackground());
        if (imageleft != null && image != null && imageright != null) {
            g.drawImage(imageleft.getImage(), leftRect.x + leftRect.width, leftRect.y, component);
            int fill = rightRect.x - (leftRect.x + leftRect.width) - imageleft.getIconWidth() - imageright.getIconWidth();
            g.drawImage(image.getImage(), leftRect.x + leftRect.width + imageleft.getIconWidth(), leftRect.y, fill, image.getIconHeight(), component);
            g.drawImage(imageright.getImage(), rightRect.x - imageright.getIconWidth(), leftRect.y, component);
        }

    }

    /**
     * Two one-pixel lines, darker above brighter, each spanning width+1 pixels, give an etched
     * separator.
     */
    public static void drawSeparatorLine(Graphics g, Color backColor, Rectangle bounds) {
        g.setColor(backColor.darker());
        g.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
        g.setColor(backColor.brighter());
        g.drawLine(bounds.x, bounds.y + 1, bounds.x + bounds.width, bounds.y + 1);
    }

    /**
     * Fills width x height when fillColor is non-null, then outlines the box with the shadow
     * colour on the bottom and right and the light colour on the top and left. The outline reaches
     * x+width and y+height, one pixel past the fill. Light is drawn last, so the top-right and
     * bottom-left corner pixels come out light.
     */
    public static void draw3DBox(Graphics g, Color fillColor, Color lightColor, Color shadowColor, int x, int y, int width, int height) {
        if (fillColor != null) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        }

        g.setColor(shadowColor);
        g.drawLine(x + width, y + height, x, y + height);
        g.drawLine(x + width, y + height - 1, x + width, y);
        g.setColor(lightColor);
        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y, x, y + height);
    }

    /**
     * Draws a box with image corners and three-tone edges. The fill is inset by 2 and is 5 pixels
     * smaller so the corners and edge lines show around it. The top and left edges have shadow on
     * the outer row and light inside; the bottom and right edges have black outermost, then
     * shadow, then light. The corner icons load together on first use, keyed on the south-east
     * one.
     */
    public static void drawRoundedBox(Component component, Graphics g, Color fillColor, Color lightColor, Color shadowColor, int x, int y, int width, int height) {
        if (fillColor != null) {
            g.setColor(fillColor);
            g.fillRect(x + 2, y + 2, width - 5, height - 5);
        }

        if (filterNodeSouthEastIcon == null) {
            filterNodeSouthEastIcon = ImageHandler.getImageIcon(bundle, "filterNodeSouthEastIcon");
            filterNodeSouthWestIcon = ImageHandler.getImageIcon(bundle, "filterNodeSouthWestIcon");
            filterNodeNorthEastIcon = ImageHandler.getImageIcon(bundle, "filterNodeNorthEastIcon");
            filterNodeNorthWestIcon = ImageHandler.getImageIcon(bundle, "filterNodeNorthWestIcon");
        }

        // The north-west icon's size sets the edge-line ends and the north-east and south-west
        // placements; only the south-east image is placed by its own size.
        int iWidth = filterNodeNorthWestIcon.getIconWidth();
        int iHeight = filterNodeNorthWestIcon.getIconHeight();
        g.drawImage(filterNodeNorthWestIcon.getImage(), x, y, component);
        g.drawImage(filterNodeNorthEastIcon.getImage(), x + width - iWidth, y, component);
        g.drawImage(filterNodeSouthWestIcon.getImage(), x, y + height - iHeight, component);
        g.drawImage(filterNodeSouthEastIcon.getImage(), x + width - filterNodeSouthEastIcon.getIconWidth(), y + height - filterNodeSouthEastIcon.getIconHeight(), component);
        g.setColor(shadowColor);
        g.drawLine(x + iWidth, y, x + width - iWidth, y);
        g.drawLine(x, y + iHeight, x, y + height - iHeight);
        g.drawLine(x + iWidth, y + height - 2, x + width - iWidth - 2, y + height - 2);
        g.drawLine(x + width - 2, y + height - iHeight - 1, x + width - 2, y + iHeight);
        g.setColor(lightColor);
        g.drawLine(x + iWidth, y + 1, x + width - iWidth - 1, y + 1);
        g.drawLine(x + 1, y + iHeight, x + 1, y + height - iHeight - 1);
        g.drawLine(x + iWidth, y + height - 3, x + width - iWidth - 2, y + height - 3);
        g.drawLine(x + width - 3, y + height - iHeight - 1, x + width - 3, y + iHeight);
        g.setColor(Color.black);
        g.drawLine(x + iWidth, y + height - 1, x + width - iWidth - 1, y + height - 1);
        g.drawLine(x + width - 1, y + iHeight, x + width - 1, y + height - iHeight - 1);
    }

    /**
     * Draws the box iNodeDepth times, one pixel right and one up per extra layer. Depth 3 draws at
     * offsets (2,-2), then (1,-1), then (0,0) last, on top. Depth 0 draws no box but still draws
     * the texts. An error icon and message go inside the front box and the record count is
     * right-aligned above the stack. The caller's colour and font are restored at the end.
     */
    public static void drawRoundedBoxWithDepthAndRecordCount(Component component, Graphics g, Color fillColor, Color lightColor, Color shadowColor, int x, int y, int width, int height, int iNodeDepth, String strNodeRecordCount, String strNodeCountError, Color msgColor) {
        Color currentColor = g.getColor();
        Font currentFont = g.getFont();
        g.setColor(msgColor);
        // The small font is set before the loop. drawRoundedBox changes only the colour, which is
        // why msgColor is set again before each string.
        g.setFont(getSmallFont());
        FontMetrics fontmetrics = g.getFontMetrics(getSmallFont());

        for (int i = 0; i < iNodeDepth; ++i) {
            drawRoundedBox(component, g, fillColor, lightColor, shadowColor, x + iNodeDepth - i - 1, y - iNodeDepth + i + 1, width, height);
        }

        if (strNodeCountError != null) {
            if (xIcon == null) {
                xIcon = ImageHandler.getImageIcon(bundle, "xIcon");
            }

            g.setColor(msgColor);
            // The icon sits at (3,2) inside the front box; the message starts at x+20 with its
            // baseline 14 below the top.
            g.drawImage(xIcon.getImage(), x + 3, y + 2, component);
            g.drawString(strNodeCountError, x + 20, y + 14);
        }

        if (strNodeRecordCount != null) {
            g.setColor(msgColor);
            // Right-aligns the text to x+width+iNodeDepth, with its baseline at y-iNodeDepth-2,
            // three pixels above the backmost layer's top.
            g.drawString(strNodeRecordCount, x + width + iNodeDepth - fontmetrics.stringWidth(strNodeRecordCount), y - iNodeDepth - 2);
        }

        g.setColor(currentColor);
        g.setFont(currentFont);
    }

    /**
     * Reads the font name from configuration once, with a default. Style 0 is Font.PLAIN and the
     * size is 11.
     */
    public static Font getLargeFont() {
        if (m_largeFont == null) {
            m_largeFont = new Font(QueryConfiguration.getConfigurationString("DrawUtil.LargeFontName.txt", "MS Serif"), 0, 11);
        }

        return m_largeFont;
    }

    /**
     * Style 1 is Font.BOLD; otherwise the same as getLargeFont, but under its own configuration
     * key.
     */
    public static Font getLargeBoldFont() {
        if (m_largeBoldFont == null) {
            m_largeBoldFont = new Font(QueryConfiguration.getConfigurationString("DrawUtil.LargeBoldFontName.txt", "MS Serif"), 1, 11);
        }

        return m_largeBoldFont;
    }

    /**
     * Plain, size 9; used for the depth-box texts and the terminator count.
     */
    public static Font getSmallFont() {
        if (m_smallFont == null) {
            m_smallFont = new Font(QueryConfiguration.getConfigurationString("DrawUtil.SmallFontName.txt", "MS Serif"), 0, 9);
        }

        return m_smallFont;
    }

    /**
     * Routes a pipe from source to dest with tiled icons, choosing among three cases by the pipe
     * rows: dest lower, dest higher, or the same row. Each pipe row is the rectangle's y plus 27,
     * less half the vertical icon's height. The rectangles passed to the tilers have zero size, so
     * only their x and y matter. bPriorVerticalExists swaps an end piece for a tee shape.
     */
    public static void drawPipe(Component component, Graphics g, Rectangle source, Rectangle dest, boolean bPriorVerticalExists) {
        // All eleven pipe icons load together, keyed on the south-east elbow; drawTerminator
        // relies on this to find pipeTerminatorIcon set.
        if (pipeElboSouthEastIcon == null) {
            pipeTerminatorIcon = ImageHandler.getImageIcon(bundle, "pipeTerminatorIcon");
            pipeElboNorthEastIcon = ImageHandler.getImageIcon(bundle, "pipeElboNorthEastIcon");
            pipeElboSouthEastIcon = ImageHandler.getImageIcon(bundle, "pipeElboSouthEastIcon");
            pipeElboSouthWestIcon = ImageHandler.getImageIcon(bundle, "pipeElboSouthWestIcon");
            pipeHorizontalIcon = ImageHandler.getImageIcon(bundle, "pipeHorizontalIcon");
            pipeTeeEastIcon = ImageHandler.getImageIcon(bundle, "pipeTeeEastIcon");
            pipeTeeSouthIcon = ImageHandler.getImageIcon(bundle, "pipeTeeSouthIcon");
            pipeTeeWestIcon = ImageHandler.getImageIcon(bundle, "pipeTeeWestIcon");
            pipeVerticalIcon = ImageHandler.getImageIcon(bundle, "pipeVerticalIcon");
            pipeNodeConnectEastIcon = ImageHandler.getImageIcon(bundle, "pipeNodeConnectEastIcon");
            pipeNodeConnectWestIcon = ImageHandler.getImageIcon(bundle, "pipeNodeConnectWestIcon");
        }

        int iSourcePipeRightX = source.x + source.width;
        int iSourcePipeY = source.y + 27 - pipeVerticalIcon.getIconHeight() / 2;
        int iDestPipeX = dest.x - 1;
        int iDestPipeY = dest.y + 27 - pipeVerticalIcon.getIconHeight() / 2;
        Rectangle r1;
        Rectangle r2;
        // Dest lower: the vertical runs down a column left of source, offset by the west connector
        // and south tee widths, then turns right along dest's row to dest.x-1.
        if (iSourcePipeY < iDestPipeY) {
            // With a 3D-enabled FilterTreeView, the west connector becomes the plain horizontal
            // icon before its width is used for the column position below.
            if (component instanceof FilterTreeView) {
                FilterTreeView fv = (FilterTreeView) component;
                if (fv.is3DEnabled()) {
                    pipeNodeConnectWestIcon = pipeHorizontalIcon;
                }
            }

            iSourcePipeRightX = source.x - pipeNodeConnectWestIcon.getIconWidth() - pipeTeeSouthIcon.getIconWidth();
            r1 = new Rectangle(iSourcePipeRightX, iSourcePipeY, 0, 0);
            r2 = new Rectangle(r1.x, iDestPipeY, 0, 0);
            // The vertical is drawn only when the rows are further apart than the tee is tall. A
            // south tee caps it, or an east tee when a prior vertical exists.
            if (iDestPipeY - iSourcePipeY > pipeTeeSouthIcon.getIconHeight()) {
                ImageIcon ii = pipeTeeSouthIcon;
                if (bPriorVerticalExists) {
                    ii = pipeTeeEastIcon;
                }

                tileVertical(component, g, r1, r2, ii, pipeVerticalIcon, pipeVerticalIcon);
            }

            r1 = new Rectangle(iSourcePipeRightX, iDestPipeY, 0, 0);
            r2 = new Rectangle(dest.x - 1, r1.y, 0, 0);
            if (component instanceof FilterTreeView) {
                FilterTreeView fv = (FilterTreeView) component;
                if (fv.is3DEnabled()) {
                    pipeNodeConnectWestIcon = pipeHorizontalIcon;
                }
            }

            tileHorizontal(component, g, r1, r2, pipeElboSouthWestIcon, pipeHorizontalIcon, pipeNodeConnectWestIcon);
        } else if (iSourcePipeY > iDestPipeY) {
            iDestPipeX -= 2 * INTER_NODE_AND_SPACE / 3;
            iDestPipeX -= 28;
            if (iDestPipeX % 2 != 0) {
                ++iDestPipeX;
            }

            r1 = new Rectangle(iDestPipeX, iSourcePipeY, 0, 0);
            r2 = new Rectangle(iDestPipeX, iDestPipeY, 0, 0);
            // Vertical between the two rows. tileVertical sorts top and bottom itself, so the
            // south tee lands on dest's row.
            tileVertical(component, g, r1, r2, pipeTeeSouthIcon, pipeVerticalIcon, pipeVerticalIcon);
            r1 = new Rectangle(iSourcePipeRightX, iSourcePipeY, 0, 0);
            // Horizontal from source's right edge to the column. Only r2's x matters, because
            // tileHorizontal draws on the left rectangle's row. It ends with a south-east elbow,
            // or a west tee when a prior vertical exists.
            r2 = new Rectangle(iDestPipeX + pipeHorizontalIcon.getIconWidth() - 1, iSourcePipeY - 1, 0, 0);
            ImageIcon ii = pipeElboSouthEastIcon;
            if (bPriorVerticalExists) {
                ii = pipeTeeWestIcon;
            }

            tileHorizontal(component, g, r1, r2, pipeNodeConnectEastIcon, pipeHorizontalIcon, ii);
        } else {
            // Same row: one straight horizontal from source's right edge to dest.x-1, centred on
            // the horizontal icon's height.
            r1 = new Rectangle(source.x + source.width, source.y + 27 - pipeHorizontalIcon.getIconHeight() / 2, 0, 0);
            r2 = new Rectangle(dest.x - 1, dest.y + 27 - pipeHorizontalIcon.getIconHeight() / 2, 0, 0);
            if (component instanceof FilterTreeView) {
                FilterTreeView fv = (FilterTreeView) component;
                if (fv.is3DEnabled()) {
                    pipeNodeConnectWestIcon = pipeHorizontalIcon;
                }
            }

            tileHorizontal(component, g, r1, r2, pipeNodeConnectEastIcon, pipeHorizontalIcon, pipeNodeConnectWestIcon);
        }

    }

    /**
     * Draws the optional record count, then the pipe into dest, then an end cap at dest's left
     * edge. The cap is the north-east elbow with the terminator icon beneath it, or a 20-pixel
     * blue disc if either icon is missing. The caller's colour and font are restored afterwards.
     */
    public static void drawTerminator(Component component, Graphics g, Rectangle source, Rectangle dest, boolean bPriorVerticalExists, String strTerminatorRecordCount) {
        Color currentColor = g.getColor();
        Font currentFont = g.getFont();
        g.setColor(Color.black);
        g.setFont(getSmallFont());
        if (strTerminatorRecordCount != null) {
            // Count text in the black small font, baseline on dest's bottom edge, starting 11
            // pixels left of dest's right edge.
            g.drawString(strTerminatorRecordCount, dest.x + dest.width - 11, dest.y + dest.height);
        }

        // drawPipe must run first, because it loads pipeTerminatorIcon, which the next line reads.
        drawPipe(component, g, source, dest, bPriorVerticalExists);
        int iY = dest.y + 27 - pipeTerminatorIcon.getIconHeight() / 2;
        if (pipeTerminatorIcon != null && pipeElboNorthEastIcon != null) {
            g.drawImage(pipeElboNorthEastIcon.getImage(), dest.x, iY, component);
            g.drawImage(pipeTerminatorIcon.getImage(), dest.x, iY + pipeElboNorthEastIcon.getIconHeight(), component);
        } else {
            Color c = g.getColor();
            g.setColor(Color.blue);
            g.fillArc(dest.x, iY, 20, 20, 0, 360);
            g.setColor(c);
        }

        g.setColor(currentColor);
        g.setFont(currentFont);
    }

    /**
     * Lays a left cap, repeated middle tiles and a right cap between the two x positions, on the
     * left rectangle's row. The tile count rounds up: a 25-pixel gap with 10-pixel tiles draws 3,
     * and the last overruns by 5, so the right cap drawn after it overlaps it. Nothing is drawn
     * unless all three icons are present.
     */
    public static void tileHorizontal(Component component, Graphics g, Rectangle left, Rectangle right, ImageIcon imageleft, ImageIcon image, ImageIcon imageright) {
        Rectangle leftRect = left;
        Rectangle rightRect = right;
        if (left.x > right.x) {
            leftRect = right;
            rightRect = left;
        }

        g.setColor(component.getBackground());
        if (imageleft != null && image != null && imageright != null) {
            g.drawImage(imageleft.getImage(), leftRect.x + leftRect.width, leftRect.y, component);
            int fill = rightRect.x - (leftRect.x + leftRect.width) - imageleft.getIconWidth() - imageright.getIconWidth();
            if (fill > 0) {
                int onesToEndAt = fill / image.getIconWidth();
                if (fill % image.getIconWidth() != 0) {
                    ++onesToEndAt;
                }

                for (int i = 0; i < onesToEndAt; ++i) {
                    g.drawImage(image.getImage(), leftRect.x + leftRect.width + imageleft.getIconWidth() + image.getIconWidth() * i, leftRect.y, component);
                }
            }

            // The right cap is skipped when the span is no wider than the left cap. It covers
            // rightRect.x-width+1 through rightRect.x, so drawPipe's dest.x-1 leaves it touching
            // dest.
            int iRemainder = rightRect.x - (leftRect.x + leftRect.width) - imageleft.getIconWidth();
            if (iRemainder > 0) {
                g.drawImage(imageright.getImage(), rightRect.x - imageright.getIconWidth() + 1, leftRect.y, component);
            }
        }

    }

    /**
     * Vertical counterpart: the top cap at the top point, tiles below it, and the bottom cap
     * ending at the bottom point's y. The tile count is the gap between the caps divided by the
     * tile height, rounded up by adding tile height minus 1. Example: top y=0, bottom y=50, all
     * icons 10 tall gives a gap of 30, height 39 and 3 tiles; a gap of 0 gives no tiles.
     */
    public static void tileVertical(Component component, Graphics g, Rectangle top, Rectangle bottom, ImageIcon imageTop, ImageIcon image, ImageIcon imageBottom) {
        Rectangle topRect = top;
        Rectangle bottomRect = bottom;
        // Accepts the two ends in either order; drawPipe relies on this when dest is above source.
        if (top.y > bottom.y) {
            topRect = bottom;
            bottomRect = top;
        }

        g.setColor(component.getBackground());
        if (imageTop != null && image != null && imageBottom != null) {
            g.drawImage(imageTop.getImage(), topRect.x, topRect.y, component);
            int height = bottomRect.y - imageBottom.getIconHeight() - (topRect.y + imageTop.getIconHeight()) + image.getIconHeight() - 1;

            for (int i = 0; i < height / image.getIconHeight(); ++i) {
                // Each tile is drawn at its icon's own size. The last one may overlap the bottom
                // cap, which is drawn afterwards.
                g.drawImage(image.getImage(), topRect.x, topRect.y + imageTop.getIconHeight() + image.getIconHeight() * i, image.getIconWidth(), image.getIconHeight(), component);
            }

            g.drawImage(imageBottom.getImage(), bottomRect.x, bottomRect.y - imageBottom.getIconHeight(), component);
        }

    }

    /**
     * Draws a dotted outline, one pixel every two along each edge, in XOR mode with white. Black
     * pixels become white and white ones black, so drawing the same rectangle twice restores what
     * was there. Paint mode is restored at the end, but the colour is left black.
     */
    public static final void drawFocusRect(Graphics g, int x, int y, int width, int height) {
        g.setColor(Color.black);
        g.setXORMode(Color.white);

        int i;
        for (i = 0; i < width; i += 2) {
            g.drawLine(x + i, y, x + i, y);
            g.drawLine(x + i, y + height - 1, x + i, y + height - 1);
        }

        for (i = 0; i < height; i += 2) {
            g.drawLine(x, y + i, x, y + i);
            g.drawLine(x + width - 1, y + i, x + width - 1, y + i);
        }

        g.setPaintMode();
    }

}
