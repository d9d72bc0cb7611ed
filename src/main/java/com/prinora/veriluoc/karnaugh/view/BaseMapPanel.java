package com.prinora.veriluoc.karnaugh.view;

import javax.swing.JPanel;

/**
 * Base of the map screens. Every event handler calls onUserAction first, which drops the result
 * shown, so that a result never describes work that has since changed; the controller registers
 * how to drop it.
 */
public abstract class BaseMapPanel extends JPanel {

  private Runnable resultDropper = () -> {};

  public final void setResultDropper(Runnable resultDropper) {
    this.resultDropper = resultDropper;
  }

  protected final void onUserAction() {
    this.resultDropper.run();
  }
}
