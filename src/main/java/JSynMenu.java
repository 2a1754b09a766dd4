/*
 * Builds the Edit and Formatting menus for one text pane and routes each menu command to the
 * window that owns the pane. The constructor stores the owner, the window kind string and the
 * pane, and indexes the pane's own actions by name; getStilLagen registers three colored text
 * styles on the pane. Most menu items get a listener inner class that checks the kind string and
 * casts the owner to JZettel, JDescZettel or JBericht before calling a method on it. Undo and redo
 * share one UndoManager fed by the listener from getUndoEditListener, and createEditMenu must run
 * before that listener gets an edit, since it creates the two actions the listener refreshes.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class JSynMenu {
    /**
	 * Das Modell eines Menüs für einen Text
	 * ausgerichtet an das Textfeld eines Zettels oder Berichts;
     * dieses ist ein Utility der Klasse für die Zettel
	 */
	Hashtable actions;
    /**
     * Window kind, compared case-insensitively against "JZettel", "JDescZettel" and "JBericht" by
     * the listeners that dispatch; any other value skips their calls on the owner.
     */
    String Gattung;
    /**
     * Owner window; it must be an instance of the class named by Gattung, otherwise the casts in
     * the listeners throw ClassCastException, which they catch and print.
     */
    Object Eltern;
    /**
     * The pane that getStilLagen adds styles to and whose current font the font dialog starts
     * from.
     */
    JTextPane FeldReport;
    
    
    
  /**
   * 
   * @param parent Von wem das Utility aufgerufen wird
   * @param Bericht Das Textfeld
   * @param type Welche Sorte Fenster (JZettel, JDescZettel oder JBericht) es ist
   */
	public JSynMenu(Object parent, JTextPane Bericht, String type) {
	Eltern = parent;
	Gattung = type;
	FeldReport = Bericht;
    createActionTable(Bericht);
    }
    /**
     * Indexes the pane's getActions() by name; when two actions share a name, the later one in the
     * array replaces the earlier.
     */
    private void createActionTable(JTextComponent textComponent) { 
    actions = new Hashtable();
        Action[] actionsArray = textComponent.getActions();
        for (int i = 0; i < actionsArray.length; i++) {
            Action a = actionsArray[i];
            actions.put(a.getValue(Action.NAME), a);
       }   
    }
     /**
     * Erzeugt die Schriftschnitte (normal schwarz, hyperlink blau, rot) und legt sie als Stile im Feld an
     * @return normal, hyperlink und rot
     */
    public SimpleAttributeSet[] getStilLagen() {
    // Index 0 is black, 1 blue and 2 red; all three use the Lucida Grande family and differ only
    // in foreground color.
    SimpleAttributeSet[] attrs = new SimpleAttributeSet[3];
    attrs[0] = new SimpleAttributeSet();
    	StyleConstants.setFontFamily(attrs[0], "Lucida Grande");
    	StyleConstants.setForeground(attrs[0], Color.black);
    attrs[1] = new SimpleAttributeSet();
    	StyleConstants.setFontFamily(attrs[1], "Lucida Grande");
    	StyleConstants.setForeground(attrs[1], Color.blue);
    attrs[2] = new SimpleAttributeSet();
    	StyleConstants.setFontFamily(attrs[2], "Lucida Grande");
    	StyleConstants.setForeground(attrs[2], Color.red);
    	// The blue set becomes the style "hyperlink", the black one "normal" and the red one
    	// "rot"; none has a parent style, so they resolve no attributes from another style.
    	Style st =  FeldReport.addStyle("hyperlink", null);
    	Style df = FeldReport.addStyle("normal", null);
    	Style rf = FeldReport.addStyle("rot", null);
    	st.addAttributes(attrs[1]);
    	df.addAttributes(attrs[0]);
    	rf.addAttributes(attrs[2]);
    	return attrs;
    }
    /**
     * Returns null when no action of the pane carries that name.
     */
    private Action getActionByName(String name) {
    	return (Action) actions.get(name);
       }    
    /**
     * Returns a new listener on each call; all of them feed the same undo manager, so registering
     * more than one on a document records each edit more than once.
     */
    public MyUndoableEditListener getUndoEditListener() {
        return new MyUndoableEditListener();
       }
    protected JMenu createEditMenu() {
	JMenu menu = new JMenu(messages.getString("Menu_Edieren"));
	JMenuItem item = new JMenuItem();
	// Storing the actions in fields lets MyUndoableEditListener and each action refresh the
	// other's state; calling this method again replaces them, and the earlier menu's items keep
	// the old actions.
	undoAction = new UndoAction(); 
	item.setAction(undoAction);
	// META_MASK is the Command key on a Mac. Redo below adds shift.
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.META_MASK));
	menu.add(item);
	item = new JMenuItem();
	redoAction = new RedoAction();
	item.setAction(redoAction);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.META_MASK | InputEvent.SHIFT_MASK));
	menu.add(item);
	menu.addSeparator();
	item = new JMenuItem();
	// The DefaultEditorKit actions are TextActions, so they work on the text component that last
	// had focus rather than on FeldReport directly; only their label is replaced with the bundle
	// text.
	Action a = new DefaultEditorKit.CopyAction();
	a.putValue(Action.NAME, messages.getString("KnopfCopy"));
	item.setAction(a);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK));
	menu.add(item);
	item = new JMenuItem();
	a = new DefaultEditorKit.PasteAction();
	a.putValue(Action.NAME, messages.getString("Menu_Einfuegen"));
	item.setAction(a);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK));
	menu.add(item);
	item = new JMenuItem();
	a = new DefaultEditorKit.CutAction();
	a.putValue(Action.NAME, messages.getString("Menu_Ausschneiden"));
	item.setAction(a);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_MASK));
	menu.add(item);
	// This and the next item use plain listeners instead of Actions, so their labels come straight
	// from the bundle.
	item = new JMenuItem(messages.getString("Menu_Kopieren_mit_Nachweis"));
	ycopyListener ycop = new ycopyListener();
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.META_MASK));
	item.addActionListener(ycop);
	menu.add(item);
	item = new JMenuItem(messages.getString("Menu_Kopieren_als_FN"));
	mcopyListener mcop = new mcopyListener();
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.META_MASK));
	item.addActionListener(mcop);
	menu.add(item);
    menu.addSeparator();
	item = new JMenuItem(messages.getString("Menu_Alles_markieren"));
	markListener mark = new markListener();
	item.addActionListener(mark);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_MASK));
	menu.add(item);
    menu.addSeparator();
    item = new JMenuItem(messages.getString("Menu_Verschlagworten"));
    // A modifier of 0 binds the bare F1 key; F2 and F3 below work the same way.
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    schlagListener gsp = new schlagListener();
	item.addActionListener(gsp);
	menu.add(item);
    item = new JMenuItem(messages.getString("Menu_Verknuepfen"));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
    knuffListener verk = new knuffListener();
	item.addActionListener(verk);
	menu.add(item);

	menu.addSeparator();
	item = new JMenuItem(messages.getString("Menu_Datei_hinzu"));
	addListener hinzu = new addListener();
	item.addActionListener(hinzu);
	menu.add(item);

	item = new JMenuItem(messages.getString("Menu_Bericht_als_Datei_speichern"));
	saveListener speich = new saveListener();
	item.addActionListener(speich);
	menu.add(item);

	menu.addSeparator();
	item = new JMenuItem(messages.getString("Menu_Begriffe_suchen"));
	suchListener such = new suchListener();
	item.setMnemonic(KeyEvent.VK_F);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_MASK));
	item.addActionListener(such);
	menu.add(item);

	item = new JMenuItem(messages.getString("Menu_Weitersuchen"));
	wsuchListener wsuch = new wsuchListener();
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
	item.addActionListener(wsuch);
	menu.add(item);

    menu.addSeparator();
	item = new JMenuItem(messages.getString("Print_Print"));
	druckListener dr = new druckListener();
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.META_MASK));
	item.addActionListener(dr);
	menu.add(item);

    // Eintrag 7 ist "Kopieren als FN", das nur der JZettel kann
    if (Gattung.equalsIgnoreCase("JDescZettel")) {
    	// The index counts separators too: undo 0, redo 1, separator 2, copy 3, paste 4, cut 5,
    	// the ycopyListener item 6 and the mcopyListener item 7, so adding an item above it shifts
    	// that position; for JBericht the item stays enabled, though its listener does nothing
    	// there.
    	menu.getItem(7).setEnabled(false);
    }
	return menu;
    }      
    /**
     * Bold, italic and underline go through the owner's own methods, while the size, family and
     * color entries are StyledEditorKit actions that change the attributes of the selection in the
     * focused editor pane.
     */
    protected JMenu createStyleMenu() {
    JMenu menu = new JMenu(messages.getString("Menu_Formatierung"));
    JMenuItem item = new JMenuItem(messages.getString("Menu_Fettdruck"));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.META_MASK));
    fettListener fett = new fettListener();
    item.addActionListener(fett);
    menu.add(item);
    item = new JMenuItem(messages.getString("Menu_Kursiv"));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.META_MASK));
    kursListener kurs = new kursListener();
    item.addActionListener(kurs);
    menu.add(item);
    item = new JMenuItem(messages.getString("Menu_Unterstrichen"));
    untListener unterr = new untListener();
    item.addActionListener(unterr);
    menu.add(item);
    menu.addSeparator();
    item = new JMenuItem(messages.getString("Font_Wahl"));
    fontListener son = new fontListener();
    item.addActionListener(son);
    menu.add(item);

    // The first argument is the label and the second the point size, e.g. the "18" entry sets 18
    // pt; menu.add wraps each action in a new item labelled by that name.
    Action act = new StyledEditorKit.FontSizeAction("10", 10);
    menu.add(act);
    act = new StyledEditorKit.FontSizeAction("11", 11);
    menu.add(act);
    act = new StyledEditorKit.FontSizeAction("12", 12);
    menu.add(act);
    act = new StyledEditorKit.FontSizeAction("13", 13);
    menu.add(act);
    act = new StyledEditorKit.FontSizeAction("14", 14);
    menu.add(act);
    act = new StyledEditorKit.FontSizeAction("18", 18);
    menu.add(act);

    menu.addSeparator();    
    act = new StyledEditorKit.FontFamilyAction(messages.getString("Menu_Serifenlos"), "Lucida Grande" );
    menu.add(act);
    act = new StyledEditorKit.FontFamilyAction(messages.getString("Menu_Schreibmaschine"), "Monospaced" );
    menu.add(act);

    menu.addSeparator();
    act = new StyledEditorKit.ForegroundAction(messages.getString("Rote_Schrift"), Color.red);
    menu.add(act);

    // The RGB triple 0, 150, 100 gives the green entry.
    act = new StyledEditorKit.ForegroundAction(messages.getString("Menu_Gruen"), new Color(0, 150, 100));
    menu.add(act);

    act = new StyledEditorKit.ForegroundAction(messages.getString("Menu_Schwarz"), Color.black);
    menu.add(act);

    return menu;
    }
    /**
     * Every listener below follows the same shape: Gattung picks the cast, a Gattung matching none
     * of the branches does nothing, and any exception, including a failed cast, is caught and only
     * its message printed to standard output, so no failure reaches the menu.
     */
    class addListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
		if (Gattung.equalsIgnoreCase("JZettel")) {
		JZettel j = (JZettel) Eltern;
		j.hinzufuegen();
		}
		else if (Gattung.equalsIgnoreCase("JDescZettel")) {
		JDescZettel j = (JDescZettel) Eltern;
		j.hinzufuegen();
		}
		else if (Gattung.equalsIgnoreCase("JBericht")) {
		JBericht j = (JBericht) Eltern;
		j.hinzufuegen();
		}
		}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    class saveListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
		if (Gattung.equalsIgnoreCase("JZettel")) {
		JZettel j = (JZettel) Eltern;
		j.speichern();
		}
		else if (Gattung.equalsIgnoreCase("JDescZettel")) {
		JDescZettel j = (JDescZettel) Eltern;
		j.speichern();
		}
		else if (Gattung.equalsIgnoreCase("JBericht")) {
		JBericht j = (JBericht) Eltern;
		j.speichern();
		}
		}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    class markListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
		if (Gattung.equalsIgnoreCase("JZettel")) {
		JZettel j = (JZettel) Eltern;
		// For JZettel the pane is reached through its field Bericht, for the other two kinds
		// through FeldReport.
		j.Bericht.selectAll();
		}
		else if (Gattung.equalsIgnoreCase("JDescZettel")) {
		JDescZettel j = (JDescZettel) Eltern;
		j.FeldReport.selectAll();
		}
		else if (Gattung.equalsIgnoreCase("JBericht")) {
		JBericht j = (JBericht) Eltern;
		j.FeldReport.selectAll();
		}
		}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    class fettListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;	
	j.fetten();
	}
	else if (Gattung.equalsIgnoreCase("JDescZettel")) {
	JDescZettel j = (JDescZettel) Eltern;	
	j.fetten();
	}
	else if (Gattung.equalsIgnoreCase("JBericht")) {
	JBericht j = (JBericht) Eltern;
	j.fetten();
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    class kursListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;	
	j.kursivieren();
	}
	else if (Gattung.equalsIgnoreCase("JDescZettel")) {
	JDescZettel j = (JDescZettel) Eltern;	
		j.kursivieren();
		}
	else if (Gattung.equalsIgnoreCase("JBericht")) {
	JBericht j = (JBericht) Eltern;
	j.kursivieren();
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    class untListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;
	j.untern();
	}
	else if (Gattung.equalsIgnoreCase("JDescZettel")) {
	JDescZettel j = (JDescZettel) Eltern;
	j.untern();
	}
	else if (Gattung.equalsIgnoreCase("JBericht")) {
	JBericht j = (JBericht) Eltern;
	j.untern();
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    /**
     * 
     *  Verknüpfen
     */
   class knuffListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;
	j.knupfen();
	}
	else if (Gattung.equalsIgnoreCase("JDescZettel")) {
	JDescZettel j = (JDescZettel) Eltern;
	j.knupfen();
	}
	else if (Gattung.equalsIgnoreCase("JBericht")) {
	JBericht j = (JBericht) Eltern;
	j.knupfen();
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
   /**
    * 
    * Kopieren mit Nachweis  
    */
   class ycopyListener implements ActionListener {
    	/**
    	 * Only JZettel and JDescZettel owners are handled, both with false passed to nachtragen;
    	 * for JBericht the command does nothing.
    	 */
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;
	j.nachtragen(false);
	}
	else if (Gattung.equalsIgnoreCase("JDescZettel")) {
	JDescZettel j = (JDescZettel) Eltern;
	j.nachtragen(false);
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    class mcopyListener implements ActionListener {
    	/**
    	 * Only a JZettel owner reacts; the item is disabled for JDescZettel and stays enabled but
    	 * inert for JBericht.
    	 */
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;
	j.makeFN(true);
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    /**
     * 
    *  Verschlagworten
     *
     */
   class schlagListener implements ActionListener {
    	/**
    	 * JZettel uses topfschlagen while the other two kinds use schlagen.
    	 */
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;
	j.topfschlagen();
	}
	else if (Gattung.equalsIgnoreCase("JDescZettel")) {
	JDescZettel j = (JDescZettel) Eltern;
	j.schlagen();
	}
	else if (Gattung.equalsIgnoreCase("JBericht")) {
	JBericht j = (JBericht) Eltern;
	j.schlagen();
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    /**
     * 
     * Begriffe suchen
     *
     */
   class suchListener implements ActionListener {
    	/**
    	 * Search and continue search reach only JZettel and JDescZettel owners; with JBericht both
    	 * items do nothing.
    	 */
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;
	j.suchen();
	}
	else if (Gattung.equalsIgnoreCase("JDescZettel")) {
	JDescZettel j = (JDescZettel) Eltern;
	j.suchen();
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    class wsuchListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
	if (Gattung.equalsIgnoreCase("JZettel")) {
	JZettel j = (JZettel) Eltern;
	j.weitersuchen();
	}
	else if (Gattung.equalsIgnoreCase("JDescZettel")) {
	JDescZettel j = (JDescZettel) Eltern;
	j.weitersuchen();
	}
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
   /**
    * 
    * Drucken des Zettels
    *
    */
   class druckListener implements ActionListener {
    	/**
    	 * The cast does not check Gattung, so unless the owner is a JZettel it throws
    	 * ClassCastException and only the message is printed.
    	 */
    	public void actionPerformed(ActionEvent e) {
	try {
		JZettel j = (JZettel) Eltern;
		j.printCard();
		}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
	class fontListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
	try {
    	// A fresh JDialog serves as owner for the chooser and is disposed together with it
    	// afterwards.
    	JDialog fcEltern = new JDialog();
    	JFontWahl fc = new JFontWahl(fcEltern, true, FeldReport.getFont() );
		fc.setVisible(true);
	// The fonts are compared by reference, so a chooser returning an equal but distinct Font
	// object still counts as a change; only a JZettel owner applies it, with false as second
	// argument.
	if (FeldReport.getFont() != fc.getSelectedFont()) {
	if (Gattung.equalsIgnoreCase("JZettel")) {
		JZettel j = (JZettel) Eltern;
		j.changeFont(fc.getSelectedFont(), false);
	}}
	fc.dispose();
	fcEltern.dispose();
	}
	catch (Exception ex) {
		System.out.println("Problem: " + ex.getMessage());
	}
	}
	}
    class MyUndoableEditListener implements UndoableEditListener {
    	/**
    	 * Records the edit in the shared manager, then refreshes both actions, since a new edit
    	 * enables undo and discards any redoable edits; undoAction and redoAction exist only after
    	 * createEditMenu has run.
    	 */
    	public void undoableEditHappened(UndoableEditEvent e) {
	undo.addEdit(e.getEdit());
	undoAction.updateUndoState();
	redoAction.updateRedoState();
				}}
    class UndoAction extends AbstractAction {
    	public UndoAction() {
    	super("Undo");
	setEnabled(false);
    				}
    	public void actionPerformed(ActionEvent e) { zurueck(); }
    	/**
    	 * If nothing can be undone the manager throws CannotUndoException, which is only logged;
    	 * both states are refreshed either way, as an undo makes redo available.
    	 */
    	public void zurueck() {
	try {
		undo.undo();
	} catch (CannotUndoException ex) {
		System.err.println("Unable to undo.");	   
	}
	updateUndoState();
	redoAction.updateRedoState();
				}
    	/**
    	 * Enabled with the manager's undo presentation name as label while an edit can be undone,
    	 * otherwise disabled and labelled "Undo" again.
    	 */
    	protected void updateUndoState() {
	if (undo.canUndo()) {
		setEnabled(true);
		putValue(Action.NAME, undo.getUndoPresentationName());
				}
	else {
		setEnabled(false);
		putValue(Action.NAME, "Undo");
				}
				}}
    class RedoAction extends AbstractAction {
    	public RedoAction() {
	super("Redo");
	setEnabled(false);
			}
    	public void actionPerformed(ActionEvent e) { voran(); }
    	/**
    	 * Mirrors zurueck: redo failures are only logged, and undo state is refreshed because a
    	 * redone edit can be undone again.
    	 */
    	public void voran() {
	try { 
		undo.redo();
	} catch (CannotRedoException ex) {
		System.err.println("Unable to redo.");	   
	}
	updateRedoState();
	undoAction.updateUndoState();
	}
    	protected void updateRedoState() {
	if (undo.canRedo()) {
		setEnabled(true);
		putValue(Action.NAME, undo.getRedoPresentationName());
				}
	else {
		setEnabled(false);
		putValue(Action.NAME, "Redo");
				}
				}}
    /**
     * Field initializers run before the constructor body, so this holds the bundle
     * JSynapsen.messages refers to when the object is created; a later reassignment of that field
     * is not seen.
     */
    ResourceBundle messages = JSynapsen.messages;
    /**
     * One manager per menu object, shared by the edit listener and both actions.
     */
    protected UndoManager undo = new UndoManager();
    protected UndoAction undoAction;
    protected RedoAction redoAction;
}
