package solberel.kernel;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import solberel.logger.LoggerService;

/**
 * Base class of the server's services: hands them the server's logger and the registration
 * callbacks that a service does not write itself.
 */
public abstract class ServiceAdapter {
  /**
   * Static, so every service gets the same LoggerService object.
   */
  private static final LoggerService logger = new LoggerService();

  /**
   * Returns the server's LoggerService.
   */
  public Object getLogger() {
    return logger;
  }

  public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
    // Keeps the name the service was registered under.
    return name;
  }

  public void postRegister(Boolean registrationDone) {
  }

  public void postDeregister() {
  }
}
