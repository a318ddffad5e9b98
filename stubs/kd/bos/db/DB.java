// Platform stand-in: JDBC on H2, in memory unless fa.jdbc.url names another database; the schema runs on opening.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
	private static Connection connection;

	private static synchronized PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		if (connection == null) {
			// The route and algoKey are ignored here and all SQL runs on one H2 connection, unlike
			// the platform, which picks the database by route.
			connection = DriverManager.getConnection(System.getProperty("fa.jdbc.url", "jdbc:h2:mem:fa;DB_CLOSE_DELAY=-1"));
			connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/fa_disdepre.sql'");
		}
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
			DataSet rows = new DataSet();
			while (rs.next()) {
				Row row = new Row();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.set(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int update(DBRoute route, String sql, Object[] params) {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
