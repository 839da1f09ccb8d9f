package CalvoRio;

/** The provider-level data access under another name: see ProviderDataAccess. */
public interface DriverDataAccess extends ProviderDataAccess {
}
