/*
 * Connects to an office through UNO bootstrap, finds or opens a Writer document, and dispatches
 * commands to its frame to add a footnote and paste the clipboard into it. The constructor drives
 * the main path. First, init gets a desktop through getDesktop, which fills the static context and
 * service manager. Next, getTextdocument sets xFrame and loads the document. Then initTextComp
 * caches the text and cursor, and insertFootnote sends three dispatch commands. The static stop
 * flag is shared between init, CreateDocument and the constructor, and it halts insertion after a
 * rejected load. Static helpers search and bookmark terms, insert files and read the clipboard,
 * while other methods build console reports of accessibility data or edit text through ranges and
 * cursors.
 */
import com.sun.star.accessibility.AccessibleStateType;
import com.sun.star.accessibility.XAccessible;
import com.sun.star.accessibility.XAccessibleComponent;
import com.sun.star.accessibility.XAccessibleContext;
import com.sun.star.accessibility.XAccessibleStateSet;
import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XNamed;
import com.sun.star.datatransfer.DataFlavor;
import com.sun.star.datatransfer.UnsupportedFlavorException;
import com.sun.star.datatransfer.XTransferable;
import com.sun.star.datatransfer.clipboard.XClipboard;
import com.sun.star.document.XDocumentInsertable;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.io.IOException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XPageCursor;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XSentenceCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.text.XWordCursor;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.uno.XInterface;
import com.sun.star.util.URL;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;
import com.sun.star.util.XURLTransformer;

import java.io.File;
import java.util.Vector;

public class JFootNoteInsertion
{
    /**
     * Set by init from getDesktop; makeTextDoc reads this field rather than a parameter, so it
     * must be assigned before getTextdocument runs.
     */
    private XDesktop xDesktop = null;
    /**
     * Target frame of every dispatch in executeOOCommand; getTextdocument sets it to the current
     * frame, or to the frame of the document it just opened.
     */
    private XFrame xFrame = null;
    private XMultiServiceFactory mxDocFactory = null;
    /**
     * Both stay null until initTextComp runs; insertText and TextRangeExample use the text, and
     * TextCursorExample uses the cursor.
     */
    private XText mxDocText = null;
    private XTextCursor mxDocCursor = null;
    private XTextDocument xTextDocument = null;
    /**
     * Static, so shared by all instances; getDesktop overwrites both on every call, while
     * getRemoteServiceManager fills them only when both are still null.
     */
    private static XComponentContext mxRemoteContext = null;
    private static XMultiComponentFactory mxRemoteServiceManager = null;
    private final String msIndentation = "  ";
    /**
     * Report buffer: the accessibility helpers append lines to it, and only setAccessibleObject
     * clears and prints it.
     */
    private String msTextContent = "";
    
    /**
     * Static, so one rejected load is visible to the constructor that triggered it; init clears it
     * at the start of each run.
     */
    private static boolean stop = false;

    /**
     * The fn argument is passed on to insertFootnote.
     */
    public JFootNoteInsertion(String fn)
    {
        init();
        // Insertion needs a frame to dispatch to, and a load that CreateDocument did not reject
        // during init.
        if(xFrame != null & !stop)
        {
            initTextComp();
            insertFootnote(fn);
        }
    }
    
    /**
     * A document's start range is collapsed, so setting its string puts s in front of the existing
     * text. It needs initTextComp first; otherwise the null text leads to the catch, which only
     * prints a message.
     */
    public void insertText(String s)
    {
        try
        {
            XTextRange xStart = mxDocText.getStart();
            xStart.setString(s);
        }
        catch(Exception e)
        {
            System.out.println("Problem during insertion of text...");
        }
    }

    /**
     * Caches the document text, a cursor and the document's service factory. If xTextDocument is
     * null, the exception is caught and the fields stay null.
     */
    public void initTextComp()
    {
        try
        {
            mxDocText = xTextDocument.getText();
            mxDocCursor = mxDocText.createTextCursor();
            // Passing true extends the selection, so the cursor spans from its start to the end of
            // the text; TextCursorExample later collapses it.
            mxDocCursor.gotoEnd(true);

            mxDocFactory = UnoRuntime.queryInterface(XMultiServiceFactory.class, xTextDocument);
        }
        catch(Exception e)
        {
            System.out.println("Problem during init...");
        }

    }
    
    /**
     * Establishes the desktop connection and loads the document; the constructor then checks
     * xFrame and stop, which both result from this call.
     */
    public void init()
    {
        // A load rejected by an earlier insertion does not block this one.
        stop = false;
        // getDesktop bootstraps again on each call and replaces the static context and service
        // manager.
        xDesktop = getDesktop();
        if(xDesktop != null)
        {
            xTextDocument = getTextdocument(xDesktop);
            // stop may have been set by CreateDocument while getTextdocument was loading.
            if(!stop)
            {
                System.out.println("Initialisation successful.");
            }
        }
    }

    /**
     * Order matters: Paste acts wherever the view cursor is after the jump into the footnote area,
     * so reordering would paste into the body text. executeOOCommand handles its own failures, so
     * a failing command does not stop the next one from being dispatched.
     */
    protected void insertFootnote(String fn)
    {
        try
        {
            executeOOCommand(".uno:InsertFootnote");
            executeOOCommand(".uno:JumpToFootnoteArea");
            executeOOCommand(".uno:Paste");
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Needs the static service manager and context from getDesktop, and xFrame from
     * getTextdocument. A new URLTransformer is created for every command.
     */
    public void executeOOCommand(String cmd)
    {
        try
        {
            URL[] aURL = new URL[1];
            aURL[0] = new URL();

            aURL[0].Complete = cmd;

            Object oTransformer = mxRemoteServiceManager.createInstanceWithContext(
                    "com.sun.star.util.URLTransformer", mxRemoteContext);
            XURLTransformer xTransformer = UnoRuntime.queryInterface(XURLTransformer.class, oTransformer);
            // parseStrict fills the remaining URL fields from Complete. For example, ".uno:Paste"
            // yields protocol ".uno:" and path "Paste", which queryDispatch needs.
            xTransformer.parseStrict(aURL);
            XDispatchProvider oProvider = UnoRuntime.queryInterface(XDispatchProvider.class, xFrame);
            // An empty target name and zero search flags ask the frame itself for a handler.
            XDispatch xDispatcher = oProvider.queryDispatch(aURL[0], "", 0);            
            PropertyValue[] lArguments = new PropertyValue[0];
            System.out.print("xDispatcher: "+cmd+"...");
            // With no handler the dispatch is skipped, but "ok." is still printed, so console
            // output alone does not show whether the command ran.
            if(xDispatcher != null)            
            {
                xDispatcher.dispatch(aURL[0], lArguments);
            }
            System.out.println("ok.");
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Inserts the whole document at pstrFileName into the given text through a new cursor of that
     * text. For example, a relative "notes.odt" is resolved against the working directory, made
     * canonical and turned into a file: URI before loading.
     */
    public static void insertFile(Object pobjText, String pstrFileName)
    {
        try
        {
            java.io.File sourceFile = new java.io.File(pstrFileName);
            StringBuffer sUrl = new StringBuffer(sourceFile.getCanonicalFile().toPath().toUri().toString());
            // A plain Java cast; an object that is not an XText throws ClassCastException, which
            // the outer catch wraps.
            XText xText = (XText) pobjText;
            try
            {
                XTextCursor xTextCursor = xText.
                        createTextCursor();

                XDocumentInsertable xDocInsertable = UnoRuntime.queryInterface(
                        XDocumentInsertable.class, xTextCursor);
                PropertyValue[] arrProp = new PropertyValue[0];

                xDocInsertable.insertDocumentFromURL(sUrl.toString(), arrProp);
                return;
            }
            catch(Exception ex)
            {
                // This RuntimeException is thrown inside the outer try, so the outer catch wraps
                // it again: callers get a RuntimeException whose cause carries "Could not insert
                // Content".
                throw new RuntimeException("Could not insert Content", ex);
            }
        }
        catch(Exception ex)
        {
            // Also wraps failures of the path conversion, such as an IOException from
            // getCanonicalFile, in a single RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Append the screen position and size of the given accessible
     * object to the text content.
     */
    private void showComponentInfo (XAccessibleContext xContext, String sIndentation)
    {
        XAccessibleComponent xComponent = UnoRuntime.queryInterface (XAccessibleComponent.class, xContext);
        // Objects without XAccessibleComponent add no position or size lines. A component at 10,20
        // adds "Position   : 10, 20".
        if (xComponent != null)
        {
            Point aLocation = xComponent.getLocationOnScreen();
            msTextContent += (sIndentation + "Position   : " + aLocation.X + ", " + aLocation.Y + "\n");
            Size aSize = xComponent.getSize();
            msTextContent += (sIndentation + "Size       : " + aSize.Width + ", " + aSize.Height + "\n");
        }
    }

    /** When xContext is not null then collect its accessibility related
     *  information; the result is printed to the console.
     */
    public synchronized void setAccessibleObject (XAccessibleContext xContext)
    {
        // Clearing first means each call reports only the one object passed in.
        msTextContent = "";
        if (xContext != null)
        {
            String sIndentation = showParents(xContext);
            showContextInfo(xContext, sIndentation);
            showComponentInfo(xContext, sIndentation);
        }
        // Printed even for a null context, which then gives an empty line.
        System.out.println(msTextContent);
    }


    /** Walk up from the given accessible object to the root and return
     *  the indentation to use for the object's information.
     */
    private String showParents(XAccessibleContext xContext)
    {
        // Collect all parents of the given object in a vector. For this we
        // add the given object and use its parents until we reach the root
        // object.

        Vector aPathToRoot = new Vector();

        // The walk ends when a context has no parent, or when asking for it throws.
        while (xContext != null)
        {
            // Add context to vector.
            aPathToRoot.add(xContext);

            try
            {
                // Proceed to the context's parent.
                XAccessible xParent = xContext.getAccessibleParent();

                if (xParent != null)
                {
                    xContext = xParent.getAccessibleContext();
                }
                else
                    xContext = null;
            }
            catch (Exception e)
            {
                System.err.println("caught exception " + e + " while getting path to root");
                xContext = null;
            }
        }

        // The indentation returned is two spaces, whatever the depth of the path.
        String sIndentation = "  ";
        return sIndentation;
    }


    /** Append the description and the states of the given accessible
     *  object to the text content.
     */
    private void showContextInfo (XAccessibleContext xContext, String sIndentation)
    {
        // The description line is appended before the states, so the report keeps that order.
        msTextContent += sIndentation + "Description: " + xContext.getAccessibleDescription() + "\n";
        showStates(xContext, sIndentation);
    }

    private void showStates (XAccessibleContext xContext, String sIndentation)
    {
        XAccessibleStateSet xStateSet = xContext.getAccessibleStateSet();

        // Each state is a short; it is turned into the name of the matching constant. For example,
        // two states give "States     : NAME1, NAME2" and no states give "States     : " followed
        // only by the newline.
        short [] aStates = xStateSet.getStates();
        msTextContent += (sIndentation + "States     : ");
        for (int i=0; i<aStates.length; i++)
        {
            if (i > 0)
                msTextContent += ", ";
            // the name of the state's constant in AccessibleStateType
            for (java.lang.reflect.Field f : AccessibleStateType.class.getFields())
            {
                try
                {
                    // getShort(null) reads the static constant's value. A state matching no
                    // constant adds only its separator.
                    if (f.getShort(null) == aStates[i])
                        msTextContent += f.getName();
                }
                catch (IllegalAccessException e)
                {
                }
            }
        }
        msTextContent += "\n";
    }

    public void initClipboard()
    {
        try
        {           
            // Needs the static service manager and context from getDesktop; without them the
            // resulting exception is printed here.
            Object oClipboard = mxRemoteServiceManager.createInstanceWithContext(
            "com.sun.star.datatransfer.clipboard.SystemClipboard", mxRemoteContext);
            XClipboard xClipboard = UnoRuntime.queryInterface(XClipboard.class, oClipboard);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Lists every clipboard format on the console, then prints the clipboard content as text when
     * a UTF-16 plain-text flavor is offered. Exceptions other than UnsupportedFlavorException
     * reach the caller.
     */
    public static void readClipBoard( XClipboard xClipboard ) throws Exception
    {
        final XTransferable xTransferable = xClipboard.getContents();

        // get list of supported formats
        final DataFlavor[]    aDflvArr = xTransferable.getTransferDataFlavors();

        System.out.println( "Reading the clipboard...");
        System.out.println( "Available clipboard formats:" );

        // dump format list
        DataFlavor aUniFlv = null;
        // The MimeType must equal the string exactly, and when several flavors match, the last one
        // wins.
        for( int i = 0; i < aDflvArr.length; ++i )
        {
            System.out.println( "MimeType: " + aDflvArr[i].MimeType +
                    " HumanPresentableName: " + aDflvArr[i].HumanPresentableName );
            // get proper UNICODE formats
            if( aDflvArr[i].MimeType.equals( "text/plain;charset=utf-16" ) )
                aUniFlv = aDflvArr[i];
        }
        System.out.println("Hhmm.");
        // try to get UNICODE text from clipboard
        try
        {
            // With no matching flavor, nothing is printed after the format list.
            if( aUniFlv != null )
            {
                System.out.println("Unicode text on the clipboard...");
                // get the data
                final Object    aData = xTransferable.getTransferData( aUniFlv );
                // convert it to a string
                System.out.println( AnyConverter.toString( aData ) );
            }
        }
        catch( UnsupportedFlavorException ex )
        {
            System.err.println( "Requested format is not available" );
        }
    }

    /**
     * Opens a new empty document in a new frame; for example, docType "swriter" gives the URL
     * "private:factory/swriter".
     */
    protected XComponent newDocComponent(String docType)
    throws Exception
    {
        //load document
        String loadUrl = "private:factory/" + docType;

        // Reuses the static connection when getDesktop already set it, and otherwise bootstraps
        // one.
        mxRemoteServiceManager = getRemoteServiceManager();
        Object desktop = mxRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", mxRemoteContext);
        XComponentLoader xComponentLoader = UnoRuntime.queryInterface( XComponentLoader.class, desktop );
        final PropertyValue[] loadProps = new PropertyValue[0];
        return xComponentLoader.loadComponentFromURL(loadUrl, "_blank", 0, loadProps);
    }

    private XMultiComponentFactory getRemoteServiceManager()
    throws Exception
    {
        // Bootstraps only when both statics are null; once getDesktop has run, the existing pair
        // is returned.
        if( mxRemoteContext == null && mxRemoteServiceManager == null) {
        // get the remote office component context
        mxRemoteContext = Bootstrap.bootstrap();
        System.out.println( "Connected to a running office ..." );
        mxRemoteServiceManager = mxRemoteContext.getServiceManager();
        }

        return mxRemoteServiceManager;
    }

    protected void storeDocComponent(XComponent xDoc, String storeUrl)
    throws Exception
    {
        // The FilterName property selects the export format. storeAsURL writes to storeUrl and
        // makes that URL the document's location.
        XStorable xStorable = UnoRuntime.queryInterface(XStorable.class, xDoc);
        PropertyValue[] storeProps = new PropertyValue[1];
        storeProps[0] = new PropertyValue();
        storeProps[0].Name = "FilterName";
        storeProps[0].Value= "MS Word 97";
        System.out.println("... store \"PrintDemo.odt\" to \"" + storeUrl + "\"." );
        xStorable.storeAsURL(storeUrl, storeProps);
    }

    /**
     * Both ranges are collapsed, so setString inserts rather than replaces: one string goes before
     * the existing text and one after it. Needs initTextComp first.
     */
    protected void TextRangeExample()
    {
       try
        {
            XTextRange xStart = mxDocText.getStart();
            xStart.setString("This is text inserted at the beginning.\n\n");
            XTextRange xEnd = mxDocText.getEnd();
            xEnd.setString("This is text inserted at the end.\n\n");
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
    }


    /**
     * Both cursor interfaces come from the same mxDocCursor, so every move below shifts one shared
     * position.
     */
    protected void TextCursorExample()
    {
       try
        {
            XSentenceCursor xSentenceCursor =
                UnoRuntime.queryInterface(
                XSentenceCursor.class, mxDocCursor);
            // Passing false collapses the whole-text selection left by initTextComp, and the
            // cursor moves to the start of the next sentence.
            xSentenceCursor.gotoNextSentence(false);

           XWordCursor xWordCursor = UnoRuntime.queryInterface(
                XWordCursor.class, mxDocCursor);
            // Four moves without selecting reach the fifth word; the fifth move, with true,
            // selects that word up to the start of the next one.
            xWordCursor.gotoNextWord(false);
            xWordCursor.gotoNextWord(false);
            xWordCursor.gotoNextWord(false);
            xWordCursor.gotoNextWord(false);
            xWordCursor.gotoNextWord(true);
            // Passing true as the last argument replaces the selected word with "old " instead of
            // inserting beside it.
            mxDocText.insertString(xWordCursor,"old ", true);

            XPropertySet xCursorProps = UnoRuntime.queryInterface(
                XPropertySet.class, mxDocCursor);
            // The bold weight applies to whatever range the cursor covers at this point.
            xCursorProps.setPropertyValue("CharWeight", new Float(com.sun.star.awt.FontWeight.BOLD));
            // The cursor is collapsed to the end of the sentence, and its last word is selected
            // and replaced by the closing phrase.
            xSentenceCursor.gotoEndOfSentence(false);
            xWordCursor.gotoPreviousWord(true);
            mxDocText.insertString(xWordCursor, ", which has been changed with text cursors!", true);
        }
         catch (Exception e)
         {
             e.printStackTrace();
         }
    }


    /**
     * Works on whatever component the desktop reports as current, not on xTextDocument, and edits
     * at the visible cursor.
     */
    private void viewCursorExample()
    throws Exception
    {
         mxRemoteServiceManager=getRemoteServiceManager();
         Object desktop = mxRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", mxRemoteContext);
         XDesktop xDesktop = UnoRuntime.queryInterface(XDesktop.class, desktop);

         XComponent xCurrentComponent = xDesktop.getCurrentComponent();
         XModel xModel = UnoRuntime.queryInterface(XModel.class, xCurrentComponent);
         XController xController = xModel.getCurrentController();
         XTextViewCursorSupplier xViewCursorSupplier = UnoRuntime.queryInterface(
            XTextViewCursorSupplier.class, xController);
         XTextViewCursor xViewCursor = xViewCursorSupplier.getViewCursor();

         XPropertySet xCursorPropertySet = UnoRuntime.queryInterface(
            XPropertySet.class, xViewCursor);
        // Both style names are set on the view cursor, so they apply to its current selection or
        // position.
        xCursorPropertySet.setPropertyValue("CharStyleName", "Quotation");
        xCursorPropertySet.setPropertyValue("ParaStyleName", "Quotations");

        XPageCursor xPageCursor = UnoRuntime.queryInterface(XPageCursor.class, xViewCursor);
        System.out.println("The current page number is " + xPageCursor.getPage());

        XText xDocumentText = xViewCursor.getText();
        // A model cursor is created at the view cursor's start because paragraph navigation is
        // done through XParagraphCursor on that cursor.
        XTextCursor xModelCursor = xDocumentText.createTextCursorByRange(
            xViewCursor.getStart());
        XParagraphCursor xParagraphCursor = UnoRuntime.queryInterface(
            XParagraphCursor.class, xModelCursor);
        xParagraphCursor.gotoEndOfParagraph(false);
        // The cursor is collapsed at the paragraph end, so setString appends the text there.
        xParagraphCursor.setString(" ***** Fin de semana! ******");
    }

    // Mark Keywords in existing OO Doc
    public static void markList(XTextDocument xTextDocument, String[] mList, String sPrefix)
    {
        int iCounter = 0;
        XInterface xSearchInterface = null;
        XTextRange xSearchTextRange = null;

        try
        {
            // Each term gets a bookmark named from the prefix and its list index. For example,
            // prefix "kw" and index 3 give "kw3". Terms not found leave gaps in the numbering, and
            // a term listed twice bookmarks the same first match twice.
            for (iCounter = 0 ; iCounter < mList.length; iCounter++)
            {
                xSearchInterface = FindFirst(xTextDocument, mList[iCounter]);
                if (xSearchInterface != null)
                {
                    xSearchTextRange = UnoRuntime
                            .queryInterface(XTextRange.class, xSearchInterface);

                    InsertBookmark(xTextDocument, xSearchTextRange, sPrefix + iCounter);
                }
            }
        }
        catch (Exception e)
        {
            // Print exception trace
            e.printStackTrace(System.err);
            // Any exception ends the whole JVM, not just this method.
            System.exit(1);
        }
    }

    public static void InsertBookmark(XTextDocument xTextDocument, XTextRange xTextRange,
            String sBookName)
    {
        try
        {
            // The bookmark is created by the document's own service factory, so it belongs to that
            // document.
            XMultiServiceFactory xDocMSF = UnoRuntime
                    .queryInterface(XMultiServiceFactory.class, xTextDocument);

            Object xObject = xDocMSF.createInstance("com.sun.star.text.Bookmark");

            XNamed xNameAccess = null;
            xNameAccess = UnoRuntime.queryInterface(XNamed.class, xObject);
            xNameAccess.setName(sBookName);

            XTextContent xTextContent = null;
            xTextContent = UnoRuntime.queryInterface(XTextContent.class, xNameAccess);

            // Passing true for absorb lets the bookmark take over the found range.
            xTextDocument.getText().insertTextContent(xTextRange, xTextContent, true);
            
            System.out.println("Insert bookmark: "+sBookName);
        }
        catch (Exception e)
        {
          // Print exception trace
            e.printStackTrace(System.err);
        }
    }

    /**
     * Returns the first match, or null when nothing matches or the search fails.
     */
    protected static XInterface FindFirst(XTextDocument xTextDocument, String sSearchString)
    {
        // get XSearchDescriptor
        XSearchDescriptor xSearchDescriptor =  null;
        // get XSearchable
        XSearchable xSearchable =  null;
        // get search interface
        XInterface xSearchInterface =  null;

        try
        {
            xSearchable = UnoRuntime
                    .queryInterface(XSearchable.class, xTextDocument);

            xSearchDescriptor = xSearchable.createSearchDescriptor();

            xSearchDescriptor.setSearchString(sSearchString);

            XPropertySet xPropertySet = null;
            // With regular expressions on, terms are patterns: for example, "." matches any
            // character, not just a dot.
            xPropertySet = UnoRuntime.queryInterface(XPropertySet.class,
                    xSearchDescriptor);

            // search with regular expressions
            xPropertySet.setPropertyValue("SearchRegularExpression", Boolean.TRUE);

            // find the first match
            xSearchInterface = (XInterface) xSearchable
                    .findFirst(xSearchDescriptor);
        }
        catch (Exception e)
        {
            // Print exception trace
            e.printStackTrace(System.err);
        }

        return xSearchInterface;
    }

    /**
     * Writes one sample sentence through a new cursor of the document text; the collapse and
     * return to the start move only that local cursor.
     */
    protected static void createExampleData(XTextDocument xTextDocument)
    {
        XTextCursor xTextCursor =  null;

        try
        {
            xTextCursor = xTextDocument.getText()
                    .createTextCursor();

            xTextCursor.setString("Dies ist ein Test... und noch mehr.");

            xTextCursor.collapseToEnd();
            xTextCursor.gotoStart(false);
        }
        catch (Exception e)
        {
            // Print exception trace
            e.printStackTrace(System.err);
        }
    }
    
    /**
     * Called by getDesktop when it cannot connect: prints advice, then changes the selection list
     * shown below.
     */
    public static void disableOO()
    {
        System.out.println("No connection, no remote OpenOffice servicemanager available!");
        System.out.println("This is probably because you've started Synapsen by double click on JSynapsen.jar");
        System.out.println("or the path to the soffice executable has been changed...");
        System.out.println("Use the script file 'Verzetteln' instead. Please note that OO is not functioning on Mac OS X, yet.");
        // Only an entry with selected index above 0 is removed, so the first entry is never
        // removed here.
        if(JSynapsen.Info.AnFuesse.getSelectedIndex() > 0)
        {
            JSynapsen.Info.AnFuesse.removeItemAt(JSynapsen.Info.AnFuesse.getSelectedIndex());
        }
    }

    /** Creates a desktop and connects to an office.
     */
    
    public static XDesktop getDesktop()
    {
        //create java remote object service manager and component context
        XDesktop xDesktop = null;
        
        // Each failure path below ends in disableOO, and the method returns null.
        try
        {
            //Create com.sun.star.lang.XMultiComponentFactory
            mxRemoteContext = com.sun.star.comp.helper.Bootstrap.bootstrap();
            // Both statics are replaced here, so earlier instances see the new connection too.
            mxRemoteServiceManager = mxRemoteContext.getServiceManager();

            if( mxRemoteServiceManager != null )
            {
                System.out.println( "Successfully connected to OpenOffice ..." );
                //create the desktop service
                Object oDesktop = mxRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", mxRemoteContext);
                //query xDesktop from object interface
                xDesktop = UnoRuntime.queryInterface(
                    XDesktop.class, oDesktop);
            }
            else
            {
                System.out.println("Can't create a desktop. No connection, no remote office servicemanager available!");
            }
        }
        catch (IOException e)
        {
            // com.sun.star.io.IOException extends Exception; this catch runs first for that type
            // and does the same as the general one.
            disableOO();
        }
        catch (Exception e)
        {
            disableOO();
        }
        catch (java.lang.NoClassDefFoundError ex)
        {
            // Catching this class-loading error also routes a missing class to disableOO instead
            // of letting it propagate.
            disableOO();
        }
        
        return xDesktop;
    }

    /**
     * Chooses the document and sets xFrame as a side effect. With a current frame, it reopens that
     * frame's model, or a new Writer document when there is no model. Without a current frame, it
     * opens oo/Synapsen.odt under the working directory, or a new Writer document, each in a new
     * frame.
     */
    public XTextDocument getTextdocument(XDesktop xDesktop)
    {
        XTextDocument aTextDocument = null;

        try
        {
            if(xDesktop.getCurrentFrame() != null)
            {
                xFrame = xDesktop.getCurrentFrame();
                // The model's URL is loaded again with target "_default" rather than using the
                // model object directly, so the result goes through CreateDocument and its stop
                // handling.
                if(xFrame.getController().getModel() != null)
                {
                    URL[] aURL = new URL[1];
                    aURL[0] = new URL();
                    aURL[0].Complete = xFrame.getController().getModel().getURL();
                    aTextDocument = makeTextDoc(aURL[0].Complete,"_default");
                }
                else
                {
                    aTextDocument = makeTextDoc("private:factory/swriter","_default");
                }
            }
            else
            {
                // The current frame is null in this branch; xFrame is taken from the document
                // opened below.
                xFrame = xDesktop.getCurrentFrame();
                // For example, a working directory of /work gives /work/oo/Synapsen.odt.
                java.io.File ooFile = new java.io.File(System.getProperty("user.dir")+System.getProperty("file.separator")+"oo"+System.getProperty("file.separator")+"Synapsen.odt");
                if(ooFile.exists())
                {
                    aTextDocument = makeTextDoc(ooFile.getCanonicalFile().toPath().toUri().toString(),"_blank");
                }
                else
                {
                    aTextDocument = makeTextDoc("private:factory/swriter","_blank");
                }
                if(aTextDocument != null)
                {
                    // xFrame is taken from the new document's controller, so later dispatches
                    // reach that document.
                    xFrame = UnoRuntime.queryInterface(XModel.class, aTextDocument).getCurrentController().getFrame();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

        return aTextDocument;
    }

    /**
     * Uses the xDesktop field. The returned XTextDocument view of the loaded component is null
     * when the component is not a text document.
     */
    public XTextDocument makeTextDoc(String URL, String target)
    {
        XTextDocument aTextDocument = null;
        XComponent xComponent = CreateDocument(xDesktop, URL, target);
        //query interface xComponent to xTextDocument
        aTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xComponent);
        
        return aTextDocument;
    }
    
    protected static XComponent CreateDocument(XDesktop xDesktop, String sURL, String cmd)
    {
        XComponent xComponent = null;
        XComponentLoader xComponentLoader = null;
        PropertyValue[] xValues = new PropertyValue[1];
        PropertyValue[] xEmptyArgs = new PropertyValue[0];

        // An IllegalArgumentException sets stop; an IOException is printed and leaves stop
        // unchanged. In both cases null is returned, and makeTextDoc passes that on.
        try
        {
            // query the XComponentLoader interface from the desktop
            xComponentLoader = UnoRuntime
                    .queryInterface(XComponentLoader.class, xDesktop);

            // open the document
            xComponent = xComponentLoader.loadComponentFromURL(sURL, cmd,
                    0, xEmptyArgs);

        }
        catch(com.sun.star.lang.IllegalArgumentException e)
        {
            System.out.println("Footnote could not be inserted, because Document is not saved yet...");
            // Any load rejected with IllegalArgumentException is reported as an unsaved document.
            // The static stop flag then blocks footnote insertion for this instance; init resets
            // it for the next one.
            stop = true;
        }
        catch (IOException e)
        {
            System.out.println("Problem: "+e.getMessage());
        }

        return xComponent;
    }
}
