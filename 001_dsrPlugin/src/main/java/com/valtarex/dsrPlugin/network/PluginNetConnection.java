/*
 * Contract for a plugin connection: open it from an entity map, close it, and report the local
 * host address.
 */
package com.valtarex.dsrPlugin.network;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

public interface PluginNetConnection
{
  void openConnection(Map entityMap) throws UnknownHostException, IOException, Exception;
  void closeConnection() throws UnknownHostException, IOException, Exception;
  String getHostAddress();
}
