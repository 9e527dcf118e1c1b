/*
 * Sets up a memory leak analysis on a live connection for a class and method the user picks.
 * Constructing the analysis opens a non-modal configuration dialog, which is prefilled from a
 * single selected invocation, message or class. Pressing Begin copies the names and a delay
 * derived from the slider into the analysis fields, then runs startAnalysis on a new thread. That
 * method adds one population-dump trigger and one reference-dump trigger per leak delay, runs one
 * synchronous burst covering all of them, removes the triggers, and hands off to a reference
 * pattern view. The dialog must fill the fields before startAnalysis runs.
 */
package torrerio.tasks;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;

import torrerio.data.ClassDataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.filters.Filter;
import torrerio.main.Torrerio;
import torrerio.models.SelectionModel;
import torrerio.tree.StdInvocation;
import torrerio.ui.Workspace;
import torrerio.views.ReferencePattern;

//Memory leak analysis

public class MemoryLeakAnalysis
{
   /**
    * Class and method names of the suspected leaker, exactly as typed in the dialog; they are
    * passed unchanged to every method trigger.
    */
   String _clazz, _method;
   /**
    * Flags passed to each trigger; nothing in this class changes them from these defaults.
    */
   boolean _isTrigger = true, _threadLock = false;
   /**
    * Delay for the population-dump trigger; the dialog sets it to 10 raised to the slider value.
    */
   int _warmupDelay;
   /**
    * The dialog always creates one element, ten times the warmup delay; startAnalysis reads
    * element 0 for the reference pattern, so it needs at least one element.
    */
   int[] _leakDelays; //increasing sequence, normally only one element long

   /** Constructor
    */
   public MemoryLeakAnalysis (Workspace workspace)
   {
      // Only opens the dialog; the analysis starts later from the Begin button, so the fields are
      // still unset when the constructor returns.
      promptForConfiguration(workspace);
   }


   /** Start memory leak analysis
    */
   public static void start(Workspace workspace)
   {
      // The dialog's owner field keeps the new instance reachable, so no reference is held here.
      new MemoryLeakAnalysis(workspace);
   }

   /**
    * Does nothing unless a live connection exists. All triggers are added before the burst and
    * removed right after it, so they take part only in that one burst.
    */
   void startAnalysis(Workspace workspace)
   {
      if (torrerio.main.Torrerio.connectionIsLive()) {
	 //Ask for population count the first time, in _warmupDelay.
	 Filter populationTrigger =
            torrerio.main.Torrerio.getLiveConfiguration().addMethodTrigger(
		_clazz, _method, _isTrigger, _threadLock, _warmupDelay,
		"dump population");

	 //Ask for reference dump the second time, in _leakDelay.
	 Vector dumpRefs = new Vector(); //Need both in order to delete them
					 //later

	 for (int i=0; i<_leakDelays.length; i++) {
	    // One trigger per leak delay; with the dialog's single delay this adds exactly one.
	    Filter referenceTrigger =
               torrerio.main.Torrerio.getLiveConfiguration().addMethodTrigger(
		   _clazz, _method, _isTrigger, _threadLock,
		   _leakDelays[i], "dump references");
	    // Kept so each can be removed after the burst; their count plus one sets the burst size,
	    // e.g. 1+1=2 with one leak delay.
	    dumpRefs.addElement(referenceTrigger);
	 }

	 //Now set up triggers to run the first burst (population count)
         torrerio.main.Torrerio.getLiveConfiguration()
            .synchronousBurst(1+dumpRefs.size());
         // Runs only after the burst returns, so the triggers stay in place for the whole burst
         // and are gone before the reference pattern starts.
         torrerio.main.Torrerio.getLiveConfiguration().removeFilter(populationTrigger);
	 Enumeration e = dumpRefs.elements();

	 while (e.hasMoreElements()) {
	    Filter referenceTrigger = (Filter)e.nextElement();
            torrerio.main.Torrerio.getLiveConfiguration().removeFilter(referenceTrigger);
	 }

	 //Finally, get reference analysis going
	 (new ReferencePattern(workspace, false, null, _leakDelays[0]))
            .startWithAllNewObjects_expandOnlyLeakSuspects();
      }
   }

   /**
    * Lets the Begin handler return at once instead of holding the Swing event thread while the
    * burst runs.
    */
   void startAnalysisInBackground(final Workspace workspace)
   {
      Runnable task =
	 new Runnable()
	 {
	    public void run()
	    {
	       startAnalysis(workspace);
	    }
	 };

      new Thread(task).start();
   }


   /**
    * Returns as soon as the dialog is shown, because the dialog is created non-modal.
    */
   void promptForConfiguration(Workspace workspace)
   {
      (new MLAConfigDialog(this, workspace)).setVisible(true);
   }

   /***********************************************************************/
   /***********************************************************************/


   /**************************************************

    This dialog lets the user enter initial
    parameters for a memory leak analysis. Eg, names
    of the suspected leaker, probable frequency, etc.

   **************************************************/

   public static class MLAConfigDialog extends JDialog
   {
      /**
       * The analysis whose fields the Begin handler fills in before starting it.
       */
      final MemoryLeakAnalysis owner;
      MLAConfigDialog(MemoryLeakAnalysis analysis, final Workspace workspace)
      {
         // Owned by the workspace window; passing false makes it non-modal.
         super(workspace, "Memory Leak Analysis: Configuration", false);
	 owner = analysis;

	 SelectionModel selection = Torrerio.selectionModel();
	 JLabel clazzLabel = new JLabel("Class name");
	 String clazzName = null;

	 // The class name is prefilled only when exactly one item is selected. An invocation or a
	 // message gives its implementor's name, a class gives its own name, and any other type leaves
	 // the field empty.
	 if (selection.numberOfSelections() == 1) {
	    if (selection.type() == InvocationDataAdapter.type()) {
	       clazzName =
                  ((StdInvocation)selection.selection(0)).message().implementor().name();
	    }
	    else {
	       if (selection.type() == MessageDataAdapter.type()) {
                  clazzName = ((JMessage)selection.selection(0)).implementor().name();
	       }
	       else {
		  if (selection.type() == ClassDataAdapter.type()) {
                     clazzName = ((JClass)selection.selection(0)).name();
		  }
	       }
	    }
	 }

	 final JTextField clazzField = new JTextField(clazzName);

	 JLabel methodLabel = new JLabel("Method name");
	 String methodName = null;

	 // The method name is prefilled only from an invocation or a message; a selected class leaves
	 // this field empty.
	 if (selection.numberOfSelections() == 1) {
	    if (selection.type() == InvocationDataAdapter.type()) {
	       methodName =
                  ((StdInvocation)selection.selection(0)).message().name();
	    }
	    else {
	       if (selection.type() == MessageDataAdapter.type()) {
                  methodName = ((JMessage)selection.selection(0)).name();
	       }
	    }

	 }

	 final JTextField methodField = new JTextField(methodName);
	 // Whole steps from 0 to 4, starting at 2; the Begin handler turns a position p into 10 to the
	 // power p.
	 final JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 4, 2);
	 slider.setMajorTickSpacing(1);
	 slider.setPaintTicks(true);
	 slider.setSnapToTicks(true);

	 JButton okButton = new JButton("Begin");
	 JButton cancelButton = new JButton("Cancel");

	 okButton.addActionListener
            (new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        owner._clazz = clazzField.getText();
                        owner._method = methodField.getText();
                        // Example: slider at 2 gives a frequency of 100, so the warmup delay is
                        // 100 and the single leak delay is 1000; slider at 0 gives 1 and 10, and
                        // slider at 4 gives 10000 and 100000.
                        int frequency = (int)Math.pow(10, slider.getValue());
                        owner._warmupDelay = frequency;
                        owner._leakDelays = new int[1];
                        owner._leakDelays[0] = frequency * 10;
                        //Cannot run analysis in dialog's thread
                        dispose();
                        // The dialog is disposed first, so it closes before the background
                        // analysis begins.
                        owner.startAnalysisInBackground(workspace);
                    }
                }
            );

	 // Cancel only closes the dialog; the analysis fields stay unset and no trigger is added.
	 cancelButton.addActionListener(new ActionListener()
                                       {
                                           public void actionPerformed(ActionEvent e)
                                           {dispose();}
                                       }
                                   );

	 //Style and layout details
	 JPanel namesPanel = new JPanel();
	 Border padding = BorderFactory.createEmptyBorder(8, 8, 8, 8);
	 Border namesTitle =
            BorderFactory.createTitledBorder("Name of suspected leaker");
	 Border namesBorder = BorderFactory.createCompoundBorder(namesTitle,
								 padding);
	 namesPanel.setBorder(namesBorder);
	 namesPanel.setLayout(new GridLayout(2, 2));
	 namesPanel.add(clazzLabel);
	 namesPanel.add(clazzField);
	 namesPanel.add(methodLabel);
	 namesPanel.add(methodField);

	 JPanel sliderPanel = new JPanel();
	 Border sliderTitle =
            BorderFactory.createTitledBorder("How frequently is the leaker called?");
	 Border sliderBorder = BorderFactory.createCompoundBorder(sliderTitle,
								  padding);
	 sliderPanel.setBorder(sliderBorder);
	 sliderPanel.add(slider);
	 // Only positions 0, 2 and 4 get text; positions 1 and 3 show as unlabeled ticks.
	 java.util.Hashtable labelTable = new Hashtable();
	 labelTable.put(new Integer(0), new JLabel("Slow"));
	 labelTable.put(new Integer(2), new JLabel("Medium"));
	 labelTable.put(new Integer(4), new JLabel("Fast"));
	 slider.setLabelTable(labelTable);
	 slider.setPaintLabels(true);

	 Box upperPanel = Box.createHorizontalBox();
	 upperPanel.add(namesPanel);
	 upperPanel.add(sliderPanel);
	 Box lowerPanel = Box.createHorizontalBox();
	 lowerPanel.add(okButton);
	 lowerPanel.add(cancelButton);
	 Box all = Box.createVerticalBox();
	 all.add(upperPanel);
	 all.add(lowerPanel);

         // Fixed size, taken from pack once all components are in place.
         setResizable(false);
	 getContentPane().add(all);
	 pack();
      }  //end of constructor
   } //end of class MLAConfigDialog

} //end of class MemoryLeakAnalysis
