/*
 * Pivot column whose per-row state is a map of aggregates. createPivotColumn builds a
 * PivotAggregationState, and initRow gives each new row an empty AggregateMap. accumulate reads an
 * (aggregate, value) pair, finds the aggregate for that key, creating a summing GroupedAggregate
 * on first sight, and adds the value to it.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlFormulaColumn;

class PivotAggregationColumn extends PivotColumnBase {
  public static final String PIVOT_COUNT_MARKER = "_@@@PIVOT_COUNT_AGGREGATION@@@_";
  public static final String PIVOT_AGGREGATION_MARKER =
      "_@@@PIVOT_AGGREGATION@@@_";

  public PivotAggregationColumn(SqlFormulaColumn originSlot, FilterNode expression) {
    super(originSlot, expression);
  }

  @Override
  protected PivotColumnState createPivotColumn(ExpressionNode expression, QueryContext context) throws Exception {
    return new PivotAggregationState(this, expression.toColumnInfo(-1, 1), context);
  }

  class PivotAggregationState extends PivotColumnState {
    public PivotAggregationState(PivotAggregationColumn originSlot, ColumnInfo columnInfo, QueryContext context) {
      super(originSlot, columnInfo, context);
    }

    @Override
    protected PivotRow initRow(RowBuffer buffer, int buffer_index, boolean accumulating) {
      PivotRow result = super.initRow(buffer, buffer_index, accumulating);
      // Only an index at or past the buffer's end is a new row, so only that row gets a fresh map;
      // existing rows keep their accumulated state.
      if (buffer.size() <= buffer_index) {
        result.setState(new AggregateMap(getDefinition()));
      }
      return result;
    }

    @Override
    protected ValueNode accumulate(PivotRow pivotRow, ValueNode currentValue) throws Exception {
      // The incoming value must be a two-item list: the aggregate value at index 0 and the value
      // to add at index 1.
      ValueListNode aggregateAndValue = (ValueListNode) currentValue;
      ValueNode aggregateValue = aggregateAndValue.get(0);
      ValueNode value = aggregateAndValue.get(1);
      AggregateKey aggregateKey = AggregateKeys.toKey(aggregateValue);
      AggregateMap valueMap = (AggregateMap) pivotRow.getState();
      Aggregate aggregateState = valueMap.getAggregate(aggregateKey);
      if (aggregateState == null) {
        aggregateState = new GroupedAggregate(GroupedAggregate.SUM, true, aggregateKey);
        valueMap.putAggregate(aggregateKey, aggregateState);
      }
      aggregateState.addValue(value);
      return pivotRow;
    }
  }
}
