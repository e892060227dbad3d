package solberel.logger;

/**
 * The server's log, as services write to it.
 */
public interface LoggerServiceMBean {
  /**
   * Named as LoggerService plus MBean, as JMX requires of a standard MBean interface.
   */
  public boolean isDebugEnabled();

  public void logDebug(String message);

  public void logWarning(String message);

  public void logWarning(String message, Throwable t);

  public void logError(String message, Throwable t);
}
