/*
 * Converts objects to and from byte arrays using Java serialization wrapped in raw deflate
 * compression at BEST_SPEED. getClonVector deep-copies a Vector by running it through both
 * directions. Both conversions rethrow any failure as a plain Exception whose message carries the
 * original exception's text.
 */
package solsatec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Vector;

public class Serializador 
{
	
	public static byte[] ObjToByteArr(Object pOObjeto)throws Exception 
	{
		try
		{
			ByteArrayOutputStream lbyteArr;
			ObjectOutputStream lOOutStrm;
			lbyteArr = new ByteArrayOutputStream();
						
			// The true flag means raw deflate with no header or checksum, so the bytes can be read
			// back only by an Inflater created with true, as in byteArrToObj and
			// RequisicionHttpToXML.leeRespuesta.
			java.util.zip.Deflater miCompresor = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_SPEED,true);

			java.util.zip.DeflaterOutputStream dos = new java.util.zip.DeflaterOutputStream(lbyteArr,miCompresor);
			lOOutStrm = new ObjectOutputStream(dos);
		
			lOOutStrm.writeObject(pOObjeto);
			// Closing finishes the deflater and flushes its last block. If toByteArray ran before
			// the close, the array would be truncated.
			lOOutStrm.close();
			byte[] m_array= lbyteArr.toByteArray();

			System.out.println(new StringBuffer("[").append(new java.text.SimpleDateFormat("dd/MM/yyy HH:mm:ss:SSS").format(new Date())).append("]").append("Bytes sin comprimir:").append(miCompresor.getTotalIn()).append("Bytes comprimidos:").append(miCompresor.getTotalOut()).toString());
			return m_array;
		} 
		catch (Exception e) 
		{
			// Only the original exception's class name and message survive as text; its stack
			// trace and cause are not attached.
			throw new Exception(new StringBuffer("Error de Serializacion: ").append(e).append(" ").append(e.getMessage()).toString());
		}
	}


	
	public static Object byteArrToObj(byte[] pbyteArr)throws Exception 
	{
		try
		{
			java.util.zip.Inflater inf = new java.util.zip.Inflater(true);
			java.util.zip.InflaterInputStream iis = new java.util.zip.InflaterInputStream (new ByteArrayInputStream(pbyteArr), inf);
	    		ObjectInputStream in = new ObjectInputStream(iis);
			Object miObjeto = in.readObject();
			in.close();
			return miObjeto;
		} 
		catch (Exception e) 
		{
			throw new Exception(new StringBuffer("Error de Serializacion: ").append(e).append(" ").append(e.getMessage()).toString());
		}
	}

	public static Object getClonVector(Vector pVector)
	{
		// If the round trip fails, the stack trace is printed and this bare Object is returned
		// instead of a Vector.
		Object lOVector = new Object();
		try
		{
			byte[] resultado = Serializador.ObjToByteArr(pVector);
			lOVector = Serializador.byteArrToObj(resultado);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return lOVector;
	}


}
