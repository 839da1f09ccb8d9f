package CalvoRio;

/**
 * The configuration a RequestBundle holds for its entries.
 */
class RequestConfig
{
}
