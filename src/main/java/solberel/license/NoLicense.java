/*
 * A fallback License that gives fixed answers: single-IP, EJB enabled, no expiration and zero
 * evaluation days. Its validity comes from the constructor, and it is expired exactly when it is
 * not valid. The no-argument constructor therefore gives a license that is both invalid and
 * expired.
 */
package solberel.license;

import java.util.Date;

import solberel.kernel.JRunServer;
import solberel.util.RB;

public final class NoLicense implements License {
    boolean valid = false;

    public NoLicense() {
    }

    public NoLicense(boolean valid) {
      this.valid = valid;
    }

    public boolean isSingleIP() {
	return true;
    }

    public boolean isEJBEnabled() {
        return true;
    }

    public boolean isValid() {
	return valid;
    }

    public int getMajorVersion() {
	return JRunServer.getMajorVersion();
    }

    /**
     * Returns null to show this license does not expire.
     */
    public Date getExpirationDate() {
	return LicenseServiceMBean.UNLIMITED_EXPIRATION;
    }

    public int getEvalDays() {
        return 0;
    }

    public long getEvalDaysLeft() {
        return 0;
    }

    /**
     * LicenseService creates NoLicense(true), so its fallback is never reported as expired.
     */
    public boolean isExpired() {
	return !valid;
    }

    public String getEdition() {
	return RB.getString(this, "NoEdition.edition");
    }

    public boolean isUpgrade() {
	return false;
    }

    /**
     * Reports the same license type text that the developer license uses.
     */
    public String getLicenseType() {
      return RB.getString(this, "DeveloperEdition.licenseType");
    }

    public String getLastWarningMessage() {
      return null;
    }
}
