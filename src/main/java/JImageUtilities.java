import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Static helpers for loading and converting the images shown by JBrowser in its JImageCanvas.
 * A failed load gives null, which JBrowser and the canvas take as "no image".
 */
public class JImageUtilities {

	private JImageUtilities() {
	}

	/**
	 * Reads the file with ImageIO. Returns null when the file cannot be read or no reader knows
	 * its format (ImageIO.read gives null then, e.g. for EPS).
	 */
	public static Image loadImageViaImageIO(String path) {
		try {
			Image img = ImageIO.read(new File(path));
			if (img == null) {
				msg("-E- no ImageIO reader for '" + path + "'");
			}
			return img;
		} catch (IOException e) {
			msg("-E- could not read '" + path + "': " + e.getMessage());
			return null;
		}
	}

	/**
	 * Loads the file through the AWT toolkit and waits until it is loaded completely, so width
	 * and height are known afterwards. The MediaTracker watches on behalf of c; without a
	 * component a plain one stands in. Returns null when loading fails or is interrupted.
	 */
	public static Image loadImageViaToolkit(String path, Component c) {
		// createImage instead of getImage, so a changed file is not served from the toolkit's
		// cache.
		Image img = Toolkit.getDefaultToolkit().createImage(path);
		Component beobachter = c;
		if (beobachter == null) {
			beobachter = new Component() {
			};
		}
		MediaTracker tracker = new MediaTracker(beobachter);
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			msg("-E- loading of '" + path + "' interrupted");
			return null;
		}
		if (tracker.isErrorID(0)) {
			msg("-E- could not load '" + path + "'");
			return null;
		}
		return img;
	}

	/**
	 * Returns the image as a BufferedImage: a BufferedImage as it is, any other (fully loaded)
	 * image drawn into a new ARGB one of the same size. Null stays null.
	 */
	public static Image getBufferedImage(Image img) {
		if (img == null || img instanceof BufferedImage) {
			return img;
		}
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if (w <= 0 || h <= 0) {
			msg("-E- image has no size, not converted: " + img);
			return null;
		}
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bi;
	}

	/**
	 * Returns a copy of the image in the screen's own format (from the component's
	 * GraphicsConfiguration, or the default screen's when the component has none yet), which the
	 * canvas can draw and zoom much faster. When that is not possible (no image, no screen) the
	 * input is returned.
	 */
	public static Image getCompatibleImage(Image img, Component c) {
		if (img == null || GraphicsEnvironment.isHeadless()) {
			return img;
		}
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if (w <= 0 || h <= 0) {
			return img;
		}
		GraphicsConfiguration gc = null;
		if (c != null) {
			gc = c.getGraphicsConfiguration();
		}
		if (gc == null) {
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		}
		int transparency = Transparency.TRANSLUCENT;
		if (img instanceof BufferedImage) {
			transparency = ((BufferedImage) img).getTransparency();
		}
		BufferedImage kopie = gc.createCompatibleImage(w, h, transparency);
		Graphics2D g = kopie.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return kopie;
	}

	/**
	 * Writes one line to the console.
	 */
	public static void msg(String s) {
		System.out.println(s);
	}
}
