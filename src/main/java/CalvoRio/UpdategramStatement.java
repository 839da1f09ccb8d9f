/*
 * Runs an updategram by parsing the query's XML into sync blocks and executing each block in turn,
 * summing the rows affected. A block with one command becomes SQL built for the provider's dialect
 * and runs as its own statement. A block with several commands is parsed and queued into a batch
 * manager, which is created from the first such statement and then reused. The shared parameters
 * collection is cleared and refilled for every command. A failing block does not stop later ones:
 * each error is kept with the block's 1-based number, and all errors are thrown together at the
 * end.
 */
package CalvoRio;

import cdata.sql.ErrorSource;
import cdata.sql.IBatchOperationMgr;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlParser;
import cdata.sql.SqlXmlStatement;

import java.util.List;

class UpdategramStatement extends StatementBase {

	@Override
	public IDataStatement prepare() throws Exception
	{
		return null;
	}

	@Override
	protected IResultSet processResult(IResultSet rs) throws Exception
	{
	   return rs;
	}

	@Override
	public IResultSet executeStatement() throws Exception
	{
		SqlXmlStatement cmd = parser.getXml();

		Updategram updategram = new Updategram(cmd.getXmlString());

		StringBuilder errors = new StringBuilder();

		SyncBlock[] syncTags = updategram.getSyncBlocks();

		// Checked before any block runs, so a rejected updategram executes nothing.
		if (syncTags.length > 1 && !isMultipleSyncsEnabled()) {

			throw ErrorFactory.create(ErrorSource.STMT, "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.");
		}

		int syncNumber = 1;
		int totalRowsAffected = 0;
		ValueConverter converter = connection.getValueConverter();

		IBatchOperationMgr batch = null;
		for (SyncBlock sync : syncTags) {
			try {

				if (sync.getCommandCount() == 1) {

					UpdategramCommand dml = sync.getCommand(0);

					SqlBuilder builder = SqlBuilder.createBuilder(getProvider().getSqlDialect());
					String sql = dml.toSql(builder);

					List<UpdategramParameter> paramList = dml.parameters;
					this.parameters.clear();

					for (UpdategramParameter p : paramList) {

						// Each value is converted to the SQL type mapped from its declared type
						// before it is bound.
						int sqlType = SqlTypeMap.toSqlType(p.type);
						Object value = converter.convertToObject(p.value, sqlType, 0);

						this.parameters.add(new QueryParameter(p.name, value));

					}

					IResultSet result = null;
					try {

						result = executeQuery(sql, this.parameters);

						// Only positive counts are added, so a result reporting -1 or 0 leaves the
						// total unchanged.
						if (result.getRowsAffected() > 0) {
							totalRowsAffected += result.getRowsAffected();
						}

					} finally {

						// Closing in finally releases the result even when reading the row count
						// throws.
						if (result != null) {

							result.close();
						}
					}

				} else {

					// Multi-statement sync blocks are sent as one batch.
					for (int i = 0; i < sync.getCommandCount(); i++) {

						SqlParser parser = SqlParser.Parse(sync.getCommand(i).getCommandText());

						if (batch == null) {

							batch = connection.createBatchManager(parser.getStatement());
						}
						List<UpdategramParameter> paramList = sync.getCommand(i).parameters;
						this.parameters.clear();

						for (UpdategramParameter p : paramList) {

							int sqlType = SqlTypeMap.toSqlType(p.type);
							Object value = converter.convertToObject(p.value, sqlType, 0);

							this.parameters.add(new QueryParameter(p.name, value));

						}

						batch.addBatch(null, parser, parameters);
					}
				}

			} catch (Exception ex) {

				// Catches a failure in building or running one block; later blocks still run.
				if (errors.length() > 0) {

					errors.append(StringUtil2.getProperty("line.separator", "\r\n"));
				}

				errors.append("Sync[" + syncNumber + "]: " + StringUtil2.getMessage(ex));
			}

			// Runs after the catch as well, so commands queued before a failure in this block are
			// still executed.
			if (batch != null) {

				int[] result = batch.executeBatch();

				if (result != null) {

					for (int i = 0; i < result.length; i++) {

						// Errors are read per entry; only entries without an error count toward
						// the total.
						Exception ex = batch.getBatchError(i);

						if (ex == null) {

							totalRowsAffected += result[i];

						} else {

							if (errors.length() > 0) {

								errors.append(StringUtil2.getProperty("line.separator", "\r\n"));
							}

							errors.append("Sync[" + syncNumber + "]: " + StringUtil2.getMessage(ex));
						}
					}
				}
			}

			syncNumber++;
		}

		if (errors.length() > 0) {

			// Example: failures in blocks 1 and 3 give "Sync[1]: ..." and "Sync[3]: ..." joined by
			// the line separator in one message.
			throw ErrorFactory.create(ErrorSource.STMT, "Updategrams error: {0}", new Object[]{errors.toString()});
		}

		return new UpdateResultBuilder(connection, null).setRowsAffected(totalRowsAffected).build();
	}

	private IResultSet executeQuery(String cmd, QueryParameterCollection params) throws Exception
	{
		StatementFactory factory = new StatementFactory();
		return factory.createStatement(connection, 1, cmd).execute(params);
	}

	private Boolean isMultipleSyncsEnabled() throws EvaluationException
	{
		// A missing or empty property means enabled; any other value goes through toBoolean with
		// false as its fallback.
		String prop = connection.getConnectionProperty("enablemultiplesyncs");
		boolean enablemultiplesyncs = true;
		if (prop != null && prop.length() > 0) {
			enablemultiplesyncs = StringUtil2.toBoolean(prop, false);
		}
		return enablemultiplesyncs;
	}

}
