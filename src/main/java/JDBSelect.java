/*
 * Dialog for managing the application's database: a combo box picks the database server, and two
 * buttons back up or restore the embedded database. Choosing a different server asks for
 * confirmation, writes the choice into the syn_dbhost file and exits the program. A backup writes
 * an HSQLDB SCRIPT dump to a chosen .hsql file and also zips the syndb folder into the archiv
 * folder. A restore copies a chosen .hsql file over syndb/syndb.script and exits. The zip helpers
 * share the static stream zos, which makeZip opens before recurseFiles writes to it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class JDBSelect extends JDialog {


    /** Hilfsmethode zur Bereinigung des Datums-Strings von "/" und "." **/

    public String cleanDate(String date){
    // Only one kind of separator is replaced. A string containing any slash has its slashes turned
    // into dashes and its dots kept, so "a/b/c" becomes "a-b-c". Otherwise dots are turned into
    // dashes, so "a.b.c" becomes "a-b-c".
    if (date.indexOf("/") !=-1)
        return date.replace('/','-');
    else
        return date.replace('.','-');
    }


	
	/** Beginn ZIP-Routine **/
	
	public static File makeZip(String fileName, String dir) throws IOException, FileNotFoundException {
		
		// fileName is the zip to create and dir the folder packed into it; relative paths resolve
		// against the working directory.
		File zipFile = new File(fileName);
		File dirFile = new File(dir);
		
			// The stream goes into the static field zos rather than a local, because recurseFiles
			// writes every entry through that field. It has to be open before the recursion starts
			// and is closed only after the recursion returns.
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			zos.setLevel(Deflater.BEST_COMPRESSION);
			zos.setMethod(ZipOutputStream.DEFLATED); 
			
			recurseFiles(dirFile);
			
			zos.close();
			
	 
		return zipFile;
	}
	
	/**
	 * Walks the tree depth first: a directory contributes each of its children, and a plain file
	 * becomes one zip entry. A directory whose list comes back null adds nothing.
	 */
	private static void recurseFiles(File file) throws IOException, FileNotFoundException {	
		if (file.isDirectory()) {
			String fileNames[] = file.list();
			if (fileNames != null) {
				for (int i = 0; i < fileNames.length; i++) {
					// Lock-Datei der Datenbank nicht mitpacken
					if (fileNames[i].equalsIgnoreCase("syndb.lck"))
						continue;
					recurseFiles(new File(file, fileNames[i]));	
				}
			}
		} else {
			byte buf[] = new byte[1024];
			// The entry name is the file's path as File.toString gives it, built from dir, so
			// packing "syndb" yields entries under syndb rather than bare file names.
			ZipEntry zipEntry = new ZipEntry(file.toString());
			FileInputStream fin = new FileInputStream(file); 
			BufferedInputStream in = new BufferedInputStream(fin); 
			zos.putNextEntry(zipEntry);
			int len; 
			// read returns -1 only at end of file, so the loop copies chunks of up to 1024 bytes
			// until then.
			while((len = in.read(buf)) >= 0) {
				zos.write(buf, 0, len);
			}
			in.close(); 
			zos.closeEntry(); 
		}	
	}
	
/** Ende ZIP-Routine **/	
	
	
	/**Hilfsmethode: Serverwechsel incl. Sicherheitsabfrage **/
	
	public void changeServer(int serverType){
		 	
	// Any serverType other than 1 or 2, including 0 for the internal database, keeps the value
	// "internal".
	String ServerString = "internal";
	
	  
		String komplett = messages.getString("Server_Frage1") + "\n" + messages.getString("Server_Frage2")
		        + "\n" + messages.getString("Server_Frage3")+ "\n" + messages.getString("Server_Frage4");
				 
	 
		String title = messages.getString("server_aendern");
		
		// Choosing No leaves the stored setting untouched and returns without exiting.
		int inputValue = JOptionPane.showConfirmDialog(this, komplett, title, JOptionPane.YES_NO_OPTION);
		if (inputValue == JOptionPane.YES_OPTION) {
			
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	
			if(serverType == 1)
				ServerString = "127.0.0.1";
			else if(serverType == 2)
				ServerString = "ODBC";
			try {
			    // syn_dbhost in the working directory is overwritten with just the server string.
			    // An IOException is only logged, and the program still shuts down and exits.
			    File tab = new File("syn_dbhost");		    
			    FileWriter tab_out = new FileWriter(tab);
			    tab_out.write(ServerString);
			    tab_out.close();
				System.out.println("Server geändert auf: " + ServerString);
			}
			catch (java.io.IOException e) {
				System.err.println("File error during saving the server property:\n" + e.getMessage());	
			}
			// The embedded HSQLDB is shut down before exit only when it is the one in use.
			if (JSynapsen.intern==true)
			JSynapsen.hsqlShutdown();
			
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			
	        System.exit(0);
					
		}
	}
	/** Hilfsmethode zu Beginn: laedt die Servereinstellung **/
	
	public void setServer(){
		String ServerString[] = JSynapsen.getDbHost();
		
		// Only the first element of getDbHost's array is checked. The non-short-circuit |
		// evaluates all three tests. A loopback host or JSynapsen.network selects the mySQL entry
		// at index 1. A host starting with ODBC selects index 2, which exists only after the
		// constructor inserted it on Windows.
		if(ServerString[0].startsWith("127.0.0.1") | ServerString[0].startsWith("localhost") | JSynapsen.network) {
					// alterServer is set before setSelectedIndex because that call fires
					// serverChange, which compares the new index with alterServer; with both
					// equal, no server change is triggered.
					alterServer=1;
					jComboBox1.setSelectedIndex(1);
					// Backup and restore work on the local syndb folder, so both are disabled when
					// an external server is configured.
					jButton2.setEnabled(false);
					jButton3.setEnabled(false);
		} else if(ServerString[0].startsWith("ODBC")) {
			alterServer=2;
			jComboBox1.setSelectedIndex(2);
			jButton2.setEnabled(false);
			jButton3.setEnabled(false);
		}
		else
			jComboBox1.setSelectedIndex(0);// optionen unverändert
		
		
	}

	
	
	/**
	 * Creates new form JDBSelect
	 */
	public JDBSelect(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
			
		// Components are built first because the platform tweaks below and setServer use them.
		// setServer comes last so that on Windows the ODBC entry exists before index 2 may be
		// selected.
		initComponents();
		
		if(System.getProperty("os.name").equalsIgnoreCase("Mac OS X"))
				{
				jButton2.setContentAreaFilled(false);
				jButton3.setContentAreaFilled(false);
				}
		
		else if(System.getProperty("os.name").startsWith("Win"))
			jComboBox1.insertItemAt("ODBC", 2);
		
		setServer();
		
	}
	
	
	private void initComponents() {
		// Lays out a label and a control per row in a GridBagLayout: row 0 holds the server combo
		// box, and rows 1 and 2 hold the backup and restore buttons. It reads the messages field,
		// which is already set here because field initializers run before the constructor body.
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jComboBox1 = new JComboBox();
		jLabel2 = new JLabel();
		jButton2 = new JButton();
		jLabel3 = new JLabel();
		jButton3 = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(ResourceBundle.getBundle("ResourceBundle", JSynapsen.currentLocale).getString("DB_management"));
		setBackground(new Color(0, 128, 192));
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		setFont(new Font("Verdana", Font.PLAIN, 12));
		setModal(true);
		setResizable(false);
		jPanel1.setLayout(new GridBagLayout());

		jPanel1.setBackground(new Color(0, 128, 192));
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setText(messages.getString("DBKnopfWahl"));
		jLabel1.setHorizontalTextPosition(SwingConstants.LEFT);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 3, 0, 5);
		jPanel1.add(jLabel1, gridBagConstraints);

		// The order of entries matters: index 0 is the internal database and 1 is mySQL, matching
		// the serverType values passed to changeServer.
		jComboBox1.setModel(new DefaultComboBoxModel(new String[] { "Intern", "mySQL" }));
		jComboBox1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				serverChange(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(2, 2, 0, 2);
		jPanel1.add(jComboBox1, gridBagConstraints);

		jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel2.setText(messages.getString("DBKnopfStart"));
		jLabel2.setHorizontalTextPosition(SwingConstants.LEFT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 5);
		jPanel1.add(jLabel2, gridBagConstraints);

		jButton2.setText(messages.getString("Knopf_Backup"));
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				KnopfSpeichernAktion(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 2, 0, 2);
		jPanel1.add(jButton2, gridBagConstraints);

		jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 4, 2, 5);
		jPanel1.add(jLabel3, gridBagConstraints);

		jButton3.setText(messages.getString("Knopf_Ruecksichern"));
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				KnopfRuecksichernAktion(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 2, 2, 2);
		jPanel1.add(jButton3, gridBagConstraints);

		getContentPane().add(jPanel1, BorderLayout.CENTER);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the fixed 205 by 126 window; on a 1920 by 1080 screen it lands at x =
		// (1920-205)/2 = 857 and y = (1080-126)/2 = 477.
		setBounds((screenSize.width - 205) / 2, (screenSize.height - 126) / 2, 205, 126);
	}
	
	
	private void serverChange(ActionEvent evt) {
		// Acts only when the selection differs from the configured server, so re-selecting the
		// current entry or setServer's own selection does nothing. The index is passed on
		// unchanged as serverType.
		if (jComboBox1.getSelectedIndex() != alterServer) {
			if(jComboBox1.getSelectedIndex() == 0)
				changeServer(0);
			
			else if(jComboBox1.getSelectedIndex() == 1)
				changeServer(1);
			
			else if(jComboBox1.getSelectedIndex() == 2)
				changeServer(2);
		}
	}
    
    /**
     * Lets the user pick an .hsql backup and asks for confirmation with a warning. It then
     * replaces the embedded database's script file with the backup and exits.
     */
    private void KnopfRuecksichernAktion(ActionEvent evt) { 
		
			JFileChooser chooser = new JFileChooser();
		
			JFileFilter filter = new JFileFilter();
			
			
			filter.addExtension("hsql");
			filter.setDescription("synapsen-database");
			chooser.setFileFilter(filter);
			int returnVal = chooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION) { // Falls _Oeffnen_ gedrueckt wurde..


				try {
				        
				   // getCanonicalPath can throw IOException, which the outer catch only logs.
				   String Datei = chooser.getSelectedFile().getCanonicalPath();	
				   
				   String komplett = messages.getString("Restore_Frage1")+"\n" + 
   				   messages.getString("Restore_Frage2") +"\n" + messages.getString("Restore_Frage3") + "\n"+
				   messages.getString("Restore_Frage4")+ "\n"+ messages.getString("Restore_Frage5");			     	 
		 	
				   String title = "";
				   int inputValue = JOptionPane.showConfirmDialog(this, komplett, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				
				   if (inputValue == JOptionPane.YES_OPTION) {
							try {		
							    // The database is shut down first, so that it does not write over the
							    // restored script; its log goes too, or the next start would replay it.
							    JSynapsen.hsqlShutdown();
							    new File("syndb/syndb.log").delete();
							    File altes = new File("syndb/syndb.script");							    
							    
							    // The chosen file is copied to temp.hsql first, so the backup
							    // itself is left in place when it is moved into syndb.
							    File restore = JSynapsen.copyFile(Datei,"temp.hsql");
							    
							    // The move replaces the old script in one step, so a failed copy or
							    // move leaves the old script in place.
							    Files.move(restore.toPath(), altes.toPath(), StandardCopyOption.REPLACE_EXISTING);

							}
							catch (Exception e) {
								System.out.println(e.getMessage());
								JOptionPane.showMessageDialog(this, messages.getString("Datei-Fehler_beim_Speichern") + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
							}
						  											
						// The program exits after every confirmed restore, whether the copy
						// succeeded or was only reported as an error above.
						System.exit(0);
				   }
	
				  	
			} catch (java.io.IOException e1) {
				System.out.println(messages.getString("Datei-Fehler_beim_Speichern") + e1.getMessage());
			}
		}	
		
    }
	
	/**
	 * Writes an SQL script of the current database to a chosen file, then zips the syndb folder
	 * into a dated archive. The dialog is disposed at the end, whether or not the user saved.
	 */
	private void KnopfSpeichernAktion(ActionEvent evt) {
				
		JFileChooser chooser = new JFileChooser();
		
		JFileFilter filter = new JFileFilter();
		
		
		
		filter.addExtension("hsql");
		filter.setDescription("synapsen-database");
		chooser.setFileFilter(filter);
		
		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) { // Falls _Speichern_ gedrueckt wurde..

			// ^Nun das Speichern...
			try {
					
					String Datei = chooser.getSelectedFile().getCanonicalPath();
					
					// A missing .hsql suffix is appended, compared case-insensitively, so "backup"
					// becomes "backup.hsql" and "backup.HSQL" stays as it is.
					if(Datei.substring(Datei.length()-5).equalsIgnoreCase(".hsql")){
						
					}
					else{
						Datei = Datei + ".hsql";
					}
					File dump = new File(Datei);
					// SCRIPT does not write over an existing file, so a backup chosen again goes
					// first.
					dump.delete();
					// Daten-Auslagerung mittels SCRIPT
					try {
						// The path is embedded in the SQL text with each single quote doubled, so
						// a file named it's.hsql is written as 'it''s.hsql'. A failed SCRIPT is
						// shown to the user, but the zip step below still runs.
						Sicherung = JSynapsen.serverConnection.prepareStatement(
					            "SCRIPT '"+dump.getPath().replace("'", "''")+"';");
						Sicherung.executeUpdate();
						Sicherung.close();
					}
					catch (SQLException p) {
						System.out.println(p.getMessage());	  
						JOptionPane.showMessageDialog(this, messages.getString("Fehler_beim_Speichern") + p.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
					}	 
				
				// Datenbankordner ins Archiv zippen..
				   try {
					   // The zip is built under a temporary name in the working directory, then
					   // renamed into archiv with the date in the locale's default format.
					   // cleanDate turns slashes into dashes, since a slash would otherwise act as
					   // a directory separator in the name.
					   File zip = makeZip("bk_temp.zip","syndb");
					   File dir = new File("archiv");
					     if (!dir.exists())
					       dir.mkdir();
					   zip.renameTo(new File("archiv/synapsenBackup"+cleanDate(DateFormat.getDateInstance(DateFormat.DEFAULT, JSynapsen.currentLocale).
							   format(new Date(System.currentTimeMillis())))+".zip"));
					    
				   } catch (IOException p) {
				   System.out.println(p.getMessage());}
					
			} catch (java.io.IOException e1) {

				System.out.println(messages.getString("Datei-Fehler_beim_Speichern") + e1.getMessage());
			}
		}		
		this.dispose();
	}


    // Variablendeklaration
	private JButton jButton2;
	private JButton jButton3;
	private JComboBox jComboBox1;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JPanel jPanel1;

	
    ResourceBundle messages  = JSynapsen.messages;
    /**
     * Holds the statement of the most recent backup; being static, it is shared by all instances
     * of the dialog.
     */
    static PreparedStatement Sicherung;
    /**
     * Combo index of the server configured at startup: 0 internal, 1 mySQL or network, 2 ODBC.
     */
    int alterServer=0;
    /**
     * Valid only between makeZip opening it and closing it.
     */
    private static ZipOutputStream zos;
   
    // Ende Variablendeklaration
}
