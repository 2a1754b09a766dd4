/**
 * Runs a piece of work of a card on its own thread, so the window does not block while it runs.
 * Subclasses (anonymous ones inside JZettel) put the work into construct and call start.
 * <p>
 * The field is private and has a name no card uses, because the anonymous subclasses name the
 * card's fields (Browser, typ, messages, pdfdatei, ...) without qualification.
 */
public abstract class JSwingWorker {

	/**
	 * The card the work belongs to.
	 */
	private final JZettel werkVater;

	/**
	 * @param vater
	 *            The card that starts the work; getVater returns it.
	 */
	public JSwingWorker(JZettel vater) {
		werkVater = vater;
	}

	/**
	 * The work itself. It runs on the background thread; its return value is not used.
	 */
	public abstract Object construct();

	/**
	 * Returns the card given to the constructor.
	 */
	public JZettel getVater() {
		return werkVater;
	}

	/**
	 * Starts a new thread that runs construct once, and returns at once.
	 */
	public void start() {
		Thread werkFaden = new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}, "JSwingWorker");
		werkFaden.start();
	}
}
