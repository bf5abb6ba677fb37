// Stand-in for the Bluetooth link to the LBB box, a Robolectric shadow of BluetoothSocket.
package box;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Bluetooth link: a Robolectric shadow of BluetoothSocket whose connect opens a
 * link to LbbBox.box and whose streams are that link's. Robolectric's own socket pipes break
 * once the thread that last wrote ends, and the app's workers are short threads.
 */
@Implements(BluetoothSocket.class)
public class ShadowLbbSocket {
    private LbbBox.Link link;

    @Implementation
    protected void connect() throws IOException {
        link = LbbBox.box.open();
    }

    @Implementation
    protected InputStream getInputStream() {
        return link.in;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return link.out;
    }

    @Implementation
    protected boolean isConnected() {
        return link != null && !link.in.closed;
    }

    @Implementation
    protected void close() {
        if (link != null) link.close();
    }
}
