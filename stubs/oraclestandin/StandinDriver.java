/*
 * Stand-in for the Oracle server of the thesis database (reached in the original through Oracle's thin driver):
 * an in-process JDBC driver for URLs jdbc:standin:<file>, where <file> keeps the committed tables between runs.
 * DBConnection uses it when the system property thesis.db.url names such a URL.
 */
package oraclestandin;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver DriverManager finds through META-INF/services/java.sql.Driver.
 */
public final class StandinDriver implements Driver
{
	private static final String PREFIX = "jdbc:standin:";

	static {
		try {
			DriverManager.registerDriver(new StandinDriver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	@Override
	public Connection connect(String url, Properties info)
	{
		if (!acceptsURL(url))
			return null;
		// The user and password in info are ignored, so any login connects, unlike Oracle, which
		// refuses a wrong one.
		return Jdbc.connection(new Database(new File(url.substring(PREFIX.length()))));
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
