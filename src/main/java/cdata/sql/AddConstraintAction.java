/*
 * Holds an ALTER TABLE ADD of a table constraint, optionally named. Dialect.parseAlterAction
 * builds it when ADD is followed by CONSTRAINT, PRIMARY, UNIQUE or CHECK. buildAlterAction reaches
 * it through its default branch and writes the name, then the constraint type, then its check or
 * columns.
 */
package cdata.sql;

/**
 * ADD [CONSTRAINT name] PRIMARY KEY (...) | UNIQUE (...) | CHECK (...).
 */
public class AddConstraintAction extends AlterTableAction {
   private final SqlTable constraintName;
   private final TableConstraint constraint;

   public AddConstraintAction(TableConstraint constraint) {
      this(null, constraint);
   }

   public AddConstraintAction(SqlTable constraintName, TableConstraint constraint) {
      // A constraint adds no columns, so the base gets an empty collection and a false IF NOT
      // EXISTS flag.
      super(SqlAlterOptions.ADD_CONSTRAINT, new SqlCollection<SqlColumnDefinition>(), false);
      this.constraintName = constraintName;
      this.constraint = constraint;
   }

   /**
    * The name after CONSTRAINT; null when none was given.
    */
   public SqlTable getConstraintName() {
      return constraintName;
   }

   public TableConstraint getConstraint() {
      return constraint;
   }

   @Override
   protected Object[] parts() {
      // The name and the constraint are appended after the base parts, so a named and an unnamed
      // form stay distinct.
      return join(super.parts(), constraintName, constraint);
   }

   @Override
   public Object clone() {
      return new AddConstraintAction(copy(constraintName), copy(constraint));
   }
}
