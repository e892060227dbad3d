/*
 * Checks the license key rules directly: JRun40LicenseValidator and JRun30License refusing
 * malformed or unmatched keys, which pairs of license types form an upgrade path, the defaults of
 * a refused JRun40License, and the evaluation date code round trip.
 */
package solberel.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * Only keys that the rules refuse are used here.
 */
public class KeyRulesTest {
  /** Well formed, with digits in every number part; its check digits do not match. */
  static final String UNCHECKED_KEY = "JRD400-00040-01159-11111";

  @Test
  public void validatorRefusesMalformedKeys() {
    // Each key differs from UNCHECKED_KEY in one place: a last part one digit short, a missing
    // dash, or a letter where a digit goes.
    assertNull(JRun40LicenseValidator.validate("JRD400-00040-01159-1111"));
    assertNull(JRun40LicenseValidator.validate("JRD400000040-01159-11111"));
    assertNull(JRun40LicenseValidator.validate("JRD400-00040-01159-1111X"));
  }

  @Test
  public void validatorRefusesKeyWhoseCheckDigitsDoNotMatch() {
    assertNull(JRun40LicenseValidator.validate(UNCHECKED_KEY));
  }

  @Test
  public void jrun30LicenseRefusesMalformedKeys() {
    // Each key breaks the pattern in one place: a short last group, groups of the wrong length, or
    // a different character in the prefix.
    assertFalse(new JRun30License("JR300P1-0000-0000-000").isValid());
    assertFalse(new JRun30License("JR300P1-00000-000-0000").isValid());
    assertFalse(new JRun30License("JR300X1-0000-0000-0000").isValid());
    assertFalse(new JRun30License("JR300PX-0000-0000-0000").isValid());
  }

  private static boolean upgrade(char type30, char type40) {
    // The key is null and licenseType is set afterwards, so only the two type fields decide the
    // result.
    JRun30License license30 = new JRun30License(null);
    license30.licenseType = type30;
    JRun40LicenseObject licenseObject = new JRun40LicenseObject(null);
    licenseObject.licenseType = type40;
    return JRun40LicenseValidator.isValidUpgradePath(license30, licenseObject);
  }

  @Test
  public void upgradePathFollowsThe30Type() {
    assertTrue(upgrade('1', '0'));
    assertFalse(upgrade('1', '1'));
    assertTrue(upgrade('2', '1'));
    assertFalse(upgrade('2', '2'));
    assertTrue(upgrade('4', '2'));
    assertFalse(upgrade('4', '0'));
    assertFalse(upgrade('N', '0'));
    assertFalse(upgrade('n', '0'));
    assertTrue(upgrade('E', '9'));
  }

  @Test
  public void refusedJRun40KeyGivesInvalidSingleIPDeveloperEdition() {
    JRun40License license = new JRun40License(UNCHECKED_KEY, 0, null);
    assertFalse(license.isValid());
    assertFalse(license.isEJBEnabled());
    assertTrue(license.isSingleIP());
    assertEquals(ResourceBundle.getBundle("solberel.license.messages").getString("DeveloperEdition.edition"),
      license.getEdition());
  }

  @Test
  public void evaluationDateCodeRoundTrips() {
    // A time with milliseconds must come back exactly; code 0 decodes to null.
    long time = 1765497600123L;
    assertEquals(new Date(time), JRun40License.decodeDate(JRun40License.encodeDate(time)));
    assertNull(JRun40License.decodeDate(0));
  }
}
