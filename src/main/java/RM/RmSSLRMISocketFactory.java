/*
 * RMI socket factory that makes both client and server sockets from the JVM's default SSL
 * factories, so RMI traffic using it runs over SSL with the default key and trust settings.
 */
package RM;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class RmSSLRMISocketFactory extends RMISocketFactory
{
  public Socket createSocket(String host,int port) throws IOException
  {
    return( SSLSocketFactory.getDefault().createSocket(host,port) );
  }

  public ServerSocket createServerSocket(int port) throws IOException
  {
    return( SSLServerSocketFactory.getDefault().createServerSocket(port) );
  }
}
