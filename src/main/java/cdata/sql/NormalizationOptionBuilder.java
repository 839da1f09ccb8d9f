package cdata.sql;

import java.util.EnumSet;

/**
 * Collects normalizations to switch on or off, then builds the NormalizationOption. The last
 * setting of an option wins.
 */
public class NormalizationOptionBuilder {
   private final EnumSet<NormalizationOptions> enabled = EnumSet.noneOf(NormalizationOptions.class);

   public NormalizationOptionBuilder config(NormalizationOptions option, boolean on) {
      if (on) {
         enabled.add(option);
      } else {
         enabled.remove(option);
      }
      return this;
   }

   public NormalizationOption build() {
      return new NormalizationOption(enabled);
   }
}
