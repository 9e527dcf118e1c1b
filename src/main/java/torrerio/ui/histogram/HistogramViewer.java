/*
 * Provides a frame titled "Histogram of " plus the title, with a HistogramPanel filling its
 * centre; pack sizes the frame to the panel, and subclasses reach the data through histogram().
 */
package torrerio.ui.histogram;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import torrerio.statistics.Histogram;

public class HistogramViewer extends JFrame {

  protected final HistogramPanel _panel;
  protected final String _description;
  protected final String _horizontalLabel;

  public HistogramViewer(Histogram h,
                         String title,
                         String borderMessage,
                         String horizontalLabel) {
    // Builds a default panel that shows the border message as its caption.
    this(new HistogramPanel(h, borderMessage, horizontalLabel),
         title,
         borderMessage,
         horizontalLabel);
  }

  public HistogramViewer(HistogramPanel panel,
                         String title,
                         String borderMessage,
                         String horizontalLabel) {
    super((new StringBuffer("Histogram of ")).append(title).toString());
    _description = borderMessage;
    _horizontalLabel = horizontalLabel;
    _panel = panel;
    getContentPane().add(_panel, BorderLayout.CENTER);
    pack();
  }

  protected Histogram histogram () {
    return _panel.histogram();
  }

}
