package cdata.sql;

import java.util.EnumSet;

/**
 * The set of normalizations in force for one normalize run, built from option names or through a
 * NormalizationOptionBuilder.
 */
public class NormalizationOption {
   /**
    * The normalizations a statement gets when its settings name none: the checks and the rewrites
    * that keep a query's meaning for the source.
    */
   public static final String[] DEFAULT_NORMALIZATIONS = {"CheckInSubqueryColumns", "DeduplicateInListValues",
      "TransformLikeToEquals", "MinimizeIsnullKeyColumn", "ResolveHavingAlias"};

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

   /**
    * Whether object names are resolved again by the normalization, so a statement's table must be
    * looked up again.
    */
   public boolean normalizeResolveObjectNames() {
      return isEnabled(NormalizationOptions.ResolveObjectNames);
   }
}
