package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** JapaneseText turns full-width ASCII forms and the ideographic space into plain characters. */
public class JapaneseTextTest {

    @Test
    public void fullWidthFormsBecomePlain() {
        assertEquals("+81 3-1234", JapaneseText.normalize("\uff0b\uff18\uff11\u3000\uff13\uff0d\uff11\uff12\uff13\uff14"));
        assertEquals("www.example.jp", JapaneseText.normalize("\uff57\uff57\uff57\uff0e\uff45\uff58\uff41\uff4d\uff50\uff4c\uff45\uff0e\uff4a\uff50"));
    }

    @Test
    public void otherTextIsKept() {
        String text = "\u6771\u4eac 1-2";
        assertSame(text, JapaneseText.normalize(text));
        assertNull(JapaneseText.normalize(null));
    }
}
