/*
 * Posts form parameters to a remote HTTP endpoint and decodes the reply, which is a
 * Java-serialized String or byte array compressed with raw deflate. It also writes replies in that
 * same format to a servlet response. enviaRequisicao builds the parameters from "name=value"
 * strings, while reenviaRequisicao copies the parameters and String attributes of an incoming
 * servlet request. Both then call executeRequest, which takes the calling thread's client from
 * ClienteRequisicionHttp, applies the static timeouts and returns the decoded body as a stream.
 * enviaRespuesta encodes with Serializador.ObjToByteArr, whose output leeRespuesta decodes.
 */
package solsatec;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.PostMethod;

public abstract class RequisicionHttpToXML 
{
	/**
	 * Both timeouts are in milliseconds, so 30000 is 30 seconds. executeRequest copies them onto
	 * the thread's client on every call, so a change affects later requests on all threads.
	 */
	public static int TIME_OUT=30000;
	public static int RETRY_COUNT=1;
	public static int TIME_OUT_RESPUESTA=30000;
	
	/** 
	 *	Solo ejecuta el request y devuelve el InputStream que regreso.
	 *
	 * @param unoHostWebService URL del servicio
	 * @param misParametros parametros en forma nombre=valor
	 * @return InputStream del Request
	 * @throws Exception
	 */
	
	public static InputStream enviaRequisicao(String unoHostWebService,String[] misParametros)
	throws Exception 
	{
		Parameters parameters= new Parameters();
		parameters.setHttpSite(unoHostWebService);
		
		Hashtable misParametrosHash = new Hashtable();
		
		for(int miI=0;miI<misParametros.length;miI++)
		{
			// A pair with no value, such as "a" or "a=", is sent as the literal text "null". A
			// repeated name keeps the last value. The value keeps any later equals sign.
			String[] miString = misParametros[miI].split("=",2);
			if(miString.length>1 && miString[1].length()>0)
			{
				misParametrosHash.put(miString[0],miString[1]);
			}
			else
			{
				misParametrosHash.put(miString[0],"null");
			}	
		}
		
//		Ejecuta el request y devuelve el InputStream de la respuesta
		return executeRequest(unoHostWebService,misParametrosHash,parameters);	
	}
	
	public static String enviaRequisicaoToStr(String unoHostWebService,String[] misParametros)
	throws Exception 
	{
		InputStream miIS = RequisicionHttpToXML.enviaRequisicao(unoHostWebService,misParametros);
		BufferedReader miBr = new BufferedReader(new InputStreamReader(miIS));
		StringBuffer miResponse = new StringBuffer("");
		String miStrIS = "";
		// readLine drops the line breaks, so a body of "a", newline, "b" comes back as "ab".
		while((miStrIS= miBr.readLine())!=null)
    	{
			miResponse.append(miStrIS);
    	}	
		miBr.close();
		// If "#NULL#" appears anywhere in the text, the result is null. This matches
		// enviaRespuesta, which sends that marker when it has no object to send.
		return miResponse.toString().indexOf("#NULL#")!=-1?null:miResponse.toString();
	}	
	
	
	public static String reenviaRequisicaoToStr(String unoHostWebService,HttpServletRequest request)
	throws Exception 
	{
		InputStream miIS = RequisicionHttpToXML.reenviaRequisicao(unoHostWebService, request);
		BufferedReader miBr = new BufferedReader(new InputStreamReader(miIS));
		StringBuffer miResponse = new StringBuffer("");
		String miStrIS = "";
		while((miStrIS= miBr.readLine())!=null)
    	{
			miResponse.append(miStrIS);
    	}	
		miBr.close();
		return miResponse.toString();
	}	

	public static InputStream reenviaRequisicao(String unoHostWebService,HttpServletRequest request)
	throws Exception 
	{	
		String requisicion = new StringBuffer(unoHostWebService.substring(0,unoHostWebService.indexOf(".do"))).append(".do").toString();
		Parameters parameters= new Parameters();
		parameters.setHttpSite(requisicion);

	
		Hashtable misParametros = new Hashtable();
	
//		Parsea los misParametros del request
		Enumeration misDatos = request.getParameterNames();
		while(misDatos.hasMoreElements())
		{
			Object miDato=misDatos.nextElement();
			// getParameter gives only the first value of a multi-valued parameter, and a null
			// value is sent as the text "null".
			misParametros.put(miDato.toString(), request.getParameter(miDato.toString()) ==null?"null":request.getParameter(miDato.toString()));
		}
		Enumeration misDatosAtributos = request.getAttributeNames();
		while(misDatosAtributos.hasMoreElements())
		{
			Object miDato=misDatosAtributos.nextElement();
			// Only String-valued attributes are copied. Because attributes are copied after the
			// parameters, an attribute with the same name as a parameter overwrites it.
			if(request.getAttribute(miDato.toString()) instanceof String)
				misParametros.put(miDato.toString(), request.getAttribute(miDato.toString()));
		}		
		
//		Ejecuta el request y devuelve el InputStream de la respuesta
		return executeRequest(requisicion,misParametros,parameters);	
	}
	
	
	
	public static void enviaRespuesta(HttpServletResponse unoResponse, 
			Serializable unObjetoResponse) 
					throws Exception {
		unoResponse.setContentType("application/octet-stream");
		if(unObjetoResponse !=null)
		{
			// A StringBuffer is turned into a String first so the line-separator replacement below
			// also applies to it. On a system whose separator is a newline, "a", newline, "b" is
			// sent as "a b".
			if(unObjetoResponse instanceof StringBuffer)
			{
				unObjetoResponse = ((StringBuffer)unObjetoResponse).toString();
			}
			if(unObjetoResponse instanceof String)
			{
				String miNewLine = System.getProperty("line.separator");
				String responseStrToXML = (String)unObjetoResponse;
				unObjetoResponse = responseStrToXML.replaceAll(miNewLine, " ");
			}
		}
		else
		{
			// A null response becomes the "#NULL#" marker, which enviaRequisicaoToStr turns back
			// into null.
			unObjetoResponse = "#NULL#";
		}
		
		byte[] deflated = Serializador.ObjToByteArr(unObjetoResponse);
        // The content length is the size of the compressed, serialized bytes, not the length of
        // the text.
        unoResponse.setContentLength(deflated.length);
        BufferedOutputStream bos = new BufferedOutputStream(unoResponse.getOutputStream());
        bos.write(deflated);
        bos.flush();
        bos.close();		
	}	

	private void estadistica(String cadena) throws Exception
	{
	    try {
    		File miEstadistica = new File(new URI(new StringBuffer().append(RequisicionHttpToXML.class.getResource("/")).append("estadistica.txt").toString()));
	    	if(!miEstadistica.exists())
	    	{
				if(!miEstadistica.createNewFile())
					throw new Exception("No se pudo crear la estadistica : estadistica.txt");
	    	}
	    	FileWriter out = new FileWriter(miEstadistica);
	    	out.close();
	    } catch (Exception e) {  }	    
	}	

	private static InputStream executeRequest(	String unoHostWebService, 
												Hashtable misParametros,
												Parameters parameters)
	throws Exception {
		int status=0;
        // The POST goes to the site stored in parameters, not to the unoHostWebService argument.
        // Both callers set them to the same URL.
        PostMethod post = new PostMethod(parameters.getHttpSite());
		try {
			HttpClient cliente = ClienteRequisicionHttp.getInstancia();
			System.out.println();
			System.out.println(new StringBuffer("ID del cliente usado en esta petición: ").append(cliente.toString()).toString());
			System.out.println();
			cliente.setConnectionTimeout(TIME_OUT);
			cliente.setTimeout(TIME_OUT_RESPUESTA);

			UsernamePasswordCredentials miCred = parameters.getCredentials();
			// Credentials go to the proxy when one is configured, otherwise to the target. The
			// null realm and host register them as the default for any realm and host.
			if(miCred!=null)
			{
				if(parameters.isProxied())
				{
					HostConfiguration hc = new HostConfiguration();
					hc.setProxy(parameters.getProxy(),parameters.getProxyPort());
					cliente.setHostConfiguration(hc);	
					cliente.getState().setProxyCredentials(null,null,miCred);
				}else
				{
					cliente.getState().setCredentials(null,null,miCred);
				}	
			}

			Enumeration misDatos = misParametros.keys();
			while(misDatos.hasMoreElements())
			{
				Object miDato = misDatos.nextElement();
				// Hashtable keys enumerate in no set order, so the order of parameters in the body
				// is unspecified.
				post.addParameter(miDato.toString(), misParametros.get(miDato).toString());
			}
			
			status = cliente.executeMethod(post);
			// The body is read before the status is checked so that it can be printed as text when
			// the status is not 200 or the body fails to decode.
			byte[] res = post.getResponseBody();
			if(status ==HttpStatus.SC_OK)
			{
				Serializable objeto=null;
				try
				{
					objeto = (Serializable)leeRespuesta(res);
				}
				catch(Exception e)
				{
					String respuesta = new String(res);
					System.out.println(respuesta);
					throw new Exception("Existió una Excepción en Servidor. Favor de verificar el log.");
				}	
				byte[] data = null;
				if(objeto instanceof String)
				{
					String texto = (String)objeto;
					// Strips tab, newline, vertical tab, form feed and carriage return but not
					// spaces, so "<a>", newline, tab, "<b/>" becomes "<a><b/>". getBytes uses the
					// platform charset.
					data = texto.replaceAll("[\\t\\n\\x0B\\f\\r]", "").getBytes();
				}
				else
					data = (byte[])objeto;	
				return new ByteArrayInputStream(data);
			}
			else
			{
				String respuesta = new String(res);
				System.out.println(respuesta);
				throw new Exception("Existió una Excepción en Servidor. Favor de verificar el log.");
			}
		}
		catch(Exception e)
		{
			System.out.println();
			System.out.println(new StringBuffer("Existió un problema de conexión con el servidor [status:").append(status).append("] : ").append(e.getMessage()).toString());
			System.out.println();
			throw e;
		}
		finally
		{
			post.releaseConnection();
		}
	}
	
	private static Object leeRespuesta(byte[] datos) throws Exception
	{
		// Inflater(true) reads raw deflate with no zlib header. This matches the
		// Deflater(BEST_SPEED, true) used by Serializador.ObjToByteArr.
		ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(datos), new Inflater(true)))
		{
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				// Any class descriptor other than String or byte[] stops deserialization with
				// InvalidClassException. executeRequest then reports it as a server exception.
				if(!String.class.getName().equals(desc.getName()) && !byte[].class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Clase no permitida en la respuesta");
				return super.resolveClass(desc);
			}
		};
		try
		{
			return in.readObject();
		}
		finally
		{
			in.close();
		}
	}
	
	public static void setTIME_OUT_RESPUESTA(int time_out_respuesta)
	{
		TIME_OUT_RESPUESTA = time_out_respuesta;
	}
}
