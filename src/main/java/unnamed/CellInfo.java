/*
 * Holds one reading of a radio cell's identity and signal values, and serializes it into two
 * messages. The current reading comes from a static HttpRequest source through getCurrent. With no
 * source, a lazily created placeholder is returned whose cell id is -1, so isKnown reports false
 * for it. Equality and hashing use only cellId and lac, so two readings of the same cell taken at
 * different times compare equal. getPrimaryData nests the identity fields under field 1 of a
 * message that carries the timestamp in field 2, while getSecondaryData holds the radio values.
 */
package unnamed;

public final class CellInfo {
   private final String carrierName;
   public final int cellId;
   public final int lac;
   private final int signalLevel;
   private final int timingAdvance;
   private final int networkType;
   private final int neighbourCount;
   public final int mnc;
   public final int mcc;
   public final long timestamp;
   private static HttpRequest provider = null;
   /**
    * True by default; setProvider sets it to whether a source was given, and disable clears it.
    */
   private static boolean enabled = true;
   private static CellInfo emptyInstance = null;

   public final int hashCode() {
      // Uses the same two fields as equals, so equal readings hash alike; for example cellId 10
      // and lac 3 give 10 * 29 + 3 = 293.
      return this.cellId * 29 + this.lac;
   }

   public static boolean isEnabled() {
      return enabled;
   }

   public static void disable() {
      enabled = false;
   }

   public static void setProvider(HttpRequest source) {
      enabled = true;
      if(source == null) {
         enabled = false;
      }

      provider = source;
      // Reads once through the new source right away; the returned reading is discarded.
      getCurrent();
   }

   public static CellInfo getEmpty() {
      if(emptyInstance == null) {
         // Every identity and radio value is -1 and the carrier is null; the timestamp is taken on
         // the first call and reused afterwards, because the instance is cached.
         emptyInstance = new CellInfo((String)null, -1, -1, -1, -1, -1, -1, -1, -1, -1, System.currentTimeMillis());
      }

      return emptyInstance;
   }

   public static CellInfo getCurrent() {
      return provider == null?getEmpty():provider.readCellInfo();
   }

   public final boolean isKnown() {
      return this.cellId != -1;
   }

   public final boolean equals(Object other) {
      // The same reference is equal at once; otherwise the class must match exactly and both
      // cellId and lac must agree.
      if(this != other) {
         if(other == null || this.getClass() != other.getClass()) {
            return false;
         }

         CellInfo cell = (CellInfo)other;
         if(this.cellId != cell.cellId || this.lac != cell.lac) {
            return false;
         }
      }

      return true;
   }

   /**
    * Carries only the radio fields. The identity fields and timestamp go in getPrimaryData instead.
    */
   public final MessageWriter getSecondaryData() {
      MessageWriter record = new MessageWriter(ProtocolSchemas.mailSchema);
      record.setInt(4, this.timingAdvance);
      record.setInt(5, this.signalLevel);
      record.setInt(1, this.networkType);
      record.set(2, this.carrierName);
      return record;
   }

   public final MessageWriter getPrimaryData() {
      MessageWriter message = new MessageWriter(ProtocolSchemas.fileSchema);
      message.setInt(2, this.timestamp);
      MessageWriter cell = new MessageWriter(ProtocolSchemas.catalogSchema);
      cell.setInt(2, this.cellId);
      cell.setInt(1, this.lac);
      cell.setInt(3, this.mcc);
      cell.setInt(4, this.mnc);
      cell.setInt(5, this.neighbourCount);
      // The identity fields go inside a nested message rather than directly into the outer one.
      message.set(1, cell);
      return message;
   }

   // The fifth argument is accepted but not stored.
   private CellInfo(String carrierName, int networkType, int cellId, int lac, int unusedValue, int mnc, int mcc, int signalLevel, int timingAdvance, int neighbourCount, long timestamp) {
      this.carrierName = carrierName;
      this.cellId = cellId;
      this.lac = lac;
      this.mnc = mnc;
      this.mcc = mcc;
      this.signalLevel = signalLevel;
      this.timingAdvance = timingAdvance;
      this.networkType = networkType;
      this.neighbourCount = neighbourCount;
      this.timestamp = timestamp;
   }

   public static CellInfo create(String carrierName, int networkType, int cellId, int lac, int unusedValue, int mnc, int mcc, int signalLevel, int timingAdvance, int neighbourCount, long timestamp) {
      return new CellInfo(carrierName, networkType, cellId, lac, unusedValue, mnc, mcc, signalLevel, timingAdvance, neighbourCount, timestamp);
   }

   public static CellInfo create(String carrierName, int networkType, int cellId, int lac, int unusedValue, int mnc, int mcc, int signalLevel, int timingAdvance, int neighbourCount) {
      // Same as the other overload, but stamps the reading with the current time.
      return new CellInfo(carrierName, networkType, cellId, lac, unusedValue, mnc, mcc, signalLevel, timingAdvance, neighbourCount, System.currentTimeMillis());
   }
}
