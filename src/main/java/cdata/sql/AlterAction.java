package cdata.sql;

/**
 * One change an ALTER statement makes; a Dialect parses it (parseAlterAction) and writes it
 * (buildAlterAction).
 */
public abstract class AlterAction extends SqlNode {
}
