package torrerio.util;

import java.util.Vector;

/**
 * Encapsulate a "find the pattern in this short sequence of Objects".
 */
public class LinearPattern
{
	// repetition count of the word starting at each position
	private IntegerVector _repet;

	// length of the word starting at each position
	private IntegerVector _length = new IntegerVector();

	private Vector _series;

	public LinearPattern()
	{
		_repet = new IntegerVector();
		_series = new Vector();
	}
	public void add( Object element )
	{
		_series.addElement(element);
		// Each new element starts as a word of length 1 that repeats once.
		_length.addElement(1);
		_repet.addElement(1);
	}
	/**
	 * Run this once after the last add; counts are raised in place, so a second run raises them
	 * again. A word is recorded only when it appears at least three times in a row. Example: A B A
	 * B A B C gives length 2 and repetition 3 at position 0, zeros at positions 1 to 5, and 1,1 at
	 * position 6.
	 */
	public void compute()
	{
		int curpos;
		int start = 0;
		int cursym = 0;
		int cnt = size();

		// for all words that end in current position
		for( curpos = 1; curpos < cnt; curpos++ ) {
			int samestart;
			// for all words that begin before the start of tail [start,curpos]
			for( samestart = start; samestart < curpos; samestart++) {
				int i;
				// length of current word
				int len = curpos - samestart;

				// first word make sure there is enough room for pattern and repetition
				if( wordCompare( curpos, samestart, len ) &&
					wordCompare( curpos, curpos+len, len ) )
				{

					int oldrepet = _repet.elementAt(samestart);
					_repet.setElementAt(oldrepet + 1, samestart);
					_length.setElementAt(len, samestart);
					curpos += len;
					// Later words may only begin after the collapsed run, never inside it.
					start = curpos; // eliminate tail
					// others until no match 
					while( wordCompare( samestart, start, len ) ) {
						oldrepet = _repet.elementAt(samestart);
						_repet.setElementAt(oldrepet + 1, samestart);
						curpos += len;
						start = curpos; // eliminate tail
					}
					// remove all newly subsumed entries
					for(i=samestart+1; i < start; i++) {
						// A zero length and a zero repetition mark positions covered by the word
						// at samestart.
						_repet.setElementAt(0, i);
						_length.setElementAt(0, i);
					}
					// The outer curpos++ then resumes scanning at start+1.
					break;
				}
			}
		}
	}
	/**
	 * Returns true if the internal sequence has a repeating subsequence.
	 * 
	 * @return boolean
	 */
	public boolean hasRepetition()
	{
		int size = size();

		// Until compute runs, every count is 1, so this is false.
		for (int i=0; i < size; i++)
		{
			if (_repet.elementAt(i) > 1) return true;
		}
		return false;
	}
	public int length( int position )
	{
		return _length.elementAt( position );
	}
	public int repetition( int position )
	{
		return _repet.elementAt( position );
	}
	public int size()
	{
		return _series.size();
	}
	public String toString()
	{
		int i;
		int max = size()-1;
		StringBuffer buf = new StringBuffer();
		buf.append( "[ i, element, length, repetition \n" );
		for(i=0; i <= max; i++) {
			String s = _series.elementAt(i).toString();
			buf.append( new StringBuffer().append(i).append(" ").toString() );
			buf.append( s );
			buf.append( ", " );
			buf.append( Integer.toString( length(i) ) );
			buf.append( ", " );
			buf.append( Integer.toString( repetition(i) ) );
			if( i < max )
				buf.append( ", " );
			buf.append( "\n" );
		}
		buf.append( "]" );
		return buf.toString();
	}
	/**
	 * true if the series of Objects of length 'length' starting at positions
	 * 'pos1' and 'pos2' are equal
	 * @param pos1		start of series 1
	 * @param pos2		start of series 2
	 * @param length	number of items in the series to check
	 * @return boolean
	 */
	protected boolean wordCompare(int pos1, int pos2, int length)
	{
		int i;

		// Out-of-range windows return false instead of throwing, which lets compute probe past the
		// end.
		if (pos1 < 0 || pos2 < 0 || length < 0) return false;

		if (pos1+length > size() || pos2+length > size()) return false;

		for( i=0; i < length; i++ )
		{
			// Elements must be non-null, because equals is called on them.
			if( !_series.elementAt( pos1+i ).equals( _series.elementAt( pos2+i ) ) )
				return false;
		}
		return true;
	}
}
