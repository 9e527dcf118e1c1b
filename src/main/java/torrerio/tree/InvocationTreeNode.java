package torrerio.tree;

import torrerio.entities.Burst;

/**
 * A base class for other Invocation node implementation classes.
 */
public abstract class InvocationTreeNode extends AbstractTreeNode implements Invocation {

    /**
     * Sets initial values of certain attributes.
     */
    public InvocationTreeNode(Burst originatingBurst) {
		_originatingBurst = originatingBurst;
		// Until endBurst is called, the terminating burst is Burst.someFutureBurst().
		_terminatingBurst = Burst.someFutureBurst();
    }
    public InvocationTreeNode() {
		// With no current burst, the originating burst falls back to someFutureBurst as well.
		if (Burst.current()==null) {
			_originatingBurst = Burst.someFutureBurst();
		} else {
			_originatingBurst = Burst.current();
		}

		_terminatingBurst = Burst.someFutureBurst();
    }


    public void endBurst(Burst burst) {
		// A null argument resets the terminating burst to someFutureBurst rather than storing
		// null.
		if (burst == null) {
			_terminatingBurst = Burst.someFutureBurst();
		} else {
		_terminatingBurst = burst;
		}
    }

    public Burst originatingBurst() {
		return _originatingBurst;
    }

    public Burst terminatingBurst() {
		return _terminatingBurst;
	}

// PROTECTED REGION
    final Burst _originatingBurst;
    Burst _terminatingBurst;
// END PROTECTED REGION
}
