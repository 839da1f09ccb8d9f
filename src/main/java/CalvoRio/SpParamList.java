package CalvoRio;

import cdata.sql.SpParameterInfo;

import java.util.ArrayList;

/**
 * The procedure parameters read from the metadata cache, in the order they were read.
 */
class SpParamList extends ArrayList<SpParameterInfo> {
    public SpParameterInfo[] toArray() {
        return toArray(new SpParameterInfo[0]);
    }
}
