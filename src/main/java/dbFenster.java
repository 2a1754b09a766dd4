/*
 * Shows a small progress window whose bar run moves through fixed values with one-second pauses
 * before hiding and disposing the window; closing it by hand exits the application.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class dbFenster extends JFrame {

    public dbFenster() {
        initComponents();
    	// Runs after pack in initComponents, so this fixed size of 150 by 90 replaces the packed
    	// size.
    	setSize(150, 90);
    }
	private JPanel jPanel1;
    public JProgressBar Fortschritt;
    private void initComponents() {
    	jPanel1 = new JPanel();
    	Fortschritt = new JProgressBar();
    	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	setBackground(new Color(0, 128, 193));
    	setResizable(false);



    	jPanel1.setLayout(new BorderLayout());
    	jPanel1.setBackground(new Color(0, 128, 193));
    	Fortschritt.setStringPainted(true);
    	jPanel1.add(Fortschritt, BorderLayout.CENTER);
    	getContentPane().add(jPanel1, BorderLayout.CENTER);
    	pack();
    }
    /**
     * Posts the update to the event thread, so callers off that thread can step the bar; the final
     * copy lets the anonymous Runnable read the value.
     */
    public void stepFortschritt(int i) {
	final int value = i;
    Runnable runner = new Runnable() {
	    public void run() {
	    Fortschritt.setValue(value);            
	}
	};
	SwingUtilities.invokeLater(runner);
    	}
	public void run() {
	try {
	setVisible(true);
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	Fortschritt.setMinimum(0);
	Fortschritt.setMaximum(100);
	Fortschritt.setVisible(true);
	// These three are queued back to back, so the bar can jump straight to 50.
	stepFortschritt(10);
    stepFortschritt(30);
	stepFortschritt(50);
	Thread.sleep(1000);
	stepFortschritt(80);
	Thread.sleep(1000);
	stepFortschritt(99);
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	}
	catch (InterruptedException ie) {
	ie.printStackTrace();
			}
    setVisible(false);
    dispose();
    System.out.println("Ausgelöst.");
    }
}
