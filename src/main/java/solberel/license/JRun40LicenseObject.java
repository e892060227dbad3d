/*
 * Holds the fields of a key that has passed validation and turns them into display text through
 * resource-bundle lookups. The validator in the same package fills the protected fields directly
 * after building the object with only the key.
 */
package solberel.license;

import solberel.util.RB;

public class JRun40LicenseObject {
  static final int EDITION_PRO = 0;
  static final int EDITION_ENTERPRISE = 1;
  static final int EDITION_FULL = 2;
  static final int EDITION_EDUCATION = 3;
  static final int EDITION_EDUCATION_PRO = 4;

  protected char licenseType;
  protected int productCode;
  protected boolean upgrade;
  protected boolean trial;
  protected boolean singleIP;
  protected int edition;
  protected String key;

  public JRun40LicenseObject(String key) {
    this.key = key;
  }

  public String getLicenseKey() {
    return key;
  }

  public String getLicenseType() {
    String s = "";
    if (licenseType >= '0' && licenseType <= '9') {
      s = RB.getString(this, "JRun40License.Type" + licenseType);
    } else {
      s = RB.getString(this, "DeveloperEdition.licenseType");
    }
    return s;
  }

  /**
   * Upgrade licenses use a separate resource key with a "u" suffix, so edition 2 as an upgrade
   * reads "JRun40License.Edition-2u" and otherwise "JRun40License.Edition-2".
   */
  public String getEdition() {
    if (isUpgrade()) {
      return RB.getString(this, "JRun40License.Edition-" + edition + "u");
    } else {
      return RB.getString(this, "JRun40License.Edition-" + edition);
    }
  }

  public int getProductCode() {
    return productCode;
  }

  public boolean isUpgrade() {
    return upgrade;
  }

  public boolean isTrial() {
    return trial;
  }

  public boolean isSingleIP() {
    return singleIP;
  }

  /**
   * Both the plain pro edition and the education pro edition count as pro.
   */
  public boolean isPro() {
    return ((edition == EDITION_PRO) || (edition == EDITION_EDUCATION_PRO));
  }
}
