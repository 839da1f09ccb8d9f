package cdata.sql;

import java.util.EnumSet;

/**
 * The set of normalizations in force for one normalize run, built from option names or through a
 * NormalizationOptionBuilder.
 */
public class NormalizationOption {
   private final EnumSet<NormalizationOptions> enabled;

   NormalizationOption(EnumSet<NormalizationOptions> enabled) {
      this.enabled = EnumSet.copyOf(enabled);
   }

   /**
    * Names are matched ignoring case; a null list, null entries and names of no known
    * normalization add nothing.
    */
   public static NormalizationOption buildNormalizationOption(String[] names) {
      NormalizationOptionBuilder builder = new NormalizationOptionBuilder();
      if (names != null) {
         for (String name : names) {
            for (NormalizationOptions option : NormalizationOptions.values()) {
               if (option.name().equalsIgnoreCase(name == null ? null : name.trim())) {
                  builder.config(option, true);
               }
            }
         }
      }
      return builder.build();
   }

   public boolean isEnabled(NormalizationOptions option) {
      return enabled.contains(option);
   }
}
