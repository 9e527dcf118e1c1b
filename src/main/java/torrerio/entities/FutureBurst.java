package torrerio.entities;

import torrerio.main.Torrerio;
import torrerio.trace.Transceiver;
import torrerio.tree.Invocation;

/**
 * Spans start 0 to latestBurstEnd, so it covers the whole trace.
 */
public class FutureBurst extends Burst {
    public long getEndTime() {
	return latestBurstEnd();
    }

    public String getName() {
	if (Torrerio.connectionIsLive()) {
	    return "some future burst";
	} else {
	    return "universal burst";
	}
    }

    public long getStartTime() {
	return 0;
    }

    public boolean isATrigger(Invocation inv) {
	return false;
    }

    public int numberOfEvents() {
	// Before any burst exists, the transceiver's event limit is used.
	if (numBurstsSoFar() > 0)
	    return 0;
	Transceiver t = (Transceiver) Torrerio.getComponent("torrerio.trace.Transceiver");
	return t.maxEvents();
    }

    public String toString() {
	return "not yet!";
    }
}
