package CalvoRio;

/**
 * The HTTP layer of a connection, which takes the settings (such as Kerberos ones) it is given.
 */
interface HttpConnection {
  void applyProperties(PropertyMap properties);
}
