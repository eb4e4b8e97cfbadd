/*
 * Builds two shared schema buffers at class load; both get the same first entry, a zero Long, and
 * differ in the second entry's code and nested schema.
 */
package unnamed;

public final class SchemaTables {
	
	public static final CellBuffer primarySchema;
	public static final CellBuffer secondarySchema;
	
	static {
		primarySchema = new CellBuffer();
		secondarySchema = new CellBuffer();

		primarySchema
			.set(277, 1, new Long(0))
			.set(283, 2, ProtocolSchemas.searchSchema);
		
		secondarySchema
			.set(277, 1, new Long(0))
			.set(539, 2, ProtocolSchemas.itemListSchema);
	}
}
