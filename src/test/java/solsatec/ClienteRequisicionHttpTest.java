/*
 * Checks that ClienteRequisicionHttp.getInstancia gives one HttpClient per thread: repeated calls
 * on a thread return the same object, another thread gets its own, and destroy makes the next call
 * build a new one.
 */
package solsatec;

import static org.junit.Assert.*;

import org.apache.commons.httpclient.HttpClient;
import org.junit.Test;

public class ClienteRequisicionHttpTest
{
	@Test
	public void unClientePorHilo() throws Exception
	{
		final HttpClient miCliente = ClienteRequisicionHttp.getInstancia();
		assertSame(miCliente, ClienteRequisicionHttp.getInstancia());
		final HttpClient[] otro = new HttpClient[1];
		Thread miHilo = new Thread()
		{
			public void run()
			{
				otro[0] = ClienteRequisicionHttp.getInstancia();
			}
		};
		miHilo.start();
		miHilo.join();
		assertNotNull(otro[0]);
		assertNotSame(miCliente, otro[0]);
		ClienteRequisicionHttp.destroy();
		assertNotSame(miCliente, ClienteRequisicionHttp.getInstancia());
	}
}
