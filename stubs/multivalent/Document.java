package multivalent;

import javax.swing.JScrollPane;

/**
 * Small stand-in for the outside document viewer library (Multivalent): the document shown in a
 * {@link Browser}, with its scrollbar policy and its {@link MediaAdaptor} (zoom).
 */
public class Document {

    /** Scrollbars are never shown. */
    public static final byte SCROLLBAR_NEVER = 0;
    /** Scrollbars are shown when the document is larger than the view. */
    public static final byte SCROLLBAR_AS_NEEDED = 1;
    /** Scrollbars are always shown. */
    public static final byte SCROLLBAR_ALWAYS = 2;

    private final JScrollPane scroll;
    private final MediaAdaptor mediaAdaptor = new MediaAdaptor();

    Document(JScrollPane scroll) {
        this.scroll = scroll;
    }

    /**
     * Sets when the scrollbars of the view are shown: 0 never, 1 as needed, 2 always.
     */
    public void setScrollbarShowPolicy(byte policy) {
        if (policy == SCROLLBAR_NEVER) {
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        } else if (policy == SCROLLBAR_ALWAYS) {
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        } else {
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
    }

    /** Returns the media adaptor, which holds the zoom factor. */
    public MediaAdaptor getMediaAdaptor() {
        return mediaAdaptor;
    }
}
