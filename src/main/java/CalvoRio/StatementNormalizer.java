package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;

import java.util.List;

/**
 * BaseNormalizer under the name the statement-level normalizers extend.
 */
public abstract class StatementNormalizer extends BaseNormalizer {
    protected StatementNormalizer(NormalizationOptions option, IDataMetadata metadata, List<Exception> errors) {
        super(option, metadata, errors);
    }
}
