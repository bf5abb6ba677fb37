// Stand-in for the LBB box (a device, not part of this project): see the class comment below.
package box;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bluetooth.BluetoothWorker;

/**
 * Stand-in for the LBB box, a device that is not part of this project. It answers the app's
 * protocol from its own state: live values that change with each reply, a tuning table with an
 * EEPROM copy, the emulate and calibrate flags and a sweep through the modes. A link that opens
 * with the STK500 sync command talks to its bootloader instead, which keeps the flash pages
 * written, so an upload can be checked. The app reaches it through ShadowLbbSocket.
 */
public final class LbbBox {
    public static volatile LbbBox box = new LbbBox();

    public static final long SWEEP_STEP_MS = 150;

    public volatile boolean reachable = true, muted = false;
    // A command that this box takes without an answer, as a muted box takes all, or null
    public volatile String quietOn = null;
    public int[] version = {3, 1, 0};
    public int mode = 2, load = 500, speed = 60, rpm = 2400, offset = 0, throttle = 40, counter = 0;
    // Five rpm, five values, two idle values and the curve, as the tuning reply sends them
    public int[] table = {1000, 2000, 3000, 4000, 5000, 10, 20, 30, 40, 50, 800, 900, 1};
    public int[] eeprom = table.clone();
    public boolean emulate = false, calibrate = false;
    public long sweepStart = -1;
    // Copied on each write, so a test can read it while the link adds to it
    public final List<String> commands = new CopyOnWriteArrayList<>();
    // Flash pages written through the bootloader, by byte address
    public final TreeMap<Integer, byte[]> flash = new TreeMap<>();
    public boolean leftProgramming = false;
    // The bootloader command that this box answers with FAILED in place of OK, or -1
    public volatile int refused = -1;

    public synchronized Link open() throws IOException {
        if (!reachable) throw new IOException("LBB unreachable");
        return new Link();
    }

    synchronized void answer(String command, Pipe reply) {
        commands.add(command);
        if (muted || quietOn != null && command.startsWith(quietOn)) return;
        String[] words = command.split(" ");
        switch (words[0]) {
            case "bt_data":
                long sweep = sweepStep();
                reply.put(sweep >= 0 ? (int) sweep : mode, 1).put(load, 4).put(speed, 2).put(rpm, 2).put(offset + 1000, 2).put(throttle, 2).put(counter, 1);
                counter = (counter + 1) & 0xFF;
                throttle = (throttle + 7) % 101;
                rpm = 800 + 40 * throttle;
                break;
            case "version":
                for (int part : version) reply.put(part, 1);
                break;
            case BluetoothWorker.TUNING_READ:
            case BluetoothWorker.EEPROM_READ:
                for (int value : words[0].equals(BluetoothWorker.TUNING_READ) ? table : eeprom) reply.put(value, 2);
                break;
            case BluetoothWorker.TUNING_WRITE:
                for (int i = 1; i < words.length; i++) table[i - 1] = Integer.parseInt(words[i]);
                reply.put(1, 1);
                break;
            case BluetoothWorker.COMMIT:
                eeprom = table.clone();
                reply.put(1, 1);
                break;
            case BluetoothWorker.SWEEP_START:
                sweepStart = System.currentTimeMillis();
                reply.put(1, 1);
                break;
            case BluetoothWorker.SWEEP_STATUS:
                long step = sweepStep();
                reply.put(step >= 0 ? (int) step : mode, 1).put(step >= 0 ? 1 : 0, 1);
                break;
            case BluetoothWorker.SWEEP_STOP:
                sweepStart = -1;
                reply.put(1, 1);
                break;
            case BluetoothWorker.EMULATE:
                emulate = words[1].equals("1");
                reply.put(emulate ? 1 : 0, 1);
                break;
            case BluetoothWorker.CALIBRATE:
                calibrate = words[1].equals("1");
                reply.put(calibrate ? 1 : 0, 1);
                break;
            default:
                break;
        }
    }

    // The mode a running sweep is in, or -1: it steps through the eight modes, then ends
    long sweepStep() {
        long step = sweepStart < 0 ? -1 : (System.currentTimeMillis() - sweepStart) / SWEEP_STEP_MS;
        if (step > 7) sweepStart = step = -1;
        return step;
    }

    // One STK500 command, complete in bytes; answers INSYNC (value) OK, FAILED for a refused one, or NOSYNC
    synchronized void program(byte[] c, Pipe reply) {
        commands.add(String.format("%02x", c[0]));
        if (muted) return;
        if (c[c.length - 1] != 0x20) {
            reply.put(0x15, 1);
            return;
        }
        reply.put(0x14, 1);
        if (c[0] == 0x41) reply.put(c[1] == (byte) 0x81 ? 4 : 3, 1);
        if (c[0] == refused) {
            reply.put(0x11, 1);
            return;
        }
        if (c[0] == 0x55) loadAddress = ((c[1] & 0xFF) | (c[2] & 0xFF) << 8) * 2;
        if (c[0] == 0x64) flash.put(loadAddress, Arrays.copyOfRange(c, 4, c.length - 1));
        if (c[0] == 0x51) leftProgramming = true;
        reply.put(0x10, 1);
    }

    private int loadAddress = 0;

    // Length of the STK500 command that starts the buffer, or 0 while it is not known yet
    static int commandLength(byte[] b, int n) {
        switch (b[0]) {
            case 0x41: return 3;
            case 0x55: return 4;
            case 0x64: return n < 3 ? 0 : ((b[1] & 0xFF) << 8 | (b[2] & 0xFF)) + 5;
            default: return 2;
        }
    }

    /** One open link: the app writes frames to out and reads the answers from in. */
    public final class Link {
        public final Pipe in = new Pipe();
        private final byte[] buffer = new byte[1024];
        private int count = 0;
        private Boolean bootloader = null;

        public final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                if (in.closed) throw new IOException("Link closed");
                if (bootloader == null) bootloader = b == 0x30;
                buffer[count++] = (byte) b;
                if (bootloader) {
                    int length = commandLength(buffer, count);
                    if (length > 0 && count == length) {
                        program(Arrays.copyOf(buffer, count), in);
                        count = 0;
                    }
                } else if (count == (buffer[0] & 0xFF) + 1) {
                    answer(new String(buffer, 1, count - 1), in);
                    count = 0;
                }
            }
        };

        public void close() {
            in.close();
        }
    }

    /** The box-to-app direction: bytes wait here until the app reads them. */
    public static final class Pipe extends InputStream {
        private final ArrayDeque<Byte> bytes = new ArrayDeque<>();
        volatile boolean closed = false;

        // Appends value as size big-endian bytes
        synchronized Pipe put(int value, int size) {
            for (int k = size - 1; k >= 0; k--) bytes.add((byte) (value >> (8 * k)));
            notifyAll();
            return this;
        }

        @Override
        public synchronized void close() {
            closed = true;
            notifyAll();
        }

        @Override
        public synchronized int available() throws IOException {
            if (closed) throw new IOException("Link closed");
            return bytes.size();
        }

        @Override
        public synchronized int read() throws IOException {
            while (bytes.isEmpty()) {
                if (closed) return -1;
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return bytes.poll() & 0xFF;
        }
    }
}
