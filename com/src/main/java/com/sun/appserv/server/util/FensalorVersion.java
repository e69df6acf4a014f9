/*
 * Holds the product name, version and build constants and a set of license values as static
 * fields, some kept in system properties and some in the fields themselves, and enforces a
 * per-address connection limit. checkConnectionLimit(Socket) turns the peer address into a hash
 * code and passes it to a private overload. That overload keeps a most-recent-first table of
 * addresses and timestamps, guarded by a lock on the address array. It returns 0 to allow a
 * connection, or the milliseconds left to wait when the table is full and its newest entry is
 * under five minutes old.
 */
package com.sun.appserv.server.util;

import java.net.Socket;

public class FensalorVersion {
  private static String PRODUCT = "Fensalor Application Server";
  private static String VERSION = "10.0";
  private static String VERSION_ALIAS = null;

  private static int MAJOR_VERSION = 10;
  private static int MINOR_VERSION = 0;

  private static String BUILD_TIME = "202106101338";
  private static String BUILD_VERSION = "";

  /**
   * Default used by getConnections when the "Connections" system property is absent or not a
   * parseable integer.
   */
  private static int CONNECTIONS = 3;
  private static String LICEE = "";
  private static String EXPDATE = "";

  private static long DATEFROM = 0;
  private static int CPUS = 0;
  private static int DURATION = 0;
  private static String EDITION = null;
  private static int LICVersion = 0;

  private FensalorVersion() {
  }

  public static String getLicEE() {
    return System.getProperty("LICEE");
  }

  public static void setLicEE(String _ee) {
    System.setProperty("LICEE", _ee);
  }

  public static String getExpDate() {
    return EXPDATE;
  }

  public static void setExpDate(String _date) {
    System.setProperty("EXPDATE", _date);
  }

  public static String getProductName() {
    return PRODUCT;
  }

  public static String getProductVersion() {
    return VERSION;
  }

  public static String getProductVersionAlias() {
    return VERSION_ALIAS;
  }

  public static String getProductBuildVersion() {
    return BUILD_VERSION;
  }

  public static String getProductBuildTime() {
    return BUILD_TIME;
  }

  public static int getMajorVersion() {
    return MAJOR_VERSION;
  }

  public static int getMinorVersion() {
    return MINOR_VERSION;
  }

  /**
   * Sets the product version alias.
   *
   * @param alias the version alias
   */
  public static void setProductVersionAlias(String alias) {
    VERSION_ALIAS = alias;
  }

  public static void setConnections(int conns) {
    System.setProperty("Connections", String.valueOf(conns));
  }

  public static int getConnections() {
    // Integer.getInteger reads the system property, so a value stored by setConnections takes
    // precedence over CONNECTIONS.
    return Integer.getInteger("Connections", CONNECTIONS).intValue();
  }

  public static long getDATEFROM() {
    return DATEFROM;
  }

  public static void setDATEFROM(long dATEFROM) {
    DATEFROM = dATEFROM;
  }

  public static int getCPUS() {
    return CPUS;
  }

  public static void setCPUS(int cPUS) {
    CPUS = cPUS;
  }

  public static int getDURATION() {
    return DURATION;
  }

  public static void setDURATION(int dURATION) {
    DURATION = dURATION;
  }

  public static String getEDITION() {
    return EDITION;
  }

  public static void setEDITION(String eDITION) {
    EDITION = eDITION;
  }

  public static int getLICVersion() {
    return LICVersion;
  }

  public static void setLICVersion(int lICVersion) {
    LICVersion = lICVersion;
  }

  public static final long checkConnectionLimit(Socket socket) {
    // When _maxSockets is zero or below, nothing is recorded and 0 is returned.
    return _maxSockets > 0 ?
           checkConnectionLimit(socket.getInetAddress().hashCode()) : 0L;
  }

  private static int _licensedAddress = 1024;
  /**
   * Starts above the 23-slot array length, so the first check goes through the resize block.
   */
  private static int _maxSockets = 28;
  private static int[] _addressLimits = new int[23];
  private static long[] _timeLimits = new long[16];

  private static long checkConnectionLimit(int address) {
    int maxSockets = _maxSockets;
    int licensedAddress = _licensedAddress;
    int[] addressLimits = _addressLimits;
    long[] timeLimits = _timeLimits;

    synchronized (addressLimits) {
      // With the defaults, 28 > 23, so maxSockets becomes getConnections() (3 unless overridden).
      // Because 3 is not above 23, the arrays keep 23 slots and _maxSockets becomes 3, which skips
      // this block on later calls.
      if (maxSockets > addressLimits.length) {
        maxSockets = getConnections();
        if (maxSockets > addressLimits.length) {
          addressLimits = _addressLimits = new int[maxSockets];
          timeLimits = _timeLimits = new long[maxSockets];
        }
        _maxSockets = maxSockets;
        _licensedAddress = licensedAddress;
      }
      // An address equal to _licensedAddress is always allowed and never recorded.
      if (address == licensedAddress) {
        return 0L;
      }
      long time = System.currentTimeMillis();
      int pos = 0;
      // Stops at the address itself or at the first empty slot; zero marks an empty slot, so an
      // address hashing to 0 matches any free slot.
      for (; pos < maxSockets; pos++) {
        if (address == addressLimits[pos] || 0 == addressLimits[pos]) {
          break;
        }
      }
      if (pos == maxSockets) {
        // timeLimits[0] holds the newest entry's time. For example, if it was recorded 100000 ms
        // ago, the wait returned is 200000.
        long timeout = 300000 - (time - timeLimits[0]);
        if (timeout > 0L) {
          // message bytes are packed into two longs
          byte[] _msg = new byte[16];
          long _xx = 2334102057544149356L;
          long _yy = 2334398899846080844L;
          // Each pass copies one byte, least significant first: _yy fills bytes 0-7 and _xx fills
          // bytes 8-15.
          for (int _i = 8; _i > 0; _i--) {
            _msg[16 - _i] = (byte)_xx;
            _msg[8 - _i] = (byte)_yy;
            _xx >>= 8;
            _yy >>= 8;
          }
          System.err.println(new String(_msg));
          return timeout;
        }
        // The table is full but its newest entry is stale, so the last slot is overwritten by the
        // shift below.
        pos--;
      }
      // Moves entries one place toward the end so this address lands at index 0; an existing entry
      // at pos is thereby moved to the front.
      for (int i = pos; i > 0; i--) {
        addressLimits[i] = addressLimits[i - 1];
        timeLimits[i] = timeLimits[i - 1];
      }
      addressLimits[0] = address;
      timeLimits[0] = time;
      return 0L;
    }
  }
}
