/*
 * The kind of object a privilege statement names.
 */
package CalvoRio;

enum ObjectKind {
   TABLE,
   FUNCTION,
   PROCEDURE
}
