package torrerio.views;

/**
 * Runs a background loop that asks a DrawStrategy to redraw whenever it is marked dirty, polling
 * every 10 ms until forced to stop.
 */
public class BgDrawingThread extends Thread {

	DrawStrategy _ds;

	boolean _forcedToStop;

	public BgDrawingThread(DrawStrategy drawStrategy, String name) {
		super (name);
		_ds = drawStrategy;
	}

	public synchronized void forceStop () {
		_forcedToStop = true;
	}

	/**
	 * The interrupt cuts short a pending sleep, and the flag then ends the loop at its next check.
	 */
	public static void forceStop(BgDrawingThread thread) {
		thread.interrupt();
		thread.forceStop();
	}

	synchronized boolean forcedToStop() {
		return _forcedToStop;
	}

	public void run() {
		while (! forcedToStop()) {
			if (_ds.isDirtyAndReset())
				_ds.bgRedraw();
			try {
				sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

}
