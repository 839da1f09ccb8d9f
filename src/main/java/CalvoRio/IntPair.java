package CalvoRio;

/**
 * Stores two int values given at construction in private fields.
 */
class IntPair {
    private int first = 0;
    private int second = 0;

    IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
