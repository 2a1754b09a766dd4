/*
 * Shows an undecorated, always-on-top popup listing distinct headwords from desc_conns, placed
 * beside a parent dialog. updateModel queries the database and fills Schlagworte, which the list
 * displays. A double-click, Space or Enter sends the chosen headword to the parent. The parent's
 * type is found by trying a JStiche cast and catching ClassCastException: a JStiche gets
 * insertHead and the popup stays open, otherwise the parent is treated as JImport, its
 * FeldStandort is filled and the popup closes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class JSchlagWahl extends JDialog {

  /**
   * "Alles", in any case, lists every headword. Any other text is a prefix match, so "Ber" becomes
   * "Ber%", and % or _ typed by the user act as wildcards. On SQLException the list keeps only the
   * rows read so far and the statement is closed.
   */
  public void makeModel(String schlag) {

    // Clearing first makes each query replace the list rather than append to it.
    Schlagworte.clear();
    try {
      if (schlag.equalsIgnoreCase("Alles")) {
        // The statement lives in the shared static JSynapsen.Anzahl and is closed after each run.
        JSynapsen.Anzahl = JSynapsen.serverConnection.prepareStatement("SELECT DISTINCT headword FROM desc_conns ORDER BY headword");
      } else {
        JSynapsen.Anzahl = JSynapsen.serverConnection.prepareStatement("SELECT DISTINCT headword FROM desc_conns WHERE headword LIKE ? ORDER BY headword");
        JSynapsen.Anzahl.setString(1, schlag + "%");
      }
      ResultSet rs = JSynapsen.Anzahl.executeQuery();
      while (rs.next()) {
        Schlagworte.addElement(rs.getString(1));
      }
      rs.close();
      JSynapsen.Anzahl.close();
    } catch (SQLException e) {
      System.out.println(e.getMessage());
      try { JSynapsen.Anzahl.close(); } catch (Exception f) { }
    }

  } // makeModel

  /**
   * Replaces the shown model. From then on, makeModel fills Schlagworte, which the list no longer
   * displays.
   */
  public void setModel (DefaultListModel model) {
    this.setSize(220, 90);
    jList1.setModel(model);
  }

  public void updateModel(String schlag) {

    // Null or empty input leaves the current list untouched.
    if ((schlag == null) || (schlag.length() == 0)) { } 
    else {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      makeModel(schlag);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    } //fi

  } // updateModel

  /**
   * Empties the list before disposing, so the next showUp does not show stale headwords.
   */
  public void showDown() {
    Schlagworte.clear();
    setVisible(false);
    dispose();
  }

  /**
   * The isActive call only tests the cast. A JStiche parent puts the popup 220 right and 22 down
   * from the parent; any other parent puts it 250 right and 190 down.
   */
  public void showUp() {

    try {

      ((JStiche) Eltern).isActive();
      this.setLocation(((int) (Eltern.getLocation().getX()) + 220), ((int) (Eltern.getLocation().getY()) + 22));

    } catch (ClassCastException e) {

      this.setLocation(((int) (Eltern.getLocation().getX()) + 250), ((int) (Eltern.getLocation().getY()) + 190));

    }

    setVisible(true);

  } // showUp

  /**
   * Binding the list to Schlagworte lets makeModel update the visible list directly.
   */
  public JSchlagWahl(JDialog elter) {

    initComponents();
    Eltern = elter;
    jList1.setModel(Schlagworte);

  }

  private void initComponents() {
    jPanel1 = new JPanel();
    jListe = new JScrollPane();
    jList1 = new JList<>();

    // setAlwaysOnTop does not exist on Java 1.4, so it is skipped there.
    if (!System.getProperty("java.version").startsWith("1.4")) { this.setAlwaysOnTop(true); }
    this.setUndecorated(true);
    jPanel1.setLayout(new BorderLayout());

    jPanel1.setPreferredSize(new Dimension(180, 260));
    jListe.setAutoscrolls(true);
    jListe.setPreferredSize(new Dimension(160, 260));
    jList1.setBackground(new Color(240, 240, 240));
    jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jList1.setVisibleRowCount(12);
    jList1.addKeyListener( new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        hoerZu(evt);
      }
    });
    jList1.addMouseListener( new MouseAdapter() {
	  public void mouseClicked(MouseEvent evt) {
        geKlickt(evt);
	  }
	});

    jListe.setViewportView(jList1);

    jPanel1.add(jListe, BorderLayout.CENTER);

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    pack();

  }

  /**
   * trim drops padding from the stored value. A JStiche parent keeps the popup open for further
   * picks.
   */
  private void geKlickt(MouseEvent evt) {
  	Object object = evt.getSource();
	boolean accept = ((object == jList1) & (evt.getClickCount() == 2));
  	if (accept) {
  	  try {
  	  	((JStiche) Eltern).insertHead(jList1.getSelectedValue().toString().trim());
  	  } catch (ClassCastException e) {
  	  	((JImport) Eltern).FeldStandort.setText(jList1.getSelectedValue().toString().trim());
  	  	showDown();
  	  }
  	} //fi

  } // geKlickt

  /**
   * Escape closes the popup. F1 moves focus back to a JStiche parent's input field and does
   * nothing for other parents. Space or Enter needs a selected row.
   */
  private void hoerZu(KeyEvent evt) {

    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {

      showDown();

    } else if (evt.getKeyCode() == KeyEvent.VK_F1) {

      try {
        ((JStiche)Eltern).Eingabefeld.requestFocus();
      } catch (ClassCastException e) { }

    } else if (((evt.getKeyCode() == KeyEvent.VK_SPACE) | (evt.getKeyCode() == KeyEvent.VK_ENTER)) & (jList1.getSelectedIndex() != -1)) {

      try {
        ((JStiche) Eltern).insertHead(jList1.getSelectedValue().toString().trim());
      }  catch (ClassCastException e) {
        ((JImport) Eltern).FeldStandort.setText(jList1.getSelectedValue().toString().trim());
        showDown();
      }

    }

  }

  DefaultListModel Schlagworte = new DefaultListModel<String>();

  public JList jList1;
  private JPanel jPanel1;
  private JScrollPane jListe;

  /**
   * Expected to be a JStiche or a JImport; any other dialog makes the second cast in the pick
   * handlers throw.
   */
  JDialog Eltern;

}
