package RM;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class RmSSLRMISocketFactory extends RMISocketFactory
{
  public Socket createSocket(String host,int port) throws IOException
  {
    SSLSocketFactory xsf = (SSLSocketFactory)SSLSocketFactory.getDefault();

    SSLSocket sock = (SSLSocket)xsf.createSocket(host,port);

    return( sock );
  }

  public ServerSocket createServerSocket(int port) throws IOException
  {
    SSLServerSocketFactory xsf = (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();

    SSLServerSocket ssock = (SSLServerSocket)xsf.createServerSocket(port);

    return( ssock );
  }
}
