/*
 * Shared AWT wait and default cursors, for any class implementing this interface.
 */
import java.awt.Cursor;

interface Cursors {
    Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
}
