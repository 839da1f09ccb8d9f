/*
 * One name and value pair of the WITH part of a privilege statement.
 */
package CalvoRio;

final class WithOption {
   String name;
   String value;
}
