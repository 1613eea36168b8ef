/*
 * Lists the known JDBC drivers with a display name, a driver class name and whether each ships
 * with the program. Unbundled drivers also carry a download page and the jar name to look for.
 * checkAvailable tests the two kinds differently: it loads the class for bundled drivers and asks
 * DriverLibraries about the jar for the others.
 */
package t3.sqlnosql;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public enum JdbcDriver
{
	MYSQL_DRIVER("MariaDB JDBC Driver", "org.mariadb.jdbc.Driver",true, null, null),
	MSSQL_DRIVER("MSSQL JDBC Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver",true, null, null),
	ORACLE_DRIVER("Oracle JDBC Driver", "oracle.jdbc.OracleDriver", false,"https://www.oracle.com/technetwork/database/application-development/jdbc/downloads/index.html","ojdbc8.jar"),
	POSTGRE_DRIVER("PostgreSQL JDBC Driver", "org.postgresql.Driver",true, null, null),
	SYBASE("Sybase JDBC Driver", "com.sybase.jdbc4.jdbc.SybDriver", false,"https://developers.sap.com/trials-downloads.html?search=jdbc","jconn4.jar"),
	DB2_DRIVER("IBM DB2 JDBC Driver", "com.ibm.db2.jcc.DB2Driver", false, "https://www.ibm.com/support/pages/node/387577","db2jcc4.jar")
	;

	private final String displayName;
	private final String className;
	private final boolean isBundled;
	private final String downloadPage;
	/**
	 * Not final, because setJarFileName can change it at runtime. Enum constants are singletons,
	 * so the change is seen everywhere.
	 */
	private String jarFileName;

	JdbcDriver(String displayName, String className, boolean isBundled, String downloadPage, String jarFileName){
		this.displayName = displayName;
		this.className = className;
		this.isBundled = isBundled;
		this.downloadPage = downloadPage;
		this.jarFileName = jarFileName;
	}
	public String getClassName() {
		return className;
	}

	public boolean isBundled() {
		return isBundled;
	}

	public boolean checkAvailable(){
		if (!isBundled){
			try
			{
				return DriverLibraries.instance().isInstalled(this);
			}
			catch (IOException e)
			{
				// An I/O failure while checking installed libraries is logged and reported as
				// unavailable.
				Logger.error(e);
				return false;
			}
		}else{
			try{
				// A successful class load shows the driver is on the classpath; any exception
				// means unavailable.
				Class.forName(className);
				return true;
			}catch (Exception ex){
				return false;
			}
		}
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDownloadPage()
	{
		return downloadPage;
	}

	public String getJarFileName()
	{
		return jarFileName;
	}

	public void setJarFileName(String jarFileName)
	{
		this.jarFileName = jarFileName;
	}
}
