/*
 * Runs the Acciones servlet on one Jetty server shared by every test, started before the class and
 * stopped after it, and calls RequisicionHttpToXML against it through URLs that carry the
 * connector's live port. Each action tests one kind of reply: echoed parameters, raw bytes, null,
 * a Vector, a forwarded request, a slow reply or an HTTP 500.
 */
package solsatec;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequisicionHttpToXMLTest
{
	/**
	 * The message the tests expect from enviaRequisicaoToStr for both the 500 reply and the Vector
	 * reply.
	 */
	private static final String ERROR = "Existió una Excepción en Servidor. Favor de verificar el log.";
	private static Server server;

	/**
	 * Cada accion contesta como el servidor de una aplicacion; eco.do, como en el Ejemplo.
	 */
	public static class Acciones extends Ejemplo.Eco
	{
		protected void doPost(HttpServletRequest request, HttpServletResponse response)
		{
			try
			{
				String accion = request.getServletPath();
				if(accion.equals("/eco.do"))
					super.doPost(request, response);
				else if(accion.equals("/reenvia.do"))
				{
					request.setAttribute("edad", "40");
					request.setAttribute("lista", new Vector());
					// The test expects only a=1 and edad=40 back, so the forwarded request carries
					// the attribute's 40 in place of the incoming edad=30, and neither x nor lista
					// reaches the echo.
					RequisicionHttpToXML.enviaRespuesta(response, RequisicionHttpToXML.reenviaRequisicaoToStr(url("/eco.do?x=1"), request));
				}
				else if(accion.equals("/bytes.do"))
					RequisicionHttpToXML.enviaRespuesta(response, new byte[] {1, '\n', 2});
				else if(accion.equals("/nulo.do"))
					RequisicionHttpToXML.enviaRespuesta(response, null);
				else if(accion.equals("/vector.do"))
					RequisicionHttpToXML.enviaRespuesta(response, new Vector());
				else if(accion.equals("/lento.do"))
				{
					// This is longer than the 200 ms reply timeout that tiempoDeRespuestaAgotado
					// sets, so the client gives up first.
					Thread.sleep(2000);
					RequisicionHttpToXML.enviaRespuesta(response, "tarde");
				}
				else
					response.sendError(500);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	@BeforeClass
	public static void arranca() throws Exception
	{
		server = Ejemplo.arranca(new Acciones());
	}

	@AfterClass
	public static void detiene() throws Exception
	{
		server.stop();
	}

	private static String url(String accion)
	{
		return Ejemplo.url(server, accion);
	}

	@Test
	public void enviaParesYLimpiaLaRespuesta() throws Exception
	{
		// The echo wraps each sorted pair in a tab and a newline, but each expected pair ends in
		// one space, and the bare name vacio comes back as null.
		assertEquals("a=1 b=dos clave=YWI= vacio=null ", RequisicionHttpToXML.enviaRequisicaoToStr(url("/eco.do"), new String[] {"a=1", "b=dos", "vacio", "clave=YWI="}));
	}

	@Test
	public void devuelveLosBytes() throws Exception
	{
		InputStream miIS = RequisicionHttpToXML.enviaRequisicao(url("/bytes.do"), new String[0]);
		ByteArrayOutputStream miBytes = new ByteArrayOutputStream();
		for(int miB = miIS.read(); miB != -1; miB = miIS.read())
			miBytes.write(miB);
		// The stream variant must return the newline byte unchanged.
		assertArrayEquals(new byte[] {1, '\n', 2}, miBytes.toByteArray());
	}

	@Test
	public void respuestaNula() throws Exception
	{
		assertNull(RequisicionHttpToXML.enviaRequisicaoToStr(url("/nulo.do"), new String[0]));
	}

	@Test
	public void reenviaLaRequisicion() throws Exception
	{
		assertEquals("a=1 edad=40 ", RequisicionHttpToXML.enviaRequisicaoToStr(url("/reenvia.do"), new String[] {"a=1", "edad=30"}));
	}

	@Test
	public void errorDelServidor() throws Exception
	{
		String[] acciones = {"/error.do", "/vector.do"};
		for(int miI = 0; miI < acciones.length; miI++)
		{
			try
			{
				RequisicionHttpToXML.enviaRequisicaoToStr(url(acciones[miI]), new String[0]);
				fail(acciones[miI]);
			}
			catch(Exception e)
			{
				assertEquals(ERROR, e.getMessage());
			}
		}
	}

	@Test
	public void tiempoDeRespuestaAgotado() throws Exception
	{
		// The timeout is static, so the test restores it in finally to keep later tests on the
		// usual value.
		int previo = RequisicionHttpToXML.TIME_OUT_RESPUESTA;
		RequisicionHttpToXML.setTIME_OUT_RESPUESTA(200);
		try
		{
			RequisicionHttpToXML.enviaRequisicaoToStr(url("/lento.do"), new String[0]);
			fail();
		}
		catch(Exception e)
		{
		}
		finally
		{
			RequisicionHttpToXML.setTIME_OUT_RESPUESTA(previo);
		}
	}
}
