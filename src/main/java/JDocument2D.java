import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.AttributedString;
import java.util.ResourceBundle;

import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/** Diese Klasse bietet die Methoden zur Ausgabe der Karteikarte auf Papier
 */
public class JDocument2D implements Printable {


    public JDocument2D(JZettelDruck jd, String key, PageFormat pf) {
        parent = jd;
        // Zeiger and ZeigFen are parallel lists indexed alike. An unknown key gives index -1, and
        // elementAt then throws.
        currentCard = (JZettel) JSynapsen.ZeigFen.elementAt(JSynapsen.Zeiger.indexOf(key));
        currentFont = jd.currentFont;
        // Starting value only, until drawEntry replaces it with a measured line height.
        baselineskip = (double) currentFont.getSize();
    }

    /**Diese Methode hangelt sich nach unten, um Seitenumbrüche zu realisieren.
     *
     * @return true, falls auf der aktuellen Seite noch Inhalt liegt
     */
    public boolean printView(Graphics2D graphics2D, Shape allocation, View view) {
        boolean pageExists = false;
        Rectangle clipRectangle = graphics2D.getClipBounds();
        int i=0;
        if (view.getViewCount() > 0) {
            for (i=0; i < view.getViewCount(); i++) {
                Shape childAllocation = view.getChildAllocation(i, allocation);
                if (childAllocation != null) {
                    View childView = view.getView(i);
                    if (printView(graphics2D, childAllocation, childView)) {
                        pageExists = true;
                    }
                }
            }
        } else { //Blattebene
            // Any leaf reaching down to the clip top or below means text is still left for this or
            // a later page. Leaves wholly above were printed on earlier pages.
            if (allocation.getBounds().getMaxY() >= clipRectangle.getY()) {
                pageExists = true;
                // A leaf taller than the whole clip could never fit on any page, so it is painted
                // wherever it crosses the clip instead of being pushed forward forever.
                if ((allocation.getBounds().getHeight() > clipRectangle.getHeight()) && allocation.intersects(clipRectangle)) {
                    view.paint(graphics2D, allocation);
                } else if (allocation.getBounds().getY() >= clipRectangle.getY()) {
                    if (allocation.getBounds().getMaxY() <= clipRectangle.getMaxY()) {
                        view.paint(graphics2D, allocation);
                    } else {
                        if (allocation.getBounds().getY() - 4*ydots < pageEndY) {
                            // The leaf does not fit below the clip bottom, so the next page has to
                            // start at its top. The 4% gap is where the clip of the following
                            // pages begins.
                            pageEndY = (allocation.getBounds().getY() - 4*ydots);
                        }
                    }
                }
            }
        }
        return pageExists;
    }


    /** Diese Methode realisiert die Seitenausgabe an den Drucker
     *
     * @return Statuscode: PAGE_EXISTS, wenn die Seite gedruckt wird, sonst PAGE_NOT_EXISTS
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        //! zur Steuerung, ob die Seite bei Leerseiten plus Eingabedaten gedruckt wird
        int r = Printable.NO_SUCH_PAGE;
        textwidth = pageFormat.getImageableWidth();
        textheight = pageFormat.getImageableHeight();
        // One percent of the imageable size in points. For example, a 468 pt wide area gives xdots
        // 4.68. All percent-based drawing relies on these being set here before anything is drawn.
        xdots = textwidth/100;
        ydots = textheight/100;
        Graphics2D g2d = (Graphics2D) g;

        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        //für den Beschnitt etwas ins Bild rücken und verkleinern
        if (parent.jComboBox2.getSelectedIndex() == 2 | parent.jComboBox2.getSelectedIndex() == 4) {
            // With the area reduced to 90% and shifted by 5%, the crop marks at -5% and 105% land
            // at 0% and 99% of the imageable area, so they stay on paper.
            g2d.scale(0.9,0.9);
            g2d.translate(5.0*xdots, 5.0*ydots);
        }
        //Randlinie der Druckseite
        g2d.setPaint(Color.black);
        if (parent.jComboBox2.getSelectedIndex() <1) {
            // Border stroke is thin for imageable widths under 400 pt.
            if (textwidth < 400)
                g2d.setStroke(new BasicStroke(0.5f));
            else
                g2d.setStroke(new BasicStroke(2.5f));
            Rectangle2D.Double border =
                    new Rectangle2D.Double(0.0, 0.0, pageFormat.getImageableWidth(),
                                                     pageFormat.getImageableHeight());
            g2d.draw(border);
        }
        //Darstellung der ersten Seite
        if(pageIndex == 0) {
        //Seitenteilerlinien
            if (parent.jComboBox2.getSelectedIndex() < 3) {
                drawLine(g2d,30.0,0.0,30.0,5.0);
                drawLine(g2d,45.0,0.0,45.0,5.0);
                drawLine(g2d,60.0,0.0,60.0,5.0);
                drawLine(g2d, 0.0, 5.0,100.0,5.0);

                //genauer an der Grafik der Karteikarte orientieren
                if (!(currentCard.typ.equalsIgnoreCase("Zettel"))) {
                    drawLine(g2d,30.0,5.0,30.0,10.0);
                    drawLine(g2d, 0.0,10.0,100.0,10.0);
                    drawLine(g2d, 0.0,15.0,100.0,15.0);
                }
                //Papierecken mit Anschnittmarkierung
                if (parent.jComboBox2.getSelectedIndex() == 2) {
                    drawBeschneidungsZeichen(g2d);
                }
            } else if (parent.jComboBox2.getSelectedIndex() == 4) {
                //Papierecken mit Anschnittmarkierung
                    drawBeschneidungsZeichen(g2d);
            }
            //Rubrikenüberschriften
            drawEntry(g2d, 1.0 ,1.5,29.0,5.0,currentCard.FeldKeyword.getText(),currentFont.getSize(),true);
            drawEntry(g2d,31.0 ,1.5,14.0,5.0,currentCard.FeldYear.getText(),currentFont.getSize(),false);
            drawEntry(g2d,46.0 ,1.5,14.0,5.0,currentCard.Anmerkung.getText(),currentFont.getSize(),true);
            drawEntry(g2d,61.0 ,1.5,39.0,5.0,currentCard.FeldLocus.getText(),currentFont.getSize(),true);
            //Vermerk auf Copyright
            g2d.setPaint(Color.GRAY);
            if (parent.jComboBox3.getSelectedIndex() > 2)
                    drawEntry(g2d,0.5,97.0,50.0,5.0,"© Synapsen, www.card-index.example/app",5,false);
            else drawEntry(g2d,0.5,98.0,50.0,5.0,"© Synapsen, www.card-index.example/app",5,false);
            g2d.setPaint(Color.black);
    //Beginn Karteikarte, Druckerausgabe
        //die jeweils abwechselnden Strukturen werden durch if bereinigt

        //Überschriftenzeile
            if (!(currentCard.typ.equalsIgnoreCase("Zettel"))) {
                drawEntry(g2d, 1.0, 6.0, 29.0, 5.0, currentCard.FeldAuthor.getText(), currentFont.getSize(), true);
                drawEntry(g2d, 31.0, 6.0, 68.0, 5.0, currentCard.FeldBibs.getText(), currentFont.getSize(), true);
                drawEntry(g2d, 1.0, 11.0, 98.0, 5.0, currentCard.FeldTitle.getText(), currentFont.getSize(), true);
                // zy is the first free row in percent below the header fields.
                zy = 16;
            } else
                zy = 6;

            //Zeilen in Einrückung (falls das Überschriftenschema eingeblendet ist)
            if (parent.jCheckBox2.isSelected()) {
                int l = drawEntry(g2d, 1.0, zy, 97.0, 10.0, parent.getHeads(), currentFont.getSize(), false);
                // l lines times the line height in points, divided by ydots, gives percent. For
                // example, 2 lines of 14 pt with ydots 7 give 4%, plus zy 16 and 1, which is 21%.
                // baselineskip here is the line height left by the drawEntry call just before.
                currentPoint.setLocation(0 ,(l*baselineskip.doubleValue()/ydots+zy+1.0));
                if (parent.jCheckBox3.isSelected()) {
                    drawLine(g2d, 0.0, (l*baselineskip.doubleValue()/ydots+zy+1.0), 100, (l*baselineskip.doubleValue()/ydots+zy+1.0));
                }
            }
            else {
                currentPoint.setLocation(0, zy+1);
            }
            r = Printable.PAGE_EXISTS;
        }   //Ende Druck der erste Seite
        else {
            //Beschneidungszeichen drucken
            if (parent.jComboBox2.getSelectedIndex() == 2 | parent.jComboBox2.getSelectedIndex() == 4) {
                drawBeschneidungsZeichen(g2d);
            }
            //Zählseitenkopf
            drawEntry(g2d, 1.0, 1.0, 40.0, 5.0, currentCard.FeldKeyword.getText() + " ("+(pageIndex+1)+")", currentFont.getSize(), false);
            drawEntry(g2d, 85.0, 1.0, 15.0, 5.0, currentCard.Anmerkung.getText(), currentFont.getSize(), false);
        }
//Ausgabe Text PrinterJob
        //Folgende Bedingungen bedeuten Leerseite plus Druck wegschreiben
        if (parent.jCheckBox3.isSelected()) {
            //Schriftart auf Standard wechseln
            Font alterFont = currentCard.changeFont(currentFont,true);
            //eine neue Textpane erstellen
            JTextPane bbericht = new JTextPane();
            bbericht.setBorder(null);
            bbericht.setBounds(0,0,textwidth.intValue()-6,textheight.intValue());
            bbericht.setStyledDocument(currentCard.Bericht.getStyledDocument());
        //Clipping Area für den Druck wird gesetzt
            //auf Seite 1
            if (pageIndex == 0){
                Rectangle contentClip = bbericht.getBounds();
                g2d.setClip(contentClip);
                // Moves the body one percent right and one percent below the point reached by the
                // header block.
                g2d.translate(1.0*xdots,(currentPoint.getY()+1.0)*ydots);
            }
            else {
            //auf den folgenden Seiten...
                Rectangle contentClip = new Rectangle(0,(int) (4.0*ydots),
                                                      textwidth.intValue(), (int) (96.0*ydots));
                g2d.setClip(contentClip);
                g2d.translate((int) (1.0*xdots),0);
            }

            //die Rootview der Textpane
            View rootView = bbericht.getUI().getRootView(bbericht);

            if (pageIndex > currentPage) {
            //neue Seite
                currentPage = pageIndex;
                // Print may be called more than once for the same page index, so the offsets
                // advance only when a new index arrives. The new page starts where the previous
                // page's body was cut, at its pageEndY.
                pageStartY = pageStartY + pageEndY;
                // This is the default cut: the next page goes on at the clip bottom. printView
                // lowers it to just above the first leaf that would overflow the page.
                pageEndY = g2d.getClipBounds().getMaxY() - 4*ydots;
            }
            //Die Ausmaße der Ausgabe werden auf das Viereck der Seite beschränkt
            Rectangle allocation = new Rectangle(0,(int) -pageStartY,
                textwidth.intValue(),(int)bbericht.getPreferredSize().getHeight());
            if (printView(g2d, allocation, rootView)) {
                r = Printable.PAGE_EXISTS;
            }
            else {
                // With nothing left to print, the paging state goes back to its start values so a
                // later print run begins at the top of the text.
                pageStartY = 0;
                pageEndY = 0;
                //Danach wird der Seitenzähler wieder auf -1 gesetzt
                currentPage = -1;
                r = Printable.NO_SUCH_PAGE;
            }
            // The pane lets go of the card's document again, so no pane stays listening to it.
            bbericht.setStyledDocument(new DefaultStyledDocument());
            // Restores the font switched at the start of the body output. It must run whether or
            // not the page exists.
            currentCard.changeFont(alterFont,true);
        }   //Ende d. Druck d. Prosa
        return r;
    }   //Ende d. Druckmethode

      /** Zählt die Zeilen, die der Text in der Schrift f bei der Breite w belegt
       *
       * @param text zu messender Text
       * @param w Zeilenbreite in Druckpunkten
       * @param f Schrift, in der gemessen wird
       * @return Anzahl der Zeilen
       */
    public int getLineCount(String text, double w, Font f){
        int i = 0;
        AttributedString cparagraphText = new AttributedString(text);
        // Measured in the font the text is drawn in.
        cparagraphText.addAttribute(TextAttribute.FONT,f);
        LineBreakMeasurer clineBreaker = new LineBreakMeasurer(cparagraphText.getIterator(),
                                             new FontRenderContext(null,true,true));
        TextLayout tlayout = null;
        while ((tlayout = clineBreaker.nextLayout((float)w)) != null) {
            System.out.print(".");
            i++;
        }
        return i;
    }


    /** Linienausgabe in Druckpunkten
     *
     * @param g2d Cast des Graphics Objetes ins Graphics2D Object
     * @param x Startpunkt pt-X
     * @param y Startpunkt pt-Y
     * @param s Endpunkt pt-X
     * @param t Endpunkt pt-Y
     */
    public void drawRealLine(Graphics2D g2d, double x, double y, double s, double t){
        Point2D.Double start = new Point2D.Double(x, y);
        Point2D.Double ziel = new Point2D.Double(s, t);
        Line2D.Double linie = new Line2D.Double(start, ziel);
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.draw(linie);
    }


    /** Zeichnet die Beschnittmarken an den Papierecken
     *
     * @param g2d Cast des Graphics Objetes ins Graphics2D Object
     */
    public void drawBeschneidungsZeichen(Graphics2D g2d){
        // All marks lie outside the 0 to 100% range at the four corners. They are only visible
        // because print shrinks and shifts the area for the layouts that call this.
        drawLine(g2d,-4,  0,-2,  0);
        drawLine(g2d, 0, -5, 0, -2);
        drawLine(g2d,-4, 100,-2, 100);
        drawLine(g2d, 100, -5, 100, -2);
        //Papierecken mit Anschnittmarkierung
        drawLine(g2d, 0, 102,0, 105);
        drawLine(g2d, 102, 0,104, 0);
        drawLine(g2d, 100,102,100,105);
        drawLine(g2d,102,100,104,100);
    }


    /** Linienausgabe in Prozent der Druckfläche
     *
     * @param g2d Cast des Graphics Objetes ins Graphics2D Object
     * @param x Startpunkt X in Prozent
     * @param y Startpunkt Y in Prozent
     * @param s Endpunkt X in Prozent
     * @param t Endpunkt Y in Prozent
     */
    public void drawLine(Graphics2D g2d, double x, double y, double s, double t){
        Point2D.Double start = new Point2D.Double(x*xdots,y*ydots);
        Point2D.Double ziel = new Point2D.Double(s*xdots,t*ydots);
        Line2D.Double linie = new Line2D.Double(start,ziel);
        g2d.setStroke(new BasicStroke(0.5f));
        g2d.draw(linie);
    }


    /** for drawing the card entry, this procedure uses Graphic2D commands
     * is also prepared for the shortening of to long text with ...
     * @param g2d Cast des Graphics Objetes ins Graphics2D Object
     * @param x Startpunkt X in Prozent
     * @param y Startpunkt Y in Prozent
     * @param w Breite in Prozent
     * @param h Höhe in Prozent
     * @param text Ausgabetext
     * @param fsize Fontsize
     * @param umKorrektur true, falls gekürzt werden soll (Lesbarkeit)
     * @return Anzahl der Zeilen
     */
    public int drawEntry(
        Graphics2D g2d,
        double x,
        double y,
        double w,
        double h,
        String text,
        int fsize,
        boolean umKorrektur

    ) {
        int l=0;
        Font ifont = currentFont.deriveFont((float) fsize);
        // The check also guards getLineCount, because adding an attribute to an empty
        // AttributedString throws IllegalArgumentException. For null or empty text nothing is
        // drawn and 0 is returned.
        if (text != null && text.length() > 0) {
            double width = w * xdots;
            double height = h * ydots;
            Point2D.Double pen = new Point2D.Double(x*xdots, y*ydots);
            //abfragen, ob mehr als eine Zeile
            l = getLineCount(text,(float)width,ifont);
            if (l>1 & umKorrektur){
                // Text that wraps is first retried at 70% of the font size.
                ifont = ifont.deriveFont((float) (0.7*fsize));
                //erneut prüfen und Text ggf. abkürzen
                l = getLineCount(text,(float)width,ifont);
                if (l>1)
                     pen.setLocation(pen.getX(), pen.getY() - 0.315*baselineskip.doubleValue());
                if (l>2)
                     text = text.substring(0,(int)(0.7*text.length()))+"...";
            }
            AttributedString paragraphText = new AttributedString(text);
            paragraphText.addAttribute(TextAttribute.FONT,ifont);
            LineBreakMeasurer lineBreaker = new LineBreakMeasurer(paragraphText.getIterator(),
                                                 new FontRenderContext(null,true,true));
            TextLayout layout = null;
            int i = 1;
            while ((layout = lineBreaker.nextLayout((float)width)) != null) {
                // pen.y is the top of the line, and the ascent is added first because
                // TextLayout.draw expects the baseline.
                pen.y+=layout.getAscent();
                layout.draw(g2d, (float)pen.x,(float)pen.y);
                pen.y+=layout.getDescent()+layout.getLeading();
                // The last drawn line height is kept as baselineskip, so later position
                // calculations use the font and size of the most recent entry.
                baselineskip = (double) (layout.getAscent()+layout.getDescent()+layout.getLeading());
                i++;
            }
        }
        return l;
    }


    class mkrEditorKit extends StyledEditorKit {

        @Override
        public ViewFactory getViewFactory() {
            // A new factory is returned on each call.
            return new NumberedViewFactory();
        }
    }


    /** Inner class creating the standard views for the elements of the card text.
     */
    class NumberedViewFactory implements ViewFactory {

        /**
         * Unknown or unnamed elements fall back to LabelView.
         */
        public View create(Element elem) {
            String kind = elem.getName();
            if (kind != null) {
                if (kind.equals(AbstractDocument.ContentElementName)) {
                    return new LabelView(elem);
                }
                else if (kind.equals(AbstractDocument.ParagraphElementName)) {
                    return new ParagraphView(elem);
                }
                else if (kind.equals(AbstractDocument.SectionElementName)) {
                    return new BoxView(elem, View.Y_AXIS);
                }
                else if (kind.equals(StyleConstants.ComponentElementName)) {
                    return new ComponentView(elem);
                }
                else if (kind.equals(StyleConstants.IconElementName)) {
                    return new IconView(elem);
                }
            }

            // default to text display
            return new LabelView(elem);
        }
    }

    ResourceBundle messages = JSynapsen.messages;

//! ein Prozent der bedruckbaren Breite bzw. Höhe in Druckpunkten
    private double xdots;
    private double ydots;

    private static final int POINTS_PER_INCH = 72;

    JZettel currentCard = null;
    JZettelDruck parent = null;
    Font currentFont = null;
    Point currentPoint = new Point();

    Double textwidth;
    Double textheight;
    Double baselineskip;
    private int zy = -1;
    private int currentPage = -1;
    private double pageStartY = 0.0;
    private double pageEndY = 0.0;

}   //end class
