import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import multivalent.Browser;
import multivalent.Document;

import tool.doc.ExtractText;

/**
 * This class renders the ability to build your own browser during your editing
 * process. It allows you to read documents as well as images and you are able
 * to retrieve a text from stipulated areas. The JBrowser subclass serves as
 * your personal browser within the JZettel window.
 */
public class JBrowser extends javax.swing.JDialog {
    /**
     * Read when the dialog is constructed, so JSynapsen.messages must already be loaded;
     * initComponents takes the button labels from it.
     */
    ResourceBundle messages = JSynapsen.messages;
    Browser br;

    JZettel Vater;
    String Schlussel;
    String pdfdatei;
    String type;
    /**
     * Starting zoom for documents only; images zoom through the canvas instead.
     */
    float zoom = 1.2f;

    protected Clipboard clip = new Clipboard("");

    Image image = null;
    JImageCanvas canvas;
    protected boolean enableImageioOption = true;

    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton KnopfZurueck;
    private javax.swing.JButton KnopfSuche;
    private javax.swing.JButton KnopfVor;
    private javax.swing.JButton KnopfWeiterSuche;
    private javax.swing.JPanel KnopfPanel;
    private javax.swing.JButton KnopfZoomIn;
    private javax.swing.JButton KnopfZoomOut;
    private javax.swing.JButton KnopfVerzetteln;
    private javax.swing.JButton KnopfCopy;
    private javax.swing.JScrollPane ImageScroll;

    /**
     * Creates new form JBrowser
     * 
     * @param parent
     *            The parent JZettel window.
     * @param modal
     *            Defines whether the window should be modal or not.
     * @param file
     *            The file path of the associated file.
     * @param key
     *            The contributed keyword in the textfield.
     * @param typ
     *            The format of the to be loaded file.
     */
    public JBrowser(JZettel parent, boolean modal, String file, String key, String typ) {
        super(parent, modal);
        Vater = parent;
        Schlussel = key;
        pdfdatei = file;
        type = typ;
        initComponents();

        File f = new File(file);
        // The private clipboard created above is replaced here, so clearClipboard, the copy button
        // and the keyword button all work through the system clipboard.
        clip = this.getToolkit().getSystemClipboard();

        // Wait cursor for the whole load; it is reset at the end of the constructor on both paths.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // Prepare the window on the basics of the chosen type
        // whether IMAGE or a more complex file has been detected.
        if (typ.equalsIgnoreCase("IMAGE")) {
            // The application does not intend to allow the user to copy or
            // search for a text within an image file
            KnopfCopy.setEnabled(false);
            // Image mode keeps only the two zoom buttons; the text actions need a document
            // browser, which is never created for images.
            KnopfSuche.setEnabled(false);
            KnopfVerzetteln.setEnabled(false);
            KnopfWeiterSuche.setEnabled(false);
            KnopfVor.setEnabled(false);
            KnopfZurueck.setEnabled(false);
            KnopfCopy.setVisible(false);
            KnopfSuche.setVisible(false);
            KnopfVerzetteln.setVisible(false);
            KnopfWeiterSuche.setVisible(false);
            KnopfVor.setVisible(false);
            KnopfZurueck.setVisible(false);
            canvas = new JImageCanvas();
            ImageScroll.setVisible(true);
            ImageScroll.setEnabled(true);
            ImageScroll.setViewportView(canvas);
            ImageScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            ImageScroll.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            try {
                doLoadAndShowImage(f.getCanonicalPath());
            } catch (java.io.IOException e) {
                System.out.println(e.getMessage());
            }

            try {
                // Sizing of the window depending on the image's
                // dimensions.
                setBounds(80, 30, image.getWidth(null) + 4, image.getHeight(null) + 65);
            } catch (java.lang.NullPointerException e) {
                System.out.println("The image file has not been found under the path you have assigned!");
            }

        } else {
            ImageScroll.setVisible(false);
            ImageScroll.setEnabled(false);
            System.out.println("Preparing browser with file: " + f.toURI() + ", according to " + Vater.FeldKeyword.getText());
            // For every type other than IMAGE the file is shown in the document browser.
            swing(f.toURI(), key);

        }
        setTitle(file);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * Method for extracting a text content from a PDF file.
     * 
     * @param pdfdatei
     *            The file path of the associated file.
     * @param key
     *            The contributed keyword in the textfield.
     */
    public void extractContent(String pdfdatei, String key) {
        // The text is extracted and passed with the keyword to JSynapsen.writePDF.
        ExtractPDFText et = new ExtractPDFText(pdfdatei);
        JSynapsen.writePDF(key, et.textExtract());
    }

    /**
     * This class enables the extraction of a text from a pdf file
     */
    public class ExtractPDFText {

        private ExtractText extractText;
        private String datei;

        public ExtractPDFText(String pdfdatei) {
            // setUp runs before datei is set; if it throws, datei stays null and textExtract
            // returns an empty string.
            try {
                setUp();
                datei = pdfdatei;
            } catch (Exception e) {
                e.getMessage();
            }

        }

        protected void setUp() throws Exception {
            extractText = new ExtractText();
        }

        public String textExtract() {
            // Stays empty for unsupported extensions and on any failure below.
            String inhalt = "";

            try {
                // The extension is taken from the last dot and compared ignoring case, so "a.PDF"
                // matches. A name without a dot makes substring throw, which the catch below turns
                // into an empty result.
                if (datei.substring(datei.lastIndexOf(".")).equalsIgnoreCase(".pdf")) {
                    inhalt = extractText.extract(new File(datei).toURI());
                } else if (datei.substring(datei.lastIndexOf(".")).equalsIgnoreCase(".html")
                        | datei.substring(datei.lastIndexOf(".")).equalsIgnoreCase(".txt")) {
                    // HTML and text files are read from the document shown in br, not from datei.
                    inhalt = getBrowserContent();
                }
            } catch (java.net.URISyntaxException e) {
                System.err.println("Cannot access the associated file. Not the right type!");
            } catch (Exception e) {
                System.err.println("Content analysis failed: Cannot scan the associated file. Wrong format!");
            }
            return inhalt;
        }
    }

    /**
     * Shows or hides the window; when shown, it is placed relative to the
     * parent JZettel window.
     */
    public void setVisible(boolean b) {
        // The dialog appears 320 pixels right of and 30 above the parent; hiding does not move it.
        Point p = new Point(Vater.getX() + 320, Vater.getY() - 30);
        if (b) {
            this.setLocation(p);
        }
        super.setVisible(b);
    }

    /**
     * Supplies the File content with an interactive appearance. The created
     * Browser will be displayed on the application. This step is necessary to
     * be able to detect and annalise the content of the pdf file, the document
     * is displayed on the JBrowser window.
     * 
     * @param file_uri
     *            The file path of the associated file.
     * @param key
     *            The contributed keyword in the textfield.
     */
    public void swing(URI file_uri, String key) {
        try {
            // The temporary file only supplies a unique name for the browser instance and is
            // deleted at once.
            File temp = java.io.File.createTempFile("synTemp", null);
            br = JSynapsen.multivalent.getBrowser(temp.getName(), "Basic", false);
            temp.delete();
            br.setBounds(80, 30, 800, 600);

            // jPanel1 uses a BorderLayout, so the browser takes the centre slot in place of
            // ImageScroll.
            jPanel1.add(br, java.awt.BorderLayout.CENTER);

            br.eventq("openDocument", file_uri);
            br.getCurDocument().setScrollbarShowPolicy(Document.SCROLLBAR_AS_NEEDED);
        } catch (java.io.IOException e) {
            System.out.println("Some additional files belonging to this file cannot be retrieved...");
        } catch (Exception e) {
            System.out.println("Due to the lack of some necessary files the display may be corrupted.\n" + e.getMessage());
        }
        // These listeners are attached even when loading failed; SemanticSender catches the
        // resulting exception.
        KnopfZurueck.addActionListener(new SemanticSender(br, "previousPage", null));
        KnopfVor.addActionListener(new SemanticSender(br, "nextPage", null));
    }

    /**
     * Clears the clip area, to perform fresh annalysis. This operation is
     * necessary to prevent older data in the clip area to be copied in the
     * dialogs to follow.
     */
    public void clearClipboard() {
        StringSelection sSelection = new StringSelection("");
        clip.setContents(sSelection, null);
    }

    /**
     * Retrieves the stipulated text content from a documents. If nothing is
     * selected, the whole document is selected first. The selection is
     * removed afterwards.
     */
    public String getBrowserContent() {
        // With nothing selected, the whole document is selected so the copy returns all its text.
        if (!br.getSelectionSpan().isSet()) {
            br.callSemanticEvent("editSelectAll", null);
        }
        // Cleared first, so an earlier clipboard value is never returned if the copy produces
        // nothing.
        clearClipboard();
        String s = "";
        // doClick runs KnopfCopyAktion at once, with no press delay, so the clipboard can be read
        // on the next line.
        KnopfCopy.doClick(0);
        Transferable contents = clip.getContents(null);
        if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                System.out.println("Clipboard has content...try to retrieve...");
                s = (String) contents.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                System.out.println("Clipboard does not have required type!");
            }
        }
        // The selection is removed even when the user made it.
        br.getSelectionSpan().destroy();
        return s;

    }

    /**
     * Changes the zooming factor of the JBrowser and returns the new value.
     * 
     * @param mehr
     *            true = enlarge by 1.2 / false = reduce by 0.8
     */
    public float getZoom(boolean mehr) {
        // Steps multiply, so they do not cancel: from 1.2, one enlarge gives 1.44, then one reduce
        // gives 1.152. There is no upper or lower bound.
        if (mehr) {
            zoom *= 1.2f;
        } else {
            zoom *= 0.8f;
        }
        return zoom;
    }

    /**
     * Closes the browser instance, unless an image is shown, and disposes the
     * window.
     */
    public void beendeBrowser() {
        try {
            // Image mode has no browser to close; dispose runs even if closing fails.
            if (!type.equalsIgnoreCase("IMAGE")) {
                br.eventq("closeBrowserInstance", br);
            }
            System.out.println("Exit browser.");

        } catch (Exception e) {
            System.out.println("Problem while closing browser.");
        }
        dispose();

    }

    /** This method is called from within the constructor to
    * initialize the form.
    * WARNING: Do NOT modify this code. The content of this method is always
    * regenerated by the Form Editor.
    */
    private void initComponents() {// GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        KnopfPanel = new javax.swing.JPanel();
        KnopfZurueck = new javax.swing.JButton();
        KnopfVor = new javax.swing.JButton();
        KnopfSuche = new javax.swing.JButton();
        KnopfWeiterSuche = new javax.swing.JButton();
        KnopfZoomIn = new javax.swing.JButton();
        KnopfZoomOut = new javax.swing.JButton();
        KnopfVerzetteln = new javax.swing.JButton();
        KnopfCopy = new javax.swing.JButton();
        ImageScroll = new javax.swing.JScrollPane();
        // Closing the window only hides it, keeping the browser alive; beendeBrowser is the path
        // that disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                fensterSchliessen(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout());

        KnopfPanel.setBackground(new java.awt.Color(0, 128, 193));
        KnopfZurueck.setText("<");
        KnopfZurueck.setOpaque(false);
        KnopfZurueck.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfZurueckAktion(evt);
            }
        });

        KnopfPanel.add(KnopfZurueck);

        KnopfVor.setText(">");
        KnopfVor.setOpaque(false);
        KnopfVor.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfVorAktion(evt);
            }
        });

        KnopfPanel.add(KnopfVor);

        KnopfSuche.setText(messages.getString("Suchen"));
        KnopfSuche.setOpaque(false);
        KnopfSuche.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfSuchenAktion(evt);
            }
        });

        KnopfPanel.add(KnopfSuche);

        KnopfWeiterSuche.setText(messages.getString("WeiterSuchen"));
        KnopfWeiterSuche.setOpaque(false);
        KnopfWeiterSuche.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfWeiterSuchenAktion(evt);
            }
        });

        KnopfPanel.add(KnopfWeiterSuche);

        // The labels are the reverse of the names: KnopfZoomIn shows "Zoom -" and reduces,
        // KnopfZoomOut shows "Zoom +" and enlarges.
        KnopfZoomIn.setText("Zoom -");
        KnopfZoomIn.setOpaque(false);
        KnopfZoomIn.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfZoomInAktion(evt);
            }
        });

        KnopfPanel.add(KnopfZoomIn);

        KnopfZoomOut.setText("Zoom +");
        KnopfZoomOut.setOpaque(false);
        KnopfZoomOut.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfZoomOutAktion(evt);
            }
        });

        KnopfPanel.add(KnopfZoomOut);

        KnopfVerzetteln.setText(messages.getString("KnopfStich_Verzetteln"));
        KnopfVerzetteln.setOpaque(false);
        KnopfVerzetteln.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfVerzettelnAktion(evt);
            }
        });

        KnopfPanel.add(KnopfVerzetteln);

        KnopfCopy.setText(messages.getString("KnopfCopy"));
        KnopfCopy.setOpaque(false);
        KnopfCopy.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfCopyAktion(evt);
            }
        });

        KnopfPanel.add(KnopfCopy);

        jPanel1.add(KnopfPanel, java.awt.BorderLayout.NORTH);

        jPanel1.add(ImageScroll, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centred 740x900 window, e.g. (590,90) on a 1920x1080 screen; on screens under 900 pixels
        // high the top edge is negative.
        setBounds((screenSize.width - 740) / 2, (screenSize.height - 900) / 2, 740, 900);
    }// GEN-END:initComponents

    private void KnopfWeiterSuchenAktion(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_KnopfWeiterSuchenAktion
        String s = messages.getString("ExPdf2") + "\n" + messages.getString("ExPdf3");
        String t = messages.getString("ExPdf1");

        // On confirmation, the text of pdfdatei is extracted and stored under Schlussel.
        int antwort = JOptionPane.showConfirmDialog(this, s, t, JOptionPane.YES_NO_OPTION);

        if (antwort == JOptionPane.YES_OPTION) {
            extractContent(pdfdatei, Schlussel);
        }
    }// GEN-LAST:event_KnopfWeiterSuchenAktion

    private void KnopfCopyAktion(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_KnopfCopyAktion
        br.callSemanticEvent("editCopy", null);
    }// GEN-LAST:event_KnopfCopyAktion

    private void KnopfSuchenAktion(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_KnopfSuchenAktion
        String s = null;
        // The dialog is constructed with a JZettel owner, so getParent returns it. Cancelling
        // gives null; an empty string is still searched.
        s = JOptionPane.showInputDialog((JZettel) this.getParent(), messages.getString("Geben_Sie_den_Suchbegriff"),
                messages.getString("Im_Bericht_nach_Worten"), JOptionPane.QUESTION_MESSAGE);
        if (s != null) {
            br.eventq("searchFor", s);
            br.eventq("repaintDocument", null);
        }
    }// GEN-LAST:event_KnopfSuchenAktion

    private void KnopfVerzettelnAktion(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_KnopfVerzettelnAktion
        clearClipboard();
        // Unlike getBrowserContent, only the current selection is copied, and it stays selected
        // afterwards.
        br.callSemanticEvent("editCopy", null);
        String s = "";
        Transferable contents = clip.getContents(null);
        if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                String estring = (String) contents.getTransferData(DataFlavor.stringFlavor);
                s = estring.trim();
            } catch (Exception e) {
                System.out.println("Clipboard does not have required type!");
            }

            System.out.println("Keyword \"" + s + "\" added to " + Vater.FeldKeyword.getText());
            // Only non-blank text is passed on to the parent as a keyword.
            if (s != null && !(s.equalsIgnoreCase(""))) {
                Vater.schlagen(s);
            }
        }

    }// GEN-LAST:event_KnopfVerzettelnAktion

    private void KnopfZoomOutAktion(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_KnopfZoomOutAktion
        if (type.equalsIgnoreCase("IMAGE")) {
            // Images use a fixed factor on the canvas's own zoom; the zoom field is not touched.
            doChangeZoom(1.2);
        } else {
            br.getCurDocument().getMediaAdaptor().setZoom(getZoom(true));
            // The scrollbar policy from swing is set again before the page is reloaded with the
            // new zoom.
            br.getCurDocument().setScrollbarShowPolicy(Document.SCROLLBAR_AS_NEEDED);
            br.eventq("reloadDocumentPage", null);
        }
    }// GEN-LAST:event_KnopfZoomOutAktion

    private void KnopfZoomInAktion(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_KnopfZoomInAktion
        if (type.equalsIgnoreCase("IMAGE")) {
            doChangeZoom(0.8);
        } else {
            br.getCurDocument().getMediaAdaptor().setZoom(getZoom(false));
            br.getCurDocument().setScrollbarShowPolicy(Document.SCROLLBAR_AS_NEEDED);
            br.eventq("reloadDocumentPage", null);
        }
    }// GEN-LAST:event_KnopfZoomInAktion

    /** Hides the window */
    private void fensterSchliessen(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_fensterSchliessen
        // Calls the overridden setVisible, which skips repositioning when hiding.
        setVisible(false);
    }// GEN-LAST:event_fensterSchliessen

    private void KnopfZurueckAktion(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_KnopfZurueckAktion
        new SemanticSender(br, "backwardDocument", null).actionPerformed(evt);
    }// GEN-LAST:event_KnopfZurueckAktion

    private void KnopfVorAktion(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_KnopfVorAktion
        new SemanticSender(br, "forwardDocument", null).actionPerformed(evt);
    }// GEN-LAST:event_KnopfVorAktion

    /**
     * Some kind of inner class to be able to send semantic events from
     * ActionListener
     */
    static class SemanticSender implements ActionListener {

        Browser br;
        String cmd;
        Object arg;

        SemanticSender(Browser br, String cmd, Object arg) {
            this.br = br;
            this.cmd = cmd;
            this.arg = arg;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // A failing browser only logs the message, so the button stays usable.
                br.eventq(cmd, arg);
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
        }
    }

    public void doLoadAndShowImage(String path) {
        try {
            // If loading throws, setImage is skipped and the previous image stays;
            // OutOfMemoryError is caught as well.
            Image tmp = loadImage(path);
            setImage(tmp);
            updateGUI();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public Image loadImage(String pathname) {
        System.out.println("Trying to load Image: '" + pathname + "'");
        // use imageioOption
        Image tmp = null;
        if (enableImageioOption) {
            // use loadImageViaImageIO :
            tmp = JImageUtilities.loadImageViaImageIO(pathname);
        } else {
            // use loadImageViaToolkit :
            tmp = JImageUtilities.loadImageViaToolkit(pathname, null);
        }
        // Both loading paths end in a buffered image.
        tmp = JImageUtilities.getBufferedImage(tmp);
        return tmp;
    }

    public void updateZoomFactorToFit() {
        double zoom = 1.0;
        try {
            if (image == null) {
                zoom = 1.0;
            } else {
                // Fit zoom is the smaller of the width and height ratios after a 4-pixel border,
                // e.g. an 804x604 scroller and a 1600x400 image give min(0.5, 1.5) = 0.5.
                final int w_scroller = ImageScroll.getSize().width - 4;
                final int h_scroller = ImageScroll.getSize().height - 4;
                int w = image.getWidth(null);
                int h = image.getHeight(null);
                double zx = 1.0 * w_scroller / w;
                double zy = 1.0 * h_scroller / h;
                zoom = Math.min(zx, zy);
            }
        } catch (Throwable t) {
            zoom = 1.0;
            t.printStackTrace();
        }
        canvas.setZoom(zoom);
    }

    public void updateGUI() {
        try {
            rulerState = RULER_WAIT_FOR_START_POINT;
            // Negative coordinates hide the ruler, and the ruler state starts over.
            canvas.setRulerPosition(-1, -1, -1, -1);

            // The canvas's current preferred size is fixed, then revalidated, so the scroll pane
            // updates its scrollbars.
            canvas.setPreferredSize(canvas.getPreferredSize());

            canvas.revalidate();
            ImageScroll.repaint();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setImage(Image _image) {
        // image keeps the unconverted image for window sizing and fit zoom; the canvas draws the
        // converted one.
        image = _image;
        Image compatible = JImageUtilities.getCompatibleImage(image, this);
        canvas.setImage(compatible);
    }

    public void doChangeZoom(double factor) {
        // Relative change, e.g. a zoom of 1.0 becomes 1.2 and then 1.44.
        canvas.setZoom(canvas.getZoom() * factor);
        updateGUI();
    }

    /**
     * the states of drawing a ruler (on the Image)
     */
    public static final int RULER_WAIT_FOR_START_POINT = 5;

    private int rulerState = JBrowser.RULER_WAIT_FOR_START_POINT;

}
