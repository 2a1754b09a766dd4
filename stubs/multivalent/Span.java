package multivalent;

import javax.swing.text.Caret;

/**
 * Small stand-in for the outside document viewer library (Multivalent): the selection span of a
 * {@link Browser}, i.e. the text selected in its view.
 */
public class Span {

    private final Browser browser;

    Span(Browser browser) {
        this.browser = browser;
    }

    /** Tells whether some text is selected. */
    public boolean isSet() {
        Caret caret = browser.view().getCaret();
        return caret.getDot() != caret.getMark();
    }

    /** Removes the selection; the text and the scroll position stay as they are. */
    public void destroy() {
        browser.keepViewPosition(() -> {
            Caret caret = browser.view().getCaret();
            caret.setDot(caret.getDot());
        });
    }
}
