package unnamed;

import java.util.Vector;

/**
 * A simple String and Object Vector structure where every element of the
 * string has a corresponding object-- it can be null if there is no object
 * for the position.
 */
public final class CellBuffer{
    private final StringBuffer chars;
    private final Vector values;
	private final String label;

    public CellBuffer(String label){
        super();
        this.chars = new StringBuffer();
        this.values= new Vector();
        this.label=label;
    }
    public CellBuffer() {
    	this(null);
    }

    /**
     * 
     * @param c the character to add
     * @param index what index of the buffer to add to
     * @param value the object to associate with this character and index
     * @return this
     */
    public CellBuffer set(int c, int index, Object value){
        // Grows both lists together, padding with char 16 and null, so every index up to the
        // highest one set has a slot in each.
        while(chars.length()<=index){
            chars.append((char)16);
            values.addElement(null);
        }
        chars.setCharAt(index, (char)c);
        values.setElementAt(value, index);
        
        return this;
    }

    public Object getValue(int index){
        return (index >=0 && index < values.size())?
                values.elementAt(index) : null;
    }
    
    public int charAt(int index){
        // Only the low 8 bits of a stored char are returned. Indexes out of range read as the
        // padding value 16.
        return (index >= 0 && index < chars.length())?
          chars.charAt(index) & 0xFF :
          16;
    }

    /** Like charAt, but keeps the label bits above the low byte. */
    public int codeAt(int index){
        return (index >= 0 && index < chars.length())? chars.charAt(index) : 16;
    }
    
    public String toString() {
    	return label;
    }
}
