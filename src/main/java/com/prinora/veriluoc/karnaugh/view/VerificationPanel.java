/*
 * Builds a Swing panel with a truth table above a sum-of-products expression editor on the left, a
 * map canvas with tool toggles, verification check boxes and an input keypad on the right, and a
 * Save, Load and Verify row across the bottom. The panel holds almost no logic: nearly every
 * listener first calls onUserAction and then forwards the event to a MapController method. The
 * controller also paints the map canvas and decorates each truth table row as it is rendered, and
 * the constructor passes the panel to it through setView. Most controls start disabled. Visible
 * captions are replaced by Language texts at construction and on each locale change.
 */
package com.prinora.veriluoc.karnaugh.view;

import com.cburch.logisim.util.Icons;
import com.cburch.logisim.util.LocaleListener;
import com.cburch.logisim.util.LocaleManager;
import com.prinora.veriluoc.util.Language;
import com.prinora.veriluoc.medals.MapController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class VerificationPanel extends BaseMapPanel {

  /**
   * Receives every forwarded event and does the map painting. The listeners and painters built in
   * initComponents read it only when they run, so creating them before this field is assigned does
   * not dereference it.
   */
  MapController controller;

  /**
   * Loaded once, when the class initializes, and shared by every instance of the panel.
   */
  private static final Icon verifyIcon = Icons.getIcon("verify16.png");
  private static final Icon editIcon = Icons.getIcon("edit.png");
  private static final Icon selectIcon = Icons.getIcon("selectMK.png");
  private static final Icon deleteIcon = Icons.getIcon("selectMKdel.png");
  private static final Icon loadIcon = Icons.getIcon("load_file16.png");
  private static final Icon saveIcon = Icons.getIcon("save_file16.png");
  private static final Icon printIcon = Icons.getIcon("print.png");
  /**
   * Not final because the static block below assigns it.
   */
  private static Icon loaderIcon;

  static {
  // Loaded but not used by this panel
  Icons.getIcon("arrowup.png");
  Icons.getIcon("arrowdown.png");
  // The constructor puts this icon on loaderLabel, which it also hides.
  loaderIcon = Icons.getIcon("ajax-loader.gif");
  }

  public VerificationPanel(MapController controller) {
  // Must come first: each setIcon and setVisible call below dereferences a widget field that stays
  // null until initComponents creates it.
  initComponents();

  this.controller = controller;
  // Gives the controller this panel, so the controller can reach the public widget fields declared
  // at the end of the class.
  this.controller.setView(this);

  this.verifyButton.setIcon(verifyIcon);
  this.verifyButton.setIconTextGap(5);
  this.saveButton.setIcon(saveIcon);
  this.saveButton.setIconTextGap(5);
  this.loadButton.setIcon(loadIcon);
  this.loadButton.setIconTextGap(5);
  this.editToggle.setIcon(editIcon);
  this.selectToggle.setIcon(selectIcon);
  this.deleteToggle.setIcon(deleteIcon);
  this.printButton.setIcon(printIcon);

  // Starts hidden. Nothing in this class makes it visible again.
  this.loaderLabel.setVisible(false);
  this.loaderLabel.setIcon(loaderIcon);

  // Registering the listener lets later locale changes relabel the panel. The listener field
  // already exists here because field initializers run before the constructor body.
  LocaleManager.addLocaleListener(this.localeListener);
  // This immediate call swaps the hard-coded captions from initComponents for the current locale's
  // texts. The keypad is not covered by the listener, so it keeps its initComponents captions.
  this.localeListener.localeChanged();
  }

 /**
  * Creates every widget and nests the layout. The left column holds the table over the expression.
  * The right column holds the map panel and the verification box inside sidePanel, with the keypad
  * under them. The button row spans the bottom. Each control's listener is wired as it is
  * configured.
  */
 private void initComponents() {
  this.toolGroup = new ButtonGroup();
  this.signGroup = new ButtonGroup();
  this.leftPanel = new JPanel();
  this.tablePanel = new JPanel();
  this.trueTableLabel = new JLabel();
  this.tableScroll = new JScrollPane();
  // After the default renderer prepares a cell, the controller receives that component with the
  // row index and returns the component that is actually drawn. Only the row is passed, so any
  // decoration is per row and not per cell.
  this.truthTable = new JTable() {
   public final Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    Component component = super.prepareRenderer(renderer, row, column);
    return VerificationPanel.this.controller.decorateRow(component, row);
   }
  };
  this.sopPanel = new JPanel();
  this.sopLabel = new JLabel();
  this.sopScroll = new JScrollPane();
  this.expressionArea = new JTextArea();
  this.rightPanel = new JPanel();
  this.sidePanel = new JPanel();
  this.mapPanel = new JPanel();
  this.selectToggle = new JToggleButton();
  this.statusLabel = new JLabel();
  this.printButton = new JButton();
  this.editToggle = new JToggleButton();
  this.kmTitleLabel = new JLabel();
  this.deleteToggle = new JToggleButton();
  this.mapScroll = new JScrollPane();
  // Paints the normal background first, then lets the controller draw the map onto the same
  // Graphics. The controller must therefore be set before the first paint.
  this.mapCanvas = new JPanel() {
   protected final void paintComponent(Graphics g) {
    super.paintComponent(g);
    VerificationPanel.this.controller.paintMap(g);
   }
  };
  this.iconLabel = new JLabel();
  this.verificationPanel = new JPanel();
  this.trueTableCheck = new JCheckBox();
  this.editionCheck = new JCheckBox();
  this.selectionsCheck = new JCheckBox();
  this.expressionCheck = new JCheckBox();
  this.detailedCheck = new JCheckBox();
  this.gatePanel = new JPanel();
  this.in2Button = new JButton();
  this.in3Button = new JButton();
  this.in1Button = new JButton();
  this.negToggle = new JToggleButton();
  this.plusButton = new JButton();
  this.delButton = new JButton();
  this.in4Button = new JButton();
  this.posToggle = new JToggleButton();
  this.buttonPanel = new JPanel();
  this.saveButton = new JButton();
  this.loadButton = new JButton();
  this.verifyButton = new JButton();
  this.loaderLabel = new JLabel();
  // The whole panel asks for 547 by 573 as both its minimum and its preferred size.
  setMinimumSize(new Dimension(547, 573));
  setPreferredSize(new Dimension(547, 573));
  setLayout(new GridBagLayout());
  this.leftPanel.setMinimumSize(new Dimension(277, 544));
  this.leftPanel.setPreferredSize(new Dimension(322, 544));
  // The truth table sits above the expression editor.
  this.leftPanel.setLayout(new BoxLayout(this.leftPanel, BoxLayout.Y_AXIS));
  // Width is unbounded but height is capped at 322. Extra height in the vertical BoxLayout
  // therefore goes to sopPanel, whose maximum is 32000.
  this.tablePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 322));
  this.tablePanel.setMinimumSize(new Dimension(277, 322));
  this.tablePanel.setPreferredSize(new Dimension(277, 322));
  this.tablePanel.setLayout(new BorderLayout());
  this.trueTableLabel.setText("True Table");
  // "First" is the string value of BorderLayout.PAGE_START, so the heading sits above the table.
  this.tablePanel.add(this.trueTableLabel, "First");
  this.tableScroll.setMinimumSize(new Dimension(277, 322));
  this.tableScroll.setPreferredSize(new Dimension(277, 322));
  // Starts with zero rows. The five header names line up with the five entries in
  // TruthTableModel's type and edit arrays.
  this.truthTable.setModel(new TruthTableModel(this, new Object[0][], new String[] { "in1", "in2", "in3", "in4", "Output" }));
  this.truthTable.setMaximumSize(new Dimension(0, 0));
  this.truthTable.setMinimumSize(new Dimension(0, 0));
  // Rows cannot be selected, but clicks still reach the mouse listener below.
  this.truthTable.setRowSelectionAllowed(false);
  this.truthTable.setShowHorizontalLines(false);
  this.truthTable.getTableHeader().setReorderingAllowed(false);
  // Reacts on release, so a press that is dragged across the table and released still counts as
  // one click.
  this.truthTable.addMouseListener(new java.awt.event.MouseAdapter() {
   public final void mouseReleased(MouseEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.truthTableClicked();
   }
  });
  this.tableScroll.setViewportView(this.truthTable);
  this.tablePanel.add(this.tableScroll, "Center");
  this.leftPanel.add(this.tablePanel);
  // The large maximum lets the expression area take any height the table panel leaves over.
  this.sopPanel.setMaximumSize(new Dimension(32000, 32000));
  this.sopPanel.setMinimumSize(new Dimension(277, 118));
  this.sopPanel.setPreferredSize(new Dimension(277, 118));
  this.sopPanel.setLayout(new BorderLayout());
  this.sopLabel.setText("Function Sum of Products");
  this.sopLabel.setMaximumSize(new Dimension(75, 15));
  this.sopLabel.setMinimumSize(new Dimension(75, 15));
  this.sopLabel.setPreferredSize(new Dimension(75, 15));
  // "North" is BorderLayout.NORTH, which puts the heading above the scroll pane.
  this.sopPanel.add(this.sopLabel, "North");
  this.sopScroll.setHorizontalScrollBar(null);
  this.sopScroll.setMinimumSize(new Dimension(318, 103));
  this.sopScroll.setPreferredSize(new Dimension(318, 103));
  this.expressionArea.setColumns(20);
  this.expressionArea.setRows(5);
  // A keyTyped listener runs before the text area's own key binding inserts the character. The
  // text read during expressionChanged may therefore not yet include the key just typed.
  this.expressionArea.addKeyListener(new java.awt.event.KeyAdapter() {
   public final void keyTyped(KeyEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.expressionChanged();
   }
  });
  this.sopScroll.setViewportView(this.expressionArea);
  this.sopPanel.add(this.sopScroll, "Center");
  this.leftPanel.add(this.sopPanel);
  // Weightx 1 gives the left column all extra width, because the right column gets weightx 0.
  GridBagConstraints gridBagConstraints = new GridBagConstraints();
  gridBagConstraints.fill = GridBagConstraints.BOTH;
  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
  gridBagConstraints.weightx = 1.0D;
  gridBagConstraints.weighty = 1.0D;
  // With default gridx and gridy, this column lands in the first cell of row 0.
  add(this.leftPanel, gridBagConstraints);
  // The right column is fixed at 271 by 544, because its minimum, preferred and maximum sizes are
  // all equal.
  this.rightPanel.setMaximumSize(new Dimension(271, 544));
  this.rightPanel.setMinimumSize(new Dimension(271, 544));
  this.rightPanel.setPreferredSize(new Dimension(271, 544));
  this.rightPanel.setLayout(new BoxLayout(this.rightPanel, BoxLayout.Y_AXIS));
  // Width is capped at 248 and height is unbounded, so the vertical BoxLayout can stretch the side
  // panel downward.
  this.sidePanel.setMaximumSize(new Dimension(248, Integer.MAX_VALUE));
  this.sidePanel.setLayout(new BoxLayout(this.sidePanel, BoxLayout.Y_AXIS));
  this.mapPanel.setMaximumSize(new Dimension(248, 295));
  this.mapPanel.setMinimumSize(new Dimension(248, 295));
  // The three map tools share toolGroup, so at most one of them can be selected at a time. All
  // three start disabled.
  this.toolGroup.add(this.selectToggle);
  this.selectToggle.setEnabled(false);
  this.selectToggle.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    if (VerificationPanel.this.selectToggle.isSelected())
     VerificationPanel.this.selectToggle.setSelected(false);
   }
  });
  // A centered, non-focusable status line with a preferred size of 193 by 17.
  this.statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
  this.statusLabel.setFocusable(false);
  this.statusLabel.setPreferredSize(new Dimension(193, 17));
  // Starts disabled. A click forwards to controller.print.
  this.printButton.setEnabled(false);
  this.printButton.setPreferredSize(new Dimension(44, 43));
  this.printButton.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.print();
   }
  });
  this.toolGroup.add(this.editToggle);
  this.editToggle.setEnabled(false);
  this.editToggle.setPreferredSize(new Dimension(30, 30));
  this.editToggle.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    if (VerificationPanel.this.editToggle.isSelected())
     VerificationPanel.this.editToggle.setSelected(false);
   }
  });
  // This English caption is replaced by the locale text when the constructor runs the refresh.
  this.kmTitleLabel.setText("Karnaug Map");
  this.toolGroup.add(this.deleteToggle);
  this.deleteToggle.setEnabled(false);
  this.deleteToggle.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    if (VerificationPanel.this.deleteToggle.isSelected())
     VerificationPanel.this.deleteToggle.setSelected(false);
   }
  });
  // A canvas larger than 195 by 188 is clipped by the viewport instead of scrolled.
  this.mapScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  this.mapScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
  this.mapScroll.setPreferredSize(new Dimension(195, 188));
  // The canvas is two pixels shorter than its scroll pane's preferred height of 188.
  this.mapCanvas.setPreferredSize(new Dimension(195, 186));
  // Drags, presses and releases pass the raw MouseEvent to the controller. Its coordinates are
  // relative to the canvas.
  this.mapCanvas.addMouseMotionListener(new MouseMotionAdapter() {
   public final void mouseDragged(MouseEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.mapDragged(evt);
   }
  });
  this.mapCanvas.addMouseListener(new MouseAdapter() {
   public final void mousePressed(MouseEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.mapPressed(evt);
   }

   public final void mouseReleased(MouseEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.mapReleased(evt);
   }
  });
  // The canvas has no child components. Its gaps run from 0 to 32767 with preferred sizes of 195
  // and 186, which match the canvas's own preferred size.
  GroupLayout mapCanvasLayout = new GroupLayout(this.mapCanvas);
  this.mapCanvas.setLayout(mapCanvasLayout);
  mapCanvasLayout.setHorizontalGroup(
   mapCanvasLayout.createParallelGroup(Alignment.LEADING)
    .addGap(0, 195, 32767));
  mapCanvasLayout.setVerticalGroup(
   mapCanvasLayout.createParallelGroup(Alignment.LEADING)
    .addGap(0, 186, 32767));
  this.mapScroll.setViewportView(this.mapCanvas);
  this.iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
  this.iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
  this.iconLabel.setHorizontalTextPosition(SwingConstants.CENTER);
  this.iconLabel.setPreferredSize(new Dimension(17, 188));
  // -2 is GroupLayout.PREFERRED_SIZE and -1 is DEFAULT_SIZE. For example, editToggle's (-2, 44,
  // -2) fixes it at 44 wide, overriding its own preferred width of 30. The tool row sits above a
  // line made of iconLabel, a flexible gap, and a column of title, status and map.
  GroupLayout mapPanelLayout = new GroupLayout(this.mapPanel);
  this.mapPanel.setLayout(mapPanelLayout);
  mapPanelLayout.setHorizontalGroup(
   mapPanelLayout.createParallelGroup(Alignment.LEADING)
    .addGroup(Alignment.TRAILING, mapPanelLayout.createSequentialGroup()
     .addContainerGap()
     .addGroup(mapPanelLayout.createParallelGroup(Alignment.TRAILING)
      .addGroup(mapPanelLayout.createSequentialGroup()
       .addGap(1, 1, 1)
       .addComponent(this.editToggle, -2, 44, -2)
       .addGap(5, 5, 5)
       .addComponent(this.selectToggle, -2, 45, -2)
       .addGap(5, 5, 5)
       .addComponent(this.deleteToggle, -2, 45, -2)
       .addPreferredGap(ComponentPlacement.RELATED)
       .addComponent(this.printButton, -2, 44, -2))
      .addGroup(mapPanelLayout.createSequentialGroup()
       .addComponent(this.iconLabel, -2, -1, -2)
       .addPreferredGap(ComponentPlacement.RELATED, -1, 32767)
       .addGroup(mapPanelLayout.createParallelGroup(Alignment.LEADING)
        .addComponent(this.kmTitleLabel)
        .addComponent(this.statusLabel, -1, -1, -2)
        .addComponent(this.mapScroll, -2, -1, -2))))
     .addContainerGap()));
  // Top to bottom: title, a 5 pixel gap, status, map beside iconLabel, then the tool row, with up
  // to 15 pixels of slack at the bottom. The tool row's group is not resizable. The three toggles
  // with a maximum of 32767 stretch to its height, lining up with editToggle's fixed 43.
  mapPanelLayout.setVerticalGroup(
   mapPanelLayout.createParallelGroup(Alignment.LEADING)
    .addGroup(mapPanelLayout.createSequentialGroup()
     .addComponent(this.kmTitleLabel)
     .addGap(5, 5, 5)
     .addComponent(this.statusLabel, -2, -1, -2)
     .addPreferredGap(ComponentPlacement.RELATED)
     .addGroup(mapPanelLayout.createParallelGroup(Alignment.LEADING)
      .addComponent(this.mapScroll, -1, -1, -2)
      .addComponent(this.iconLabel, -2, -1, -2))
     .addPreferredGap(ComponentPlacement.RELATED)
     .addGroup(mapPanelLayout.createParallelGroup(Alignment.LEADING, false)
      .addComponent(this.deleteToggle, -1, -1, 32767)
      .addComponent(this.printButton, -1, -1, 32767)
      .addComponent(this.selectToggle, -1, -1, 32767)
      .addComponent(this.editToggle, -2, 43, -2))
     .addGap(0, 15, 32767)));
  this.sidePanel.add(this.mapPanel);
  // This title is later replaced by a new border that carries the locale text.
  this.verificationPanel.setBorder(BorderFactory.createTitledBorder("Verification"));
  // The verification box is fixed at 248 by 88.
  this.verificationPanel.setMaximumSize(new Dimension(248, 88));
  this.verificationPanel.setMinimumSize(new Dimension(248, 88));
  this.verificationPanel.setPreferredSize(new Dimension(248, 88));
  this.trueTableCheck.setText("True Table");
  // Insets of -1 at top and bottom take one pixel off each side of the check box. This keeps the
  // three rows tight inside the 88 pixel box.
  this.trueTableCheck.setBorder(BorderFactory.createEmptyBorder(-1, 0, -1, 0));
  this.trueTableCheck.setEnabled(false);
  // All five check boxes start disabled. Each one forwards to its own controller method.
  this.trueTableCheck.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.trueTableCheckChanged();
   }
  });
  this.editionCheck.setText("Edition KM");
  this.editionCheck.setBorder(BorderFactory.createEmptyBorder(-1, 0, -1, 0));
  this.editionCheck.setEnabled(false);
  this.editionCheck.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.editionCheckChanged();
   }
  });
  this.selectionsCheck.setText("Selections");
  this.selectionsCheck.setBorder(BorderFactory.createEmptyBorder(-1, 0, -1, 0));
  this.selectionsCheck.setEnabled(false);
  this.selectionsCheck.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.selectionsCheckChanged();
   }
  });
  this.expressionCheck.setText("Expression");
  this.expressionCheck.setBorder(BorderFactory.createEmptyBorder(-1, 0, -1, 0));
  this.expressionCheck.setEnabled(false);
  this.expressionCheck.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.expressionCheckChanged();
   }
  });
  this.detailedCheck.setText("Detailed Verification");
  this.detailedCheck.setBorder(BorderFactory.createEmptyBorder(-1, 0, -1, 0));
  this.detailedCheck.setEnabled(false);
  this.detailedCheck.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.detailedCheckChanged();
   }
  });
  GroupLayout verificationPanelLayout = new GroupLayout(this.verificationPanel);
  this.verificationPanel.setLayout(verificationPanelLayout);
  // Two columns of check boxes are kept apart by a flexible gap: Edition and True Table on the
  // left, Expression and Selections on the right. detailedCheck spans the full width underneath.
  verificationPanelLayout.setHorizontalGroup(
   verificationPanelLayout.createParallelGroup(Alignment.LEADING)
    .addGroup(verificationPanelLayout.createSequentialGroup()
     .addGroup(verificationPanelLayout.createParallelGroup(Alignment.LEADING)
      .addComponent(this.editionCheck)
      .addComponent(this.trueTableCheck))
     .addPreferredGap(ComponentPlacement.UNRELATED, -1, 32767)
     .addGroup(verificationPanelLayout.createParallelGroup(Alignment.LEADING, false)
      .addComponent(this.expressionCheck)
      .addComponent(this.selectionsCheck))
     .addContainerGap())
    .addComponent(this.detailedCheck, -1, -1, 32767));
  verificationPanelLayout.setVerticalGroup(
   verificationPanelLayout.createParallelGroup(Alignment.LEADING)
    .addGroup(verificationPanelLayout.createSequentialGroup()
     .addGap(5, 5, 5)
     .addGroup(verificationPanelLayout.createParallelGroup(Alignment.BASELINE)
      .addComponent(this.trueTableCheck)
      .addComponent(this.selectionsCheck))
     .addGap(5, 5, 5)
     .addGroup(verificationPanelLayout.createParallelGroup(Alignment.BASELINE)
      .addComponent(this.editionCheck)
      .addComponent(this.expressionCheck))
     .addPreferredGap(ComponentPlacement.RELATED)
     .addComponent(this.detailedCheck)));
  this.sidePanel.add(this.verificationPanel);
  this.rightPanel.add(this.sidePanel);
  // The keypad is fixed at 248 by 118, and every keypad control starts disabled.
  this.gatePanel.setMaximumSize(new Dimension(248, 118));
  this.gatePanel.setMinimumSize(new Dimension(248, 118));
  this.gatePanel.setPreferredSize(new Dimension(248, 118));
  this.in2Button.setText("in2");
  this.in2Button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
  this.in2Button.setEnabled(false);
  this.in2Button.setPreferredSize(new Dimension(81, 30));
  // Appends the button's caption as a token. When Pos is selected the token is the caption plus a
  // space; otherwise an apostrophe marks it negated. With Neg on and "in1 " in the area, the
  // result is "in1 in2' ". Changing the caption changes the token.
  this.in2Button.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    String token;
    if (VerificationPanel.this.posToggle.isSelected())
     token = VerificationPanel.this.in2Button.getText()+" ";
    else
     token = VerificationPanel.this.in2Button.getText()+"' ";
    // setText replaces the whole text with old text plus token, then the controller is told the
    // expression changed.
    VerificationPanel.this.expressionArea.setText(VerificationPanel.this.expressionArea.getText()+token);
    VerificationPanel.this.controller.expressionChanged();
   }
  });
  this.in3Button.setText("in3");
  this.in3Button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
  this.in3Button.setEnabled(false);
  this.in3Button.setPreferredSize(new Dimension(81, 30));
  // Same token rule as in2, using in3's caption.
  this.in3Button.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    String token;
    if (VerificationPanel.this.posToggle.isSelected())
     token = VerificationPanel.this.in3Button.getText()+" ";
    else
     token = VerificationPanel.this.in3Button.getText()+"' ";
    VerificationPanel.this.expressionArea.setText(VerificationPanel.this.expressionArea.getText()+token);
    VerificationPanel.this.controller.expressionChanged();
   }
  });
  this.in1Button.setText("in1");
  this.in1Button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
  this.in1Button.setEnabled(false);
  this.in1Button.setPreferredSize(new Dimension(81, 30));
  // Same token rule as in2, using in1's caption.
  this.in1Button.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    String token;
    if (VerificationPanel.this.posToggle.isSelected())
     token = VerificationPanel.this.in1Button.getText()+" ";
    else
     token = VerificationPanel.this.in1Button.getText()+"' ";
    VerificationPanel.this.expressionArea.setText(VerificationPanel.this.expressionArea.getText()+token);
    VerificationPanel.this.controller.expressionChanged();
   }
  });
  // Pos and Neg share signGroup, so exactly one sign applies to each keypad token.
  this.signGroup.add(this.negToggle);
  this.negToggle.setText("Neg");
  this.negToggle.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
  this.negToggle.setEnabled(false);
  this.negToggle.setPreferredSize(new Dimension(81, 30));
  // Appends "+ " as an OR separator. For example, "in1 in2' " becomes "in1 in2' + ".
  this.plusButton.setText("+");
  this.plusButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
  this.plusButton.setEnabled(false);
  this.plusButton.setPreferredSize(new Dimension(38, 66));
  this.plusButton.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.expressionArea.setText(VerificationPanel.this.expressionArea.getText()+"+ ");
    VerificationPanel.this.controller.expressionChanged();
   }
  });
  this.delButton.setText("Del");
  this.delButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
  this.delButton.setEnabled(false);
  this.delButton.setPreferredSize(new Dimension(38, 30));
  this.delButton.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    // Empty text gives n = -1. Both loops are skipped, and substring(0, 0) leaves the area empty.
    String text=VerificationPanel.this.expressionArea.getText();

    // Remove the last word of the expression together with its trailing spaces
    int n = text.length()-1;
    while (n > 0 && text.charAt(n) == ' ')
     n--;

    // Now walks back through the word to the space in front of it. It stops at index 0 when the
    // word is the first one.
    while (n > 0 && text.charAt(n) != ' ')
     n--;

    // Trace on "in1 in2' " (length 9): the first loop stops at index 7, the apostrophe. The second
    // loop stops at index 3, a space. Keeping substring(0, 4) leaves "in1 ". Reaching n = 0 means
    // only the first word was left, so the area is cleared.
    if (n!= 0)
     VerificationPanel.this.expressionArea.setText(text.substring(0,n+1));
    else
     VerificationPanel.this.expressionArea.setText("");

    VerificationPanel.this.controller.expressionChanged();
   }
  });
  this.in4Button.setText("in4");
  this.in4Button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
  this.in4Button.setEnabled(false);
  this.in4Button.setPreferredSize(new Dimension(81, 30));
  // Same token rule as in2, using in4's caption.
  this.in4Button.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    VerificationPanel.this.onUserAction();
    String token;
    if (VerificationPanel.this.posToggle.isSelected())
     token = VerificationPanel.this.in4Button.getText()+" ";
    else
     token = VerificationPanel.this.in4Button.getText()+"' ";
    VerificationPanel.this.expressionArea.setText(VerificationPanel.this.expressionArea.getText()+token);
    VerificationPanel.this.controller.expressionChanged();
   }
  });
  this.signGroup.add(this.posToggle);
  // Pos is selected from the start, so keypad tokens are plain literals until Neg is chosen.
  this.posToggle.setSelected(true);
  this.posToggle.setText("Pos");
  this.posToggle.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
  this.posToggle.setEnabled(false);
  this.posToggle.setPreferredSize(new Dimension(81, 30));
  // The leading container gap can grow to 32767, which pushes the keypad to the right edge. In1,
  // in3 and Pos stack on the left. In2 and in4 sit next to the tall plus button, with Neg and Del
  // under them.
  GroupLayout gatePanelLayout = new GroupLayout(this.gatePanel);
  this.gatePanel.setLayout(gatePanelLayout);
  gatePanelLayout.setHorizontalGroup(
   gatePanelLayout.createParallelGroup(Alignment.LEADING)
    .addGroup(gatePanelLayout.createSequentialGroup().addContainerGap(-1, 32767)
     .addGroup(gatePanelLayout.createParallelGroup(Alignment.LEADING)
      .addComponent(this.posToggle, -1, -1, -2)
      .addComponent(this.in1Button, -1, -1, -2)
      .addComponent(this.in3Button, -1, -1, -2))
     .addPreferredGap(ComponentPlacement.RELATED)
     .addGroup(gatePanelLayout.createParallelGroup(Alignment.TRAILING)
      .addGroup(gatePanelLayout.createSequentialGroup()
       .addGroup(gatePanelLayout.createParallelGroup(Alignment.TRAILING)
        .addComponent(this.in2Button, -2, -1, -2)
        .addComponent(this.in4Button, -2, -1, -2))
       .addPreferredGap(ComponentPlacement.RELATED)
       .addComponent(this.plusButton, -2, -1, -2))
      .addGroup(gatePanelLayout.createSequentialGroup()
       .addComponent(this.negToggle, -2, -1, -2)
       .addPreferredGap(ComponentPlacement.RELATED)
       .addComponent(this.delButton, -2, -1, -2)))));
  // The 36 pixel gap is one 30 pixel button plus 6. It puts Neg and Del level with Pos when the
  // look and feel's related gap is 6 pixels. Plus stands beside the rows at 66 pixels high.
  gatePanelLayout.setVerticalGroup(
   gatePanelLayout.createParallelGroup(Alignment.LEADING)
    .addGroup(gatePanelLayout.createSequentialGroup()
     .addGroup(gatePanelLayout.createParallelGroup(Alignment.LEADING)
      .addGroup(gatePanelLayout.createSequentialGroup()
       .addComponent(this.in1Button, -1, -1, -2)
       .addPreferredGap(ComponentPlacement.RELATED)
       .addComponent(this.in3Button, -1, -1, -2)
       .addPreferredGap(ComponentPlacement.RELATED)
       .addComponent(this.posToggle, -2, -1, -2))
      .addGroup(gatePanelLayout.createSequentialGroup()
       .addComponent(this.in2Button, -1, -1, -2)
       .addPreferredGap(ComponentPlacement.RELATED)
       .addGroup(gatePanelLayout.createParallelGroup(Alignment.LEADING)
        .addComponent(this.in4Button, -1, -1, -2)
        .addGroup(gatePanelLayout.createSequentialGroup()
         .addGap(36, 36, 36)
         .addGroup(gatePanelLayout.createParallelGroup(Alignment.BASELINE)
          .addComponent(this.negToggle, -2, -1, -2)
          .addComponent(this.delButton, -2, -1, -2)))))
      .addComponent(this.plusButton, -2, -1, -2))
     .addGap(0, 16, 32767)));
  this.rightPanel.add(this.gatePanel);
  gridBagConstraints = new GridBagConstraints();
  gridBagConstraints.fill = GridBagConstraints.BOTH;
  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
  gridBagConstraints.weighty = 1.0D;
  // The default cell places this column to the right of leftPanel. Its weightx stays 0, so it
  // keeps its fixed width while the left column grows.
  add(this.rightPanel, gridBagConstraints);
  // The button row is 501 by 40 for both its minimum and its preferred size.
  this.buttonPanel.setMinimumSize(new Dimension(501, 40));
  this.buttonPanel.setPreferredSize(new Dimension(501, 40));
  this.saveButton.setText("Save");
  this.saveButton.setEnabled(false);
  // Save starts disabled. A click forwards to controller.save with the flags false and true.
  this.saveButton.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent e) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.save(false,true);
   }
  });
  this.loadButton.setText("Load");
  // Load starts disabled. A click forwards to controller.load.
  this.loadButton.setEnabled(false);
  this.loadButton.addActionListener(new java.awt.event.ActionListener() {
   public final void actionPerformed(ActionEvent e) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.load();
   }
  });
  this.verifyButton.setText("Verificar");
  // Unlike the other buttons, Verify listens for mouse release and not for action events. Keyboard
  // activation therefore never calls verify. A release still fires on this button when the press
  // began here, even if the pointer has left it, and for any mouse button.
  this.verifyButton.addMouseListener(new MouseAdapter() {
   public final void mouseReleased(MouseEvent evt) {
    VerificationPanel.this.onUserAction();
    VerificationPanel.this.controller.verify();
   }
  });
  GroupLayout buttonPanelLayout = new GroupLayout(this.buttonPanel);
  this.buttonPanel.setLayout(buttonPanelLayout);
  // Left to right: Save, an 18 pixel gap, Load, a flexible gap, loaderLabel fixed at 30 wide, a
  // gap, then Verify with a 6 pixel right margin.
  buttonPanelLayout.setHorizontalGroup(
   buttonPanelLayout.createParallelGroup(Alignment.LEADING)
    .addGroup(buttonPanelLayout.createSequentialGroup()
     .addComponent(this.saveButton)
     .addGap(18, 18, 18)
     .addComponent(this.loadButton)
     .addPreferredGap(ComponentPlacement.RELATED, -1, 32767)
     .addComponent(this.loaderLabel, -2, 30, -2)
     .addPreferredGap(ComponentPlacement.UNRELATED)
     .addComponent(this.verifyButton)
     .addGap(6, 6, 6)));
  // A top gap of up to 7 pixels lets the row sit at the bottom of its trailing-aligned group. The
  // three buttons are fixed at 33 high and the loader at 30.
  buttonPanelLayout.setVerticalGroup(
   buttonPanelLayout.createParallelGroup(Alignment.LEADING)
    .addGroup(Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
     .addGap(0, 7, 32767)
     .addGroup(buttonPanelLayout.createParallelGroup(Alignment.LEADING)
      .addComponent(this.loaderLabel, -2, 30, -2)
      .addComponent(this.saveButton, -2, 33, -2)
      .addGroup(buttonPanelLayout.createParallelGroup(Alignment.BASELINE)
       .addComponent(this.loadButton, -2, 33, -2)
       .addComponent(this.verifyButton, -2, 33, -2)))));
  // Row 1 spans both columns.
  gridBagConstraints = new GridBagConstraints();
  gridBagConstraints.gridx = 0;
  gridBagConstraints.gridy = 1;
  gridBagConstraints.gridwidth = 2;
  gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
  gridBagConstraints.anchor = GridBagConstraints.EAST;
  add(this.buttonPanel, gridBagConstraints);
 }

 /**
  * Reapplies localized texts from Language keys to the two headings, the map title, the
  * verification border, the five check boxes and the three bottom buttons. It reaches the panel's
  * fields through the enclosing instance.
  */
 private final class LocaleRefresher implements LocaleListener {
  
  private LocaleRefresher() {}
   
  public final void localeChanged() {
   VerificationPanel.this.trueTableLabel.setText(Language.get("kmFrNameTT"));
   VerificationPanel.this.kmTitleLabel.setText(Language.get("kmFrNameKM"));
   VerificationPanel.this.sopLabel.setText(Language.get("kmFrNameExpr"));
   // Each call builds a new titled border and replaces the one that was set before.
   VerificationPanel.this.verificationPanel.setBorder(BorderFactory.createTitledBorder(Language.get("kmFrNameVPanel")));
   VerificationPanel.this.trueTableCheck.setText(Language.get("kmFrNameVPTT"));
   VerificationPanel.this.editionCheck.setText(Language.get("kmFrNameVPEdit"));
   VerificationPanel.this.selectionsCheck.setText(Language.get("kmFrNameVPSel"));
   VerificationPanel.this.expressionCheck.setText(Language.get("kmFrNameVPExpr"));
   VerificationPanel.this.detailedCheck.setText(Language.get("kmFrNameVPDet"));
   VerificationPanel.this.saveButton.setText(Language.get("kmFrSave"));
   VerificationPanel.this.loadButton.setText(Language.get("kmFrLoad"));
   VerificationPanel.this.verifyButton.setText(Language.get("kmFrVerify"));
   }
  }

 /**
  * The panel registers this instance with LocaleManager in the constructor and also calls it
  * directly once there.
  */
 private LocaleRefresher localeListener = new LocaleRefresher();

 /**
  * Public widget fields can be reached from outside this class, for example by the controller that
  * setView received. The private ones are the containers, the scroll panes, the two table and
  * expression headings, and signGroup.
  */
 public JButton delButton;
 public JButton in1Button;
 public JButton in2Button;
 public JButton in3Button;
 public JButton in4Button;
 public JButton loadButton;
 public JButton plusButton;
 public JButton printButton;
 public JButton saveButton;
 public JButton verifyButton;
 public JCheckBox detailedCheck;
 public JCheckBox editionCheck;
 public JCheckBox expressionCheck;
 public JCheckBox selectionsCheck;
 public JCheckBox trueTableCheck;
 public JLabel statusLabel;
   public JLabel iconLabel;
 private JLabel trueTableLabel;
 private JLabel sopLabel;
 public JLabel kmTitleLabel;
 public JLabel loaderLabel;
 public JPanel verificationPanel;
 private JPanel buttonPanel;
 private JPanel sopPanel;
 private JPanel mapPanel;
 private JPanel sidePanel;
 private JPanel leftPanel;
 private JPanel rightPanel;
 private JPanel gatePanel;
 private JPanel tablePanel;
 public JScrollPane tableScroll;
 private JScrollPane sopScroll;
 public JPanel mapCanvas;
 private JScrollPane mapScroll;
 public JToggleButton deleteToggle;
 public JToggleButton editToggle;
 public JToggleButton negToggle;
 public JToggleButton selectToggle;
 public JToggleButton posToggle;
 public JTable truthTable;
 public JTextArea expressionArea;
 /**
  * toolGroup is public, unlike signGroup, which only the keypad layout here uses.
  */
 public ButtonGroup toolGroup;
 private ButtonGroup signGroup;
}
