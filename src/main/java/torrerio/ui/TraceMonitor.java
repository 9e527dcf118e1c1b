package torrerio.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import torrerio.entities.Burst;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.TreeModel;
import torrerio.trace.EventSource;

/**
*
* Panel showing the progress of reading the current event source,
* with buttons to load and stop.
*
*
*/
public class TraceMonitor extends JPanel implements ActionListener, TraceProgressHandler {

    /**
     * Set only by handle(); shown as a sample-mode suffix on the label while the source is in
     * sampling mode.
     */
    boolean _samplerIsLoading = false;
    boolean _samplerIsWaiting = false;
		/**
		 * Set by PENDING_OPEN progress events and cleared by OPEN; picks the message shown while no
		 * source is operative.
		 */
		boolean _eventSourcePending = false;

    private static final String
	LOAD = "Load",
	STOP = "Stop";

	private Box _box;
	private AntialiasedLabel _label;
	private AntialiasedLabel _progressLabel;
	private JButton _load;
	private JButton _stop;

    final Workspace _workspace;

    private static class AntialiasedLabel extends JLabel {
        final TraceMonitor monitor;
        private AntialiasedLabel(TraceMonitor monitor) {
            super();
            this.monitor = monitor;
        }
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            // The hint has to be set before super.paint so the label text is drawn antialiased.
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            super.paint(g);
        }
    }

    /**
    * Creates a trace monitor for the given workspace.
    *
    */
    public TraceMonitor(Workspace workspace) {

        // Assigned before registering, because handle() can use the workspace as soon as events
        // arrive.
        _workspace = workspace;
        /**
        * Register with TraceProgressEvent class for
        * notification as reads occur.
        *
        */
        TraceProgressEvent.register(this);

        /**
        * Fill in panel layout
        *
        */
        setLayout(new BorderLayout());
        setBackground(Color.white);

        _box = Box.createVerticalBox();
        _box.setBackground(Color.white);
        add(_box);

				_label = new AntialiasedLabel(this);
				_label.setFont(new Font("Arial", Font.BOLD, 12));
        _label.setBackground(Color.white);
        _label.setAlignmentX(LEFT_ALIGNMENT);
				JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.setBackground(Color.white);
				labelPanel.add(_label);

				_progressLabel = new AntialiasedLabel(this);
				_progressLabel.setFont(new Font("Arial", Font.BOLD, 12));
				_progressLabel.setBackground(Color.white);
        _progressLabel.setAlignmentX(LEFT_ALIGNMENT);
				JPanel progressLabelPanel = new JPanel(new BorderLayout());
				progressLabelPanel.add(_progressLabel);
        progressLabelPanel.setBackground(Color.white);

				JPanel buttons = new JPanel();
        buttons.setBackground(Color.white);
				buttons.setLayout(new GridLayout(1,0));
				_load = new JButton(LOAD);
        _load.addActionListener(this);
				_stop = new JButton(STOP);
        _stop.addActionListener(this);
				buttons.add(_load);
				buttons.add(_stop);

				_box.add(progressLabelPanel);
        _box.add(labelPanel);
				_box.add(buttons);
        // The controls must exist before the branch below, since both paths call
        // updateTraceMonitor() and touch every label and button.
        revalidate();

				/** Open the current trace if no event source is operative yet and
				* a trace is known; otherwise just show the current state.
				*/
				if ((source() == null || !source().operative()) && Torrerio.getTrace() != null) {
					// An operative source is left as it is; a trace is reopened only when none is
					// running.
					setTraceFile(Torrerio.getTrace());
				} else
				{
					updateTraceMonitor();
				}

    }



    /**
    * Called when a user selects one of the trace monitor buttons.
    *
    */
    public void actionPerformed(ActionEvent event) {
        /** Load one burst from the JVM, or read on from the event source.
        *
        */
        if (event.getSource() == _load) {
            // A live JVM connection starts one burst; otherwise the current event source reads on.
            if (Torrerio.connectionIsLive()) {
                Torrerio.getLiveConfiguration().startBurst();
            } else
            {
                source().start();
            }
						// Refreshes at once so the buttons reflect the start without waiting for a
						// progress event.
						updateTraceMonitor();
        } else if (event.getSource() == _stop) {

            // stop burst in JVM
						source().requestJVMStop();

						updateTraceMonitor();
        }
    }

    /**
    * Respond to a progress event.
    *
    */
    public void handle(TraceProgressEvent e) {
        // Only the sampler and pending flags change here; the display text is rebuilt from source
        // state afterwards.
        switch (e.eventType()) {
        	case TraceProgressEvent.OPEN:
                _eventSourcePending = false;
                break;
        	case TraceProgressEvent.STOP:
                // A STOP event blocks this handler until validation finishes, so the refresh below
                // sees the validated data.
                _workspace.base().waitTillValidationCompletes();
                break;
            case TraceProgressEvent.SAMPLE_MODE_ENTER:
	        case TraceProgressEvent.SAMPLE_MODE_EXIT:
	            _samplerIsLoading = false;
	            _samplerIsWaiting = false;
	            break;
	        case TraceProgressEvent.SAMPLE_LOADING:
	            _samplerIsLoading = true;
                _samplerIsWaiting = false;
	            break;
	        case TraceProgressEvent.SAMPLE_WAITING:
	            _samplerIsLoading = false;
                _samplerIsWaiting = true;
	            break;
            case TraceProgressEvent.PENDING_OPEN:
                _eventSourcePending = true;
                break;
        }
        // Every event refreshes the display, including types the switch ignores.
        updateTraceMonitor();
    }


    /**
    * Respond to all progress events.
    *
    */
    public boolean interestedIn(TraceProgressEvent e) {
        // Accepting every type keeps the display in step with all progress.
        return true;
    }


    /**
    * Set the current trace file.
    * Loads first events of trace file.
    *
    */
    public void setTraceFile(String tracefile) {
        // A null name opens nothing and leaves the display as it is.
        if (tracefile == null) return;

        source().openTraceFile(tracefile);
				/** Announce the opened trace. */
				if (source().operative()) {
					// OPEN is the event that handle() uses to clear _eventSourcePending.
					new TraceProgressEvent(TraceProgressEvent.OPEN, 0).deliver();
				}
        updateTraceMonitor();
    }

    /**
     * Returns the source feeding this TraceMonitor
     *
     * @return the current event source
     */
    public EventSource source() {
        // Asks Torrerio each time, so the monitor follows whichever source is current.
        return Torrerio.eventSource();
    }


    /**
    * Update the tracemonitor text message and current trace name.
    *
    */
    protected void updateTraceMonitor() {
        // With no operative source both buttons stay disabled, whatever the sampler flags say.
        if (!source().operative()) {
            String noEventSource;
						if (_eventSourcePending) {
                noEventSource = "Waiting for connection to event source.";
        } else {
            // default message if no trace file is open
            noEventSource = "Open a Trace File or Connect a Java VM to begin";
        }
			  _label.setText(noEventSource);
				_progressLabel.setText("");
				_load.setEnabled(false);
				_stop.setEnabled(false);
		} else {
            // All three values are read once so the text and the button states agree.
            boolean endOfTrace = source().transceiver().done();
            int currentEvent = source().transceiver().currentEvent();
												int maxEvents    = source().transceiver().maxEvents();
												String text = "";
            if (endOfTrace) {
                text = ("end of trace - " + currentEvent + (currentEvent == 1 ? " event" : " events") + " read");
								} else {
								/** The trace is not at its end */
								if (maxEvents > 0) {
								/** percentage of the known length read so far */
								int percentComplete = (int) (((double) currentEvent / (double) maxEvents) * 100);
								// For example 250 of 1000 gives 25; the cast truncates, so 999 of
								// 1000 shows 99.
								text = percentComplete + "% of " + maxEvents + " events read";
		} else if (currentEvent > 0) {
            /** don't know the length, so just write number read */
            text = currentEvent + (currentEvent == 1 ? " event" : " events") + " read";
        }
		// Button captions are changed only for a live connection; otherwise they keep their
		// current text.
		if (Torrerio.connectionIsLive()) {
			_load.setText("Start One Burst");
			_load.setToolTipText("Loads one burst from the JVM.");
			if (source().isInSamplingMode()) {
				_stop.setText("Stop Burst Sampling");
				_stop.setToolTipText("Exits sampling mode (after current burst finishes).");
			} else {
			    _stop.setText("Stop This Burst");
				_stop.setToolTipText("Prematurely stop the current burst.");
			}
		}
	}

    int nInvocations = 0; // the initial value, to be updated below if non-zero

    /** Add this information:
    * - How many invocations and generations have been read so far?
    */
    boolean addParentheses = false;
	// Model counts are added only once something has been read or the trace has ended.
	if (endOfTrace || currentEvent > 0) {
		/** Either end-of-trace or a positive number of current events */
        TreeModel treeModel = (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
        nInvocations = treeModel.all().size();

        // addParentheses records that "(" has been written, so later counts join with ", " and the
        // bracket is closed once, as in "40 events read (12 invocations, 3 generations)".
        if (nInvocations > 0) {
			text = text + " (" + nInvocations + (nInvocations == 1 ? " invocation" : " invocations");
            addParentheses = true;
		}

        GenerationModel gm = (GenerationModel) Torrerio.getComponent("torrerio.models.GenerationModel");
        int nGenerations = gm.numberOfGenerations();
        if (nGenerations > 0) {
            text = text + (addParentheses ? ", " : " (") + nGenerations + (nGenerations == 1 ? " generation" : " generations");
            addParentheses = true;
        }
	}

	/** Include live session status, depending on event source type */
	String connectionTypePrefix;
	if (Torrerio.traceIsLive()) {
	    // Burst counts are appended only after some progress text exists.
	    if (text.length() > 0 && Burst.numBurstsSoFar() > 0) {
		    text = text + (addParentheses ? ", " : " (") + Burst.numBurstsSoFar() +
			(Burst.numBurstsSoFar() == 1 ? " method burst" : " method bursts");
			addParentheses = true;
		}
	    if (Torrerio.connectionIsLive()) {
  		    connectionTypePrefix = "live connection to";
		} else {
		    connectionTypePrefix = "previously live connection from this file:";
		}
	} else {
	    /** The trace is not live, so it's just a normal tracefile */
	    connectionTypePrefix = "trace source is this file:";
	}


    /** Combine the progress text with the trace name and the type
    * of source (trace file or live connection).
    */

    _label.setText(connectionTypePrefix + " " + source().name());
	// Closes the bracket opened by the first count appended above.
	if (addParentheses) text = text + ")";

	if (text.length() > 0) {
			_progressLabel.setText(text);
	}

  /**
    * In sampling mode only the Stop button is enabled.
    *
    */
	if (Torrerio.eventSource().isInSamplingMode()) {
		_load.setEnabled(false);
		_stop.setEnabled(true);
  } else {
			/**
			* Set buttons appropriately.
			*
			*/
			boolean running = source().transceiver().running();
			boolean bursting = source().bursting();
			boolean runningNotBursting = running && !bursting;
			// Once the end of the trace is reached, Load stays disabled.
			_load.setEnabled(!running && !bursting && !endOfTrace);              // only enabled if all is paused (and not at end-of-trace)
			// Stop is enabled while reading or bursting, but never at the end of the trace.
			_stop.setEnabled((running || bursting) && !endOfTrace);
		 }

    /** Splice in a message describing the *sampling* process, if one is being performed
    * on the trace that has just been loaded here.
    *
    */
      if (source().isInSamplingMode()) {
        // Must follow the label text set above, since this appends to it.
        if (_samplerIsLoading) {
          _label.setText(_label.getText() + " [SAMPLE MODE: loading sample]");
        } else if (_samplerIsWaiting) {
          _label.setText(_label.getText() + " [SAMPLE MODE: pausing between samples]");
        }
		}
  	}
  }

}
