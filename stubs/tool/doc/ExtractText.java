package tool.doc;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Small stand-in for the text extraction tool of the outside document viewer library
 * (Multivalent), which no package registry serves: it returns the whole text of a PDF file, read
 * with PDFBox.
 */
public class ExtractText {

    /**
     * Returns the text of all pages of the PDF file the URI names.
     *
     * @throws URISyntaxException
     *             if the URI does not name a local file
     * @throws IOException
     *             if the file cannot be read as PDF
     */
    public String extract(URI uri) throws URISyntaxException, IOException {
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "Only local files can be read");
        }
        try (PDDocument pdf = Loader.loadPDF(new File(uri))) {
            return new PDFTextStripper().getText(pdf);
        }
    }
}
