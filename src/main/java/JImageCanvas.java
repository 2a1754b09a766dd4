import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * An ImageCanvas is a <code>JComponent</code> that displays an 
 * <code>Image</code> object. It is centered inside the 
 * <code>JComponent</code>, and fills up excess space with background color.
 * <p>
 * The <code>ImageCanvas</code> reports a preferred size which is at least 
 * <code>(MIN_WIDTH, MIN_HEIGHT)</code> so that <code>JScrollPane</code> can
 * deal with it reasonably. <code>MIN_WIDTH</code>
 * and <code>MIN_HEIGHT</code> are chosen to hopefully fit any message text
 * it may display.
 */  
public class JImageCanvas extends JComponent 
  implements Scrollable {

  //======================================================================
  //----- constants -----
  //======================================================================

  /** minimal width of component */
  public static final int MIN_WIDTH = 400;
  
  /** minimum height of component */
  public static final int MIN_HEIGHT = 32;

  
  //======================================================================
  //----- variables -----
  //======================================================================

  /** debug mode switch */
  private static boolean debug = false;

  /** error message shown when supposed image but painting failed */
  private String MSG_BROKEN_IMAGE = "image broken (or unsupported format)";

  /** default "empty" background for this component (same as a JPanel
      uses) */
  private final Color DEFAULT_BACKGROUND = new JPanel().getBackground();
  
  /** minimal image size at this zoom factor. */
  private Dimension minImageSize;

  /** 
   * the zoom factor to apply when displaying the image. By default it equals
   * <code>1.0</code>, so a pixel on the image (once rendered) is equal to
   * 1 pixel on the screen.
   */
  private double zoom;

  /** 
   * origin of image, default is (0,0) 
   */
  private Point origin;

  /** image to show */
  private Image image;

  /** default message to display in lieu of image */
  private String messageText = "no image yet";

  /** 
   * rendering hints, i.e. quality of rendering algorithm to use when rendering
   * for screen display. <code>KEY_RENDERING: VALUE_RENDER_QUALITY</code> gives 
   *better results when magnifying images or during slow operations.
   *<code>KEY_RENDERING: VALUE_RENDER_SPEED</code> is good for
   * operations like panning across images.
   */
  private RenderingHints hints;

  //------ ruler overlay-related variables ------

  /** if switched on, a ruler line is drawn over the canvas */
  private boolean rulerMode = false;

  /** ruler start position */
  private int rx1,ry1;

  /** ruler end position */
  private int rx2,ry2;

  
  //======================================================================
  //----- methods and functions -----
  //======================================================================


  //-------------------------- construction ----------------------------

  /** constructor */
  public JImageCanvas() {
    super();
    zoom = 1.0;
    origin = new Point(0,0);
    hints = new RenderingHints(null);
    // Hints start out empty and are filled here, so a new canvas uses the fast, nearest-neighbour
    // mode until high quality is selected.
    selectRenderQuality(false);
  }
  

  //------------------------ state setters/getters -----------------------

  /** sets the image to show. may be null. */
  public void setImage(Image _image) {
    this.image = _image;
  }

  /** sets this component's zoom factor. */
  public void setZoom(double _zoom) {
    this.zoom = _zoom;
  }

  /** returns current zoom factor */
  public double getZoom() { return zoom; }


  /** sets a message in case we don't have an image */
  public void setMessageText(String s) {
    messageText = s;
  }

  /** gets the message text. */
  public String getMessageText() { return messageText; }

  /** sets the debug mode flag */
  public void setDebug(boolean b) {
    // The flag is static, so switching debug on or off here affects every canvas at once.
    debug = b;
  }

  /** 
   * reports whether painting is performed over entire area.
   * <code>repaint</code> will be automatically called on overlapping
   * Components.
   */
  public boolean isOpaque() { return true; }
  
  /** reports that children of this component do not overlap */
  public boolean isOptimizedDrawingEnabled() { return true; }


  /** 
   * selects rendering quality (subsampling etc.) to use when rendering
   * image. A common image viewer implementation will use high-quality
   * rendering for zooming and slow real-time operations (histogram
   * stretching, edge sharpening, etc) and lower quality for more time-
   * critical operations, e.g. panning).
   * @param b true sets to high-quality rendering, false to low-quality
   *   (i.e., fast turnaround) rendering.
   */
  public void selectRenderQuality(boolean b) {
    if (b)  {
      hints.put( RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY );
      hints.put( RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR );
    }
    else {
      hints.put( RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED );
      hints.put( RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
    }
  }

  

  //-------------------------- painting --------------------------

  public void paintComponent(Graphics g) {
    try {
      if (debug) msg("-#- paintComponent ...");
      long t1 = 0;
      long t2 = 0;
      Dimension size = getSize();
      
      t1 = System.currentTimeMillis();
      
      if (image != null) {
	int w = image.getWidth(null);
	int h = image.getHeight(null);
	
	//--- zoom-dependent variables ---
	
	int zw = (int) (w * zoom);
	int zh = (int) (h * zoom);

	//--- image is always centered on canvas ---
	
	int x = origin.x + size.width/2 - zw/2;
	// Example: a 300-pixel-wide image at zoom 1.5 gives zw = 450; on a 1000-pixel-wide canvas, x =
	// 500 - 225 = 275 plus origin.x. getImageCoordsForMousePosition must repeat this same
	// arithmetic.
	int y = origin.y + size.height/2 - zh/2;
	
	//--- fill up surrounding parts of canvas ---
      
	g.setColor(getBackground());
	// These four bands cover everything outside the image. When the image is larger than the
	// canvas, x or y goes negative and some widths or heights are zero or negative, so those bands
	// draw nothing.
	g.fillRect(0, 0, size.width, y);
	g.fillRect(0, y, x, size.height);
	g.fillRect(0, y+zh, size.width, size.height-(y+zh));
	g.fillRect(x+zw, 0, size.width-(x+zw), size.height);
	
	//--- paint the image at the calculated place ---
	
	if (g instanceof Graphics2D) {
	  ((Graphics2D) g).setRenderingHints(hints);
	}

	// Scales the whole w x h source onto the zw x zh target rectangle.
	g.drawImage(image, x, y, x+zw, y+zh, 0, 0, w, h, null);

	t2 = System.currentTimeMillis();
	if (debug) msg("-#- JImageCanvas.paintComponent took " + (t2-t1) + " msec.");
	// This warning is printed even when debug is off.
	if (t2-t1 > 400) {
	  msg("-W- ImageCanvas: very long paintComponent time, " + (t2-t1) + "msec");
	  msg("    image is " + image);
	  if (image instanceof BufferedImage)
	    msg("   color model is " + ((BufferedImage) image).getColorModel());
	}
      }
      else {
	g.setColor(this.getBackground());
	g.fillRect(0, 0, size.width, size.height);
	
	g.setColor(Color.red);
	g.drawString(messageText, 10, 20);
      }
      if (rulerMode) paintRuler(g);

      if (debug) msg("-#- paintComponent ok.");
    }
    catch (Throwable t) {
      // Any failure while painting is logged and swallowed so it does not escape into Swing's
      // paint cycle.
      msg("-E- in ImageCanvas.paintComponent: " + t);
      t.printStackTrace();
    }
  }

  /** paints ruler to an awt.Graphics. Must be in screen coords! */
  public void paintRuler(Graphics g) {
    // ndx and ndy form a 5-pixel vector along the ruler. Rotating it by 90 degrees gives a
    // 10-pixel tick across each end. Example: for dx = 100 and dy = 0, ndx = 5 and ndy = 0, so the
    // ticks run vertically from ry+5 to ry-5.
    int dx = rx2-rx1; int dy = ry2-ry1;
    double len = Math.sqrt((dx*dx)+(dy*dy));
    // A zero-length ruler divides by 1 instead of 0. Its ticks then shrink to a point and no label
    // is drawn.
    double norm = (len == 0) ? 1 : len;
    int ndx = ((int) Math.round(5*((double) dx) / norm));
    int ndy = ((int) Math.round(5*((double) dy) / norm));
    g.setColor(Color.red);
    g.drawLine(rx1, ry1, rx2, ry2);
    g.drawLine(rx1-ndy, ry1+ndx, rx1+ndy, ry1-ndx);
    g.drawLine(rx2-ndy, ry2+ndx, rx2+ndy, ry2-ndx);
    if (len > 0) {
      g.drawString("" + (int) len, rx2+10, ry2+10);
    }
  }

  //-------------------- bounding box calculations --------------------

  /** returns a non-zero bounding box */
  public Dimension getPreferredSize() {
    try {
      if (image == null) {
	return new Dimension(MIN_WIDTH, MIN_HEIGHT);
      }
      else {
	// Example: a 300x20 image at zoom 1.0 reports 400x32.
	int w = (int) Math.max(MIN_WIDTH, zoom*image.getWidth(null));
	int h = (int) Math.max(MIN_HEIGHT, zoom*image.getHeight(null));
	// if this canvas' parent is a JViewport, we will occupy at least
	// its full area.
	Container parent = getParent();
	// Inside a viewport, the canvas is at least as large as the visible area, so the centred image
	// and background fill it entirely.
	if (parent instanceof JViewport) {
	  Dimension psize = parent.getSize();
	  if (psize.width>w) w = psize.width;
	  if (psize.height>h) h = psize.height;
	}
	return new Dimension(w, h);
      }
    }
    catch (Exception e) {
      msg("-E- ImageCanvas.getPreferredSize: " + e + " using default.");
      return new Dimension(MIN_WIDTH, MIN_HEIGHT);
    }
  }

  public Dimension getMinimumSize() {
    return new Dimension(MIN_WIDTH, MIN_HEIGHT);
  }

  //-------------------- Scrollable interface implementation ----------------

  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  /**
   * The viewport never forces the canvas to its own size. Scrollbars appear once the preferred
   * size exceeds it.
   */
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

  public boolean getScrollableTracksViewportWidth() {
    return false;
  }

  /** 
   * increment to scroll by when an arrow key is pressed. Scrolls in
   * increments of 1/20th of the image size.
   */
  public int getScrollableUnitIncrement(Rectangle viewportSize, 
 					int orientation,
 					int direction) {
    if (image == null) return 1; // trivial case, no image
    // Increments come from the zoomed image size, and are at least one pixel.
    if (orientation == SwingConstants.HORIZONTAL)
      return Math.max(1, (int) (zoom*image.getWidth(null) / 20));
    else 
      return Math.max(1, (int) (zoom*image.getHeight(null) / 20));
  }

  /** increment when user wants to scroll by a block, e.g. by pressing PgUp
      or PgDown. Makes it a fifth of the image size. */
  public int getScrollableBlockIncrement(Rectangle viewportSize, 
 					 int orientation, 
 					 int direction) {
    if (image == null) return 1;
    if (orientation == SwingConstants.HORIZONTAL)
      return Math.max(1, (int) (zoom*image.getWidth(null) / 5));
    else 
      return Math.max(1, (int) (zoom*image.getHeight(null) / 5));
  }

  // ----------------------- default event processing -----------------------

  /** make keyboard-focusable to get scrolling via keyboard */
  public boolean isFocusable() { return true; }
  
  // ----------------------- ruler modifiers -------------------------

  public boolean isRulerEnabled() { 
    return rulerMode; 
  }
  
  public void setRulerEnabled(boolean b) {
    this.rulerMode = b;
    // will be drawn by next paint call.
    repaint();
  }

  public void setRulerPosition(int x1,int y1,int x2, int y2) {
    int x,y,w,h;
    x = Math.min(Math.min(rx1,rx2),Math.min(x1,x2));
    y = Math.min(Math.min(ry1,ry2),Math.min(y1,y2));
    w = Math.max(Math.max(rx1,rx2),Math.max(x1,x2)) - x;
    h = Math.max(Math.max(ry1,ry2),Math.max(y1,y2)) - y;

    // The union box of the old and new ruler is computed before the fields are overwritten;
    // otherwise the old line would not be erased.
    rx1 = x1; ry1 = y1; rx2 = x2; ry2 = y2;
    // repaint the area covering old and new ruler, including its label
    paintImmediately(x-20,y-20,w+150,h+50);
  }

  
  //============================ coordinate conversion ====================

  /** convenience method for converting mouse screen position into 
   * pixel coordinates on the image itself.
   * Returns null in case the position is outside the canvas' image.
   */
  public Point getImageCoordsForMousePosition(Point mousePosition) {
    if (image == null) return null;
    Dimension size = getSize();
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    
    //--- zoom-dependent variables ---
      
    int zw = (int) (w * zoom);
    int zh = (int) (h * zoom);
    
    //--- image is centered on canvas ---
    
    int x0 = origin.x + size.width/2 - zw/2;
    int y0 = origin.y + size.height/2 - zh/2;
    
    //-- position outside of image? ---
    if (mousePosition.x < x0) return null;
    if (mousePosition.y < y0) return null;
    // These bounds are inclusive, so dx can equal zw and map to ix == w; the check below rejects
    // that edge.
    if (mousePosition.x > x0+zw) return null;
    if (mousePosition.y > y0+zh) return null;
    
    //--- scale to get actual image position ---
    
    int dx = mousePosition.x - x0;
    int dy = mousePosition.y - y0;
    
    // Example: at zoom 2, dx = 7 maps to image column 3.
    int ix = (int) (dx / zoom);
    int iy = (int) (dy / zoom);

    if ((ix < w) && (iy < h))
      return new Point(ix,iy);
    
    return null;
  }

  // ----------------------------- utilities -------------------------------
  
  /** message output */
  public static void msg(String s) {
    JImageUtilities.msg(s);
  }


}
