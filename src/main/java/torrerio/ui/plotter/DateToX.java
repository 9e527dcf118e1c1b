/*
 * Scans a sequence of Date objects for the earliest and latest, along with their zero-based
 * positions; compute then turns each date into its millisecond offset from the earliest, cast to
 * int. The constructor needs at least one element.
 */
package torrerio.ui.plotter;

import java.util.Date;
import java.util.Enumeration;

public class DateToX {
  public int minIndex;
  public Date minDate;
  public int maxIndex;
  public Date maxDate;

  public DateToX(Enumeration e) {
    Date date = extractDate(e.nextElement());
    minDate = date;
    maxDate = date;
    minIndex = 0;
    maxIndex = 0;
    int index = 1;
    while ( e.hasMoreElements() ) {
        date = extractDate( e.nextElement() );
	if (date.before(minDate)) {
	  minDate = date;
	  minIndex = index;
	}
	if (date.after(maxDate)) {
	  maxDate = date;
	  maxIndex = index;
	}
	index++;
    }
  }

  /**
   * num must be at least the number of dates left in the enumeration.
   */
  public int[] compute(Enumeration e, int num) {
    long minTime = minDate.getTime();
    int result [] = new int[num];
    int i = 0;
    while ( e.hasMoreElements() ) {
      Date date = extractDate( e.nextElement() );
      result[i] = (int)(date.getTime()-minTime);
      i++;
    }
    return result;
  }
  
  protected Date extractDate( Object o ) {
      return (Date)o;
  }

}
