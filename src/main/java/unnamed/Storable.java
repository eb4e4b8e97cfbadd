package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Object that can be written to and read back from data streams.
 */
public interface Storable {

    boolean readFrom(DataInput source) throws IOException;

    void writeTo(DataOutput destination) throws IOException;

    boolean isEnabled();

    boolean isVisible2();

    boolean isSelected();

    int getIndex();


}
