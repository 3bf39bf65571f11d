/*
 * Tells DBQuery.execute which JDBC call to make and what to keep.
 */
package thesis.db.queries;

public enum QueryType
{
    SELECT,
    UPDATE,
    INSERT
}
