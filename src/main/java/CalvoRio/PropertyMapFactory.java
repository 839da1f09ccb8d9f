package CalvoRio;

/**
 * Makes the empty PropertyMap a layer fills before handing it on.
 */
final class PropertyMapFactory {
  private PropertyMapFactory() {
  }

  public static PropertyMap create() {
    return new PropertyMap();
  }
}
