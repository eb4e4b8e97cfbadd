/*
 * Immutable named span with start and end values. It is built only through create, and its name is
 * its string form.
 */
package unnamed;

public final class Token {
    public final String name;
    public final int start;
    public final int end;
	/**
	 * Numeric type values for callers. This class never reads them.
	 */
	public static int TYPE_2 = 2;
	public static int TYPE_3 = 3;
	public static int TYPE_4 = 4;
	public static int TYPE_5 = 5;
	public static int TYPE_7 = 7;
	public static int TYPE_8 = 8;
    public String toString(){
        return name;
    }
    public static Token create(String step, int start, int end) {
    	return new Token(step, start, end);
    }
    private Token(String name, int start, int end){
        this.name=name;
        this.start=start;
        this.end=end;
    }
}
