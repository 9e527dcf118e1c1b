/*
 * Background thread that waits for a quiet period after a position is posted and then adds a small
 * black canvas to the container holding the parent canvas. wait(x, y) stores the position and
 * interrupts the current sleep, and invalidate clears it the same way. Each interrupt restarts the
 * full wait, so the canvas appears only once waitTime passes with no new call.
 */
package torrerio.views;

import java.awt.Canvas;
import java.awt.Color;

public class ToolTipThread extends Thread {
    public static long DEFAULT_WAIT_TIME = 2500;
    private long waitTime = DEFAULT_WAIT_TIME;
    private Canvas parent = null;
    private int x = -1;
    private int y = -1;


    public ToolTipThread(String name, Canvas parent) {
        //Initialize thread.
        super();
        setName(name);
        this.parent = parent;
    }

    public void run() {

        if (parent != null) {
            boolean running = true;
            while (running) {
                // The running flag is never set to false here, so the loop keeps cycling for the
                // life of the thread.
                System.out.println("x=" + x + " y=" + y);
                try {
                    System.out.println("sleeping for " + waitTime);
                    sleep(waitTime);
                    // -1 marks "no position posted", the state set at construction, by invalidate
                    // and after each draw.
                    if (x != -1) {
                        System.out.println("drawing at x=" + x + " y=" + y);
                        Canvas c = new Canvas();
                        c.setBackground(Color.BLACK);
                        // The canvas gets fixed 100 by 100 bounds at 100,100 in the grandparent
                        // container, whatever position was posted.
                        c.setBounds(100, 100, 100, 100);
                        parent.getParent().add(c);
                        c.setVisible(true);
                        x = -1;
                        y = -1;
                    }
                } catch (InterruptedException ie) {
                    System.out.println("comming out of small sleep");
                }
            }
        }
    }

    public void invalidate() {
        x = -1;
        y = -1;
        interrupt();
    }

    public void wait(int x, int y) {
        this.x = x;
        this.y = y;
        interrupt();
    }
}
