package CalvoRio;

public interface ScalarFunction {
  String getName();

  void apply(ExpressionNode node) throws EvaluationException;
}
