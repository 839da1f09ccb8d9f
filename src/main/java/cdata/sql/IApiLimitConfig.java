/*
 * Describes a call limit over a time period, switched on per connection.
 */
package cdata.sql;

import CalvoRio.TimePeriod;

public interface IApiLimitConfig {
    TimePeriod period();
    int callLimit();
    boolean enable(IDataConnection conn);
}
