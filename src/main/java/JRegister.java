/*
 * Shows a tree of entries in a frame and opens or raises a window for the entry picked by
 * double-click, Space or Enter. Open windows are tracked in two parallel vectors on JSynapsen:
 * Zeiger holds each window's keyword, and ZeigFen holds the window at the same index. A keyword
 * already in Zeiger brings its window to the front; any other keyword gets a new JZettel. One
 * frame class serves several roles: the total register (showGesamt), a list of open windows
 * (aktualZeiger, refreshZeiger, removeZeiger, showBlick) and search results (showErg).
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class JRegister extends JFrame {

	/**
	 * Needs treeModel, which only the one-argument constructor sets; reload repaints the tree
	 * after the node is detached.
	 */
	public void removeZeiger(DefaultMutableTreeNode Gabe) {
		treeModel.removeNodeFromParent(Gabe);
		treeModel.reload();
	}

	/**
	 * Inserting at child index 0 puts the newest entry first. The returned node is what a caller
	 * must keep and later pass to removeZeiger, as showGesamt and JRegister_windowClosing do
	 * through Gabe.
	 */
	public DefaultMutableTreeNode refreshZeiger(String Keyword) {

		DefaultMutableTreeNode Gabe = new DefaultMutableTreeNode(Keyword);
		treeModel.insertNodeInto(Gabe, (DefaultMutableTreeNode) treeModel.getRoot(), 0);
		treeModel.reload();
		return Gabe;
	}

	/**
	 * Builds a fresh model and leaves treeModel alone. Each keyword is inserted at index 0, so the
	 * order is reversed: Zeiger [A, B, C] gives C, B, A under the root.
	 */
	public DefaultTreeModel aktualZeiger() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(messages.getString("Register_Aktuelle_Zettel"));
		DefaultTreeModel tree = new DefaultTreeModel(root);
		DefaultMutableTreeNode Gabe;
		JSynapsen parent = (JSynapsen) this.getParent();
		Vector Zeig = parent.Zeiger;

		if (!Zeig.isEmpty()) {

			for (int i = 0; i < Zeig.size(); i++) {
				Gabe = new DefaultMutableTreeNode(Zeig.elementAt(i).toString());
				tree.insertNodeInto(Gabe, root, 0);
			}
		} //fi

		return (tree);
	}

	/**
	 * Position, title and size are set only when showing; hiding just passes through.
	 */
	public void showBlick(boolean b) {
		if (b == true) {
			this.setLocation(20, 350);
			this.setTitle(messages.getString("Register_Geoeffnete_Zettel"));
			this.setSize(150, 200);
		} //fi

		super.setVisible(b);
	}

	/**
	 * Returns null when nothing is selected, so callers check isSelectionEmpty first.
	 */
	protected DefaultMutableTreeNode getSelectedNode() {

		TreePath selPath = RegListe.getSelectionPath();
		if (selPath != null) {
			return (DefaultMutableTreeNode) selPath.getLastPathComponent();
		}
		return (null);
	}

	/**
	 * suchWort is stored even when b is false, because RegListe_mouseClicked later passes it to
	 * each JZettel it opens. The root's child count picks the case: with one result, its window
	 * opens or comes to front and this frame is not shown; with none, only a dialog appears; with
	 * two or more, the frame is shown with a title such as "3 " plus the bundle text.
	 */
	public void showErg(boolean b, String sWort) {
		suchWort = sWort;
		if (b == true) {
			this.setLocation(50, 50);
			this.setTitle(RegListe.getModel().getChildCount(RegListe.getModel().getRoot()) + " "
					+ messages.getString("Register_Ergebnis"));
			this.setSize(200, 230);
		} //fi

		if (RegListe.getModel().getChildCount(RegListe.getModel().getRoot()) == 1) {
			String Keyword = RegListe.getModel().getChild(RegListe.getModel().getRoot(), 0).toString();
			JSynapsen parent = (JSynapsen) this.getParent();
			// Zeiger and ZeigFen stay index-aligned, so the keyword's index in one locates its
			// window in the other.
			if (parent.Zeiger.contains(Keyword)) {
				Vector zeigFen = parent.ZeigFen;
				((JZettel) zeigFen.elementAt(parent.Zeiger.indexOf(Keyword))).toFront();
			} //fi
			else {

				// The wait cursor covers the JZettel construction, which opens at the fixed point
				// (120, 20).
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				Point cord = new Point(120, 20);
				new JZettel(JSynapsen.registriert, Keyword, suchWort).setVisible(true, cord);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		} //fi

		else if (RegListe.getModel().getChildCount(RegListe.getModel().getRoot()) == 0) {
			JOptionPane.showMessageDialog(this.getParent(), messages.getString("Register_ohne_Ergebnis"),
					messages.getString("Register_Weiter"), JOptionPane.INFORMATION_MESSAGE);
		} else {

			super.setVisible(b);
		}
	}

	/**
	 * Builds the layout, stays hidden and wires the listeners. No model is set here, so the tree
	 * keeps JTree's default content until a model is supplied.
	 */
	public JRegister() {

		getContentPane().setLayout(new BorderLayout(0, 0));
		this.getContentPane().setBackground(new java.awt.Color(223, 209, 183));

		setSize(250, 490);
		setVisible(false);
		RegScroll.setOpaque(true);
		getContentPane().add(BorderLayout.CENTER, RegScroll);
		RegScroll.setBounds(0, 0, 250, 400);
		RegScroll.getViewport().add(RegListe);
		RegListe.setBackground(new java.awt.Color(223, 209, 183));
		RegListe.setBounds(0, 0, 247, 397);

		SymMouse aSymMouse = new SymMouse();
		RegListe.addMouseListener(aSymMouse);
		SymFocus aSymFocus = new SymFocus();
		RegListe.addFocusListener(aSymFocus);
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);

	}

	/**
	 * Ensures addNotify enlarges the frame by its insets only once.
	 */
	boolean frameSizeAdjusted = false;

	JScrollPane RegScroll = new JScrollPane();
	JTree RegListe = new JTree();
	ResourceBundle messages = JSynapsen.messages;

	DefaultTreeModel treeModel;
	DefaultMutableTreeNode Gabe;
	String suchWort = "";
	boolean closed = true;

	/**
	 * this() runs first so RegListe and its listeners exist before the caller's model is attached;
	 * the model object stays shared with the caller.
	 */
	public JRegister(DefaultTreeModel treeModel) {

		this();
		this.treeModel = treeModel;

		RegListe.setModel(treeModel);
		RegListe.setCellRenderer(new JSynTreeRender());

		setTitle(messages.getString("Register_Gesamtregister"));

		addBindings();

		RegListe.addKeyListener( new KeyAdapter() {
          public void keyPressed(KeyEvent evt) {
            TastenFuchs(evt);
          }
        });

	}

	/**
	 * Space or Enter on a selected leaf acts like a double-click; on inner nodes it does nothing.
	 */
	public void TastenFuchs (KeyEvent evt) {
	  boolean accept = ((evt.getKeyCode() == KeyEvent.VK_SPACE) | (evt.getKeyCode() == KeyEvent.VK_ENTER));
	  if (accept && !RegListe.isSelectionEmpty() && RegListe.getModel().isLeaf(getSelectedNode())) {
	    RegListe_mouseClicked(getSelectedNode().getUserObject().toString());
	  }
	}

	/**
	 * Registers this frame under the total-register keyword in both vectors at the same index. It
	 * then adds a node to BlickFenster and keeps that node in Gabe, so JRegister_windowClosing can
	 * remove it.
	 */
	public void showGesamt(boolean b) {
		if (b == true) {
			this.setLocation(50, 50);
			JSynapsen.ZeigFen.addElement(this);
			JSynapsen.Zeiger.addElement(messages.getString("Register_Gesamtregister"));
			Gabe = JSynapsen.BlickFenster
					.refreshZeiger(messages.getString("Register_Gesamtregister"));
		} //fi
		super.setVisible(b);
	}

	/**
	 * The size set before the peer exists is treated as content size. Afterwards, insets and menu
	 * bar height are added: 250x490 with a 22-pixel top inset becomes 250x512.
	 */
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets and menu bar
		Insets insets = getInsets();
		javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null)
			menuBarHeight = menuBar.getPreferredSize().height;
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
	}

	/**
	 * A double-click with a selection opens a leaf; any other node's text goes to toggleGesamt.
	 */
	class SymMouse extends java.awt.event.MouseAdapter {
		public void mouseClicked(java.awt.event.MouseEvent Mevent) {
			Object object = Mevent.getSource();
			if (!RegListe.isSelectionEmpty() & Mevent.getClickCount() == 2) {
				if ((object == RegListe) & RegListe.getModel().isLeaf(getSelectedNode())) {
					RegListe_mouseClicked(getSelectedNode().getUserObject().toString());
				} else {
					toggleGesamt(getSelectedNode().getUserObject().toString());
				}
			} //fi
		}
	}

	/**
	 * Flips closed only when the text starts with the "Gesamt-Register" bundle string; any other
	 * text leaves it unchanged.
	 */
	public void toggleGesamt(String s) {
		if (s.startsWith(messages.getString("Gesamt-Register"))) {
			if (closed) {
				closed = false;
			} else {
				closed = true;
			} //fi
		} //fi

	}

	/**
	 * Depth counts levels below the root. At 0 only the root is expanded; at 1 the root and its
	 * children are expanded. A negative depth never reaches 0 on the way down, so every level is
	 * expanded.
	 */
	public static void expandJTree(JTree tree, int depth) {

		TreeModel model = tree.getModel();
		expandJTreeNode(tree, model, model.getRoot(), 0, depth);

	} //expandJTree

	/**
	 * Returns the last row visited so the caller can carry on after this subtree. A null or leaf
	 * node returns row unchanged.
	 */
	public static int expandJTreeNode(JTree tree, TreeModel model, Object node, int row, int depth) {

		if (node == null || model.isLeaf(node)) {
			return (row);
		} //fi

		int i;

		// Expanding first creates the child rows, so getRowCount grows before the loop reads it.
		tree.expandRow(row);

		if (depth != 0) {

			i = 0;
			while (row + 1 < tree.getRowCount() && i < model.getChildCount(node)) {

				row++;

				Object kid = model.getChild(node, i);
				if (kid == null) {
					return (row);
				} //fi

				TreePath path;
				// Skips rows belonging to subtrees of siblings expanded earlier until it reaches
				// the row showing kid.
				while ((path = tree.getPathForRow(row)) != null && path.getLastPathComponent() != kid) {
					row++;
				}

				// A null path means the scan ran past the last row, so expansion stops here.
				if (path == null) {
					return (row);
				} //fi

				row = expandJTreeNode(tree, model, kid, row, depth - 1);
				i++;

			} //while

		} //fi

		return (row);

	} // expandJTreeNode

	/**
	 * Placeholder entries are ignored: the window label, "nothing found" and the "search for"
	 * prefix. The total register is cast to JRegister and every other open keyword to JZettel. A
	 * new JZettel appears 30 pixels right and down from this frame, so a frame at (50, 50) gives
	 * (80, 80); getLocationOnScreen needs the frame to be showing.
	 */
	void RegListe_mouseClicked(String Keyword) {

		if (!Keyword.equals(messages.getString("Register_Fenster"))
				& !Keyword.equals(messages.getString("Nichts_gefunden"))
				& !Keyword.startsWith(messages.getString("Register_Suche_nach"))) {

			JSynapsen parent = (JSynapsen) this.getParent();
			if (parent.Zeiger.contains(Keyword)) {

				if (Keyword.equals(messages.getString("Register_Gesamtregister"))) {

					((JRegister) JSynapsen.ZeigFen
							.elementAt(parent.Zeiger.indexOf(messages.getString("Register_Gesamtregister")))).toFront();

				} else {

					((JZettel) JSynapsen.ZeigFen.elementAt(parent.Zeiger.indexOf(Keyword))).toFront();
				}
			} //fi

			else {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				Point cord = new Point(this.getLocationOnScreen());
				cord.translate(30, 30);
				new JZettel(JSynapsen.registriert, Keyword, suchWort).setVisible(true, cord);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} //fi

		} //fi
	}

	class SymFocus extends java.awt.event.FocusAdapter {
		public void focusGained(java.awt.event.FocusEvent event) {
			Object object = event.getSource();
			if (object == RegListe)
				RegListe_focusGained(event);
		}

		public void focusLost(java.awt.event.FocusEvent event) {
			Object object = event.getSource();
			if (object == RegListe)
				RegListe_focusLost(event);
		}
	}

	void RegListe_focusLost(java.awt.event.FocusEvent event) {

	}

	/**
	 * Rebuilds the total register's tree from Suche.makeRegister when neuRegister is set, then
	 * clears the flag so later focus events keep the model. Only RegListe gets the new model;
	 * treeModel still refers to the old one.
	 */
	void RegListe_focusGained(java.awt.event.FocusEvent event) {
		if (JSynapsen.neuRegister & getTitle() == messages.getString("Register_Gesamtregister")) {
			RegListe.setModel(JSynapsen.Suche.makeRegister());
			JSynapsen.neuRegister = false;
		}

	}

	class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == JRegister.this)
				JRegister_windowClosing();
		}
	}

	/**
	 * Removing the same index from both vectors keeps them aligned. If the keyword is absent,
	 * indexOf returns -1 and removeElementAt throws. Frames with other titles are only hidden.
	 */
	void JRegister_windowClosing() {
		if (getTitle().equals(messages.getString("Register_Gesamtregister"))) {
			int i = JSynapsen.Zeiger.indexOf(messages.getString("Register_Gesamtregister"));
			JSynapsen.Zeiger.removeElementAt(i);
			JSynapsen.ZeigFen.removeElementAt(i);
			JSynapsen.BlickFenster.removeZeiger(Gabe);
		} //fi
		super.setVisible(false);
	}

	/**
	 * Binds Cmd+E on macOS and Ctrl+E elsewhere. WHEN_IN_FOCUSED_WINDOW lets the key fire wherever
	 * the focus is in this frame.
	 */
	public void addBindings () {

		int TastenQualifikation = 0;

		if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
			TastenQualifikation = Event.META_MASK;
		} else {
			TastenQualifikation = Event.CTRL_MASK;
		}

		RegListe.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, TastenQualifikation),"Close");
		RegListe.getActionMap().put("Close", new KnopfCloseAktion());

	} // addBindings

	/**
	 * Gives the shortcut the same effect as closing the window.
	 */
	class KnopfCloseAktion extends AbstractAction {
	  public void actionPerformed(ActionEvent evt) {
	  	JRegister_windowClosing();
	  }
	} // KnopfCloseAktion

}
