/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package torrerio.views;

public class InconsistentZoomException extends RuntimeException {
  public InconsistentZoomException() {
  }

  public InconsistentZoomException(String s) {
    super(s);
  }
}
