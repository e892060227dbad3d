/*
 * Management interface for the license service: getters that mirror License, setters for the
 * stored key and evaluation code, and updateLicenseFile to save them.
 */
package solberel.license;

import java.util.Date;

import solberel.kernel.ServiceMBean;

public interface LicenseServiceMBean extends ServiceMBean {
  /**
   * getMaxConcurrency returns this value to mean no concurrency limit.
   */
  public static final int UNLIMITED_CONCURRENCY = 0;
  public static final int RESTRICTED_CONCURRENCY = 3;
  /**
   * Because this is null, comparing a date with == to it tests whether the license never expires.
   */
  public static final Date UNLIMITED_EXPIRATION = null;

  public int getMaxConcurrency();

  public boolean isEJBEnabled();

  public boolean isSingleIP();

  public boolean isValid();

  public int getMajorVersion();

  /**
   * Returns the expiration date of the license, or null 
   * if the license does not expire.
   */
  public Date getExpirationDate();

  public int getEvalDays();

  public long getEvalDaysLeft();

  public boolean isExpired();

  public String getEdition();

  public boolean isUpgrade();

  public boolean isPurchased();

  public String getLicenseKey();

  /**
   * The setters change only in-memory values. updateLicenseFile saves them, and init reads them
   * back.
   */
  public void setLicenseKey(String key);

  public String getPreviousLicenseKey();

  public void setPreviousLicenseKey(String key);

  public String getLicenseType();

  public long getLicenseEvaluation();

  public void setLicenseEvaluation(long evalCode);

  public String getLastWarningMessage();

  public void updateLicenseFile() throws Exception;
}
