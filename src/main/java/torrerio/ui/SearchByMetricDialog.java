package torrerio.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Searchable;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.tasks.CliffFinderAnalysis;
import torrerio.tasks.LoopOverheadAnalysis;
import torrerio.tasks.QuantitativeMetric;
import torrerio.tasks.TriggerFinderAnalysis;
import torrerio.tasks.WrapperFinder;
import torrerio.tree.StdInvocation;
import torrerio.views.TableView;

/**
 * Dialog for searching messages by a quantitative metric.
 * 
 */
public class SearchByMetricDialog extends JDialog {
    
    static final String TITLE_TEXT = "Search by Metric Dialog";
    static final String INTRO_TEXT = "Enter the metric by which to search";
    static final String SLIDER_TEXT = "How rigorous should the match be?";
    static final String OK_LABEL = "Search";
    static final String CANCEL_LABEL = "Done";
    /**
     * The order must match the combo box, since the selected index is used to pick from this
     * array.
     */
    static final QuantitativeMetric[] _metrics = {
        CliffFinderAnalysis.sharedInstance(),
        LoopOverheadAnalysis.sharedInstance(),
        WrapperFinder.sharedInstance(),
        TriggerFinderAnalysis.sharedInstance()
    };
    /**
     * Indexed by slider position. _thresholdLabels is parallel and must have the same length. Null
     * entries get no tick label.
     */
    static final double[] _thresholds = { -50, -1.0, 0.0, 1.0, 1.5, 2.0, 2.5 };
    static final String[] _thresholdLabels = {
        "Not at all", null, null, "Somewhat", null, null, "Very"
    };
    /**
     * Index 4 selects a threshold of 1.5.
     */
    static final int DEFAULT_THRESHOLD = 4;
    
    
    /**
     * Create a dialog to search all messages of a workspace by metric.
     * @param workspace		Workspace on which to operate.
     */
    public SearchByMetricDialog(Workspace workspace) {
        this(workspace, null);
    }
    
    /**
     * Create a dialog to search messages by metric.
     * @param workspace		Workspace on which to operate.
     * @param provider          Can be <code>null</code>.  When not, this
     *                          is the source of the objects to compare.
     */
    public SearchByMetricDialog(final Workspace workspace, 
            final Searchable provider) {

        super(workspace, TITLE_TEXT + " [" + workspace.getName() + "]");

        // prepare panel for choosing the metric

        JPanel searchPanel = new JPanel();

        JLabel findLabel = new JLabel("Find interesting");
        final JComboBox metricsField = 
            new JComboBox<>(_metrics);

        Border b = BorderFactory.createEtchedBorder();
        Border spacer = BorderFactory.createEmptyBorder(8,4,8,4);
        Border searchTitledBorder = BorderFactory.createTitledBorder(b, INTRO_TEXT);
        Border searchBorder = BorderFactory.createCompoundBorder(searchTitledBorder,
                spacer);

        searchPanel.setBorder(searchBorder);

        searchPanel.add(findLabel);
        searchPanel.add(metricsField);

        // Positions run 0 to 6, one per threshold, starting at DEFAULT_THRESHOLD.
        final JSlider slider = new JSlider(JSlider.HORIZONTAL,0,_thresholds.length - 1,
                DEFAULT_THRESHOLD);
        slider.setMajorTickSpacing(1);
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);
        Hashtable labelTable = new Hashtable<>();
        for (int i = 0; i < _thresholds.length; i++)
            if (_thresholdLabels[i] != null)
                labelTable.put(new Integer(i), new JLabel(_thresholdLabels[i]));
        slider.setLabelTable(labelTable);
        slider.setPaintLabels(true);

        // Keep slider from growing when we size the entire panel up
        slider.setPreferredSize(new Dimension(searchPanel.getPreferredSize().width,
          slider.getPreferredSize().height));

        // Now the panel with the slider
        JPanel sliderPanel = new JPanel();
        sliderPanel.add(slider);
        Border sliderTitledBorder = BorderFactory.createTitledBorder(b, SLIDER_TEXT);
        Border sliderBorder = BorderFactory.createCompoundBorder(sliderTitledBorder,
                spacer);
        sliderPanel.setBorder(sliderBorder);

        // set up buttons to search or close

        JButton okButton = new JButton(OK_LABEL);
        JButton cancelButton = new JButton(CANCEL_LABEL);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // add action listener for starting the search

        ActionListener proceedListener = new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Searches on a separate thread so the dialog stays responsive. The dialog stays
                // open for further searches until Done.
                searchAsync(
                    workspace,
                    provider,
                    _metrics[metricsField.getSelectedIndex()],
                    _thresholds[slider.getValue()]);
            }
        };
        okButton.addActionListener(proceedListener);

        // add action listener for closing the dialog

        ActionListener cancelListener = new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        cancelButton.addActionListener(cancelListener);

        // now build dialog from panels

        Box all = Box.createVerticalBox();
        all.add(searchPanel);
        all.add(sliderPanel);
        all.add(buttonPanel);
        getContentPane().add(all);
        pack();
    }
    
    void searchAsync(
        final Workspace workspace,
        final Searchable theProvider,
        final QuantitativeMetric metric,
        final double selectivity) {
        
        // Results are shown only when non-empty. With no provider a new table view opens;
        // otherwise the provider's data set is replaced.
        Thread searchThread = new Thread() {
            public void run() {
                final DataSet found = 
                    search(workspace, theProvider, metric, selectivity);
                if (found != null && found.getRowCount() > 0) {
                    // The results are shown on the event thread, which owns the Swing components.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (theProvider == null)
                                new TableView(workspace, found);
                            else
                                theProvider.setDataSet(found);
                        }
                    });
                }
            }
        };
        searchThread.start();
    }
    
    /**
     * Search for interesting messages.
     * @param workspace   Workspace whose base the metric is rated against.
     * @param theProvider Provider of messages to compare (or <code>null</code>
     *                    for all messages)
     * @param metric      Metric used to rate each message.
     * @param selectivity A minimum value for the result value of the given
     *                    metric for each message compared.
     * @return            The messages rated above the selectivity.
     */
    public static DataSet search(
        final Workspace workspace,
        final Searchable theProvider,
        final QuantitativeMetric metric,
        final double selectivity) {
        
        DataSet searchMe;
        if (theProvider == null)
            searchMe = 
                new DataSet(MessageDataAdapter.type(),
                            JMessage.all().elements());
        else
            searchMe = theProvider.dataset();

        // Deviations are measured against the metrics' statistics, so these are recorded first.
        recordStatistics(workspace.base());
        Vector found = new Vector<>();
        for (int i = 0; i < searchMe.getRowCount(); i++) {
            // Every row is cast to JMessage, so a provider's data set must contain only messages.
            JMessage method = (JMessage) searchMe.getObject(i);
            double deviation;
            try {
                // A rating failure counts as 0.0, which passes only the two negative thresholds.
                deviation = metric.rate(workspace.base(), method, true);
            } catch (QueryEvaluationException e) {
                deviation = 0.0;
            }
            // The comparison is strict: a rating equal to the threshold is excluded.
            if (deviation > selectivity)
                found.addElement(method);
        }
        return new DataSet(MessageDataAdapter.type(), found);
    }

    /**
     * Records the statistics of the four metrics in one traversal: the invocation metrics over
     * the slice's invocations, then the trigger finder (which records its own ratings) over the
     * methods called in the slice.
     */
    static void recordStatistics(Slice slice) {
        DataSet invocations = slice.evaluate(InvocationDataAdapter.type().all());
        CliffFinderAnalysis.traversalEnter();
        LoopOverheadAnalysis.traversalEnter();
        WrapperFinder.traversalEnter();
        TriggerFinderAnalysis.traversalEnter();
        try {
            for (int i = 0; i < invocations.getRowCount(); i++) {
                StdInvocation inv = (StdInvocation) invocations.getObject(i);
                CliffFinderAnalysis.updateStats(slice, inv, CliffFinderAnalysis.sharedInstance().rate(slice, inv));
                LoopOverheadAnalysis.updateStats(slice, inv, LoopOverheadAnalysis.sharedInstance().rate(slice, inv));
                WrapperFinder.updateStats(slice, inv, WrapperFinder.sharedInstance().rate(slice, inv));
            }
            for (int i = 0; i < JMessage.all().size(); i++) {
                JMessage method = (JMessage) JMessage.all().elementAt(i);
                if (method.numCalls(slice) > 0)
                    TriggerFinderAnalysis.sharedInstance().rate(slice, method, true);
            }
        } catch (QueryEvaluationException e) {
            System.err.println(e);
        }
        CliffFinderAnalysis.traversalExit();
        LoopOverheadAnalysis.traversalExit();
        WrapperFinder.traversalExit();
        TriggerFinderAnalysis.traversalExit();
    }
}
