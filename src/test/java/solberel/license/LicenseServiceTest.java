/*
 * Registers and starts the license service once by calling JRunServer.main, then drives it only
 * through the platform MBean server's attributes and operations. A handler on the root logger
 * collects every log message in warnings, and the tests match these against messages.properties.
 * Each test points jrun.home at a fresh folder through home, has LicenseKey and warnings cleared
 * by forgetKey, and calls init to reread lib/license.properties.
 */
package solberel.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.kernel.JRunServer;

/**
 * Drives LicenseService through the platform MBean server, where JRunServer.main registers and
 * starts it. No licence key is made: only keys the validator refuses.
 */
public class LicenseServiceTest {
  private static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
  private static final ResourceBundle bundle = ResourceBundle.getBundle("solberel.license.messages");
  /**
   * This list is static because the handler is added once for the whole class; forgetKey empties
   * it before each test.
   */
  private static final List<String> warnings = new ArrayList<String>();
  private static ObjectName name;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startServer() throws Exception {
    // Records logged under any child logger, such as "solberel", reach this root handler while
    // parent handlers are in use.
    Logger.getLogger("").addHandler(new Handler() {
      public void publish(LogRecord record) {
        warnings.add(record.getMessage());
      }

      public void flush() {
      }

      public void close() {
      }
    });
    // init reads jrun.home, so it is set before main runs init.
    System.setProperty("jrun.home", Files.createTempDirectory("jrun").toString());
    // This runs once per JVM, because registering the same name a second time would fail.
    JRunServer.main(new String[0]);
    name = new ObjectName(JRunServer.LICENSE_SERVICE_NAME);
  }

  @Before
  public void forgetKey() throws Exception {
    // init keeps the key it had when the file can't be read
    server.setAttribute(name, new Attribute("LicenseKey", null));
    warnings.clear();
  }

  /** A new jrun.home with lib/, and lib/license.properties holding text unless it is null. */
  private File home(String text) throws Exception {
    File home = tmp.newFolder();
    File file = new File(new File(home, "lib"), "license.properties");
    // mkdir makes only lib, since tmp.newFolder already created home; a null text leaves the file
    // missing for the no-file case.
    file.getParentFile().mkdir();
    if (text != null) {
      Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
    }
    System.setProperty("jrun.home", home.getPath());
    return file;
  }

  private static void init() throws Exception {
    server.invoke(name, "init", null, null);
  }

  private static Object get(String attribute) throws Exception {
    return server.getAttribute(name, attribute);
  }

  @Test
  public void noLicenseFileGivesDeveloperLicense() throws Exception {
    File file = home(null);
    init();
    // The expected warning is the bundle message with its {0} filled by the file's path.
    assertTrue(warnings.contains(
      bundle.getString("LicenseService.ErrorOpeningFile").replace("{0}", file.getPath())));
    assertEquals(Boolean.TRUE, get("Valid"));
    assertEquals(Boolean.TRUE, get("SingleIP"));
    assertEquals(Boolean.FALSE, get("Expired"));
    assertNull(get("ExpirationDate"));
    assertEquals(bundle.getString("DeveloperEdition.edition"), get("Edition"));
  }

  @Test
  public void refusedKeyFallsBackToNoLicense() throws Exception {
    // One key is well formed but unchecked and the other is malformed; both must be logged as
    // invalid and give the no-edition license.
    String[] keys = { KeyRulesTest.UNCHECKED_KEY, "ABC" };
    for (int i = 0; i < keys.length; i++) {
      home("sn=" + keys[i] + "\n");
      init();
      assertTrue(warnings.contains(bundle.getString("LicenseService.InvalidLicense")));
      assertEquals(Boolean.TRUE, get("Valid"));
      assertEquals(Boolean.TRUE, get("SingleIP"));
      assertEquals(bundle.getString("NoEdition.edition"), get("Edition"));
    }

    // A key of only spaces is treated like no key, giving the developer edition instead.
    home("sn=   \n");
    init();
    assertEquals(bundle.getString("DeveloperEdition.edition"), get("Edition"));
  }

  private static Properties load(File file) throws Exception {
    Properties props = new Properties();
    InputStream in = new FileInputStream(file);
    props.load(in);
    in.close();
    return props;
  }

  @Test
  public void updateLicenseFileWritesWhatInitReads() throws Exception {
    File file = home(null);
    server.setAttribute(name, new Attribute("LicenseKey", "ABC"));
    server.setAttribute(name, new Attribute("PreviousLicenseKey", "DEF"));
    server.setAttribute(name, new Attribute("LicenseEvaluation", new Long(42)));
    server.invoke(name, "updateLicenseFile", null, null);

    Properties props = load(file);
    assertEquals("ABC", props.getProperty("sn"));
    assertEquals("42", props.getProperty("code"));
    assertEquals("DEF", props.getProperty("previous_sn"));

    // Changing the in-memory values before init shows that init replaces them with what the file
    // holds.
    server.setAttribute(name, new Attribute("LicenseKey", "XYZ"));
    server.setAttribute(name, new Attribute("LicenseEvaluation", new Long(7)));
    init();
    assertEquals("ABC", get("LicenseKey"));
    assertEquals(new Long(42), get("LicenseEvaluation"));
    assertEquals("DEF", get("PreviousLicenseKey"));

    // A null key and evaluation 0 drop sn and code from the file, while previous_sn is kept.
    server.setAttribute(name, new Attribute("LicenseKey", null));
    server.setAttribute(name, new Attribute("LicenseEvaluation", new Long(0)));
    server.invoke(name, "updateLicenseFile", null, null);
    props = load(file);
    assertFalse(props.containsKey("sn"));
    assertFalse(props.containsKey("code"));
    assertEquals("DEF", props.getProperty("previous_sn"));
  }

  @Test
  public void singleIPLicenseAcceptsOneOutsideAddress() throws Exception {
    home(null);
    init();
    InetAddress first = InetAddress.getByName("127.0.0.5");
    assertTrue(LicenseService.checkSingleIP(InetAddress.getByName("127.0.0.1")));
    assertTrue(LicenseService.checkSingleIP(first));
    assertEquals(first, LicenseService.getSingleIP());
    assertFalse(LicenseService.checkSingleIP(InetAddress.getByName("127.0.0.6")));
  }

  @Test
  public void unregisteringIsRefused() throws Exception {
    try {
      // The refusal reaches the caller wrapped in MBeanRegistrationException, whose target holds
      // the service's message; the MBean stays registered, so later tests still find it.
      server.unregisterMBean(name);
      fail("unregistered");
    }
    catch (MBeanRegistrationException ex) {
      assertEquals(bundle.getString("LicenseService.CannotDeregister"), ex.getTargetException().getMessage());
    }
    assertTrue(server.isRegistered(name));
  }
}
