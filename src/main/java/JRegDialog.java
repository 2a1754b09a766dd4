import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.tree.DefaultTreeModel;

/**
 * Small window with a progress bar, shown by the search mask while the complete register is
 * built. Everything runs on the event thread: JSuchen shows this dialog (non-modal, so setVisible
 * returns at once), calls startFortschritt, which builds the register and opens it, and hides the
 * dialog again. Since the event thread is busy meanwhile, each progress step paints the dialog
 * at once instead of waiting for a repaint.
 */
public class JRegDialog extends javax.swing.JDialog {

	/**
	 * defines the local messages bundle
	 */
	ResourceBundle messages = JSynapsen.messages;

	/**
	 * The dialog whose register is being built; null at any other time, so incFortschritt does
	 * nothing when makeRegister runs without a dialog (the register rebuilding itself on focus).
	 */
	private static JRegDialog Laufend;

	JProgressBar Fortschritt;

	/**
	 * @param owner
	 *            The search mask (JSuchen) whose makeRegister builds the register.
	 * @param modal
	 *            Passed on to JDialog. JSuchen passes false: a modal dialog would block in
	 *            setVisible(true) before startFortschritt could run.
	 */
	public JRegDialog(JFrame owner, boolean modal) {
		super(owner, modal);
		setTitle(messages.getString("Register_Gesamtregister"));
		Fortschritt = new JProgressBar(0, 100);
		Fortschritt.setStringPainted(true);
		Fortschritt.setPreferredSize(new Dimension(300, 22));
		Fortschritt.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(Fortschritt, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Builds the complete register with the owner's makeRegister, which reports its progress
	 * through incFortschritt, and opens it in a new JRegister window before returning.
	 */
	public void startFortschritt() {
		Fortschritt.setValue(0);
		Laufend = this;
		zeichnen();
		try {
			DefaultTreeModel model = ((JSuchen) getOwner()).makeRegister();
			new JRegister(model).showGesamt(true);
		} finally {
			Laufend = null;
		}
	}

	/**
	 * Sets the progress to n percent (0 to 100, absolute, not added) and paints it at once. Does
	 * nothing while no register is being built in a dialog.
	 */
	public static void incFortschritt(int n) {
		JRegDialog dialog = Laufend;
		if (dialog != null) {
			dialog.Fortschritt.setValue(n);
			dialog.zeichnen();
		}
	}

	/**
	 * Paints the whole dialog immediately. The whole pane rather than only the bar, because the
	 * first regular paint of the freshly shown dialog is still waiting on the busy event thread.
	 */
	void zeichnen() {
		JRootPane r = getRootPane();
		r.paintImmediately(0, 0, r.getWidth(), r.getHeight());
	}
}
