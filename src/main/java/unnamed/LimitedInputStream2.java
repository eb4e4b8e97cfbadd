/*
 * Serves bundled resources by path. A path is normalized and looked up in an index string of
 * '\0'-framed names. The code character after a match selects either a direct load by path or a
 * three-character record that gives a byte offset and length within a shared resource. loadImage
 * decodes that slice into an Image. openResource returns it as a LimitedInputStream2, which skips
 * to the offset when built and then yields at most the length in bytes. loadImage rethrows
 * failures unchecked, while openResource returns null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Stream that exposes at most a fixed number of bytes of an underlying stream,
 * starting after a given number of skipped bytes.
 */
public class LimitedInputStream2
    extends InputStream
{
    /**
     * Underlying stream, already moved to the slice start by the constructor; close is forwarded
     * to it.
     */
    private InputStream source;
    /**
     * Counts read() calls that passed the limit check.
     */
    private int consumed;
    private int limit;

    public void close()
        throws IOException
    {
        source.close();
    }

    public int available()
    {
        // Bytes left in the slice, e.g. limit 500 after 120 reads gives 380; the source's own
        // available is not consulted.
        return limit - consumed;
    }

    public int read()
        throws IOException
    {
        int i = consumed;
        // Once consumed reaches limit, -1 is returned without touching the source, so bytes past
        // the slice are never read through this stream.
        if(i < limit)
        {
            consumed++;
            return source.read();
        } else
        {
            return -1;
        }
    }

    public static Image loadImage(String s)
    {
        try
        {
            int j;
            int k;
            // An empty path skips normalization and is searched as is.
            if(s.length() != 0)
            {
                if(s.charAt(0) != '/')
                    s = "".concat(s);
                s = s.replace('\\', '/');
                // Each occurrence is cut out together with the two characters at its position.
                do
                {
                    k = s.indexOf("");
                    if(k == -1)
                        break;
                    s = s.substring(0, k).concat(s.substring(k + 2));
                } while(true);
                do
                {
                    k = s.indexOf("");
                    if(k == -1)
                        break;
                    // A step up at the very start has no parent to drop, so the path is rejected.
                    if(k == 0)
                        throw new IOException();
                    String s1 = s.substring(0, k);
                    // Drops the text from the last '/' before k through the three characters at k,
                    // which removes the preceding directory.
                    s = s1.substring(0, s1.lastIndexOf('/')).concat(s.substring(k + 3));
                } while(true);
            }
            k = 0;
            // Look the normalized path up in the resource index; entries are framed by '\0'
            for(j = s.length(); (k = "".indexOf(s, k + 1)) != -1;)
                if("".charAt(k - 1) == '\0')
                {
                    k += j;
                    // A hit counts only when '\0' sits on both sides, so names that merely contain
                    // the path are skipped.
                    if("".charAt(k + 1) == '\0')
                    {
                        char c = "".charAt(k);
                        // Code 1 means the entry is loaded directly by its normalized path.
                        if(c != '\001')
                        {
                            DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream(""));
                            // Code c selects record c-2. Its first two characters form the offset
                            // as high<<11 plus low, e.g. high 3 and low 100 skip 3*2048+100 = 6244
                            // bytes. The third character is the length.
                            datainputstream.skipBytes(("".charAt((c -= 2) * 3) << 11) + "".charAt(c * 3 + 1));
                            byte abyte0[] = new byte["".charAt(c * 3 + 2)];
                            datainputstream.readFully(abyte0);
                            datainputstream.close();
                            return Image.createImage(abyte0, 0, abyte0.length);
                        } else
                        {
                            return Image.createImage(s);
                        }
                    }
                }
            // Reached when no framed entry matches.
            throw new IOException();
        }
        catch(Throwable throwable)
        {
            // rethrow always throws, so this statement only ends the method without a return
            // value.
            throw rethrow(throwable);
        }
    }

    public static InputStream openResource(Class class1, String s)
    {
        InputStream inputstream = class1.getResourceAsStream("");
        int i;
        if(s.length() != 0)
        {
            int j;
            int k;
            if(s.charAt(0) != '/')
            {
                String s1 = class1.getName();
                // A relative path gets the package directory of class1 in front of it, e.g. class
                // a.b.C gives a/b/.
                s = "".concat(s1.substring(0, s1.lastIndexOf('.') + 1).replace('.', '/')).concat(s);
            }
            for(s = s.replace('\\', '/'); (k = s.indexOf("")) != -1; s = s.substring(0, k).concat(s.substring(k + 2)));
            do
            {
                if((k = s.indexOf("")) == -1)
                    break;
                // Unlike loadImage, a path that climbs above its root yields null instead of an
                // exception.
                if(k == 0)
                    return null;
                String s2 = s.substring(0, k);
                s = s2.substring(0, s2.lastIndexOf('/')).concat(s.substring(k + 3));
            } while(true);
            j = s.length();
            k = 0;
            do
            {
                if((k = "".indexOf(s, k + 1)) == -1)
                    break;
                if("".charAt(k - 1) == '\0')
                {
                    k += j;
                    if("".charAt(k + 1) == '\0')
                    {
                        char c = "".charAt(k);
                        if(c != '\001')
                            try
                            {
                                // Same record layout as in loadImage; an IOException while
                                // skipping gives null.
                                inputstream = new LimitedInputStream2(inputstream, ("".charAt((c -= 2) * 3) << 11) + "".charAt(c * 3 + 1), "".charAt(c * 3 + 2));
                            }
                            catch(IOException ioexception)
                            {
                                return null;
                            }
                        else
                            return class1.getResourceAsStream(s);
                        return inputstream;
                    }
                }
            } while(true);
            return null;
        }
        // An empty path is looked up without normalization, the same way as in the branch above.
        i = 0;
        int j = s.length();
        do
        {
            if((i = "".indexOf(s, i + 1)) == -1)
                break;
            if("".charAt(i - 1) == '\0')
            {
                i += j;
                if("".charAt(i + 1) == '\0')
                {
                    char c1 = "".charAt(i);
                    if(c1 != '\001')
                        try
                        {
                            inputstream = new LimitedInputStream2(inputstream, ("".charAt((c1 -= 2) * 3) << 11) + "".charAt(c1 * 3 + 1), "".charAt(c1 * 3 + 2));
                        }
                        catch(IOException ioexception1)
                        {
                            return null;
                        }
                    else
                        return class1.getResourceAsStream(s);
                    return inputstream;
                }
            }
        } while(true);
        return null;
    }

    public LimitedInputStream2(InputStream inputstream, int i, int j)
        throws IOException
    {
        limit = j;
        source = inputstream;
        // skip may move fewer bytes than asked, so it repeats until the offset is used up, e.g.
        // 6244 with a first skip of 4096 leaves 2148.
        while(i > 0) 
            i = (int)((long)i - inputstream.skip(i));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        // The unchecked cast lets a checked throwable pass through, because T is inferred as
        // unchecked at the call site.
        throw (T) throwable;
    }
}
