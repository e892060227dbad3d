package solberel.kernel;

/**
 * Thrown by a service to refuse a request from the server.
 */
public class ServiceException extends Exception {
  /**
   * The message is kept as given and read back through getMessage.
   */
  public ServiceException(String message) {
    super(message);
  }
}
