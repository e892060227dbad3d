package solberel.kernel;

/**
 * Management view shared by every service the server runs.
 */
public interface ServiceMBean {
  /**
   * Called by the server to start the service.
   */
  public void init() throws Exception;
}
