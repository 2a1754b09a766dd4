package multivalent;

/**
 * Small stand-in for the outside document viewer library (Multivalent): the media adaptor of a
 * {@link Document} only keeps the zoom factor, which the browser applies as a scaled font size on
 * "reloadDocumentPage".
 */
public class MediaAdaptor {

    private float zoom = 1.0f;

    /**
     * Sets the zoom factor (1.0 = normal size); it takes effect on the next page reload.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** Returns the zoom factor. */
    public float getZoom() {
        return zoom;
    }
}
