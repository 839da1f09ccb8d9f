/*
 * Holds firewall connection settings. Setters refuse most changes while the connected flag is set,
 * and the class keeps an authorization token built from the user name and password. setConnected
 * toggles that lock. setUser and setPassword each rebuild the token after storing their value, so
 * a value passed to setAuthorization lasts only until the next credential change. equals compares
 * the stored settings but leaves out the connected and verbose flags.
 */
package CalvoRio;

/**
 * Settings for configuring firewall settings.
 *
 */
public class FirewallSettings extends ComponentConfig {
  /**
   * Lock flag read by the authorization, host, password, port, type, user and auto-detect setters;
   * only setConnected changes it.
   */
  private boolean connected = false;
  /**
   * Starts empty, and its setter stores an empty string for null, so equals and the token builder
   * can call String methods on it; the same holds for host, password and user.
   */
  private String authorization = "";
  private String host = "";
  private String password = "";
  private int port = 0;
  private int type = 0;
  private String user = "";
  private boolean autoDetect = false;
  private String profile = "";
  private String source = "";
  private boolean enabled = true;
  private boolean verbose = false;

  public String getAuthorization() {
    return authorization;
  }

  public String getHost() {
    return host;
  }

  public String getPassword() {
    return password;
  }

  public int getPort() {
    return port;
  }

  public int getType() {
    return type;
  }

  public String getUser() {
    return user;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isAutoDetect() {
    return autoDetect;
  }

  public boolean isVerbose() {
    return verbose;
  }
  /**
   * Profile name for detecting firewall settings.
   * @return Profile name.
   */
  public String getProfile() {
    return profile;
  }
  /**
   * The source of firewall settings which are detected.
   * @return The source.
   */
  public String getSource() {
    return source;
  }

  public void setAuthorization(String authorization) throws ConfigException {
    if (connected) {
      throw new ConfigException(211, "Cannot change Firewall " + "Authorization while connected.");
    }
    this.authorization = authorization != null ? authorization : "";
  }

  public void setHost(String host) {
    if (connected) {
      throw new ConfigException(211, "Cannot change Firewall " + "Host while connected.");
    }
    this.host = host != null ? host : "";
  }

  public void setPassword(String password) {
    if (connected) {
      throw new ConfigException(211, "Cannot change Firewall " + "Password while connected.");
    }
    this.password = password != null ? password : "";

    // Regenerate the authorization from the credentials
    updateAuthorizationToken();
  }

  public void setPort(int port) {
    if (connected) {
      throw new ConfigException(211, "Cannot change Firewall " + "Port while connected.");
    }
    this.port = port;
  }

  public void setType(int type) {
    if (connected) {
      throw new ConfigException(211, "Cannot change Firewall " + "Type while connected.");
    }
    this.type = type;
    // A port is filled in only when none is set (0) and the type is non-zero: type 1 gets 80 and
    // any other non-zero type gets 1080. An explicit port set earlier is kept, and setting the
    // type back to 0 leaves the port as it was.
    if(port == 0 && type !=0){
      port = (type==1) ? 80 : 1080;
    }
  }

  public void setUser(String user) {
    if (connected) {
      throw new ConfigException(211, "Cannot change Firewall " + "User while connected.");
    }
    this.user = user != null ? user : "";

    // Regenerate the authorization from the credentials
    updateAuthorizationToken();

  }
  public void setAutoDetect(boolean autoDetect) {
    // The feature check runs before the connected check, so enabling auto-detection where the
    // feature is missing fails with 702 even while connected; disabling skips the feature check.
    if(autoDetect && !StringUtil.isAvailable(Features.FIREWALL_AUTODETECT)) {
      throw new ConfigException(702,"Automatic firewall detection functionality is not available in android.");
    }
    if (connected) {
      throw new ConfigException(211, "Cannot change Firewall " + "AutoDetect while connected.");
    }
    this.autoDetect = autoDetect;

  }

  public void setProfile(String profile) {
    // Unlike the guarded setters, profile and source are stored as given, null included, and may
    // change while connected.
    this.profile = profile;
  }

  public void setSource(String source) {
    this.source = source;
  }

  /**
   * Updates the authorization token with the user name and password
   *
   */
  private void updateAuthorizationToken() {
    // With both credentials empty the token is cleared. With only one set, the other contributes
    // an empty side, e.g. user "bob" and no password encodes "bob:".
    if (user.length() == 0 && password.length() == 0) {
      authorization = "";
    }
    else {
      Encoder ba = new Encoder(null, new Object());

      ba.setFormat(Encoder.FORMAT_BASE64);
      ba.setMaxLineLength(65535);
      ba.setData(StringUtil.stringToBytes(user + ":" + password));

      try {
        ba.encode(2);
      }
      catch(ConfigException ex) {
      }

      // The token is the encoder's output for "user:password", converted back to a string.
      authorization = StringUtil.bytesToString(ba.getEncoded());
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    // Not guarded by the connected flag.
    this.enabled = enabled;
  }
  /**
   * Indicates whether the settings are currently in use in an open connection.
   * @param con A boolean indicating whether the firewall settings are in use. TRUE if in use, FALSE if not.
   */
  public void setConnected(boolean con) {
    // The only writer of the lock flag; setters check it at call time, so clearing it allows
    // changes again.
    connected = con;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof also rejects null, returning false.
    if(!(obj instanceof FirewallSettings)) {
      return false;
    }
    FirewallSettings other = (FirewallSettings)obj;
    // Compare the settings to determine if the object has been modified.
    return authorization.equals(other.authorization)
        && host.equals(other.host)
        && password.equals(other.password)
        && user.equals(other.user)
        && profile.equals(other.profile)
        && source.equals(other.source)
        && autoDetect == other.autoDetect
        && port == other.port
        && type == other.type
        && enabled == other.enabled;
  }
}
