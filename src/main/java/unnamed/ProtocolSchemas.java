/*
 * Builds a fixed set of CellBuffer schemas, held in static final fields, once at class load. Every
 * schema object is created first and only then filled through chained set calls. Each call takes a
 * numeric code, a position and a value that is null, a Long, MessageWriter.EMPTY or another
 * CellBuffer. Passing another CellBuffer nests it: folderSchema receives accountSchema, fileSchema
 * receives catalogSchema, itemListSchema receives itemSchema, rootSchema receives rowSchema and
 * batchSchema receives detailSchema, each as the same object that is held in its own field.
 */
package unnamed;

 public final class ProtocolSchemas{
    public static final CellBuffer folderSchema;
    public static final CellBuffer accountSchema;
    public static final CellBuffer messageSchema;
    public static final CellBuffer statusSchema;
    public static final CellBuffer replySchema;
    public static final CellBuffer pairSchema;
    public static final CellBuffer tokenSchema;
    public static final CellBuffer fileSchema;
    public static final CellBuffer catalogSchema;
    public static final CellBuffer detailSchema;
    public static final CellBuffer rootSchema;
    public static final CellBuffer profileSchema;
    public static final CellBuffer sessionSchema;
    public static final CellBuffer mailSchema;
    public static final CellBuffer requestSchema;
    public static final CellBuffer contactSchema;
    public static final CellBuffer batchSchema;
    public static final CellBuffer pollSchema;
    public static final CellBuffer batchReplySchema;
    public static final CellBuffer logSchema;
    public static final CellBuffer eventSchema;
    public static final CellBuffer taskSchema;
    public static final CellBuffer rowSchema;
    public static final CellBuffer itemListSchema;
    public static final CellBuffer pingSchema;
    public static final CellBuffer itemSchema;
    public static final CellBuffer searchSchema;

    static{
                // All allocations come before any set call, so every field is non-null when
                // another schema is given it; the order of the filling statements below therefore
                // does not change which object gets nested.
                catalogSchema = new CellBuffer();
                fileSchema = new CellBuffer();
                tokenSchema = new CellBuffer();
                accountSchema = new CellBuffer();
                folderSchema = new CellBuffer();
                messageSchema = new CellBuffer();
                statusSchema = new CellBuffer();
                profileSchema = new CellBuffer();
                sessionSchema = new CellBuffer();
                mailSchema = new CellBuffer();
                contactSchema = new CellBuffer();
                new CellBuffer();
                eventSchema = new CellBuffer();
                pollSchema = new CellBuffer();
                taskSchema = new CellBuffer();
                requestSchema = new CellBuffer();
                new CellBuffer();
                replySchema = new CellBuffer();
                detailSchema = new CellBuffer();
                batchSchema = new CellBuffer();
                batchReplySchema = new CellBuffer();
                logSchema = new CellBuffer();
                searchSchema = new CellBuffer();
                pingSchema = new CellBuffer();
                itemSchema = new CellBuffer();
                itemListSchema = new CellBuffer();
                pairSchema = new CellBuffer();
                rowSchema = new CellBuffer();
                rootSchema = new CellBuffer();
                // catalogSchema is one of the few schemas with Long values, at positions 3 to 7:
                // -1, -1, -9999, 0 and -1.
                catalogSchema.set(277, 1, null).set(277, 2, null).set(0x20d, 3, new Long(-1L)).set(0x20d, 4, new Long(-1L)).set(0x20d, 5, new Long(-9999L)).set(0x20d, 6, new Long(0L)).set(0x20d, 7, new Long(-1L)).set(0x20d, 8, null);
                // The same catalogSchema object is passed at positions 1, 3 and 4; position 5 gets
                // a Long of 0.
                fileSchema.set(283, 1, catalogSchema).set(275, 2, null).set(1051, 3, catalogSchema).set(1051, 4, catalogSchema).set(533, 5, new Long(0L));
                tokenSchema.set(283, 1, null).set(283, 2, null);
                accountSchema.set(281, 1, null).set(277, 2, null);
                folderSchema.set(1049, 1, null).set(1051, 2, accountSchema);
                messageSchema.set(281, 1, null).set(277, 2, null).set(283, 3, null).set(539, 4, null).set(539, 5, null);
                statusSchema.set(533, 1, null).set(533, 2, null).set(533, 3, null).set(533, 4, null);
                profileSchema.set(539, 1, null).set(537, 2, null).set(533, 3, null).set(533, 4, null).set(1051, 5, null).set(531, 6, null).set(536, 7, null).set(533, 8, null).set(537, 9, null).set(533, 10, null).set(533, 11, null).set(533, 12, null).set(533, 13, null).set(539, 14, null).set(537, 15, null);
                sessionSchema.set(539, 1, null).set(539, 2, null).set(539, 3, null);
                mailSchema.set(533, 1, null).set(537, 2, null).set(537, 3, null).set(533, 4, null).set(533, 5, null);
                contactSchema.set(537, 1, null).set(537, 2, null).set(533, 3, null);
                eventSchema.set(281, 1, null).set(537, 2, null).set(537, 3, null).set(537, 4, null).set(537, 5, null).set(539, 6, null).set(539, 7, null).set(537, 8, null);
                pollSchema.set(537, 1, null).set(537, 2, null).set(533, 3, null).set(533, 4, null).set(537, 5, null).set(533, 6, null);
                taskSchema.set(537, 1, null).set(537, 2, null);
                // requestSchema nests an inline schema named REQUEST_ELEMENT, which in turn nests
                // REQUEST_ELEMENT_KEY_ELEMENT at position 3. The inner chain closes before
                // .set(539, 6, null), so positions 6, 16 and 99 belong to REQUEST_ELEMENT, not to
                // the key element.
                requestSchema.set(1050, 1, (new CellBuffer("REQUEST_ELEMENT")).set(277, 2, null).set(1050, 3, (new CellBuffer("REQUEST_ELEMENT_KEY_ELEMENT")).set(277, 4, null).set(537, 5, null).set(539, 7, null).set(539, 8, null)).set(539, 6, null).set(531, 16, null).set(539, 99, null));
                // replySchema builds its own REPLY_ELEMENT; batchReplySchema builds a separate one
                // that also has positions 4 and 5.
                replySchema.set(277, 1, null).set(1050, 2, (new CellBuffer("REPLY_ELEMENT")).set(277, 3, null));
                detailSchema.set(281, 1, null).set(277, 2, null).set(536, 3, null).set(539, 4, null).set(539, 5, null);
                // These REQUEST_ELEMENT and key-element objects are new ones, distinct from those
                // in requestSchema and laid out differently: the key element sits at position 2
                // here, and position 8 nests detailSchema, which is filled just above.
                batchSchema.set(1050, 1, (new CellBuffer("REQUEST_ELEMENT")).set(1050, 2, (new CellBuffer("REQUEST_ELEMENT_KEY_ELEMENT")).set(277, 3, null).set(537, 4, null).set(539, 5, null).set(539, 6, null)).set(539, 8, detailSchema).set(539, 99, null));
                batchReplySchema.set(277, 1, null).set(1050, 2, (new CellBuffer("REPLY_ELEMENT")).set(277, 3, null).set(539, 4, null).set(1051, 5, null));
                logSchema.set(539, 1, null).set(539, 2, null).set(539, 3, null).set(539, 4, null).set(539, 99, null);
                searchSchema.set(283, 1, null).set(1051, 2, null).set(539, 3, null).set(1051, 4, null);
                // pingSchema alone passes MessageWriter.EMPTY as a value, at position 2, next to a
                // Long of 1 at position 1.
                pingSchema.set(535, 1, new Long(1L)).set(536, 2, MessageWriter.EMPTY).set(539, 3, null);
                itemSchema.set(277, 1, null).set(539, 2, null).set(1051, 3, null);
                // itemListSchema nests itemSchema at position 2.
                itemListSchema.set(277, 1, null).set(1051, 2, itemSchema).set(537, 3, null);
                pairSchema.set(279, 1, null).set(279, 2, null);
                rowSchema.set(281, 1, null).set(537, 2, null).set(533, 3, null).set(533, 4, null).set(533, 5, null);
                // rootSchema nests rowSchema at position 2 and carries a Long of 0 at position 3.
                rootSchema.set(275, 1, null).set(1051, 2, rowSchema).set(533, 3, new Long(0L));
    }
}
