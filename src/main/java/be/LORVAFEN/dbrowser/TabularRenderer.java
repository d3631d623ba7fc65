package be.LORVAFEN.dbrowser;

import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.Tuple;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer for relation- and tuple-valued attributes: the cell shows its value as a nested
 * FancyResultPanel, a tuple as a relation of that one tuple.
 */
final class TabularRenderer implements TableCellRenderer {

	/**
	 * Not final, because setShowTypeNames changes it for cells rendered after that call.
	 */
	private boolean showTypeNames;

	TabularRenderer(final boolean showTypeNames) {
		this.showTypeNames = showTypeNames;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A panel is built per call, so a changed type-name setting shows at the next repaint.
		if (value instanceof Relation) {
			return new FancyResultPanel((Relation) value, showTypeNames);
		}
		if (value instanceof Tuple) {
			return new FancyResultPanel((Tuple) value, showTypeNames);
		}
		// A cell that holds no value yet shows an empty table.
		return new FancyResultPanel(showTypeNames);
	}

	/**
	 * Takes effect only for cells painted after this call, since each repaint builds a new panel.
	 */
	void setShowTypeNames(boolean showTypeNames) {
		this.showTypeNames = showTypeNames;
	}
}
