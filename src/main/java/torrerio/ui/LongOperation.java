/*
 * Runs a task on its own thread and uses a second, watcher thread to show a shared wait dialog and
 * disable the main window, but only if the task is still running after DELAY milliseconds. A
 * static counter guarded by _numOperationsLock tracks how many slow tasks are in progress, so
 * overlapping operations share one dialog. The dialog is shown when the count rises from 0 to 1
 * and hidden when it falls back to 0. All dialog work is handed to the Swing event thread through
 * invokeLater.
 */
package torrerio.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import torrerio.main.Torrerio;

/**
 * <p>If a <code>Runnable</code> takes some defined minimum amount
 * of time, a dialog will be shown to indicate that 
 * an operation is in progress.</p>
 * 
 * <p>This dialog will disappear when the <code>Runnable</code> has
 * finished.</p>
 * 
 */
public class LongOperation extends Thread {

    protected static final int DELAY = 500;

    protected static int _numOperations = 0;
    protected static Object _numOperationsLock = new Object();

    protected static JDialog _dialog;
    protected static JLabel _label;
    static {
        initDialog();
    }

    static protected void initDialog() {

        _dialog = new JDialog();
        _dialog.setModal(false);
        _dialog.setTitle("Torrerio");

        // The close button does nothing, so the dialog goes away only through the end indicator.
        _dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        _label = new JLabel();
        _label.setHorizontalAlignment(SwingConstants.CENTER);

        _dialog.getContentPane().setLayout(new BorderLayout());
        _dialog.getContentPane().add(_label, BorderLayout.CENTER);
    }

    protected String _message;

    protected Thread _taskThread;

    protected Thread _startWaitIndicator;
    protected Thread _endWaitIndicator;

    private LongOperation(Thread taskThread, String message) {
        super("Wait indicator");

        _taskThread = taskThread;
        _message = message;

        // Neither indicator is started as a thread here; both are passed to invokeLater and run as
        // Runnables on the event thread.
        _startWaitIndicator = new Thread() {
                public void run() {
                    Torrerio.setEnabled(false);

                    _label.setText(_message);

                    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

                    int centerX = screenSize.width/2;
                    int centerY = screenSize.height/2;
                    int width = 250;
                    int height = 150;
                    
                    _dialog.setLocation(centerX - width/2, centerY - height/2);
                    _dialog.setSize(width, height);

                    _dialog.show();
                }
            };

        _endWaitIndicator = new Thread() {
                public void run() {
                    _dialog.setVisible(false);
                    Torrerio.setEnabled(true);
                }
            };
    }

    public void run() {

        try {
            // wait for DELAY milliseconds... if the task is still running,
            // put up an indicator.
            Thread.sleep(DELAY);

            // A task that finished within DELAY never touches the counter, so quick operations
            // show nothing. For example, if tasks A and B overlap, A raises the count to 1 and
            // shows the dialog, B raises it to 2, A ending drops it to 1, and only B ending at 0
            // hides it.
            if (_taskThread.isAlive()) {
                synchronized(_numOperationsLock) {
                    _numOperations++;
                    if (_numOperations == 1) {
                        SwingUtilities.invokeLater(_startWaitIndicator);
                    }
                }

                _taskThread.join();
                synchronized(_numOperationsLock) {
                    _numOperations--;
                    if (_numOperations == 0) {
                        _startWaitIndicator.join();
                        SwingUtilities.invokeLater(_endWaitIndicator);
                    }
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    static public void run(Runnable task, String message, String threadName) {
        final Thread taskThread = new Thread(task, threadName);

        taskThread.start();

        new LongOperation(taskThread, message).start();
    }
}
