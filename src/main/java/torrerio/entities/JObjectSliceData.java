/*
 * Keeps three running totals (a call count, time on stack and CPU time), which reset sets to zero
 * and the incr methods raise by a delta; the two time incrementers return the new total.
 */
package torrerio.entities;

public class JObjectSliceData {
	protected int _numCalls;
	protected long _timeOnStack;
	protected long _cpuTime;

	public JObjectSliceData() {
		reset();
	}

	public long cpuTime() {
		return _cpuTime;
	}

	public void incrCalls(int i) {
		_numCalls += i;
	}

	public long incrCpuTime(long delta) {
		return _cpuTime += delta;
	}

	public long incrTimeOnStack(long delta) {
		return _timeOnStack += delta;
	}

	public int numCalls() {
		return _numCalls;
	}

	public void reset() {
		_numCalls = 0;
		_timeOnStack = 0L;
		_cpuTime = 0L;
	}

	public long timeOnStack() {
		return _timeOnStack;
	}
}
