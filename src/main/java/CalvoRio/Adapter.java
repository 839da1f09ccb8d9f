/*
 * Package-private subclass of BaseHandler that adds no members of its own.
 */
package CalvoRio;

class Adapter extends BaseHandler {
}
