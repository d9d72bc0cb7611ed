/*
 * Table model for the truth table that reports each of its five columns as String and makes no
 * cell editable, so users cannot type into the grid; a column index of five or more overflows both
 * fixed arrays.
 */
package com.prinora.veriluoc.karnaugh.view;

import javax.swing.table.DefaultTableModel;

final class TruthTableModel extends DefaultTableModel {

  TruthTableModel(VerificationPanel owner, Object[][] data, String[] columnNames) {
    super(data, columnNames);
    this.owner = owner;
  }

  private Class[] columnTypes = { String.class, String.class, String.class, String.class, String.class };

  private boolean[] canEdit = { false, false, false, false, false };

  private VerificationPanel owner;
   
  public final Class getColumnClass(int columnIndex) {
   return this.columnTypes[columnIndex];
  }

  public final boolean isCellEditable(int rowIndex, int columnIndex) {
   return this.canEdit[columnIndex];
  }
}
