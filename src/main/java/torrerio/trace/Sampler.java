/*
 * Runs repeated live bursts on its own thread, started by EventSource.sample. Each sample sends
 * one "go" through EventSource.start and then waits on the source's _samplerCondVar once per
 * chained burst until _burstsEnded changes. Between samples it sleeps for the configured
 * inter-burst time. It marks the source as sampling while it runs, and its loops end early when
 * the source reports a forced stop.
 */
package torrerio.trace;

import torrerio.event.TraceProgressEvent;
import torrerio.ui.LiveConfiguration;

class Sampler
extends Thread {
    final EventSource eventSource;
    private final int numSamples;
    private final int burstChainLength;

    Sampler(EventSource source, int numSamples, int burstChainLength) {
        eventSource = source;
        this.numSamples = numSamples;
        this.burstChainLength = burstChainLength;
    }

public void run() {
	eventSource._sampling = true;
	new TraceProgressEvent(TraceProgressEvent.SAMPLE_MODE_ENTER,0).deliver();
        {
            int whichSample = 0;
            // A negative sample count means sample until forced to stop
            while (!eventSource.forcedToStop() &&
                    (numSamples < 0 || whichSample++ < numSamples)) {
                // The count is taken before "go" is sent, so a burst that ends before the wait
                // below still shows as a change.
                int burstsEnded = eventSource._burstsEnded;
                eventSource.start(burstChainLength);

                if (numSamples < 0 || whichSample <= numSamples) {
                    for (int whichChainedBurst = 0; whichChainedBurst < burstChainLength; ++whichChainedBurst) {
                        if (eventSource.forcedToStop()) {
                            break;
                        }
                        // Bursts after the first in a chain need no new command, since "go"
                        // carried the chain length; only local loading restarts.
                        if (whichChainedBurst != 0) {
                            eventSource._bursting = true;
                            eventSource.startLoading();
                        }
                        new TraceProgressEvent(TraceProgressEvent.SAMPLE_LOADING,0).deliver();
                        // Waits for an end of burst or a generation, which may have come before
                        // the wait. An interrupt without a forced stop keeps waiting.
                        while (!eventSource.forcedToStop()) {
                            try {
                                synchronized (eventSource._samplerCondVar) {
                                    while (eventSource._burstsEnded == burstsEnded) {
                                        eventSource._samplerCondVar.wait();
                                    }
                                    burstsEnded = eventSource._burstsEnded;
                                }
                            }
                            catch (InterruptedException ex) {
                                continue;
                            }
                            break;
                        }
                    }
                }

                new TraceProgressEvent(TraceProgressEvent.SAMPLE_WAITING,0).deliver();
                try {
                    // An interrupt, as sent by requestJVMStop, only cuts the sleep short; the loop
                    // condition then sees the forced stop.
                    sleep(LiveConfiguration.getSamplingInterBurstTime());
                } catch (InterruptedException e) {}
            }
            // requestJVMStop joins this thread until this flag turns false.
            eventSource._sampling = false;
            new TraceProgressEvent(TraceProgressEvent.SAMPLE_MODE_EXIT,0).deliver();
        }

    }
}
