import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Bibliography dialog. BoxWahl holds the citation style used everywhere (indexes 0-2 plain text,
 * 3 LaTeX/BibTeX). The list shows the cards marked for the bibliography (prefs rows of project
 * "arrangement" with bibform "defaultBiblio") or a named bibliography loaded by openBib; the create
 * button writes them to JSynapsen.AusGabe and opens that file with JSynapsen.EdProg. makeFootnote
 * formats a single entry for footnotes and printing.
 */
public class JBibliographie extends JDialog {

    /**
     * Columns read from desc_biblio for one entry. Each becomes a key of the map that
     * leseEintrag returns, with null turned into "".
     */
    static final String[] SPALTEN = { "type", "author", "title", "editor", "booktitle", "journal",
        "volume", "enumero", "month", "publisher", "address", "series", "edition", "pages", "url",
        "annote", "location", "year" };

    public JBibliographie(JFrame owner, boolean modal) {
        super(owner, modal);
        Vater = owner;
        initComponents();
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            KnopfErstellen.setContentAreaFilled(false);
            KnopfBibs.setContentAreaFilled(false);
            KnopfArrangements.setContentAreaFilled(false);
            KnopfSchliessen.setContentAreaFilled(false);
        }
    }

    /**
     * The list is read again each time the dialog opens, because cards are ticked and unticked
     * while it is closed. The output file may have been changed in JInfo meanwhile.
     */
    public void setVisible(boolean b) {
        if (b) {
            ladeListe();
            LabAusgabe.setText(messages.getString("Bib_Label_Ausgabe") + " " + JSynapsen.AusGabe);
        }
        super.setVisible(b);
    }

    /**
     * Fills the list with the cards of the current bibliography source: the prefs rows of
     * project "arrangement" whose bibform is "defaultBiblio" (keyword holds the card key).
     */
    void ladeListe() {
        fuelleListe("SELECT keyword FROM prefs WHERE project = ? AND bibform = ? ORDER BY keyword", "arrangement", "defaultBiblio");
    }

    /** Fills the list with the keywords that the query finds for the two values, each once. */
    private void fuelleListe(String sql, String wert1, String wert2) {
        BibListModel.clear();
        try {
            BibReq = JSynapsen.serverConnection.prepareStatement(sql);
            BibReq.setString(1, wert1);
            BibReq.setString(2, wert2);
            ResultSet rs = BibReq.executeQuery();
            while (rs.next()) {
                if (rs.getString(1) != null && !BibListModel.contains(rs.getString(1))) {
                    BibListModel.addElement(rs.getString(1));
                }
            }
            rs.close();
            BibReq.close();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Removes the marker JSelect appends to the current entry (" " plus the Bibarrange_Aktuell
     * text), the same way JSelect.cleanText does.
     */
    String ohneMarke(String name) {
        int i = name.indexOf(messages.getString("Bibarrange_Aktuell"));
        if (i != -1) {
            return name.substring(0, i).trim();
        }
        return name;
    }

    /**
     * Stores the listed keywords as prefs rows project "bibrangement", address = name, keyword =
     * card key. Called by JSelect in mode "bib".
     */
    void saveBib(String name) {
        name = ohneMarke(name);
        try {
            BibReq = JSynapsen.serverConnection.prepareStatement("INSERT INTO prefs(project, keyword, address) VALUES(?,?,?)");
            for (int i = 0; i < BibListModel.size(); i++) {
                BibReq.setString(1, "bibrangement");
                BibReq.setString(2, BibListModel.get(i).toString());
                BibReq.setString(3, name);
                BibReq.executeUpdate();
            }
            BibReq.close();
        } catch (SQLException e) {
            System.out.println(messages.getString("Fehler_beim_Speichern") + e.getMessage());
        }
    }

    /**
     * Replaces the list with the keywords stored under name by saveBib. Called by JSelect in mode
     * "bib" with the displayed text, which may carry the marker.
     */
    void openBib(String name) {
        fuelleListe("SELECT keyword FROM prefs WHERE project = ? AND address = ? ORDER BY keyword", "bibrangement", ohneMarke(name));
    }

    /**
     * Reads the desc_biblio row of keyword. Returns null when there is none (a card deleted after
     * it was ticked, for example).
     */
    HashMap<String, String> leseEintrag(String keyword) {
        HashMap<String, String> r = null;
        try {
            StringBuffer q = new StringBuffer("SELECT ");
            for (int i = 0; i < SPALTEN.length; i++) {
                q.append(i == 0 ? "" : ",").append(SPALTEN[i]);
            }
            q.append(" FROM desc_biblio WHERE keyword = ?");
            PreparedStatement EintragReq = JSynapsen.serverConnection.prepareStatement(q.toString());
            EintragReq.setString(1, keyword);
            ResultSet rs = EintragReq.executeQuery();
            if (rs.next()) {
                r = new HashMap<String, String>();
                for (int i = 0; i < SPALTEN.length; i++) {
                    String s = rs.getString(i + 1);
                    r.put(SPALTEN[i], s == null ? "" : s.trim());
                }
                r.put("keyword", keyword);
            }
            rs.close();
            EintragReq.close();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        return r;
    }

    /** Appends sep and s to b, but only when s is not empty. */
    private static void anhang(StringBuffer b, String sep, String s) {
        if (s.length() > 0) {
            b.append(sep).append(s);
        }
    }

    /** "Place: Publisher", or whichever of the two exists. */
    private static String ortVerlag(String ort, String verlag) {
        if (ort.length() > 0 && verlag.length() > 0) {
            return ort + ": " + verlag;
        }
        return ort + verlag;
    }

    /**
     * The part after author and title as JZettel.makeBib shows it on the card, with the same
     * Bib_* texts.
     */
    String kartenAngabe(HashMap<String, String> r) {
        String type = r.get("type");
        String bibs = "";
        String edition = r.get("edition");
        if (type.equalsIgnoreCase("ARTICLE")) {
            bibs = r.get("journal") + messages.getString("Bib_Jg") + r.get("volume") + messages.getString("Bib_Nr")
                + r.get("enumero") + messages.getString("Bib_S") + r.get("pages");
        } else if (type.equalsIgnoreCase("BOOK")) {
            bibs = r.get("publisher") + ", " + r.get("address");
            if (!edition.equals("")) bibs = bibs + ", " + edition + " " + messages.getString("BibAuflage");
        } else if (type.equalsIgnoreCase("INBOOK")) {
            bibs = messages.getString("Bibs_in_ders") + r.get("booktitle") + ", " + r.get("publisher") + ", "
                + r.get("address") + messages.getString("Bib_S") + r.get("pages");
            if (!edition.equals("")) bibs = bibs + ", " + edition + " " + messages.getString("BibAuflage");
        } else if (type.equalsIgnoreCase("INCOLLECTION") | type.equalsIgnoreCase("INPROCEEDINGS")) {
            String editor = r.get("editor");
            if (!editor.equals("")) editor = editor + " " + messages.getString("Bib_Hg");
            bibs = "in: " + editor + r.get("booktitle") + ", " + r.get("publisher") + ", " + r.get("address")
                + messages.getString("Bib_S") + r.get("pages");
            if (!edition.equals("") & type.equalsIgnoreCase("INCOLLECTION")) {
                bibs = bibs + ", " + edition + " " + messages.getString("BibAuflage");
            }
        } else if (type.equalsIgnoreCase("WWW")) {
            bibs = messages.getString("Bibs_unter") + "‹" + r.get("url") + "› " + messages.getString("Bibs_am") + edition;
        } else if (type.equalsIgnoreCase("IMAGE")) {
            bibs = r.get("enumero") + ", " + r.get("volume") + ", " + r.get("journal");
        } else if (type.equalsIgnoreCase("MOVIE")) {
            bibs = r.get("publisher") + (r.get("publisher").equals("") ? "" : ", ") + r.get("address");
        } else if (type.equalsIgnoreCase("AUDIO")) {
            bibs = r.get("publisher") + (r.get("publisher").equals("") ? "" : ", ") + r.get("series");
        }
        return bibs;
    }

    /**
     * Formats one entry in the plain style stil (0, 1 or 2). Returns three parts: the text before
     * the title, the title (set in italics in RTF) and the text after it.
     * 0: "Author: Title, <as on the card>, Year."
     * 1: "Author: Title. Place: Publisher, Year." (pages after the year)
     * 2: "Author (Year): Title. Place: Publisher."
     */
    String[] formatiere(HashMap<String, String> r, int stil) {
        String type = r.get("type");
        String autor = r.get("author");
        if (autor.equals("") && !r.get("editor").equals("") && !type.equalsIgnoreCase("INCOLLECTION")
            && !type.equalsIgnoreCase("INPROCEEDINGS")) {
            // Bib_Hg is made to stand before a title; its closing colon is dropped here.
            String hg = messages.getString("Bib_Hg").trim();
            if (hg.endsWith(":")) hg = hg.substring(0, hg.length() - 1);
            autor = r.get("editor") + " " + hg;
        }
        String jahr = r.get("year");
        String[] teile = { "", r.get("title"), "" };
        StringBuffer nach = new StringBuffer();
        if (stil == 0) {
            if (autor.length() > 0) teile[0] = autor + ": ";
            anhang(nach, ", ", kartenAngabe(r));
            anhang(nach, ", ", jahr);
            teile[2] = nach.append(".").toString();
            return teile;
        }
        if (stil == 2) {
            teile[0] = autor + (jahr.length() > 0 ? " (" + jahr + ")" : "") + ": ";
            if (autor.length() == 0 && jahr.length() == 0) teile[0] = "";
        } else if (autor.length() > 0) {
            teile[0] = autor + ": ";
        }
        String seiten = "";
        StringBuffer angabe = new StringBuffer();
        if (type.equalsIgnoreCase("ARTICLE")) {
            angabe.append("in: ").append(r.get("journal"));
            anhang(angabe, messages.getString("Bib_Jg"), r.get("volume"));
            anhang(angabe, messages.getString("Bib_Nr"), r.get("enumero"));
            seiten = r.get("pages");
        } else if (type.equalsIgnoreCase("BOOK")) {
            if (!r.get("edition").equals("")) angabe.append(r.get("edition")).append(" ").append(messages.getString("BibAuflage")).append(", ");
            angabe.append(ortVerlag(r.get("address"), r.get("publisher")));
        } else if (type.equalsIgnoreCase("INBOOK")) {
            angabe.append(messages.getString("Bibs_in_ders")).append(r.get("booktitle"));
            anhang(angabe, ". ", ortVerlag(r.get("address"), r.get("publisher")));
            seiten = r.get("pages");
        } else if (type.equalsIgnoreCase("INCOLLECTION") | type.equalsIgnoreCase("INPROCEEDINGS")) {
            angabe.append("in: ");
            if (!r.get("editor").equals("")) angabe.append(r.get("editor")).append(" ").append(messages.getString("Bib_Hg"));
            angabe.append(r.get("booktitle"));
            anhang(angabe, ". ", ortVerlag(r.get("address"), r.get("publisher")));
            seiten = r.get("pages");
        } else {
            // WWW, IMAGE, MOVIE, AUDIO as on the card; a plain card (Zettel) has nothing here.
            angabe.append(kartenAngabe(r));
        }
        if (angabe.length() > 0) nach.append(". ").append(angabe);
        if (stil == 1) anhang(nach, ", ", jahr);
        if (seiten.length() > 0) nach.append(messages.getString("Bib_S")).append(seiten);
        teile[2] = nach.append(".").toString();
        return teile;
    }

    /**
     * The text of one entry in the chosen style, as it goes to the clipboard: the plain styles
     * join the three parts of formatiere, the LaTeX style gives "\cite{keyword}".
     */
    String zitat(String keyword) {
        if (BoxWahl.getSelectedIndex() > 2) {
            return "\\cite{" + keyword + "}";
        }
        HashMap<String, String> r = leseEintrag(keyword);
        if (r == null) {
            return keyword;
        }
        String[] t = formatiere(r, BoxWahl.getSelectedIndex());
        return t[0] + t[1] + t[2];
    }

    /**
     * Formats the entry keyword in the chosen style and writes it as RTF to ./syn_fn.rtf, which
     * JZettelDruck reads right afterwards. With toWord the text also goes to the system clipboard
     * and, by the footnote target chosen in JInfo (JSynapsen.Info.AnFuesse), into a footnote of
     * the open Writer document (JFootNoteInsertion) or of MS Word (JWord, macro mkrInsertFN).
     * The first entry of AnFuesse leaves it on the clipboard only.
     */
    public void makeFootnote(String keyword, boolean toWord) {
        String[] teile;
        if (BoxWahl.getSelectedIndex() > 2) {
            teile = new String[] { "", "", "\\cite{" + keyword + "}" };
        } else {
            HashMap<String, String> r = leseEintrag(keyword);
            if (r == null) {
                teile = new String[] { "", keyword, "" };
            } else {
                teile = formatiere(r, BoxWahl.getSelectedIndex());
            }
        }
        DefaultStyledDocument doc = new DefaultStyledDocument();
        fuegeEin(doc, teile, false);
        schreibeRTF(new File("syn_fn.rtf"), doc);
        if (toWord) {
            String text = teile[0] + teile[1] + teile[2];
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
            // The entries are compared by the texts JInfo gives them: JFootNoteInsertion and
            // JWord remove the selected entry when they fail, so an index does not keep its
            // meaning. Entry 0 (clipboard only) matches neither.
            Object ziel = JSynapsen.Info.AnFuesse.getSelectedItem();
            if ("OpenOffice/LibreOffice Writer".equals(ziel)) {
                // Off the event thread: the office's paste asks this program for the clipboard,
                // which an X11 desktop serves through the event thread.
                new Thread(() -> new JFootNoteInsertion(text)).start();
            } else if ("MS Word".equals(ziel)) {
                new JWord();
            }
        }
    }

    /**
     * Appends the three parts of one entry to doc, the title in italics; with absatz a line
     * break follows.
     */
    private void fuegeEin(DefaultStyledDocument doc, String[] teile, boolean absatz) {
        SimpleAttributeSet normal = new SimpleAttributeSet();
        SimpleAttributeSet kursiv = new SimpleAttributeSet();
        StyleConstants.setItalic(kursiv, true);
        try {
            doc.insertString(doc.getLength(), teile[0], normal);
            doc.insertString(doc.getLength(), teile[1], kursiv);
            doc.insertString(doc.getLength(), teile[2] + (absatz ? "\n" : ""), normal);
        } catch (BadLocationException e) {
            System.out.println(messages.getString("Text-Fehler_beim_Speichern") + e.getMessage());
        }
    }

    private void schreibeRTF(File datei, DefaultStyledDocument doc) {
        try {
            FileOutputStream rtf_fos = new FileOutputStream(datei);
            new RTFEditorKit().write(rtf_fos, doc, 0, doc.getLength());
            rtf_fos.flush();
            rtf_fos.close();
        } catch (IOException e) {
            System.out.println(messages.getString("Datei-Fehler_beim_Speichern") + e.getMessage());
        } catch (BadLocationException e) {
            System.out.println(messages.getString("Text-Fehler_beim_Speichern") + e.getMessage());
        }
    }

    /** Escapes the characters LaTeX treats specially; JImport.filterUmlaute drops the backslash. */
    private static String latex(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&' | c == '%' | c == '$' | c == '#' | c == '_') b.append('\\');
            if (c == '\n' | c == '\r') c = ' ';
            b.append(c);
        }
        return b.toString();
    }

    /**
     * One BibTeX entry as JImport(File) reads it back into the same columns: the header
     * "@TYPE{key," on one line, one "NAME = {value}," per line (TITLE before BOOKTITLE, because
     * JImport finds the first "TITLE={"), every field closed with "}," and "}" alone on the last
     * line. The tags per type follow JImport's type list and its column mapping on import: WWW is
     * written as @BOOKLET, IMAGE, MOVIE and AUDIO with their own tags, plain cards as @ZETTEL
     * (JImport skips those).
     */
    String bibtexEintrag(HashMap<String, String> r) {
        String type = r.get("type").toUpperCase();
        String kopf = type;
        String[][] felder;
        if (type.equals("ZETTEL")) {
            felder = new String[][] { { "AUTHOR", "author" }, { "TITLE", "title" } };
        } else if (type.equals("ARTICLE")) {
            felder = new String[][] { { "AUTHOR", "author" }, { "TITLE", "title" }, { "JOURNAL", "journal" },
                { "VOLUME", "volume" }, { "NUMBER", "enumero" }, { "MONTH", "month" }, { "PAGES", "pages" } };
        } else if (type.equals("WWW")) {
            kopf = "BOOKLET";
            felder = new String[][] { { "AUTHOR", "author" }, { "TITLE", "title" }, { "URL", "url" },
                { "URN", "series" }, { "SERIES", "editor" }, { "HOWPUBLISHED", "booktitle" },
                { "VOLUME", "edition" }, { "LASTCHECKED", "address" } };
        } else if (type.equals("INPROCEEDINGS")) {
            felder = new String[][] { { "AUTHOR", "author" }, { "TITLE", "title" }, { "EDITOR", "editor" },
                { "BOOKTITLE", "booktitle" }, { "PUBLISHER", "publisher" }, { "ADDRESS", "address" },
                { "ORGANISATION", "series" }, { "MONTH", "month" }, { "PAGES", "pages" } };
        } else if (type.equals("IMAGE")) {
            felder = new String[][] { { "ARTIST", "author" }, { "TITLE", "title" }, { "COLLECTION", "journal" },
                { "TECHNIQUE", "volume" }, { "MEASURES", "enumero" }, { "SOURCE", "month" }, { "COPYRIGHT", "pages" } };
        } else if (type.equals("MOVIE")) {
            felder = new String[][] { { "DIRECTOR", "author" }, { "TITLE", "title" }, { "SCRIPTWRITER", "editor" },
                { "ACTORS", "booktitle" }, { "COMPANY", "publisher" }, { "COUNTRY", "address" },
                { "LANGUAGE", "series" }, { "RUNTIME", "volume" }, { "PRODUCER", "edition" }, { "RELEASEDATE", "pages" } };
        } else if (type.equals("AUDIO")) {
            felder = new String[][] { { "ARTIST", "author" }, { "TITLE", "title" }, { "COMPOSER", "editor" },
                { "WORK", "booktitle" }, { "LABEL", "publisher" }, { "FORMAT", "series" },
                { "RUNTIME", "volume" }, { "RELEASEDATE", "pages" } };
        } else {
            // BOOK, INBOOK, INCOLLECTION and any other type
            felder = new String[][] { { "AUTHOR", "author" }, { "TITLE", "title" }, { "EDITOR", "editor" },
                { "BOOKTITLE", "booktitle" }, { "PUBLISHER", "publisher" }, { "ADDRESS", "address" },
                { "SERIES", "series" }, { "VOLUME", "volume" }, { "EDITION", "edition" }, { "PAGES", "pages" } };
        }
        StringBuffer b = new StringBuffer("@" + kopf + "{" + r.get("keyword") + ",\n");
        for (int i = 0; i < felder.length; i++) {
            String wert = r.get(felder[i][1]);
            // For WWW an absent HOWPUBLISHED would let SERIES fill the booktitle column on import.
            if (wert.length() > 0 | felder[i][0].equals("HOWPUBLISHED")) {
                b.append("  ").append(felder[i][0]).append(" = {").append(latex(wert)).append("},\n");
            }
        }
        if (!type.equals("ZETTEL")) {
            if (r.get("location").length() > 0) b.append("  LOCATION = {").append(latex(r.get("location"))).append("},\n");
            if (r.get("annote").length() > 0) b.append("  NOTE = {").append(latex(r.get("annote"))).append("},\n");
        }
        b.append("  YEAR = {").append(latex(r.get("year"))).append("},\n}\n\n");
        return b.toString();
    }

    /**
     * Writes the listed entries in the chosen style to datei: the plain styles as RTF, one
     * paragraph per entry, the LaTeX style as BibTeX (platform encoding, as JImport reads it).
     */
    void schreibeBibliographie(File datei) {
        if (BoxWahl.getSelectedIndex() > 2) {
            try {
                FileWriter bib_out = new FileWriter(datei);
                for (int i = 0; i < BibListModel.size(); i++) {
                    HashMap<String, String> r = leseEintrag(BibListModel.get(i).toString());
                    if (r != null) bib_out.write(bibtexEintrag(r));
                }
                bib_out.close();
            } catch (IOException e) {
                System.out.println(messages.getString("Datei-Fehler_beim_Speichern") + e.getMessage());
            }
        } else {
            DefaultStyledDocument doc = new DefaultStyledDocument();
            for (int i = 0; i < BibListModel.size(); i++) {
                HashMap<String, String> r = leseEintrag(BibListModel.get(i).toString());
                if (r != null) fuegeEin(doc, formatiere(r, BoxWahl.getSelectedIndex()), true);
            }
            schreibeRTF(datei, doc);
        }
    }

    private void KnopfErstellenAktion(ActionEvent evt) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        File datei = new File(JSynapsen.AusGabe);
        schreibeBibliographie(datei);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        String[] befehl = { JSynapsen.EdProg, datei.getAbsolutePath() };
        try {
            Runtime.getRuntime().exec(befehl);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, messages.getString("Bib_Editor_Fehler") + " " + JSynapsen.EdProg
                + "\n" + e.getMessage(), messages.getString("Achtung"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Named bibliographies: JSelect saves the list (saveBib) or loads one (openBib). */
    private void KnopfBibsAktion(ActionEvent evt) {
        new JSelect(Vater, "bib", true).setVisible(true);
    }

    /**
     * Card arrangements; JSelect's popup may choose another arrangement as bibliography source,
     * so the list is read again afterwards.
     */
    private void KnopfArrangementsAktion(ActionEvent evt) {
        new JSelect(Vater, "card", true).setVisible(true);
        ladeListe();
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle(messages.getString("Bibliographie"));
        getContentPane().setLayout(new BorderLayout(0, 6));
        getContentPane().setBackground(new Color(0, 128, 192));

        BoxWahl = new JComboBox<String>(new String[] { messages.getString("Bib_Stil_Zettel"),
            messages.getString("Bib_Stil_Klassisch"), messages.getString("Bib_Stil_AutorJahr"),
            messages.getString("Bib_Stil_LaTeX") });
        BoxWahl.setOpaque(false);
        JPanel StilPanel = new JPanel(new BorderLayout(6, 0));
        StilPanel.setBackground(new Color(0, 128, 192));
        StilPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        JLabel LabStil = new JLabel(messages.getString("Bib_Label_Stil"));
        LabStil.setForeground(Color.white);
        StilPanel.add(LabStil, BorderLayout.WEST);
        StilPanel.add(BoxWahl, BorderLayout.CENTER);
        getContentPane().add(StilPanel, BorderLayout.NORTH);

        BibListe = new JList<String>(BibListModel);
        BibListe.setBackground(new Color(206, 185, 147));
        BibListe.setVisibleRowCount(10);
        JScrollPane Rolle = new JScrollPane(BibListe);
        Rolle.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0),
            BorderFactory.createEtchedBorder()));
        Rolle.setBackground(new Color(0, 128, 192));
        getContentPane().add(Rolle, BorderLayout.CENTER);

        JPanel KnopfPanel = new JPanel(new GridBagLayout());
        KnopfPanel.setBackground(new Color(0, 128, 192));
        KnopfErstellen = new JButton(messages.getString("Bib_Knopf_Erstellen"));
        KnopfErstellen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfErstellenAktion(evt);
            }
        });
        KnopfBibs = new JButton(messages.getString("Titel_Bibarrangement"));
        KnopfBibs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfBibsAktion(evt);
            }
        });
        KnopfArrangements = new JButton(messages.getString("Titel_Zettelarrangement"));
        KnopfArrangements.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfArrangementsAktion(evt);
            }
        });
        KnopfSchliessen = new JButton(messages.getString("Label_Schliessen"));
        KnopfSchliessen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        JButton[] knoepfe = { KnopfErstellen, KnopfBibs, KnopfArrangements, KnopfSchliessen };
        for (int i = 0; i < knoepfe.length; i++) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = i;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = new Insets(i == 0 ? 0 : 2, 8, i == 3 ? 0 : 2, 8);
            if (i == 3) {
                gridBagConstraints.weighty = 1.0;
                gridBagConstraints.anchor = GridBagConstraints.SOUTH;
            }
            KnopfPanel.add(knoepfe[i], gridBagConstraints);
        }
        getContentPane().add(KnopfPanel, BorderLayout.EAST);

        LabAusgabe = new JLabel(" ");
        LabAusgabe.setForeground(Color.white);
        LabAusgabe.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
        getContentPane().add(LabAusgabe, BorderLayout.SOUTH);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - 460) / 2, (screenSize.height - 320) / 2, 460, 320);
    }

    ResourceBundle messages = JSynapsen.messages;
    JFrame Vater;
    PreparedStatement BibReq;
    DefaultListModel<String> BibListModel = new DefaultListModel<String>();
    /** Citation style: 0-2 plain text, 3 LaTeX/BibTeX. Read by JZettel and JZettelDruck. */
    JComboBox<String> BoxWahl;
    JList<String> BibListe;
    JLabel LabAusgabe;
    private JButton KnopfErstellen;
    private JButton KnopfBibs;
    private JButton KnopfArrangements;
    private JButton KnopfSchliessen;
}
