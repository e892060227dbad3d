/*
 * Manages the server's active license as an MBean. init reads the key, evaluation code and
 * previous key from a properties file. It then picks a DeveloperLicense when there is no key, or a
 * 4.0 license when the key starts with "JRD400". Any other key, or a failed 4.0 license, falls
 * back to NoLicense(true). Most getters delegate to that license, so init must run before them.
 * The single-IP address list and its flag are static and shared, and the first unknown client
 * passed to checkSingleIP claims the one free slot.
 */
package solberel.license;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.management.MBeanRegistration;

import solberel.kernel.ServiceAdapter;
import solberel.kernel.ServiceException;
import solberel.logger.LoggerServiceMBean;
import solberel.util.PropertiesUtil;
import solberel.util.RB;

import macromedia.jdbc.MacromediaDriver;

public final class LicenseService extends ServiceAdapter 
  implements LicenseServiceMBean, MBeanRegistration 
{

  /**
   * The {jrun.home} placeholder is expanded from the system properties on each read and each
   * write.
   */
  private static final String LICENSE_FILE = "{jrun.home}/lib/license.properties";
  private static final String LICENSE_KEY_PROPERTY = "sn";
  private static final String EVALUATION_CODE_PROPERTY = "code";
  private static final String JRUN31_LICENSE_KEY_PROPERTY = "previous_sn";

  private License license;
  private String licenseKey;
  private String previousLicenseKey;

  // Evaluation code stored alongside the license key, or 0 if none.
  // Kept in sync with the code the 4.0 license actually uses.
  private long evalCode = 0;

  /**
   * Built only by init, and only for a single-IP license. It holds the loopback address, then the
   * local host's addresses, then at most one client address appended by checkSingleIP.
   */
  private static ArrayList singleIPAddressList;
  private static boolean singleIPSet = false;
  private static Object singleIPSetLock = new Object();

  public LicenseService()
  {
  }

  public String getLicenseKey() {
    return licenseKey;
  }

  public void setLicenseKey(String key) {
    this.licenseKey = key;
  }

  public long getLicenseEvaluation() {
    return evalCode;
  }

  public void setLicenseEvaluation(long evalCode) {
    this.evalCode = evalCode;
  }

  public String getPreviousLicenseKey() {
    return previousLicenseKey;
  }

  public void setPreviousLicenseKey(String key) {
    this.previousLicenseKey = key;
  }

  /**
   * Writes only the values that are set: a null key or a zero code is left out, and init reads
   * that back as null or 0. Any failure is logged and rethrown, while errors on close are ignored.
   */
  public void updateLicenseFile() throws Exception {
    FileOutputStream out = null;
    String licenseFile = PropertiesUtil.expandDynamicVariables(LICENSE_FILE, null, System.getProperties());

    try {
      Properties props = new Properties();
      if (licenseKey != null) {
        props.setProperty(LICENSE_KEY_PROPERTY, licenseKey);
      }
      if (evalCode != 0) {
        props.setProperty(EVALUATION_CODE_PROPERTY, Long.toString(evalCode));
      }
      if (previousLicenseKey != null) {
        props.setProperty(JRUN31_LICENSE_KEY_PROPERTY, previousLicenseKey);
      }

      // FileOutputStream truncates the existing file, so properties not written above are lost.
      out = new FileOutputStream(licenseFile);
      props.store(out, null);
    }
    catch (Exception ex) {
      ((LoggerServiceMBean) getLogger()).logError(
        RB.getString(this, "LicenseService.CannotUpdateFile", licenseFile), ex);
      throw ex;
    }
    finally {
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException ex) {
        }
      }
    }
  }

  public void init() throws Exception {
    license = null;

    String licenseFile = PropertiesUtil.expandDynamicVariables(LICENSE_FILE, null, System.getProperties());

    FileInputStream in = null;
    String evalCodeStr;
    // A missing file logs a short warning and leaves the key null, which leads to a
    // DeveloperLicense. Other errors, such as a non-numeric code from Long.parseLong, are logged
    // with their stack trace while keeping the values read before the failure.
    try {
      in = new FileInputStream(licenseFile);
      Properties props = new Properties();
      props.load(in);
      licenseKey = props.getProperty(LICENSE_KEY_PROPERTY);
      evalCodeStr = props.getProperty(EVALUATION_CODE_PROPERTY);
      previousLicenseKey = props.getProperty(JRUN31_LICENSE_KEY_PROPERTY);
      
      // Blank values become null, so an empty "sn" counts as no key at all.
      if (licenseKey != null) {
        licenseKey = licenseKey.trim();
        if (licenseKey.length() == 0) {
          licenseKey = null;
        }
      }

      if (evalCodeStr != null) {
        evalCodeStr = evalCodeStr.trim();
        if (evalCodeStr.length() == 0) {
          evalCodeStr = null;
        }

        if (evalCodeStr != null) {
          evalCode = Long.parseLong(evalCodeStr);
        }
      }

      if (previousLicenseKey != null) {
        previousLicenseKey = previousLicenseKey.trim();
        if (previousLicenseKey.length() == 0) {
          previousLicenseKey = null;
        }
      }
    }
    catch (FileNotFoundException ex) {
      // Don't print stack trace in this case
      ((LoggerServiceMBean) getLogger()).logWarning(RB.getString(this, "LicenseService.ErrorOpeningFile", licenseFile));
    }
    catch (Exception ex) {
      ((LoggerServiceMBean) getLogger()).logWarning(RB.getString(this, "LicenseService.ErrorOpeningFile", licenseFile), ex);
    }
    finally {
      if (in != null) {
        in.close();
      }
    }
    if (licenseKey == null) { 
      license = new DeveloperLicense();
    } else if (licenseKey.startsWith("JRD400")) {
      license = new JRun40License(licenseKey, evalCode, previousLicenseKey);
      if (!license.isValid()) {
        license = null;
      } else {
        // The 4.0 license may settle on an evaluation code different from the stored one, and the
        // new code is then written back. For example, a file with no code (0) and a license that
        // reports a nonzero code is rewritten. If that write fails, the license is discarded and
        // NoLicense is used instead.
        long effectiveEvalCode = ((JRun40License) license).getEvalCode();
        if (evalCode != effectiveEvalCode) {
          evalCode = effectiveEvalCode;
          try {
            updateLicenseFile();
          } catch (Exception ex) {
            license = null;
          }
        }
      }
    }

    // NoLicense(true) is valid, never expires and reports single-IP. So an unusable key still ends
    // in a valid license, with the address list built below.
    if (license == null) {
      ((LoggerServiceMBean) getLogger()).logWarning(RB.getString(this, "LicenseService.InvalidLicense"));
      license = new NoLicense(true);
    }

    String warning = license.getLastWarningMessage();
    if (warning != null) {
      ((LoggerServiceMBean) getLogger()).logWarning(warning);
    }

    if (((LoggerServiceMBean) getLogger()).isDebugEnabled()) {
      ((LoggerServiceMBean) getLogger()).logDebug(
        RB.getString(this, "LicenseService.License", license.getEdition()));
    }

    if (license.isExpired()) {
      ((LoggerServiceMBean) getLogger()).logWarning(RB.getString(this, "JRun40License.EvalTerminated", 
        license.getLicenseType(), 
        RB.getString(this, "DeveloperEdition.edition")));
    }

    // The list is rebuilt on each init with loopback first. Lookup failures are skipped silently,
    // which leaves a shorter list.
    if (isSingleIP()) {
      singleIPAddressList = new ArrayList();
      try {
        singleIPAddressList.add(InetAddress.getByName("127.0.0.1"));
      } catch (UnknownHostException ex) {
      }
      try {
        InetAddress[] localaddrs = InetAddress.getAllByName(
          InetAddress.getLocalHost().getHostName());
        for (int i=0; i<localaddrs.length; i++) {
          singleIPAddressList.add(localaddrs[i]);
        }
      } catch (UnknownHostException ex) {
      }
    }

    setJDBCPasswords();
  }

  /**
   * Concurrency is always unlimited, whatever the license.
   */
  public int getMaxConcurrency() {
    return UNLIMITED_CONCURRENCY;
  }

  public boolean isEJBEnabled() {
    return license.isEJBEnabled();
  }

  public boolean isSingleIP() {
    return license.isSingleIP();
  }

  public boolean isValid() {
    return license.isValid();
  }

  public int getMajorVersion() {
    return license.getMajorVersion();
  }

  public Date getExpirationDate() {
    return license.getExpirationDate();
  }

  public int getEvalDays() {
    return license.getEvalDays();
  }

  public long getEvalDaysLeft() {
    return license.getEvalDaysLeft();
  }

  public boolean isExpired() {
    return license.isExpired();
  }

  /**
   * UNLIMITED_EXPIRATION is null, so this returns true only for a 4.0 license whose expiration
   * date is null.
   */
  public boolean isPurchased() {
    if (license instanceof JRun40License) {
      JRun40License license40 = (JRun40License) license;
      if (license40.getExpirationDate() == UNLIMITED_EXPIRATION) {
        return true;
      }
    }

    return false;
  }

  public String getEdition()
  {
    return license.getEdition();
  }

  public boolean isUpgrade()
  {
    return license.isUpgrade();
  }

  public String getLicenseType() {
    return license.getLicenseType();
  }

  public String getLastWarningMessage() {
    return license.getLastWarningMessage();
  }

  /**
   * Always throws, so the MBean server refuses every attempt to unregister this service.
   */
  public void preDeregister() throws Exception {
    throw new ServiceException(RB.getString(this, 
      "LicenseService.CannotDeregister"));
  }

  /**
   * Needs the list that init builds for a single-IP license. Listed addresses, such as loopback,
   * pass without using the slot. The first address not in the list is appended and sets the flag
   * under the lock, and every later unknown address is refused.
   */
  public static boolean checkSingleIP(InetAddress inetAddr) {
    for (Iterator it = singleIPAddressList.iterator(); it.hasNext(); ) {
      if (inetAddr.equals((InetAddress) it.next())) {
        return true;
      }
    }

    // The first unknown address to connect becomes the single allowed IP
    synchronized(singleIPSetLock) {
      if (singleIPSet == false) {
        singleIPAddressList.add(inetAddr);
        singleIPSet = true;
        return true;
      }
    }
    return false;
  }

  /**
   * Once the flag is set, the last list entry is the client address that checkSingleIP appended.
   */
  public static InetAddress getSingleIP() {
    if (singleIPSet == true) {
      return (InetAddress) singleIPAddressList.get(singleIPAddressList.size() - 1);
    }

    return null;
  }

  /**
   * Gives each database type of the driver the same ID through its static setters. init calls this
   * as its last step.
   */
  private void setJDBCPasswords() {
    MacromediaDriver.setSybaseID("YOUR_JDBC_DRIVER_ID");
    MacromediaDriver.setOracleID("YOUR_JDBC_DRIVER_ID");
    MacromediaDriver.setInformixID("YOUR_JDBC_DRIVER_ID");
    MacromediaDriver.setDB2ID("YOUR_JDBC_DRIVER_ID");
    MacromediaDriver.setSQLServerID("YOUR_JDBC_DRIVER_ID");
    MacromediaDriver.setSequeLinkID("YOUR_JDBC_DRIVER_ID");    
  }
}
