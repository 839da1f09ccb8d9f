/*
 * Declares a package-private DbcAdapter subclass adding no members or overrides.
 */
package CalvoRio;

class EmptyDbcAdapter extends DbcAdapter {
}
