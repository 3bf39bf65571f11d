/*
 * Runs one SQL string over a JDBC connection and keeps what it yields for later reads; the
 * QueryType given at construction decides how. A SELECT passes its result set to the subclass's
 * parseResult, an INSERT keeps the first generated key as an Oracle ROWID, and an UPDATE only
 * reports whether rows changed. getResults and getRowId just return what the last execute stored.
 */
package thesis.db.queries;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.ROWID;

public abstract class DBQuery<T>
{
    private QueryType type;
    private String sql;
    private T result;
    private oracle.sql.ROWID rowId;

    public DBQuery(String sql, QueryType type)
    {
        this.type = type;
        this.sql = sql;
    }

    public boolean execute(Connection conn) throws SQLException
    {
        Statement st = conn.createStatement();
        boolean res = false;
        
        switch(type)
        {
            case SELECT:
                res = st.execute(sql);
                if(res)
                {
                    result = parseResult(st.getResultSet());
                    // A SELECT that yields rows still reports false when parseResult returns null.
                    res = result != null;
                }
                else
                    result = null;
                break;
            case INSERT:
                result = null;
                st.execute(sql, Statement.RETURN_GENERATED_KEYS);
                ResultSet keys = st.getGeneratedKeys();
                if(keys == null)
                {
                    st.close();
                    return false;
                }
                
                // rowId is reset only on this path; SELECT and UPDATE leave the value from an
                // earlier INSERT in place.
                rowId = null;
                if(keys.next())
                    rowId = (oracle.sql.ROWID)keys.getObject(1);
                
                if(rowId == null)
                {
                    st.close();
                    return false;
                }
                res = true;
                break;
            case UPDATE:
                result = null;
                // True only when at least one row was changed; zero affected rows gives false.
                res = st.executeUpdate(sql)> 0;
                break;
        }
        st.close();
        return res;
    }
    
    protected abstract T parseResult(ResultSet res) throws SQLException;
    
    public T getResults()
    {
        return result;
    }
    
    public oracle.sql.ROWID getRowId()
    {
        return rowId;
    }
    
    @Override
    public String toString()
    {
        return sql;
    }
}
