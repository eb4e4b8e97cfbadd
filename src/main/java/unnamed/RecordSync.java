/*
 * Bundles several separate roles in one class. Each role is chosen by the constructor that built
 * the object and uses only the fields that constructor sets. Built from a CommandTable and a
 * LocationReporter, it is a task whose run passes a localized string to setUrl. Built from two
 * LongLists, it serializes added and removed ids and reads back a status message. Built from two
 * Callbacks, it takes text or error codes for an entry. Built from a LocationHistoryView, it
 * orders entries by resolved state, distance and name.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

 public class RecordSync
    implements PairComparator, Storable, Listener, TextSink, Runnable
 {
        public static DateEntryScreen getTarget(RecordSync proxy)
        {
            return proxy.target;
        }

        public int getIndex() {
                return 54;
        }

        public boolean isSelected() {

                 return false;
        }

        public boolean isVisible2() {

                 return true;
        }

        public boolean isEnabled() {

                 return true;
        }

        /**
         * Reverses the usual order: compareLong(3, 5) gives 1, compareLong(5, 3) gives -1 and
         * equal values give 0, so sorting with it puts larger values first.
         */
        public static int compareLong(long a, long b){
                 return a <= b ? (a < b ? 1 : 0) : -1;
        }
    private LocationHistoryView config;
    private LocationReporter context;
    private LongList addedItems;
    private Callback entry;
    private Callback item;
    private LongList removedItems;
    private LocationHistoryView source;
    private CommandTable listener;
    private DateEntryScreen target;

    public RecordSync(String s, LocationHistoryView view){
                 // Delegates first and then also stores the view as source, so config and source
                 // hold the same view; compareEntries depends on source being set this way.
                 this(s, view, "ds");
                 source = view;
    }

    public RecordSync(String s, LocationHistoryView view, String s1){
                 config = view;
    }

    public RecordSync(LongList a, LongList b, CommandTable command, DateEntryScreen dialog){
                 addedItems = a;
                 removedItems = b;
                 listener = command;
                 target = dialog;
    }

    public RecordSync(CommandTable command, LocationReporter base){
                 listener = command;
                 context = base;
    }

    public RecordSync(Callback item, Callback entry){
                 this.item = item;
                 this.entry = entry;
    }

    public void run(){
                 context.setUrl(LocationReporter.getLocalizedString(176), 2);
    }

    public void runTask(){
                 // Hands this object itself, not a new task, to the command table.
                 listener.handle(this);
    }

    public void flush()
    {
        // As a TextSink this class accepts only writeText and writeCode; flush and writeLabel
        // throw IllegalStateException.
        throw new IllegalStateException();
    }

    public void writeLabel(String s)
    {
        throw new IllegalStateException();
    }

    public void writeText(String s)
    {
        // Uses the text as both the entry's label and its title, resets its rank to 0, then
        // reloads the entries of the item's owner.
        entry.info.setLabel(s);
        entry.setTitle(s);
        entry.info.setRank(0);
        LocationHistoryView.reloadEntries(Callback.owner(item));
    }

    public void writeCode(int code)
    {
        // Codes 3 and 7 each pick their own localized message; every other code, including 0,
        // falls back to a general one. All three are shown through the item owner's event bus.
        switch(code)
        {
        case 3:
            Callback.owner(item).eventBus.showMessage(LocationReporter.getLocalizedString(178), 0);
            break;

        case 7:
            Callback.owner(item).eventBus.showMessage(LocationReporter.getLocalizedString(205), 0);
            break;

        default:
            Callback.owner(item).eventBus.showMessage(LocationReporter.getLocalizedString(151), 0);
            break;
        }
    }
    private static GeoPoint getAttachment(Callback pair){
                 // Yields null when the callback, its info or its position is missing, so callers
                 // test a single value.
                 return pair == null || pair.info == null || pair.info.getPosition() == null ? null : pair.info.getPosition();
    }

    public boolean readFrom(DataInput in){
                 MessageWriter root = MessageWriter.readMessage(Schema.labelNameDescriptor, in);
                 // A missing field 1 reads as -1 and therefore takes the default branch below;
                 // field is read from the nested message at position 2, also defaulting to -1.
                 int payload = MessageWriter.readInt(root, 1, -1);
                 int field = MessageWriter.readInt(root.getMessage(2), 1, -1);
                 // Payload 0 only queues a RefreshTask; any other value queues Bounds and passes
                 // field to AuthManager.reportResult. Tasks are queued only when target was set by
                 // the LongList constructor, and the method returns true in both branches.
                 switch(payload){
        case 0:
                          if(target != null){
                                           listener.handle(new RefreshTask(this));
                          }
                 return true;
                 default:
                          if(target != null){
                                           listener.handle(new Bounds(this));
                          }
                          AuthManager.reportResult(field, listener);
                 return true;
         }
    }
    public void writeTo(DataOutput out) throws IOException{
                 MessageWriter contents = new MessageWriter(Schema.ratioDescriptor);
                 if(addedItems != null){
                          int i = 0;
                          // Each added id goes under tag 1 and each removed id under tag 2, in
                          // list order; a null list contributes nothing.
                          for(int n = addedItems.size; i < n; i++)
                                   contents.add(1, addedItems.get(i));
                 }
                 if(removedItems != null){
                          int j = 0;
                          for(int count = removedItems.size; j < count; j++)
                                   contents.add(2, removedItems.get(j));
                 }
                 // The message size is written as a four-byte int prefix ahead of the body. The
                 // cast requires out to also be an OutputStream, such as a DataOutputStream, or it
                 // throws ClassCastException.
                 out.writeInt(contents.size());
                 contents.writeTo((OutputStream)out);
    }
    public int compareEntries(Callback a, Callback b){
                 // Entries with a position sort before those without. Two positioned entries sort
                 // nearest first to the origin from source.refreshRoute(), when that origin
                 // exists. Ties and all other cases fall back to name order; for example,
                 // distances of 100 for a and 300 for b give -1.
                 GeoPoint origin = getAttachment(source.refreshRoute());
                 GeoPoint pointA = getAttachment(a);
                 GeoPoint pointB = getAttachment(b);
                 if(pointA == null || pointB == null){
                          if(pointA != null)
                                   return -1;
                          return pointB != null ? 1 : a.info.getName().compareTo(b.info.getName());
                 }
                 if(origin != null){
                          long distanceA = pointA.distanceTo(origin);
                          long distanceB = pointB.distanceTo(origin);
                          if(distanceA < distanceB)
                                   return -1;
                          if(distanceA > distanceB)
                                   return 1;
                 }
                 return a.info.getName().compareTo(b.info.getName());
    }
    public final int compare(Object a, Object b){
                 // The arguments are Integer child indexes into config; index 0 is placed first,
                 // and it is tested on a before b.
                 int i = ((Integer)a).intValue();
                 int j = ((Integer)b).intValue();
                 if(i == 0)
                          return -1;
                 if(j == 0){
                          return 1;
                 } else {
                          Callback first = config.childAt(i);
                          Callback second = config.childAt(j);
                          // Resolved children sort before unresolved ones; two resolved children
                          // go through compareEntries, and two unresolved ones are ordered by
                          // name.
                          if(first.isResolved())
                                   if(second.isResolved())
                                            return compareEntries(first, second);
                                   else
                                            return -1;
                          return second.isResolved() ? 1 : first.info.getName().compareTo(second.info.getName());
                 }
    }
}
