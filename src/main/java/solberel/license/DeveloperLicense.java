/*
 * Implements License with fixed answers for a developer setup: always valid, unexpired, single-IP
 * and EJB-enabled, with unlimited expiration and zero evaluation days. Only the major version
 * comes from JRunServer, and the edition and type text come from RB resources.
 */
package solberel.license;

import java.util.Date;

import solberel.kernel.JRunServer;
import solberel.util.RB;

public final class DeveloperLicense implements License {

	public boolean isSingleIP() {
		return true;
	}

	public boolean isEJBEnabled() {
		return true;
	}

	public boolean isValid() {
		return true;
	}

	public int getMajorVersion() {
		return	JRunServer.getMajorVersion();
	}

	public Date getExpirationDate() {
		return(LicenseServiceMBean.UNLIMITED_EXPIRATION);
	}

	public int getEvalDays() {
		return(0);
	} 
	
	public long getEvalDaysLeft() {
		return(0);
	}

	public boolean isExpired() {
		return(false);
	}

	public String getEdition() {
		return RB.getString(this, "DeveloperEdition.edition");
	}

	public boolean isUpgrade() {
		return(false);
	}

	public String getLicenseType() {
		return RB.getString(this, "DeveloperEdition.licenseType");
	}

	public String getLastWarningMessage() {
		return(null);
	}
}
