package CalvoRio;

class KeyEncoder extends IndexedBase {
   public String buildKey(String str, String col, String tableName) {
      String key = tableName + '\u0000' + str + '\u0000' + col;
      if (this.index != -1) {
         key = StringUtil.encode(this.index, key);
         if (this.index == 1) {
            key = key.replace("\r", "").replace("\n", "");
         }
      }

      return key;
   }
}
