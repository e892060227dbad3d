/*
 * Decodes a serial key and checks it against a fixed table of product numbers. validate builds a
 * fresh validator, and its constructor registers every product through addCode. decode parses the
 * key with the inherited decodeSerialNumber, then requires the prefix "JRD", version 400 and a
 * license code allowed for the product. validate then looks the product up, applies a locale rule
 * and copies the results into a JRun40LicenseObject. isValidUpgradePath separately checks whether
 * an older license may be upgraded to a new one.
 */
package solberel.license;

import java.util.Hashtable;
import java.util.Locale;

import solberel.util.RB;

public class JRun40LicenseValidator extends Decoder {
  private static Hashtable productCodes = new Hashtable();

  /**
   * The educational flag is derived from the edition: it is true only for EDITION_EDUCATION and
   * EDITION_EDUCATION_PRO. The platform is always multi and no required product is set.
   */
  static class JRun40Product extends ProductInfo {
    public boolean japan;

    protected JRun40Product(int code, boolean upgrade, int edition, boolean japan) {
      super(code, edition, ProductInfo.PLATFORM_MULTI, upgrade, 
        (edition == JRun40LicenseObject.EDITION_EDUCATION)
        || (edition == JRun40LicenseObject.EDITION_EDUCATION_PRO), null);
      this.japan = japan;
    }

    public String toString() {
      return getProductNum() + " upgrade=" + isUpgrade() + " edition=" + getEdition() + " japan=" + japan;
    }
  }

  /**
   * Each call registers one product number with its upgrade flag, edition and Japan-SKU flag.
   * getItem in validate can only find numbers listed here.
   */
  private JRun40LicenseValidator() {
    // addCode(code, isUpgrade, edition, isJapaneseSKU)
    addCode(468, false, JRun40LicenseObject.EDITION_FULL, false);
    addCode(212, false, JRun40LicenseObject.EDITION_FULL, false);
    addCode(823, true, JRun40LicenseObject.EDITION_FULL, false);
    addCode(28, true, JRun40LicenseObject.EDITION_FULL, false);
    addCode(685, false, JRun40LicenseObject.EDITION_EDUCATION, false);
    addCode(733, false, JRun40LicenseObject.EDITION_ENTERPRISE, true);
    addCode(509, false, JRun40LicenseObject.EDITION_ENTERPRISE, true);
    addCode(128, true, JRun40LicenseObject.EDITION_ENTERPRISE, true);
    addCode(392, true, JRun40LicenseObject.EDITION_ENTERPRISE, true);
    addCode(342, false, JRun40LicenseObject.EDITION_EDUCATION, true);
    addCode(169, false, JRun40LicenseObject.EDITION_PRO, true);
    addCode(869, false, JRun40LicenseObject.EDITION_PRO, true);
    addCode(405, true, JRun40LicenseObject.EDITION_PRO, true);
    addCode(251, true, JRun40LicenseObject.EDITION_PRO, true);

    addCode(60, false, JRun40LicenseObject.EDITION_EDUCATION_PRO, true);
  }

  private void addCode(int code, boolean upgrade, int edition, boolean japan) {
    JRun40Product p = new JRun40Product(code, upgrade, edition, japan);
    addItem(code, p);
  }

  /**
   * When serial decoding already failed, its own invalid result is returned unchanged. Each later
   * check that fails returns a fresh ProductInfo(false).
   */
  public ProductInfo decode(String strKey) {
    ProductInfo p = decodeSerialNumber(strKey);
    if (!p.isValid())
      return p;

    if (!p.getPrefix().equalsIgnoreCase("JRD"))
      return new ProductInfo(false);

    if (p.getVersion() != 400)
      return new ProductInfo(false);

    boolean validLicenseType = false;
    // Product 169 accepts license code 3 and otherwise falls through to the default set. So 169
    // with code 5 passes through the default branch, while product 212 with code 3 is rejected.
    // Products 468 and 733 accept every code except 8. All other products accept only codes 0, 1,
    // 2, 5 and 9.
    switch (p.getProductNum()) {
      case 169:
        if (p.getLicCode() == 3) {
          validLicenseType = true;
          break;
        }
        // fall-through
      default:
        if ( (p.getLicCode() == 0) 
          || (p.getLicCode() == 1)
          || (p.getLicCode() == 2)
          || (p.getLicCode() == 5)
          || (p.getLicCode() == 9))
        {
          validLicenseType = true;
        }
        break;
      case 468:
      case 733:
        if (p.getLicCode() != 8) {
          validLicenseType = true;
        }
        break;
    }

    if (!validLicenseType) {
      return new ProductInfo(false);
    }

    return p;
  }

  /**
   * Returns null when decoding fails or the product number is not in the table. The cast relies on
   * addCode storing only JRun40Product items.
   */
  public static JRun40LicenseObject validate(String key) {
    JRun40LicenseValidator validator = new JRun40LicenseValidator();
    ProductInfo pi = validator.decode(key);
    if (!pi.isValid()) { return null; }
    JRun40Product p = (JRun40Product) validator.getItem(pi.getProductNum());
    if (p == null) { return null; }

    // When the default locale is Japan, a product without the Japan flag is accepted only with
    // license code 9 or 3. Any other code prints a message and ends the whole process with exit
    // status 0.
    if (Locale.getDefault().equals(Locale.JAPAN)) {
      if (! p.japan 
        && (pi.getLicCode() != 9)
        && (pi.getLicCode() != 3)
      ) {
        System.err.println(RB.getString(JRun40LicenseValidator.class, 
          "JRun40LicenseValidator.CannotUseOnJapanMachine"));
        System.exit(0);
      }
    }

    JRun40LicenseObject licenseObject = new JRun40LicenseObject(key);
    licenseObject.licenseType = Character.forDigit(pi.getLicCode(), 10);
    licenseObject.trial = (pi.getLicCode() == 6) || (pi.getLicCode() == 4);
    licenseObject.singleIP = (pi.getLicCode() == 3); 
    licenseObject.productCode = p.getProductNum();
    licenseObject.upgrade = p.isUpgrade();
    licenseObject.edition = p.getEdition();

    return licenseObject;
  }

  /**
   * An old type '1' needs new type '0', '2' needs '1' and '4' needs '2'. 'N' and 'n' are never
   * allowed, and any other old type allows every new type.
   */
  public static boolean isValidUpgradePath(JRun30License license30, 
    JRun40LicenseObject licenseObject) {
    boolean valid;
    switch (license30.licenseType) {
      case '1':
        valid = (licenseObject.licenseType == '0');
        break;
      case '2':
        valid = (licenseObject.licenseType == '1');
        break;
      case '4':
        valid = (licenseObject.licenseType == '2');
        break;
      case 'N':
      case 'n':
        valid = false;
        break;
      default:
        valid = true;
    }

    // An old license with a nonzero evaluation period can never be upgraded, whatever its type.
    if (license30.getEvalDays() != 0) {
      valid = false;
    }

    // Under a Japan default locale, the old edition code must match the new edition's family.
    // EDITION_FULL and any unknown edition are always rejected.
    if (Locale.getDefault().equals(Locale.JAPAN)) {
      switch (licenseObject.edition) {
        case JRun40LicenseObject.EDITION_PRO:
        case JRun40LicenseObject.EDITION_EDUCATION_PRO:
          valid = valid && license30.getEditionCode().equals("JR300P");
          break;
        case JRun40LicenseObject.EDITION_ENTERPRISE:
        case JRun40LicenseObject.EDITION_EDUCATION:
          valid = valid && license30.getEditionCode().equals("JR300E");
          break;
        default:
          valid = false;
      }
    }

    return valid;
  }
}
