package multivalent;

/**
 * Small stand-in for the outside document viewer library (Multivalent), which no package registry
 * serves: it only hands out {@link Browser} components that show PDF, HTML and text files.
 */
public class Multivalent {

    private static final Multivalent INSTANCE = new Multivalent();

    private Multivalent() {
    }

    /**
     * Returns the one instance of the viewer library; never throws.
     */
    public static Multivalent getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a new, empty browser component.
     *
     * @param name
     *            the name of the browser instance
     * @param systemName
     *            the name of the behaviour set (only "Basic" is used; ignored here)
     * @param standalone
     *            whether the browser runs in a window of its own (ignored here)
     */
    public Browser getBrowser(String name, String systemName, boolean standalone) {
        return new Browser(name);
    }
}
