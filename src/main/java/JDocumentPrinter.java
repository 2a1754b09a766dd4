import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

/** Diese Klasse gibt die Druckausgaben des Druckdialogs auf Papier oder als Vorschau aus.
 * Der Modus "Plain" umbricht ein RTF-Dokument mit Kopf- und Fußzeile auf Seiten, der grafische
 * Modus druckt die Karteikarte über JDocument2D.
 */
public class JDocumentPrinter {

    /**
     * pf is the page format chosen in the dialog; plain mode lays its pages out in its imageable
     * area. The print service and the font are taken from the dialog.
     */
    public JDocumentPrinter(JZettelDruck dialog, PageFormat pf) {
        parent = dialog;
        format = pf;
    }

    /** Zeigt das Dokument mit Kopf- und Fußzeile seitenweise in einem Vorschaufenster.
     *
     * @param owner Fenster, zu dem die Vorschau gehört; bei null das Fenster hinter dem Druckdialog
     * @param doc auszugebendes Dokument
     * @param header Kopfzeile jeder Seite
     * @param footer Fußzeile jeder Seite, die Seitenzahl wird vorangestellt
     */
    public void preview(Window owner, JEditorPane doc, JEditorPane header, JEditorPane footer) {
        layoutPages(doc, header, footer);
        PlainPages seiten = new PlainPages();
        Vector<BufferedImage> bilder = new Vector<BufferedImage>();
        for (int i = 0; i < pageStarts.size(); i++) {
            BufferedImage bild = newPage(format);
            Graphics2D g2d = bild.createGraphics();
            prepare(g2d, bild);
            seiten.print(g2d, format, i);
            g2d.dispose();
            bilder.add(bild);
        }
        if (owner == null) owner = parent.getOwner();
        showPages(owner, bilder);
    }

    /** Druckt das Dokument mit Kopf- und Fußzeile auf dem Drucker des Druckdialogs.
     */
    public void print(JEditorPane doc, JEditorPane header, JEditorPane footer) {
        layoutPages(doc, header, footer);
        printOut(new PlainPages(), format);
    }

    /** Zeigt die Karteikarte key als Grafik in einem Vorschaufenster.
     * Die Seiten werden in aufsteigender Folge gezeichnet, bis JDocument2D keine weitere liefert.
     */
    public void preview2D(String key, PageFormat pf) {
        JDocument2D karte = new JDocument2D(parent, key, pf);
        Vector<BufferedImage> bilder = new Vector<BufferedImage>();
        int i = 0;
        while (true) {
            BufferedImage bild = newPage(pf);
            Graphics2D g2d = bild.createGraphics();
            prepare(g2d, bild);
            int r = karte.print(g2d, pf, i);
            g2d.dispose();
            // The page that answers NO_SUCH_PAGE is not shown.
            if (r == Printable.NO_SUCH_PAGE) break;
            bilder.add(bild);
            i++;
        }
        showPages(parent.getOwner(), bilder);
    }

    /** Druckt die Karteikarte key als Grafik auf dem Drucker des Druckdialogs.
     */
    public void print2D(String key, PageFormat pf) {
        printOut(new JDocument2D(parent, key, pf), pf);
    }

    /**
     * Sizes doc, header and footer to the imageable width and finds where each page starts in the
     * document. A page ends at the top of the first line that would run past the body height, so
     * lines are not cut in two; only a line taller than the body is cut.
     */
    private void layoutPages(JEditorPane doc, JEditorPane header, JEditorPane footer) {
        document = doc;
        kopf = header;
        fuss = footer;
        fussText = footer.getText();
        // The print dialog puts "x" into the page number slot for printing and leaves it empty
        // for the preview. Either way the page number goes in front of the comma.
        if (fussText.startsWith("x")) fussText = fussText.substring(1);
        int breite = (int) format.getImageableWidth();

        // makeDoc leaves the whole text selected; the selection must not be printed.
        document.setCaretPosition(0);
        fitWidth(document, breite);

        Font kleinFont = parent.currentFont.deriveFont(Font.PLAIN,
            Math.max(6.0f, 0.75f*parent.currentFont.getSize()));
        kopf.setFont(kleinFont);
        fitWidth(kopf, breite);
        fuss.setFont(kleinFont);
        fuss.setText("99"+fussText);
        fitWidth(fuss, breite);

        bodyTop = kopf.getHeight() + GAP;
        // At least one point, so the page loop below always moves on, even on a sheet too small
        // for header and footer.
        bodyHeight = Math.max(1, (int) format.getImageableHeight() - bodyTop - fuss.getHeight() - GAP);

        // Top and bottom of every character position, read once.
        int laenge = document.getDocument().getLength();
        double[] oben = new double[laenge+1];
        double[] unten = new double[laenge+1];
        for (int pos = 0; pos <= laenge; pos++) {
            try {
                Rectangle2D r = document.modelToView2D(pos);
                oben[pos] = r.getY();
                unten[pos] = r.getMaxY();
            } catch (BadLocationException e) {
                System.out.println(messages.getString("Text-Fehler_beim_Speichern")+e.getMessage());
            }
        }
        pageStarts = new Vector<Integer>();
        int start = 0;
        pageStarts.add(start);
        while (start + bodyHeight < document.getHeight()) {
            int ende = start + bodyHeight;
            int schnitt = ende;
            for (int pos = 0; pos <= laenge; pos++) {
                if (oben[pos] > start && oben[pos] < schnitt && unten[pos] > ende) {
                    schnitt = (int) oben[pos];
                }
            }
            start = schnitt;
            pageStarts.add(start);
        }
    }

    /**
     * Gives c the width w and the height its content needs at that width.
     */
    private void fitWidth(JEditorPane c, int w) {
        c.setSize(w, Short.MAX_VALUE);
        c.setSize(w, c.getPreferredSize().height);
    }

    /** Die Seiten des Modus "Plain": Kopfzeile oben, Fußzeile mit Seitenzahl unten und dazwischen
     * der Ausschnitt des Dokuments, der auf die Seite fällt.
     */
    class PlainPages implements Printable {

        public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
            if (pageIndex >= pageStarts.size()) return Printable.NO_SUCH_PAGE;
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            int breite = document.getWidth();

            Graphics2D gk = (Graphics2D) g2d.create(0, 0, breite, kopf.getHeight());
            kopf.print(gk);
            gk.dispose();

            int start = pageStarts.get(pageIndex).intValue();
            int ende = document.getHeight();
            if (pageIndex+1 < pageStarts.size()) ende = pageStarts.get(pageIndex+1).intValue();
            Graphics2D gd = (Graphics2D) g2d.create(0, bodyTop, breite, ende - start);
            gd.translate(0, -start);
            document.print(gd);
            gd.dispose();

            fuss.setText((pageIndex+1)+fussText);
            int fussY = (int) pageFormat.getImageableHeight() - fuss.getHeight();
            Graphics2D gf = (Graphics2D) g2d.create(0, fussY, breite, fuss.getHeight());
            fuss.print(gf);
            gf.dispose();

            g2d.dispose();
            return Printable.PAGE_EXISTS;
        }
    }

    /**
     * Prints through PrinterJob on the print service shown in the dialog; without one, the job
     * keeps the system default. A failure is shown to the user.
     */
    private void printOut(Printable seiten, PageFormat pf) {
        PrinterJob job = PrinterJob.getPrinterJob();
        try {
            if (parent.service != null) job.setPrintService(parent.service);
            job.setPrintable(seiten, pf);
            job.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(parent, messages.getString("Print_Fehler")+e.getMessage(),
                messages.getString("Print_Title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * One image per sheet, one pixel per point.
     */
    private BufferedImage newPage(PageFormat pf) {
        return new BufferedImage((int) Math.ceil(pf.getWidth()), (int) Math.ceil(pf.getHeight()),
            BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Paints the sheet white and sets black ink with smoothed text and lines.
     */
    private void prepare(Graphics2D g2d, BufferedImage bild) {
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, bild.getWidth(), bild.getHeight());
        g2d.setColor(Color.black);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** Zeigt die Seitenbilder untereinander in einem nicht modalen, rollbaren Fenster.
     */
    private void showPages(Window owner, Vector<BufferedImage> bilder) {
        final JDialog vorschau = new JDialog(owner, messages.getString("Print_Preview"));
        vorschau.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JPanel seitenPanel = new JPanel();
        seitenPanel.setLayout(new BoxLayout(seitenPanel, BoxLayout.Y_AXIS));
        seitenPanel.setBackground(Color.gray);
        seitenPanel.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
        for (int i = 0; i < bilder.size(); i++) {
            if (i > 0) seitenPanel.add(Box.createVerticalStrut(GAP));
            JLabel seite = new JLabel(new ImageIcon(bilder.get(i)));
            seite.setAlignmentX(Component.CENTER_ALIGNMENT);
            seite.setBorder(BorderFactory.createLineBorder(Color.black));
            seitenPanel.add(seite);
        }
        JScrollPane scroller = new JScrollPane(seitenPanel);
        scroller.getVerticalScrollBar().setUnitIncrement(16);
        vorschau.getContentPane().add(scroller, BorderLayout.CENTER);

        JButton schliessen = new JButton(messages.getString("Label_Schliessen"));
        schliessen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                vorschau.dispose();
            }
        });
        JPanel knopfPanel = new JPanel();
        knopfPanel.add(schliessen);
        vorschau.getContentPane().add(knopfPanel, BorderLayout.SOUTH);

        vorschau.pack();
        // Not taller than the screen allows; the scroll pane shows the rest.
        Dimension bildschirm = Toolkit.getDefaultToolkit().getScreenSize();
        vorschau.setSize(Math.min(vorschau.getWidth() + 20, bildschirm.width - 40),
            Math.min(vorschau.getHeight(), bildschirm.height - 80));
        vorschau.setLocationRelativeTo(owner);
        vorschau.setVisible(true);
    }

    ResourceBundle messages = JSynapsen.messages;

    /** Abstand in Punkten zwischen Kopfzeile, Text und Fußzeile */
    private static final int GAP = 6;

    JZettelDruck parent = null;
    PageFormat format = null;

    private JEditorPane document = null;
    private JEditorPane kopf = null;
    private JEditorPane fuss = null;
    /** Fußzeile ohne Seitenzahl, beginnt mit ", " */
    private String fussText = "";
    private int bodyTop = 0;
    private int bodyHeight = 0;
    /** Anfang jeder Seite im Dokument, in Punkten von oben */
    private Vector<Integer> pageStarts = null;
}
