/*
 * Checks that Serializador round-trips a list through bytes, and that getClonVector copies a
 * Vector deeply but returns something other than a Vector once the Vector holds a plain Object.
 */
package solsatec;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;

public class SerializadorTest
{
	@Test
	public void idaYVuelta() throws Exception
	{
		ArrayList miLista = new ArrayList();
		miLista.add("uno");
		miLista.add(Integer.valueOf(30));
		assertEquals(miLista, Serializador.byteArrToObj(Serializador.ObjToByteArr(miLista)));
	}

	@Test
	public void clonDelVector()
	{
		Vector miVector = new Vector();
		miVector.add(new ArrayList());
		Object miClon = Serializador.getClonVector(miVector);
		assertEquals(miVector, miClon);
		// The inner lists are separate objects, so the copy reaches the elements.
		assertNotSame(miVector.get(0), ((Vector)miClon).get(0));
		miVector.add(new Object());
		assertFalse(Serializador.getClonVector(miVector) instanceof Vector);
	}
}
