// Small working replacement for the sketch's PostgreSQL library, which no registry serves.
// Only what textflow calls, over the PostgreSQL JDBC driver.
package de.bezier.data.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import processing.core.PApplet;

public class PostgreSQL {
  String url, user, pass;
  Connection connection;
  ResultSet result;

  public PostgreSQL(PApplet applet, String host, String database, String user, String pass) {
    this.url  = "jdbc:postgresql://" + host + "/" + database;
    this.user = user;
    this.pass = pass;
  }

  // answers false when the connection fails
  public boolean connect() {
    try {
      connection = DriverManager.getConnection(url, user, pass);
      return true;
    } catch (SQLException e) {
      System.err.println(e);
      return false;
    }
  }

  // errors, a failed connection among them, are printed, not thrown
  public void query(String sql) {
    result = null;
    try {
      result = connection.createStatement().executeQuery(sql);
    } catch (Exception e) {
      System.err.println(e);
    }
  }

  public boolean next() {
    try {
      return result != null && result.next();
    } catch (SQLException e) {
      System.err.println(e);
      return false;
    }
  }

  public int getInt(String column) {
    try {
      return result.getInt(column);
    } catch (SQLException e) {
      System.err.println(e);
      return 0;
    }
  }

  public String getString(String column) {
    try {
      return result.getString(column);
    } catch (SQLException e) {
      System.err.println(e);
      return null;
    }
  }
}
