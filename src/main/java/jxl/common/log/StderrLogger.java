/*
 * Prints log messages to standard error with an "Error:" or "Warning:" prefix. Errors are printed
 * unconditionally. Warnings, and in the two-argument form the cause's stack trace, are dropped
 * while the per-instance quiet flag is set. The class is abstract, so only a subclass is ever
 * instantiated.
 */
package jxl.common.log;

import jxl.common.Logger;

/**
 * Logger which writes errors and warnings to the standard error stream
 */
public abstract class StderrLogger extends Logger
{
  /**
   * Quiet mode
   */
  private boolean suppressWarnings = false;
  
  /**
   * Logs the error
   * 
   * @param message the error message 
   */
  @Override
  public void error(Object message)
  {
    // Errors are always printed, whatever the quiet flag says.
    System.err.print("Error: "); //$NON-NLS-1$
    // print followed by println puts the prefix and the message on one line; a null message prints
    // as "null".
    System.err.println(message);
  }
  
  /**
   * Logs the warning
   * 
   * @param message the warning message 
   */
  @Override
  public void warn(Object message)
  {
    // In quiet mode warnings are dropped entirely.
    if (!suppressWarnings)
    {
      // Warnings use two spaces after the colon, where errors use one.
      System.err.print("Warning:  "); //$NON-NLS-1$
      System.err.println(message);
    }
  }

  /**
   * Logs the warning, together with the exception that caused it
   * 
   * @param message the warning message 
   * @param t the exception which caused the warning
   */
  @Override
  public void warn(Object message, Throwable t)
  {
    // The flag is checked before t is touched, so in quiet mode t is never dereferenced, even when
    // null.
    if (!suppressWarnings)
    {
      System.err.print("Warning:  "); //$NON-NLS-1$
      System.err.println(message);
      // The stack trace also goes to standard error, right after the message.
      t.printStackTrace();
    }
  }

  /**
   * Accessor for the quiet flag
   * 
   * @param q the quiet flag
   */
  @Override
  public void setSuppressWarnings(boolean q) {suppressWarnings=q;}

  /**
   * Overrides the implementation in the superclass
   * 
   * @param cl 
   * @return the logger to use
   */
  @Override
  protected Logger getLoggerImpl(Class cl)
  {
    // Every class gets this same instance, so all callers share one logger and one quiet flag.
    return this;
  }
}
