import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * Small utility class to display the wait cursor. Class implements the Cursors
 * interface to handle the display of the mouse cursor.
 */
public class JCursor implements Cursors {
    /**
     * Sets the wait cursor for the given component.
     * 
     * @param comp
     *            the component whose top level window will display the wait
     *            cursor.
     */
    public void startWaitCursor(JComponent comp) {
        // The component must already be in a window whose top level is a RootPaneContainer, such
        // as a JFrame or JDialog.
        RootPaneContainer root = (RootPaneContainer) comp.getTopLevelAncestor();
        root.getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The visible glass pane covers the whole window, so the wait cursor shows everywhere in
        // it.
        root.getGlassPane().setVisible(true);
    }

    /**
     * Removes the wait cursor.
     * 
     * @param comp
     *            the component whose top level window displays the wait
     *            cursor.
     */
    public void stopWaitCursor(JComponent comp) {
        RootPaneContainer root = (RootPaneContainer) comp.getTopLevelAncestor();
        root.getGlassPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Hiding the glass pane again gives the window's own components back their cursors.
        root.getGlassPane().setVisible(false);
    }
}
