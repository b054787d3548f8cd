package solsatec;

import org.apache.commons.httpclient.UsernamePasswordCredentials;

/**
 * Datos de la conexion de una requisicion: el sitio, las credenciales y el proxy.
 */
public class Parameters
{
	private String httpSite;
	private UsernamePasswordCredentials credentials;
	private String proxy;
	private int proxyPort;

	public void setHttpSite(String httpSite)
	{
		this.httpSite = httpSite;
	}

	public String getHttpSite()
	{
		return httpSite;
	}

	public UsernamePasswordCredentials getCredentials()
	{
		return credentials;
	}

	public boolean isProxied()
	{
		return proxy != null;
	}

	public String getProxy()
	{
		return proxy;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}
}
