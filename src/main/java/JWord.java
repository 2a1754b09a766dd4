/*
 * Runs a Word macro through the Jacob COM bridge, all inside the constructor, so creating an
 * instance performs the whole call. It points Jacob at jacob/jacob.dll under the working
 * directory, joins a running Word or starts one and opens jacob/Synapsen.doc, makes it visible,
 * runs mkrInsertFN and releases COM. When the native library cannot load, disableJacob reports it
 * and drops the selected AnFuesse entry instead.
 */
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComException;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class JWord  {

	String strDir = System.getProperty("user.dir") + System.getProperty("file.separator") + "jacob" + System.getProperty("file.separator") ; 
	String strInputDoc = strDir + "Synapsen.doc";
	
	boolean isVisible = true;
	boolean isSaveOnExit = true;

   public JWord() { try { 
    String jacobPath = System.getProperty( "user.dir" ) + 
		System.getProperty( "file.separator" ) + "jacob" + 
		System.getProperty( "file.separator" ) + "jacob.dll" ;
	System.setProperty( "jacob.dll.path", jacobPath ) ;

	// COM is initialized on this thread before any dispatch call and released once the macro has
	// run, or when a COM call fails.
	ComThread.InitSTA();

	// Returns null when no instance is running, which selects the branch that starts Word and
	// opens the document; a running instance keeps its own active document.
	ActiveXComponent oWord = ActiveXComponent.connectToActiveInstance("Word.Application");
	
	if (oWord == null) {
		// We didn't connect to a running instance so create a new one
		oWord = new ActiveXComponent("Word.Application");

		System.out.println("Created new instance of MS Word...");

		Dispatch oDocuments = Dispatch.get(oWord, "Documents").toDispatch();
		Dispatch oDocument = Dispatch.call(oDocuments, "Open",
				strInputDoc).toDispatch();
		Dispatch.call(oDocument, "Activate");
		

		System.out.println("... opened with "+strInputDoc);
	} else {
		System.out.println("Connected to the currently running instance of MS Word...");
	}
	
	oWord.setProperty("Visible", new Variant(isVisible));
	Dispatch.get(oWord, "ActiveDocument");
	// Word-Makro, das die Fußnote einfügt
	Dispatch.call( oWord, "Run" , new Variant( "mkrInsertFN" )) ;
	System.out.println( "Footnote inserted." ) ;

	ComThread.Release();

	  }
	  catch (UnsatisfiedLinkError u) {disableJacob(); }
	  catch (ComException c) { System.out.println("Problem: " + c.getMessage()); ComThread.Release(); }
	      }
	 
  public void disableJacob() {
	  System.out.println("The file 'jacob/jacob.dll' is not in the working directory of Synapsen.\nPlease update Synapsen " +
			  "with the option 'support for MS Word' selected!");
	  // getSelectedIndex is -1 with no selection, and index 0 is never removed here.
	  if (JSynapsen.Info.AnFuesse.getSelectedIndex() > 0) {
		  JSynapsen.Info.AnFuesse.removeItemAt(JSynapsen.Info.AnFuesse.getSelectedIndex());
	  }
		
  }


}
