package thesis.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The one connection to the moving-regions database that the program shares.
 * The Oracle thin URL is built from host, port and SID, unless the system property
 * <code>thesis.db.url</code> gives another JDBC URL (e.g. <code>jdbc:standin:/tmp/icebergs.db</code>).
 */
public class DBConnection
{
	public static final String URL_PROPERTY="thesis.db.url";
	
	private static Connection connection=null;
	private static String host="";
	private static String dbName="";
	private static int port=0;
	private static String userName="";
	private static String password="";
	
	public static void establishConnection(String host,String sid,int port,String user,String pass) throws SQLException
	{
		// These are stored before connecting, so establishConnection() reuses them even after a
		// failed attempt.
		DBConnection.host=host;
		DBConnection.dbName=sid;
		DBConnection.port=port;
		DBConnection.userName=user;
		DBConnection.password=pass;
		establishConnection();
	}
	
	/**
	 * Opens a new connection with the values of the last call; auto-commit off (callers commit and roll back)
	 */
	public static void establishConnection() throws SQLException
	{
		// If the property is set, it replaces the built URL. For example, host db, port 1521 and
		// SID orcl give jdbc:oracle:thin:@db:1521:orcl.
		String url=System.getProperty(URL_PROPERTY,"jdbc:oracle:thin:@"+host+":"+port+":"+dbName);
		connection=DriverManager.getConnection(url,userName,password);
		connection.setAutoCommit(false);
	}
	
	public static Connection getConnection()
	{
		return connection;
	}
	
	public static boolean hasConnection() throws SQLException
	{
		// This throws SQLException if the driver cannot report whether the connection is closed.
		return connection!=null && !connection.isClosed();
	}
	
	/**
	 * Commits and closes the connection, as Oracle does on a clean close
	 */
	public static void closeConnection()
	{
		try
		{
			if(hasConnection())
			{
				connection.commit();
				connection.close();
			}
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
		// Cleared even when commit or close failed, so hasConnection is false afterwards.
		connection=null;
	}
	
	public static String getHost()
	{
		return host;
	}
	
	public static String getDbName()
	{
		return dbName;
	}
	
	public static int getPort()
	{
		return port;
	}
	
	public static String getUserName()
	{
		return userName;
	}
	
	public static String getPassword()
	{
		return password;
	}
}
