/*
 * Builds a read-only Swing panel that shows a Relation as a JTable in a scroll pane, with a label
 * under it that reports the number of tuples in the relation's buffer collection. The main
 * constructor makes one column per heading attribute and puts a TabularRenderer on each non-scalar
 * column. It then copies up to 10000 tuples into a DefaultTableModel: relation- and tuple-valued
 * attributes go in as objects and raise their row's height through the two recursive
 * getDesirableRowHeight overloads, while other attributes go in as text. The other two
 * constructors wrap an empty heading or a single tuple into a Relation and delegate to the main
 * one, and setShowTypeNames later switches headers between "name" and "name:type".
 */
package be.LORVAFEN.dbrowser;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyMessageFormat;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class FancyResultPanel extends JPanel {
	
	private static final long serialVersionUID = 6177346046214383599L;
	/**
	 * Kept after construction so setShowTypeNames can walk the same attributes and type names that
	 * built the columns.
	 */
	private Heading heading;
	private JTable fancyResultPanelTable;
	
	/*
	 * Auxiliary constructor to build a FancyResultPanel for which only the Heading matters.
	 * Note that the Relation built here does not contain any tuples!
	 */
	FancyResultPanel(final boolean showTypeNamesInHeaders) {
		// The heading and the buffer set are both empty, so the table gets no columns and no rows
		// and the label reports 0.
		this(new Relation(new Heading(new HashMap<NameIdentifier,TypeDeclaration>(), false), new RelationBuffer(new HashSet<TupleBuffer>())), showTypeNamesInHeaders);
	}
	
	FancyResultPanel(final Relation relation, final boolean showTypeNamesInHeaders) {
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setMinimumSize(new Dimension(10, 10));
		
		final JLabel label = new JLabel(MyMessageFormat.format(I18N.getString("FancyResultPanel.RowsDisplayed"),
                new String[]{Integer.toString(relation.getTupleCollectionBuffer().getTupleBufferCollection().size())}));
		
		fancyResultPanelTable = new JTable();
		//below is needed to keep not-entirely-visible rows at the top of the cell
		fancyResultPanelTable.setAlignmentY(TOP_ALIGNMENT);
		fancyResultPanelTable.setEnabled(false);
		fancyResultPanelTable.setRowSelectionAllowed(false);
		scrollPane.setViewportView(fancyResultPanelTable);
		// The column order comes from this Vector of attribute names, and the data loop below
		// indexes columns by the same Vector so values land under the right header.
		heading = relation.getHeading();
		final Vector<NameIdentifier> attributeNames = new Vector<NameIdentifier>(heading.getAttributeNameIdentifiers());
		//the rows are created up front so that setValueAt() has cells to fill; at most 10000 rows are shown
        final TableModel newTableModel = new DefaultTableModel(attributeNames, Math.min(relation.size(), 10000));

		fancyResultPanelTable.setModel(newTableModel);
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(1)
					.addComponent(scrollPane, 10, 10, Short.MAX_VALUE))
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(10)
					.addComponent(label, 10, 10, Short.MAX_VALUE)
					.addContainerGap(10, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGap(6)
					.addComponent(label))
		);
		// Both layout groups must be set before the layout is installed on the panel; the scroll
		// pane grows with the panel and the label stays its natural height below it with a 6 px
		// gap.
		this.setLayout(groupLayout);
	
		//apply renderers on columns that contain RVAs or TVAs, and show type names in the headers if asked
	    for(Iterator<Map.Entry<NameIdentifier,TypeDeclaration>> iter= heading.getEntriesWithIdentifier().iterator() ; iter.hasNext() ;) {
	    	Map.Entry<NameIdentifier,TypeDeclaration> entry = iter.next();
	    	String attributeName = entry.getKey().getString();
	    	TypeDeclaration typeDeclaration = entry.getValue();
	    	
			if (!typeDeclaration.isScalar()) {
				// Columns are found by their current header text, so this lookup must run before
				// the header is renamed on the next line.
				fancyResultPanelTable.getColumn(attributeName).setCellRenderer(new TabularRenderer(showTypeNamesInHeaders));
			}	      
			if (showTypeNamesInHeaders) {
				fancyResultPanelTable.getColumn(attributeName).setHeaderValue(attributeName + ':' + typeDeclaration.getTypeNameIdentifier().getString());
			}	    	
		}
	    
		int row = 0;
		// The 10000 cap matches the row count given to the model, so setValueAt is never called
		// for a row the model lacks.
		for (final Iterator<Tuple> iter = relation.iterator(); iter.hasNext() && row < 10000; row++) {
		    Tuple tuple = iter.next();
	        for (int column = 0; column < attributeNames.size(); column++) {
	            NameIdentifier attributeName = attributeNames.elementAt(column);
	            String value = tuple.valueText(attributeName);

	            // GUI-specific handling for Relation and Tuple attributes:
	            if ( heading.getTypeName(attributeName).equalsNameIdentifier(TYPENAMES.RELATION_I) ) {
	            	Relation relationValueForAttribute = tuple.rvaValue(attributeName);
					// The row only grows: its height becomes the larger of its current height and
					// the wanted height, capped at 640 - 160 = 480 px, so one large nested value
					// cannot push a row past that size.
					fancyResultPanelTable.setRowHeight(row,
							Math.max(fancyResultPanelTable.getRowHeight(row),
									Math.min(640 - 160, getDesirableRowHeight(relationValueForAttribute))));
		            newTableModel.setValueAt(relationValueForAttribute, row, column);
	            }
	            else if ( heading.getTypeName(attributeName).equalsNameIdentifier(TYPENAMES.TUPLE_I) ) {
	            	Tuple valueTuple = tuple.tvaValue(attributeName);
					fancyResultPanelTable.setRowHeight(row,
							Math.max(fancyResultPanelTable.getRowHeight(row), 
									Math.min(640 - 160, getDesirableRowHeight(valueTuple))));
		            newTableModel.setValueAt(valueTuple, row, column);
	            }
	            else {
	                newTableModel.setValueAt(value, row, column);
	            }
	        }
		}
	}

/**
 * Estimates the pixel height for rendering a relation value. With no non-scalar attributes it is
 * 18 px per tuple plus a header row plus 6: three tuples give 18 * 4 + 6 = 78. Otherwise it starts
 * at 24 and adds, for each tuple, the largest of 24 and its nested values' heights. For example,
 * two tuples each holding a one-tuple scalar relation (42) give 24 + 42 + 42 = 108.
 */
private int getDesirableRowHeight(final Relation relationValue) {

		HashMap<NameIdentifier, TypeDeclaration> attributesWithTabularRendering = new HashMap<NameIdentifier, TypeDeclaration>();
		for (Map.Entry<NameIdentifier, TypeDeclaration> entry : relationValue.getHeading().getEntriesWithIdentifier()) {
			if (!entry.getValue().isScalar()) {
				attributesWithTabularRendering.put(entry.getKey(), entry.getValue());
			}
		}
		
		if (attributesWithTabularRendering.size() < 1) {
			return (18 /*rowheight*/ * (relationValue.size() + 1)) + 6; //+1 row for the header
		} else {
			int totalDesirableRowSize = 24;
			
			for (Tuple tuple : relationValue) {
				int tupleDesirableRowSize = 24;
				for (Map.Entry<NameIdentifier, TypeDeclaration> entry : attributesWithTabularRendering.entrySet()) {
					
					NameIdentifier nonScalarAttributeName = entry.getKey();
					// Any non-scalar type whose name is not "RELATION" in any letter case is read
					// as a tuple value.
					int desirableRowHeight = entry.getValue().getTypeNameIdentifier().getString().equalsIgnoreCase("RELATION") 
							? getDesirableRowHeight(tuple.rvaValue(nonScalarAttributeName)) 
									: getDesirableRowHeight(tuple.tvaValue(nonScalarAttributeName));
				
					tupleDesirableRowSize = Math.max(tupleDesirableRowSize, desirableRowHeight);	
				}
				//add space from tuple to each row
				totalDesirableRowSize += tupleDesirableRowSize;
			}
			
			return totalDesirableRowSize;
		}		
	}

	/**
	 * Tuple counterpart of the estimate above. A tuple with only scalar attributes needs a header
	 * row plus one data row, 18 * 2 + 6 = 42. Otherwise it needs 24 plus the largest of 24 and its
	 * nested heights, e.g. 24 + 78 = 102 for a nested three-tuple scalar relation.
	 */
	private int getDesirableRowHeight(final Tuple tupleValue) {
		
		HashMap<NameIdentifier, TypeDeclaration> attributesWithTabularRendering = new HashMap<NameIdentifier, TypeDeclaration>();
		for (Map.Entry<NameIdentifier, TypeDeclaration> entry : tupleValue.getHeading().getEntriesWithIdentifier()) {
			if (!entry.getValue().isScalar()) {
				attributesWithTabularRendering.put(entry.getKey(), entry.getValue());
			}
		}
		
		if (attributesWithTabularRendering.size() < 1) {
			return (18 * 2) + 6; //for the header and the single row
		} else {
			int totalDesirableRowSize = 24;
			int tupleDesirableRowSize = 24;
			for (Map.Entry<NameIdentifier, TypeDeclaration> entry : attributesWithTabularRendering.entrySet()) { 
				NameIdentifier nonScalarAttributeName = entry.getKey();
				tupleDesirableRowSize = Math.max(tupleDesirableRowSize, 
						entry.getValue().getTypeNameIdentifier().getString().equalsIgnoreCase("RELATION") 
						? getDesirableRowHeight(tupleValue.rvaValue(nonScalarAttributeName)) 
								: getDesirableRowHeight(tupleValue.tvaValue(nonScalarAttributeName)));
			}
			totalDesirableRowSize += tupleDesirableRowSize;
			return totalDesirableRowSize;
		}
	}
	
	//shows a single Tuple as a Relation containing only that Tuple
	FancyResultPanel(final Tuple value, final boolean showTypeNamesInHeaders) {
		// The tuple's buffer becomes the single member of the relation's buffer set, so the table
		// shows one row and the label reports 1.
		this(new Relation(value.getHeading(), new RelationBuffer(new HashSet<TupleBuffer>(Arrays.asList(value.getTupleBuffer())))), showTypeNamesInHeaders);
	}
	
	/**
	 * Each column is found by its current header text, so the plain-name lookup works only while
	 * headers lack type names and the "name:type" lookup only while they show them. Calling this
	 * twice in a row with the same flag makes the lookup look for a header form that is not
	 * present.
	 */
	void setShowTypeNames(boolean showTypeNames) {		
	    for(Iterator<Map.Entry<NameIdentifier,TypeDeclaration>> iter= heading.getEntriesWithIdentifier().iterator() ; iter.hasNext() ;) {
	    	Map.Entry<NameIdentifier,TypeDeclaration> entry = iter.next();
	    	String attributeName = entry.getKey().getString();
	    	TypeDeclaration typeDeclaration = entry.getValue();
	    	String typeName = typeDeclaration.getTypeNameIdentifier().getString();

	    	TableColumn column;
	    	
		    if (showTypeNames) {
			    column = fancyResultPanelTable.getColumn(attributeName);
			    column.setHeaderValue(attributeName + ':' + typeName);		    	
		    } else {
			    column = fancyResultPanelTable.getColumn(attributeName + ':' + typeName);
			    column.setHeaderValue(attributeName);		    	    	
		    }
		    
			if (typeName.equalsIgnoreCase("RELATION") || typeName.equalsIgnoreCase("TUPLE")) {
				// On relation and tuple columns the renderer is the TabularRenderer that the
				// constructor installed; it gets the flag too so that nested tables follow the
				// outer headers.
				TabularRenderer renderer = (TabularRenderer) column.getCellRenderer();
				renderer.setShowTypeNames(showTypeNames);
			}	    	

		}
	}

}
