// Stand-in for the phone's security policy for a trusted (signed) program: the phone grants it
// the JSR-75 file permissions, read and write, outright. MicroEmulator 2.0.4 answers "may ask"
// (-1) for every permission and has no option to grant one, while the program keeps its records
// in the phone's files only when both are granted. It goes on the emulator's command line after
// the emulator's own file system: --impl org.microemu.cldc.file.FileSystem --impl phone.TrustedFiles
package phone;

import java.lang.reflect.Method;
import java.util.Map;

import org.microemu.microedition.ImplementationInitialization;

public class TrustedFiles implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        try {
            // The emulator's permission table, whose jar is not on the build's compile path.
            Method grant = Class.forName("org.microemu.app.util.MIDletSystemProperties")
                    .getMethod("setPermission", String.class, int.class);
            grant.invoke(null, "javax.microedition.io.Connector.file.read", 1);
            grant.invoke(null, "javax.microedition.io.Connector.file.write", 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no permission table to grant the files in", e);
        }
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
