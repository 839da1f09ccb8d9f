package CalvoRio;

/**
 * Settings of a block: two numbers and a flag set together by configure, and a kind. The first
 * commit shows only the one subclass DefaultBlockSpec (27, 4, false, kind 3) and no reader, so
 * what the numbers mean is not known.
 */
abstract class BlockSpec {
   protected int kind;
   protected int first;
   protected int second;
   protected boolean flag;

   protected void configure(int first, int second, boolean flag) {
      this.first = first;
      this.second = second;
      this.flag = flag;
   }
}
