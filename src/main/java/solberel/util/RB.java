package solberel.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up messages in the bundle named "messages" of the caller's package, e.g.
 * solberel/license/messages.properties, and fills {0} and {1} with the further arguments.
 */
public final class RB {
  private static final String BUNDLE = "messages";

  private RB() {
  }

  /**
   * @param caller the calling object, or its Class
   */
  public static String getString(Object caller, String key) {
    // Even with no arguments the text goes through MessageFormat, so quotes in a message are read
    // as MessageFormat syntax.
    return getString(caller, key, new Object[0]);
  }

  public static String getString(Object caller, String key, Object a) {
    return getString(caller, key, new Object[] { a });
  }

  public static String getString(Object caller, String key, Object a, Object b) {
    return getString(caller, key, new Object[] { a, b });
  }

  private static String getString(Object caller, String key, Object[] args) {
    // For an object this is its runtime class, so a subclass in another package reads its own
    // package's bundle.
    Class c = (caller instanceof Class) ? (Class) caller : caller.getClass();
    String name = c.getName();
    // For solberel.license.LicenseService this gives "solberel.license."; a class in the default
    // package gives "", so the bundle is "messages".
    String pkg = name.substring(0, name.lastIndexOf('.') + 1);
    ResourceBundle bundle = ResourceBundle.getBundle(pkg + BUNDLE, Locale.getDefault(), c.getClassLoader());
    // A missing bundle or key throws MissingResourceException.
    return MessageFormat.format(bundle.getString(key), args);
  }
}
