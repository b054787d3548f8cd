/*
 * Keeps one HttpClient per thread in a ThreadLocal, and each client has its own multi-threaded
 * connection manager capped at 100 connections in total and 100 per host. getInstancia returns the
 * calling thread's client and creates it through init on first use. destroy shuts that thread's
 * manager down and clears the slot, so the next getInstancia on that thread builds a fresh client.
 */
package solsatec;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class ClienteRequisicionHttp
{
	public static ThreadLocal threadCliente = new ThreadLocal(); 
	public ClienteRequisicionHttp()
	{
	}

	public static HttpClient init()
	{

		try
		{
			System.out.println("Requisicion HTTP 1.2 MultiThreadedManaged Client Version.");		 
			MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
			manager.setMaxTotalConnections(100);
			manager.setMaxConnectionsPerHost(100);
			HttpClient cliente = new HttpClient(manager);
			// Storing the client here lets later getInstancia calls on the same thread reuse it
			// and its pooled connections. init does not look for an existing client, so calling it
			// directly swaps in a new one.
			threadCliente.set(cliente);
			return cliente;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static HttpClient getInstancia()
    {
        try
        {
        	HttpClient cliente = (HttpClient)threadCliente.get();
            if(cliente ==null)
            {
            	cliente = init();
            }
            return cliente;
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    /**
     * Shuts down the calling thread's connection manager and clears its reference.
     */
    public static void destroy()
    {
    	HttpClient cliente = (HttpClient)threadCliente.get();
    	if(cliente !=null)
    		((MultiThreadedHttpConnectionManager)cliente.getHttpConnectionManager()).shutdown();
    	threadCliente.set(null);
    }	
}
