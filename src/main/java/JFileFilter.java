import java.io.File;
import java.util.Vector;

/**
 * File filter for the JFileChooser dialogs. It lets directories through, so the user can still
 * move around, and files whose extension is one of the listed ones. Extensions are given without
 * the dot and compared ignoring case, so "rtf" also accepts "Bericht.RTF".
 */
public class JFileFilter extends javax.swing.filechooser.FileFilter {

	/**
	 * The accepted extensions, stored in lower case.
	 */
	Vector Endungen = new Vector();

	/**
	 * Text shown in the chooser's file type list.
	 */
	String Beschreibung = "";

	/**
	 * Creates an empty filter; extensions and description are added with addExtension and
	 * setDescription.
	 */
	public JFileFilter() {
	}

	/**
	 * Creates a filter for one extension, e.g. ("rtf", "Rich Text Format").
	 */
	public JFileFilter(String ext, String desc) {
		addExtension(ext);
		setDescription(desc);
	}

	/**
	 * Creates a filter for several extensions, e.g. ({"pdf", "html", "txt"}, "Accepted Formats").
	 */
	public JFileFilter(String[] exts, String desc) {
		for (int i = 0; i < exts.length; i++) {
			addExtension(exts[i]);
		}
		setDescription(desc);
	}

	/**
	 * Adds one extension, without the dot.
	 */
	public void addExtension(String ext) {
		Endungen.addElement(ext.toLowerCase());
	}

	public void setDescription(String desc) {
		Beschreibung = desc;
	}

	public String getDescription() {
		return Beschreibung;
	}

	/**
	 * Directories are always accepted. A file is accepted when the text after its last dot is one
	 * of the extensions; a name without a dot, or ending in one, is not.
	 */
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i > 0 && i < name.length() - 1) {
			return Endungen.contains(name.substring(i + 1).toLowerCase());
		}
		return false;
	}
}
