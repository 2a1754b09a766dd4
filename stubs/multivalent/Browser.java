package multivalent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Small stand-in for the browser of the outside document viewer library (Multivalent), which no
 * package registry serves: a Swing component that shows one document at a time, PDF as its text
 * page by page (read with PDFBox), HTML in an editor pane and plain text in a text area, and takes
 * the commands JBrowser sends: open, page and history navigation, search, zoom, select all, copy
 * to the system clipboard and close.
 */
public class Browser extends JPanel {

    private static final float BASE_FONT_SIZE = 13f;

    private final JTextArea textView = new JTextArea();
    private final JEditorPane htmlView = new JEditorPane();
    private final JScrollPane scroll = new JScrollPane();
    private final Document document = new Document(scroll);
    private final Span selection = new Span(this);

    /** The component that shows the current document, textView or htmlView. */
    private JTextComponent view = textView;
    /** Start offsets of the pages in the shown text; one page for HTML and text files. */
    private int[] pageStarts = {0};
    private final List<URI> history = new ArrayList<URI>();
    private int historyPos = -1;

    Browser(String name) {
        super(new BorderLayout());
        setName(name);
        textView.setEditable(false);
        textView.setLineWrap(true);
        textView.setWrapStyleWord(true);
        textView.setCaret(new SelectionCaret());
        htmlView.setEditable(false);
        htmlView.setContentType("text/html");
        htmlView.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        htmlView.setCaret(new SelectionCaret());
        applyZoom();
        scroll.setViewportView(view);
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * Carries out a command: openDocument (arg: a java.net.URI of a .pdf, .html or .txt file,
     * loaded before this returns), previousPage, nextPage, backwardDocument, forwardDocument,
     * searchFor (arg: the text to find; the next hit is selected), repaintDocument,
     * reloadDocumentPage (applies the zoom) and closeBrowserInstance. Others are ignored.
     * Runs on the event thread; a document that cannot be read throws UncheckedIOException.
     */
    public void eventq(String cmd, Object arg) {
        onEventThread(() -> event(cmd, arg));
    }

    private void event(String cmd, Object arg) {
        if ("openDocument".equals(cmd)) {
            URI uri = (URI) arg;
            load(uri);
            while (history.size() > historyPos + 1) {
                history.remove(history.size() - 1);
            }
            history.add(uri);
            historyPos = history.size() - 1;
        } else if ("previousPage".equals(cmd)) {
            turnPage(-1);
        } else if ("nextPage".equals(cmd)) {
            turnPage(1);
        } else if ("backwardDocument".equals(cmd)) {
            if (historyPos > 0) {
                load(history.get(--historyPos));
            }
        } else if ("forwardDocument".equals(cmd)) {
            if (historyPos < history.size() - 1) {
                load(history.get(++historyPos));
            }
        } else if ("searchFor".equals(cmd)) {
            search((String) arg);
        } else if ("repaintDocument".equals(cmd)) {
            view.repaint();
        } else if ("reloadDocumentPage".equals(cmd)) {
            keepViewPosition(this::applyZoom);
        } else if ("closeBrowserInstance".equals(cmd)) {
            textView.setText("");
            htmlView.setDocument(htmlView.getEditorKit().createDefaultDocument());
            pageStarts = new int[] {0};
            history.clear();
            historyPos = -1;
        }
    }

    /**
     * Carries out an edit command: editSelectAll selects the whole document, editCopy puts
     * the selected text on the system clipboard at once. Others are ignored.
     */
    public void callSemanticEvent(String cmd, Object arg) {
        onEventThread(() -> semanticEvent(cmd));
    }

    private void semanticEvent(String cmd) {
        if ("editSelectAll".equals(cmd)) {
            keepViewPosition(() -> {
                view.getCaret().setDot(0);
                view.getCaret().moveDot(view.getDocument().getLength());
            });
        } else if ("editCopy".equals(cmd)) {
            String text = view.getSelectedText();
            if (text != null) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
            }
        }
    }

    /** Returns the selection of this browser; never null. */
    public Span getSelectionSpan() {
        return selection;
    }

    /** Returns the shown document; never null. */
    public Document getCurDocument() {
        return document;
    }

    JTextComponent view() {
        return view;
    }

    /**
     * Runs a change of the selection without moving the view: the caret scrolls to its new
     * place later on the event thread, so the old position is restored after that.
     */
    void keepViewPosition(Runnable change) {
        onEventThread(() -> {
            Point position = scroll.getViewport().getViewPosition();
            change.run();
            SwingUtilities.invokeLater(() -> scroll.getViewport().setViewPosition(position));
        });
    }

    /**
     * Runs a change of the shown components on the event thread and waits for it, so that
     * callers on other threads (JBrowser is built in a worker) find it done on return. What the
     * change queued on the event thread (an HTML document's style update, which locks the
     * document) runs before the return too: the worker shows the dialog next, and the two would
     * otherwise wait for each other's locks.
     */
    private static void onEventThread(Runnable change) {
        if (SwingUtilities.isEventDispatchThread()) {
            change.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(change);
            SwingUtilities.invokeAndWait(() -> { });
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void load(URI uri) {
        File file = new File(uri);
        String name = file.getName().toLowerCase();
        try {
            if (name.endsWith(".pdf")) {
                showText(readPdf(file));
            } else if (name.endsWith(".html") || name.endsWith(".htm")) {
                HTMLEditorKit kit = (HTMLEditorKit) htmlView.getEditorKit();
                HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
                doc.setBase(uri.toURL());
                doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
                kit.read(new StringReader(readText(file)), doc, 0);
                htmlView.setDocument(doc);
                pageStarts = new int[] {0};
                show(htmlView);
            } else {
                showText(readText(file));
                pageStarts = new int[] {0};
            }
        } catch (IOException | BadLocationException e) {
            throw new UncheckedIOException(new IOException("Cannot open " + uri + ": " + e.getMessage(), e));
        }
    }

    /** Reads the text of each page and notes where each page starts. */
    private String readPdf(File file) throws IOException {
        try (PDDocument pdf = Loader.loadPDF(file)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setLineSeparator("\n");
            int pages = pdf.getNumberOfPages();
            pageStarts = new int[Math.max(pages, 1)];
            StringBuilder text = new StringBuilder();
            for (int i = 1; i <= pages; i++) {
                pageStarts[i - 1] = text.length();
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                text.append(stripper.getText(pdf)).append('\n');
            }
            return text.toString();
        }
    }

    /** Reads a file as UTF-8, or as Windows-1252 if it is not valid UTF-8. */
    private static String readText(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("windows-1252"));
        }
    }

    private void showText(String text) {
        textView.setText(text);
        textView.setCaretPosition(0);
        show(textView);
    }

    private void show(JTextComponent component) {
        view = component;
        scroll.setViewportView(component);
        scroll.getViewport().setViewPosition(new Point(0, 0));
        revalidate();
        repaint();
    }

    private void applyZoom() {
        Font font = new Font(Font.SERIF, Font.PLAIN, 1).deriveFont(BASE_FONT_SIZE * document.getMediaAdaptor().getZoom());
        textView.setFont(font);
        htmlView.setFont(font);
        view.revalidate();
        view.repaint();
    }

    /**
     * Shows the start of the next or previous PDF page; HTML and text files, which have one
     * page, are scrolled by the height of the view.
     */
    private void turnPage(int direction) {
        Rectangle visible = view.getVisibleRect();
        if (pageStarts.length > 1) {
            int offset = view.viewToModel2D(visible.getLocation());
            int page = 0;
            while (page + 1 < pageStarts.length && pageStarts[page + 1] <= offset) {
                page++;
            }
            page = Math.max(0, Math.min(pageStarts.length - 1, page + direction));
            scrollTo(pageStarts[page], visible.height);
        } else {
            visible.y += direction * visible.height;
            view.scrollRectToVisible(visible);
        }
    }

    /** Scrolls so that the text at the offset is at the top of the view. */
    private void scrollTo(int offset, int height) {
        try {
            Rectangle2D place = view.modelToView2D(offset);
            if (place != null) {
                Rectangle target = place.getBounds();
                target.height = Math.max(height, target.height);
                view.scrollRectToVisible(target);
            }
        } catch (BadLocationException e) {
            // the offset lies in the shown text
        }
    }

    /** Selects the next hit of the search text after the selection, from the top again at the end. */
    private void search(String what) {
        if (what.isEmpty()) {
            return;
        }
        try {
            String text = view.getDocument().getText(0, view.getDocument().getLength());
            int from = view.getSelectionEnd();
            int hit = find(text, what, from, text.length());
            if (hit < 0) {
                hit = find(text, what, 0, from);
            }
            if (hit >= 0) {
                view.getCaret().setDot(hit);
                view.getCaret().moveDot(hit + what.length());
                scrollTo(hit, 0);
            }
        } catch (BadLocationException e) {
            // the whole text of the document is read
        }
    }

    /** Finds the text ignoring case, starting at from and before end; -1 if missing. */
    private static int find(String text, String what, int from, int end) {
        for (int i = from; i + what.length() <= text.length() && i < end; i++) {
            if (text.regionMatches(true, i, what, 0, what.length())) {
                return i;
            }
        }
        return -1;
    }

    /** A caret whose selection stays visible when the view does not have the focus. */
    private static class SelectionCaret extends DefaultCaret {
        public void setSelectionVisible(boolean visible) {
            super.setSelectionVisible(true);
        }
    }
}
