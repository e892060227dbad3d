package solberel.license;

import java.util.Date;

/**
 * Implemented by every license LicenseService can hold: the developer license, the 4.0 license and
 * the NoLicense fallback.
 */
public interface License {

    public boolean isSingleIP();

    public boolean isEJBEnabled();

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
    
    public String getLicenseType();

    public String getLastWarningMessage();

}
