/*
 * Part of the stand-in for the Oracle server of the thesis database: the JDBC Connection, Statement and
 * ResultSet that Oracle's driver would hand out, and the oracle.sql.STRUCT / oracle.sql.ARRAY values that
 * the thesis.db classes cast the database's objects and collections to.
 */
package oraclestandin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;

/**
 * JDBC objects built as dynamic proxies: the methods the program calls are answered, any other throws
 * SQLFeatureNotSupportedException.
 */
final class Jdbc
{
	private Jdbc()
	{
	}

	/** Answers the methods named in {@code answer}; the others are not supported. */
	private abstract static class Handler implements InvocationHandler
	{
		abstract Object answer(String name, Object[] args) throws SQLException;

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws SQLException
		{
			switch (method.getName()) {
				case "toString":
					return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				default:
					return answer(method.getName(), args);
			}
		}

		static SQLException unsupported(String name)
		{
			return new SQLFeatureNotSupportedException(name + " is not supported by the stand-in");
		}
	}

	static Connection connection(Database db)
	{
		return (Connection) Proxy.newProxyInstance(Jdbc.class.getClassLoader(), new Class<?>[] {Connection.class},
				new ConnectionHandler(db));
	}

	private static final class ConnectionHandler extends Handler
	{
		final Database db;
		boolean autoCommit = true, closed;

		ConnectionHandler(Database db)
		{
			this.db = db;
		}

		@Override
		Object answer(String name, Object[] args) throws SQLException
		{
			if (closed && !name.equals("isClosed") && !name.equals("close"))
				throw new SQLException("Closed Connection");
			switch (name) {
				case "createStatement":
					// createStatement with a result set type and concurrency (or holdability)
					// throws here, while Oracle's driver accepts these arguments.
					if (args != null)
						throw unsupported(name + " with result set options");
					return statement(this);
				case "setAutoCommit":
					if ((Boolean) args[0] && !autoCommit)
						db.commit();
					autoCommit = (Boolean) args[0];
					return null;
				case "commit":
				case "rollback":
					if (autoCommit)
						throw new SQLException("Could not " + name + " with auto-commit set on");
					if (name.equals("commit"))
						db.commit();
					else
						db.rollback();
					return null;
				case "close":
					if (!closed)
						db.commit(); // as Oracle does when a connection is closed cleanly
					closed = true;
					return null;
				case "isClosed":
					return closed;
				// prepareStatement, prepareCall, getMetaData and every other Connection method not
				// named above throw here, unlike Oracle's driver, which supports them.
				default:
					throw unsupported(name);
			}
		}
	}

	private static Statement statement(ConnectionHandler connection)
	{
		return (Statement) Proxy.newProxyInstance(Jdbc.class.getClassLoader(), new Class<?>[] {Statement.class},
				new Handler() {
					ResultSet results, keys;
					int count = -1;

					@Override
					Object answer(String name, Object[] args) throws SQLException
					{
						switch (name) {
							case "execute":
							case "executeQuery":
							case "executeUpdate":
								if (connection.closed)
									throw new SQLException("Closed Connection");
								// Generated-key columns given as an array throw here, although
								// Oracle's driver accepts column names for the keys it returns.
								if (args.length > 1 && !(args[1] instanceof Integer))
									throw unsupported(name + " with key columns");
								Database.Result res = connection.db.execute((String) args[0]);
								if (connection.autoCommit)
									connection.db.commit();
								List<Object[]> key = new ArrayList<>();
								if (res.rowid != null)
									key.add(new Object[] {new ROWID(res.rowid.getBytes())});
								boolean wantKeys = args.length > 1 && (Integer) args[1] == Statement.RETURN_GENERATED_KEYS;
								keys = resultSet(new String[] {"ROWID"}, wantKeys ? key : Collections.emptyList());
								results = res.labels == null ? null : resultSet(res.labels, res.rows);
								count = res.labels == null ? res.count : -1;
								if (name.equals("executeQuery") && results == null)
									throw new SQLException("ORA-00900: not a query");
								return name.equals("execute") ? (Object) (results != null)
										: name.equals("executeQuery") ? results : (Object) Math.max(count, 0);
							case "getResultSet":
								return results;
							case "getGeneratedKeys":
								return keys;
							case "getUpdateCount":
								return count;
							// Closing only drops the references: this statement stays usable, so
							// later calls do not throw as on a closed JDBC Statement, and the
							// dropped ResultSets are not closed.
							case "close":
								results = keys = null;
								return null;
							default:
								throw unsupported(name);
						}
					}
				});
	}

	/** Rows with the given column labels (matched without regard to case); objects come back as oracle.sql types. */
	static ResultSet resultSet(String[] labels, List<Object[]> rows)
	{
		return (ResultSet) Proxy.newProxyInstance(Jdbc.class.getClassLoader(), new Class<?>[] {ResultSet.class},
				new Handler() {
					int at = -1;

					@Override
					Object answer(String name, Object[] args) throws SQLException
					{
						switch (name) {
							case "next":
								return ++at < rows.size();
							case "getObject":
							case "getBigDecimal":
								if (args.length > 1)
									throw unsupported(name + " with a type map or scale");
								if (at < 0 || at >= rows.size())
									throw new SQLException("ResultSet.next was not called");
								Object value = rows.get(at)[column(args[0])];
								if (name.equals("getBigDecimal") && value != null && !(value instanceof BigDecimal))
									throw new SQLException("Invalid column type");
								return toOracle(value);
							// close, wasNull, getString and the other getters throw here, whereas
							// a JDBC driver's ResultSet supports them.
							default:
								throw unsupported(name);
						}
					}

					int column(Object c) throws SQLException
					{
						if (c instanceof Integer && (Integer) c >= 1 && (Integer) c <= labels.length)
							return (Integer) c - 1;
						for (int i = 0; i < labels.length; i++)
							if (labels[i].equalsIgnoreCase(String.valueOf(c)))
								return i;
						throw new SQLException("Invalid column name " + c);
					}
				});
	}

	/** A value as the Oracle driver hands it out: objects as STRUCT, collections as ARRAY. */
	static Object toOracle(Object v) throws SQLException
	{
		if (!(v instanceof Obj))
			return v;
		Obj o = (Obj) v;
		OracleObject created = (OracleObject) allocate(o.collection ? Array.class : Struct.class);
		created.set(o);
		return created;
	}

	/** The oracle.sql constructors ask a live server for the type's descriptor, so they are not run. */
	private static Object allocate(Class<?> c) throws SQLException
	{
		try {
			Class<?> unsafe = Class.forName("sun.misc.Unsafe");
			Field f = unsafe.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			return unsafe.getMethod("allocateInstance", Class.class).invoke(f.get(null), c);
		} catch (ReflectiveOperationException ex) {
			throw new SQLException("cannot create " + c.getName(), ex instanceof InvocationTargetException ? ex.getCause() : ex);
		}
	}

	private interface OracleObject
	{
		void set(Obj o);
	}

	/** An object value (Point, MPointUnit, SDO_GEOMETRY, ...). */
	static final class Struct extends STRUCT implements OracleObject
	{
		private Obj value;

		private Struct() throws SQLException
		{
			super(null, (Connection) null, (Object[]) null); // never run: see allocate
		}

		@Override
		public void set(Obj o)
		{
			value = o;
		}

		@Override
		public Object[] getAttributes() throws SQLException
		{
			Object[] a = new Object[value.values.length];
			for (int i = 0; i < a.length; i++)
				a[i] = toOracle(value.values[i]);
			return a;
		}
	}

	/** A collection value (Movement, NumberArray, MRegionUnitTable, SDO_ORDINATE_ARRAY, ...). */
	static final class Array extends ARRAY implements OracleObject
	{
		private Obj value;

		private Array() throws SQLException
		{
			super(null, (Connection) null, null); // never run: see allocate
		}

		@Override
		public void set(Obj o)
		{
			value = o;
		}

		/** Column 1 holds the index (from 1), column 2 the element. */
		@Override
		public ResultSet getResultSet() throws SQLException
		{
			List<Object[]> rows = new ArrayList<>();
			for (int i = 0; i < value.values.length; i++)
				rows.add(new Object[] {BigDecimal.valueOf(i + 1), value.values[i]});
			return resultSet(new String[] {"INDEX", "VALUE"}, rows);
		}

		@Override
		public int length()
		{
			return value.values.length;
		}
	}
}
