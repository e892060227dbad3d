package solberel.util;

import java.util.Properties;

public final class PropertiesUtil {

  private PropertiesUtil() {
  }

  /**
   * Replaces each {name} in s by its value, looked up in props when it is not null, else in
   * defaults. A name with no value stays as written.
   */
  public static String expandDynamicVariables(String s, Properties props, Properties defaults) {
    // defaults is used only when props is null, not for names missing from props.
    Properties source = (props != null) ? props : defaults;
    StringBuffer result = new StringBuffer();
    int from = 0;
    int open;
    while ((open = s.indexOf('{', from)) >= 0) {
      int close = s.indexOf('}', open + 1);
      // An unclosed brace ends the scan, and the rest is copied as written.
      if (close < 0) {
        break;
      }
      String value = source.getProperty(s.substring(open + 1, close));
      result.append(s.substring(from, open));
      // E.g. "{a}{b}" with a=1 and no b gives "1{b}".
      result.append(value != null ? value : s.substring(open, close + 1));
      from = close + 1;
    }
    result.append(s.substring(from));
    return result.toString();
  }
}
