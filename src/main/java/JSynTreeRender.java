import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Cell renderer for the register trees (JRegister) and the link list of a card (JZettel). The
 * nodes hold Strings: the inner nodes are letters, headwords or headings, the leaves are the
 * keywords of the cards, which open on a double click. Cells are drawn as plain text with the
 * usual folder and leaf icons; unselected cells take the tree's own background, so the beige of
 * the register windows shows through.
 */
public class JSynTreeRender extends DefaultTreeCellRenderer {

	public JSynTreeRender() {
		super();
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The background is taken from the tree each time, since the same renderer class serves
		// trees of different colours.
		setBackgroundNonSelectionColor(tree.getBackground());
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
}
