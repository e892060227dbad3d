/*
 * Stand-in for the third-party JDBC driver of the same name, which no package registry serves.
 * It holds only what LicenseService calls: the driver IDs, each kept as it is given.
 */
package macromedia.jdbc;

public class MacromediaDriver {
  private static String sybaseID;
  private static String oracleID;
  private static String informixID;
  private static String db2ID;
  private static String sqlServerID;
  private static String sequeLinkID;

  public static void setSybaseID(String id) {
    sybaseID = id;
  }

  public static void setOracleID(String id) {
    oracleID = id;
  }

  public static void setInformixID(String id) {
    informixID = id;
  }

  public static void setDB2ID(String id) {
    db2ID = id;
  }

  public static void setSQLServerID(String id) {
    sqlServerID = id;
  }

  public static void setSequeLinkID(String id) {
    sequeLinkID = id;
  }
}
