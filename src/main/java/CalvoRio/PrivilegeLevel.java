package CalvoRio;

/**
 * Whether a privilege is granted, as the grant tables' Y/N columns say it.
 */
public enum PrivilegeLevel {
   YES, NO
}
