/*
 * Forwards the server's log calls to the java.util.logging logger "solberel": debug goes out at
 * FINE, warnings at WARNING and errors at SEVERE, and isDebugEnabled reports whether FINE passes
 * the logger's level.
 */
package solberel.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the server's log through java.util.logging; debug messages are logged at FINE.
 */
public class LoggerService implements LoggerServiceMBean {
  /**
   * Logger.getLogger returns one shared logger per name.
   */
  private final Logger logger = Logger.getLogger("solberel");

  public boolean isDebugEnabled() {
    return logger.isLoggable(Level.FINE);
  }

  public void logDebug(String message) {
    logger.fine(message);
  }

  public void logWarning(String message) {
    logger.warning(message);
  }

  public void logWarning(String message, Throwable t) {
    logger.log(Level.WARNING, message, t);
  }

  public void logError(String message, Throwable t) {
    logger.log(Level.SEVERE, message, t);
  }
}
