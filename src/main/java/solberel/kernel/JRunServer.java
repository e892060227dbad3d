package solberel.kernel;

import java.lang.management.ManagementFactory;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import solberel.license.LicenseService;

/**
 * The running server. main does the kernel's part for the license service: registers it with the
 * platform MBean server, starts it through init and prints its attributes as the server sees them.
 * jrun.home comes from -Djrun.home=<dir>.
 */
public class JRunServer {
  private static final int MAJOR_VERSION = 4;

  public static final String LICENSE_SERVICE_NAME = "solberel:service=LicenseService";

  public static int getMajorVersion() {
    return MAJOR_VERSION;
  }

  public static void main(String[] args) throws Exception {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName(LICENSE_SERVICE_NAME);
    // Registering calls the service's preRegister and postRegister; a second registration under
    // this name throws InstanceAlreadyExistsException.
    server.registerMBean(new LicenseService(), name);
    // init takes no arguments, so both the parameter and signature arrays are null.
    server.invoke(name, "init", null, null);

    MBeanAttributeInfo[] attributes = server.getMBeanInfo(name).getAttributes();
    for (int i = 0; i < attributes.length; i++) {
      String attribute = attributes[i].getName();
      // Each value is read through the MBean server, as any JMX client would read it.
      System.out.println(attribute + "=" + server.getAttribute(name, attribute));
    }
  }
}
