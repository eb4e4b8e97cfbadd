/*
 * Keeps one shared instance that tracks a nesting depth and its peak, a latched memory flag and
 * six TimingStats sets. push() deepens the depth and marks each level through ChildList, and
 * reset() clears depth, flag and active but keeps the peak, so isZeroMaxDepth() stays false after
 * any push. flush() hands all six sets to ChildList.
 */
package unnamed;

public final class NetState {

   private static final NetState instance = new NetState();
   private final TimingStats set1 = new TimingStats();
   private final TimingStats set2;
   private final TimingStats set3 = new TimingStats();
   private final TimingStats set4;
   private final TimingStats set5;
   private final TimingStats set6;
   private int depth;
   private boolean flag;
   public boolean active;
   private int maxDepth;


   public static int getDefaultLevel() {
      return 0;
   }

   public static boolean isEnabled() {
      return true;
   }

   public final boolean checkFlag() {
      return this.updateFlag();
   }

   public final boolean isZeroDepth() {
      return this.depth <= 0;
   }

   public final boolean isZeroMaxDepth() {
      return this.maxDepth <= 0;
   }

   public final int getLevel() {
      return this.depth > 0?1:2;
   }

   public final boolean isShallow() {
      return this.depth <= 1;
   }

   private boolean updateFlag() {
      // The |= latches the flag: once memorySize reaches 16384 it stays true until reset(), even
      // if memory later drops.
      this.flag |= Dispatcher.getInstance().memorySize >= 16384;
      return this.flag;
   }

   private NetState() {
      this.set2 = new TimingStats();
      this.set4 = new TimingStats();
      this.set5 = new TimingStats();
      this.set6 = new TimingStats();
      this.reset();
   }

   public final TimingStats select(boolean first, boolean primary) {
      // set1 and set2 serve the primary side, set3 and set4 the other, and first picks the first
      // set of each pair.
      return primary?(first?this.set1:this.set2):(first?this.set3:this.set4);
   }

   public final TimingStats selectByFlag(boolean first) {
      return first?this.set5:this.set6;
   }

   public final String getStatus() {
      // Example: at depth 0 with the flag clear this gives 2-0,m0,F,nT,Sn,Fr; the last part is
      // always Fr.
      return "" + this.getLevel() + "-" + 0 + ",m" + this.depth + "," + (this.isShallow()?"F,":"nF,") + (this.updateFlag()?"T,":"nT,") + (this.updateFlag()?"Fn,":"Sn,") + (1 == 0?"Sr":"Fr");
   }

   public final void push(TileRenderer renderer) {
      while(true) {
         // Each pass adds a level: depth 1 marks t, and depth 2 marks f only if the renderer is
         // ready, else the loop adds another level. Example: from depth 1 with an unready
         // renderer, depth ends at 3 and is marked dirty.
         ++this.depth;
         this.maxDepth = Math.max(this.maxDepth, this.depth);
         switch(this.depth) {
         case 1:
            ChildList.mark(this.depth, "t");
            return;
         case 2:
            if(renderer.ready) {
               ChildList.mark(this.depth, "f");
               return;
            }
            break;
         default:
            this.markDirty();
            return;
         }
      }
   }

   public final void markDirty() {
      this.active = true;
      ChildList.mark(this.depth, "d");
   }

   public final void reset() {
      this.flag = false;
      this.active = false;
      this.depth = 0;
   }

   public final void flush() {
      ChildList.flush(this.set1, this.set3, this.set2, this.set4, this.set5, this.set6);
   }

   public static NetState getInstance() {
      return instance;
   }
}
