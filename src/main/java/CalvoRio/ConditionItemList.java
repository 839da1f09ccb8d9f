package CalvoRio;

import java.util.ArrayList;

/**
 * The comparisons of one plan key that hold together (AND).
 */
public class ConditionItemList extends ArrayList<ComparisonCondition> {
}
