/*
 * Holds either a string-to-string table, which writeTo writes out as a count byte followed by UTF
 * key and value pairs, or a request, which run closes after a delay. Each constructor fills only
 * one of the two fields, so writeTo goes with the table form and run with the request form.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DelayedPropertyStore
    implements Runnable, Storable
{
    private HttpRequest game;
    private Hashtable values;

    public final int getIndex()
    {
        return 25;
    }

    public final boolean isEnabled()
    {
        return false;
    }

    public final boolean isVisible2()
    {
        return false;
    }

    public final boolean isSelected()
    {
        return false;
    }

    public final boolean readFrom(DataInput dis)
    {
        boolean flag = true;
        return flag;
    }

    public final void writeTo(DataOutput dos)
        throws IOException
    {
        // Locking the table keeps its size and entries consistent while they are written; the size
        // goes out as a single byte, so only its low eight bits are kept.
        synchronized(values)
        {
            dos.writeByte(values.size());
            for(Enumeration enumeration = values.keys(); enumeration.hasMoreElements();)
            {
                String s = (String)enumeration.nextElement();
                dos.writeUTF(s);
                dos.writeUTF((String)values.get(s));
            }
        }
    }

    public final void run()
    {
        try
        {
            synchronized(this)
            {
                // Waits up to 30000 milliseconds and releases the monitor meanwhile; a notify on
                // this object ends the wait early, and an interrupt skips the close.
                wait(30000L);
                game.close();
            }
        }
        catch(InterruptedException interruptedexception) { }
        catch(IOException ioexception) { }
    }

    public DelayedPropertyStore(HttpRequest httprequest)
    {
        game = httprequest;
    }

    public DelayedPropertyStore(Hashtable hashtable)
    {
        values = hashtable;
    }
}
