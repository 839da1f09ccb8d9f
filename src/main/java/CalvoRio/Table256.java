/*
 * Fixed 256-entry int table; copyFrom overwrites every entry from another table.
 */
package CalvoRio;

class Table256 {
    public final int[] table;

    public Table256() {
        table = new int[256];
    }

    public void copyFrom(Table256 other) {
        System.arraycopy(other.table, 0, table, 0, 256);
    }
}
