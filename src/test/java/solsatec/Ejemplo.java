package solsatec;

import java.util.Iterator;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Ejemplo: Jetty hace las veces del contenedor de la aplicacion web. Un servlet en /eco.do
 * contesta con enviaRespuesta los parametros que recibio, ordenados, un tabulador antes y un
 * salto de linea despues de cada uno, y enviaRequisicaoToStr los lee sin ellos.
 */
public class Ejemplo
{
	public static class Eco extends HttpServlet
	{
		protected void doPost(HttpServletRequest request, HttpServletResponse response)
		{
			try
			{
				StringBuffer miEco = new StringBuffer();
				Iterator misNombres = new TreeMap(request.getParameterMap()).keySet().iterator();
				while(misNombres.hasNext())
				{
					String miNombre = (String)misNombres.next();
					miEco.append("\t").append(miNombre).append("=").append(request.getParameter(miNombre)).append("\n");
				}
				RequisicionHttpToXML.enviaRespuesta(response, miEco);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Arranca Jetty en 127.0.0.1, en un puerto libre, con el servlet en las acciones *.do.
	 */
	public static Server arranca(HttpServlet servlet) throws Exception
	{
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.addServlet(new ServletHolder(servlet), "*.do");
		server.setHandler(contexto);
		server.start();
		return server;
	}

	public static String url(Server server, String accion)
	{
		return "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + accion;
	}

	public static void main(String[] args) throws Exception
	{
		Server server = arranca(new Eco());
		try
		{
			System.out.println(RequisicionHttpToXML.enviaRequisicaoToStr(url(server, "/eco.do"), args));
		}
		finally
		{
			server.stop();
		}
	}
}
