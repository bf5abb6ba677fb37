/*
 * Drives an upload over a serial bootloader using STK500-style commands. connect starts a
 * PortReader thread on the input stream, synchronises, enters programming mode, checks a
 * three-byte reply, writes the page buffer through writePages and then sends the leave command.
 * Commands go straight to the output stream, while every reply byte comes through readByte from
 * the reader's current task, so connect must create the reader before any other method reads. The
 * shared flags inRecovery, syncOk and resetAttempted steer the timeout recovery in readReply and
 * the retry choices in connect and writePages. The state field records the outcome code.
 */
package programmer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public final class Stk500Programmer {

    /**
     * Counts replies whose first byte is not INSYNC (0x14). It stops growing once it passes 2, so
     * it tops out at 3, and trySync sets it back to 0 after a good sync.
     */
    public int errorCount = 0;
    /**
     * Counts failed address loads and page writes in writePages. Once it passes 10, the upload is
     * aborted; connect clears it before each write pass.
     */
    public int failureCount = 0;
    /**
     * Holds a percentage from 0 to 100, set only through setProgress. It is volatile so that a
     * thread polling it during an upload sees each update.
     */
    public volatile double progress = 0.0;
    /**
     * Set when a read timeout starts the recovery loop in readReply. While it is set, nested
     * timeouts do not start recovery again, and the retry branches in connect and writePages check
     * it.
     */
    public boolean inRecovery = false;
    /**
     * Set only when a sync succeeds after the reader reset done during recovery. trySync, connect
     * and writePages treat inRecovery plus syncOk as a recovered link and clear inRecovery.
     */
    public boolean syncOk = false;
    public boolean multiPass = false;

    /**
     * Holds the outcome code set by connect, retrySync and writePages: 2 and 3 while connecting, 4
     * while writing pages, 6 for success, 7 for an incomplete page buffer, 8 for a sync or
     * handshake failure, and 9 for a page failure.
     */
    public volatile int state = 1;
    /**
     * Wraps the image bytes. payload gives the total length, getChunk(offset) gives the page that
     * starts at a byte offset, and complete must be true before any page is written.
     */
    public final FrameParser pageBuffer;
    public PortReader reader;
    public Thread readerThread;
    public final OutputStream out;
    public final InputStream in;
    public boolean resetAttempted;
    /**
     * Holds page-write durations in milliseconds, added only for writes that were acknowledged.
     * connect replaces the list before each write pass.
     */
    public ArrayList<Long> timings;

    public Stk500Programmer(OutputStream out, InputStream in, byte[] pageBuffer) {
        this.pageBuffer = new FrameParser(pageBuffer);

        this.out = out;
        this.in = in;

        this.timings = new ArrayList<>();
    }

    /**
     * Reads a two-byte reply, INSYNC then a status byte, and returns true only if the status is
     * STK_OK (0x10). A -2 from readByte is not 0x14, so it counts as out of sync. The exceptions
     * thrown for checkDevice are not caught here or in connect, so they reach connect's caller.
     */
    public final boolean readReply(boolean checkDevice, byte expectedData, int timeoutSecs) {
        FrameParser.dumpByte(expectedData);

        // Proceed to read the result
        try {
            int result = readByte(timeoutSecs);
            if (result == -1) return false;

            if (result != 0x14) {
                if (errorCount > 2) return false;
                errorCount++;
                return false;
            }

            // else we got STK_INSYNC, now check for STK_OK
            result = readByte(timeoutSecs);
            if (result == -1) return false;

            byte data = (byte) result;

            // The device check accepts only the enter-programming-mode command byte 'P'. Any other
            // expected byte throws before the status is looked at.
            if (checkDevice) {
                if (expectedData != 'P') {
                    throw new IllegalArgumentException("Unhandled argument:" + (int) expectedData);
                }
                if (data == 0x13) throw new RuntimeException("STK_NODEVICE returned");
            }
            return data == 0x10;
        } catch (TimeoutException e) {
            // The first timeout starts recovery, and the recursive readReply calls made through
            // trySync skip this block. It makes up to 5 rounds of up to 500 steps. Each step
            // resends the sync bytes and sleeps 5 ms, so one round lasts at least about 2.5 s.
            if (!inRecovery) {
                inRecovery = true;
                syncOk = false;
                for (int i = 0; i < 5; i++) {
                    resetAttempted = false;
                    byte[] buffer = {0x30, 0x20};
                    boolean stateLogged = false;
                    for (int j = 0; ; j++) {
                        // After 500 steps with no reset, the reader is restarted and the reply
                        // counts as failed.
                        if (j >= 500) {
                            resetReader();
                            return false;
                        }
                        if (reader.currentTask.state == ReaderState.TIMEOUT_OCCURRED) {
                            // If the reader is not ready within 10 ms, the step ends early and no
                            // sync bytes are sent.
                            if (!waitForReader(10)) continue;
                            // If error and further recovery needed then attempt a reset.
                            if (reader.currentTask.poll() == -3) {
                                resetAttempted = true;
                                while (reader.currentTask.state != ReaderState.WAITING) ;
                                waitForReader(-1);
                                reader.reset();

                                try {
                                    synchronized (this) {
                                        wait(5);
                                    }
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }

                                if (trySync()) {
                                    syncOk = true;
                                    return false;  // go through regular retry with this reset
                                } else break;
                            }
                        } else if (!stateLogged) {
                            stateLogged = true;
                        }
                        try {
                            this.out.write(buffer);
                        } catch (IOException ex0) {
                            resetReader();
                            return false;
                        }
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
            return false;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Sends the sync pair and waits up to 2 s for OK. Besides a direct OK, it also returns true
     * when a timeout in the nested readReply recovered the link (inRecovery and syncOk both set);
     * it clears inRecovery in that case so later timeouts can start recovery again.
     */
    public final boolean trySync() {
        try {
            this.out.write(new byte[]{0x30, 0x20});
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        if (readReply(false, (byte) 0x30, 2)) {
            errorCount = 0;
            return true;
        } else if (!inRecovery || !resetAttempted || syncOk) {
            if (inRecovery) {
                if (syncOk) {
                    inRecovery = false;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs the whole upload and returns true only when the device acknowledges the leave command
     * with state 6. Every exit path stops the reader, except a successful retrySync followed by a
     * reply in the first step.
     */
    public final boolean connect() {
        reader = new PortReader(in);
        readerThread = new Thread(reader);
        readerThread.start();

        reader.start();

        //wait for initial reset
        while (reader.currentTask.state != ReaderState.WAITING) {
            // Busy wait
            try {
                Thread.sleep(2);
            } catch (InterruptedException ex) {
            }
        }
        waitForReader(-1);

        state = 2;

        inRecovery = false;
        resetAttempted = false;
        syncOk = false;

        state = 3;

        // Send sync sequences until we receive a valid reply
        if (!retrySync()) {
            stopReader();
            return false;
        }

        byte[] meta = new byte[]{0x41, (byte) 0x81, 0x20};

        // Makes up to 5 attempts. Each one enters programming mode, checks the three-byte reply,
        // writes the pages and leaves programming mode, with a retrySync between attempts.
        for (int i = 0; i < 5; i++) {
            byte[] cmd;
            {
                cmd = new byte[]{(byte) 0x50, (byte) 0x20};
                FrameParser.dumpHex(cmd);
            }

            boolean checkFails = true;
            try {
                this.out.write(cmd);
                if (readReply(true, (byte) 'P', 2)) {
                    checkFails = false;
                }
            } catch (IOException ex) {
            }

            if (checkFails) {
                // A failed enter command is retried unless recovery is still running without a
                // sync. In that case the loop ends with state 8.
                if (!inRecovery || syncOk) { // fail on enter progmode
                    if (inRecovery) inRecovery = false; // else we are in regular recovery; try again
                } else {
                    break;
                }
            } else {
                // write page loop
                if (!pageBuffer.complete) {
                    state = 7;
                    stopReader();
                    return false;
                }

                FrameParser.dumpHex(meta);
                try {
                    this.out.write(meta);

                    byte[] reply = new byte[3];
                    // Reply is three bytes: INSYNC, <value>, OK
                    int read = 0;
                    // Expects INSYNC, then any value byte, then OK. Any other first byte, a non-OK
                    // third byte, a timeout or an I/O error marks the check as failed.
                    while (read < 3) {
                        try {
                            int received = readByte(3);
                            reply[read] = (byte) received;
                            if (read == 0) {
                                if (received != 0x14) {
                                    FrameParser.dumpByte((byte) received);
                                    checkFails = true;
                                    break;
                                } else {
                                    read++;
                                    continue;
                                }
                            }

                            if (read == 1) {
                                read++; // do nothing in this case
                                continue;
                            }
                            if (read == 2) {
                                if (received == 0x10) {
                                    FrameParser.dumpByte((byte) received);
                                } else {
                                    checkFails = true;
                                }
                            }
                            break;
                        } catch (TimeoutException ex0) {
                            checkFails = true;
                            break;
                        } catch (IOException ex0) {
                            checkFails = true;
                            break;
                        }
                    }
                } catch (IOException ex) {
                    checkFails = true;
                }

                // A failed reply check gives state 9 while recovery is still running without a
                // sync, and state 8 otherwise.
                if (checkFails) {
                    if (inRecovery && !syncOk) {
                        state = 9;
                    } else {
                        if (inRecovery) inRecovery = false;
                        state = 8;
                    }
                    stopReader();
                    return false;
                }

                timings = new ArrayList<>();

                setProgress(0);
                failureCount = 0;
                multiPass = false;

                // A failed write pass leaves state at 9 but still goes on to the leave command,
                // unless recovery is still running without a sync.
                if (!writePages(true)) {
                    updateTimingStats();
                    state = 9;
                    if (!inRecovery || syncOk) {
                        if (inRecovery) inRecovery = false;
                    } else {
                        stopReader();
                        return false;
                    }
                }
                // Step through some short pauses while waiting to exit
                updateTimingStats();
                // Sends the leave command up to 3 times with a 1 s reply timeout. A state of 9 or
                // 10 set earlier is kept, so a failed page pass returns false even when the leave
                // is acknowledged.
                for (int j = 0; j < 3; j++) {
                    try {
                        this.out.write(new byte[]{0x51, 0x20});
                    } catch (IOException ex) {
                    }
                    if (readReply(false, (byte) 0x00, 1)) {
                        if (state != 10 && state != 9) state = 6;
                        // state 6 is success; 9 is a page that could not be written
                        stopReader();
                        return state == 6;
                    }
                    // An unrecovered timeout leaves this loop, so a retrySync and a new outer
                    // attempt follow.
                    if (inRecovery && !syncOk) break;
                    if (inRecovery) inRecovery = false;
                    // After three unanswered leave commands, state becomes 6, but the method still
                    // returns false.
                    if (j >= 2) {
                        if (state != 10 && state != 9) state = 6;
                        stopReader();
                        return false;
                    }
                }
            }

            if (!retrySync()) {
                stopReader();
                return false;
            }
        }

        state = 8;
        stopReader();
        return false;
    }

    /**
     * Gives the reader task up to about 50 ms to reach WAITING and returns -2 if it does not. It
     * then waits up to 10 ms for readiness, ignoring the result, and returns whatever the task's
     * read yields, including -1.
     */
    public final int readByte(int timeout) throws IOException, TimeoutException {
        long timeoutStart = System.currentTimeMillis();
        while (reader.currentTask.state != ReaderState.WAITING) {
            if (System.currentTimeMillis() - timeoutStart > 50) {
                return -2;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        waitForReader(10);
        return reader.currentTask.read();
    }

    /**
     * Makes up to three sync attempts, restarting the reader first whenever its task is not
     * WAITING. If all three fail, it sets state 8 and stops the reader.
     */
    public final boolean retrySync() {
        // Send sync sequences until we receive a valid reply
        for (int j = 0; j < 3; j++) {
            if (reader.currentTask.state != ReaderState.WAITING) resetReader();
            waitForReader(-1);
            // Send the sync sequence.
            if (trySync()) return true;
        }

        state = 8;
        reader.stop();
        return false;
    }

    /**
     * Restarts the reader task. It first waits, with no time limit, for the task to reach STOPPED,
     * then for it to reach WAITING. stop() or start() is requested again until one call returns
     * true.
     */
    public final void resetReader() {
        boolean stopRequested = false;
        boolean startRequested = false;
        while (reader.currentTask.state != ReaderState.STOPPED) {
            if (!stopRequested) {
                stopRequested = reader.currentTask.stop();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        waitForReader(-1);

        while (reader.currentTask.state != ReaderState.WAITING) {
            if (!startRequested) {
                startRequested = reader.currentTask.start();
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        waitForReader(-1);
    }

    /**
     * Only the truncated integer part is compared. A value of 150.0 is stored as 100, while 100.5
     * is stored unchanged.
     */
    public final void setProgress(double value) {
        int percent = (int) value;
        if (percent > 100) value = 100;
        else if (percent < 0) value = 0;
        this.progress = value;
    }

    /**
     * Spins with no sleep until the task is STOPPED. If that takes more than 10 s, it stops the
     * reader thread and returns at once. Otherwise it waits up to 5 s for readiness and flags the
     * reader as stopped.
     */
    public final void stopReader() {
        long t0 = System.currentTimeMillis();
        boolean stopRequested = false;
        while (reader.currentTask.state != ReaderState.STOPPED) {
            if (System.currentTimeMillis() > t0 + 10000) {
                readerThread.stop();
                return;
            }
            if (!stopRequested) {
                stopRequested = reader.currentTask.stop();
            }
        }

        waitForReader(5000);

        if (this.reader.currentTask.state == ReaderState.STOPPED) {
            reader.stopRequested = true;
        }
    }

    /**
     * Walks the payload by byte offset j, one page per step, and moves j forward only after the
     * device acknowledges a write. A failed page is sent again until failureCount passes 10, and
     * then the method returns false. A missing or empty chunk ends the pass with true.
     */
    public final boolean writePages(boolean waitForResponse) {
        state = 4;
        int j = 0;
        while (j < pageBuffer.payload.size()) {
            if (failureCount > 10) {
                return false;
            }

            byte[] dataPage;
            try {
                dataPage = this.pageBuffer.getChunk(j);
            } catch (IndexOutOfBoundsException ex) {
                dataPage = new byte[0];
            }
            FrameParser.dumpHex(dataPage);

            int dataPageSize = dataPage.length;
            if (dataPageSize == 0) return true;
            // Load the word address of the page, retrying a few times
            boolean replyFails = true;
            // Makes up to four tries to load the page address.
            for (int i = 1; i < 5; i++) {
                // The load address is a word address, low byte first. For example, j = 512 gives
                // val = 256, so the command is 0x55, 0x00, 0x01, 0x20.
                int val = j / 2;
                byte[] cmdLoadAddress = new byte[2];
                cmdLoadAddress[1] = (byte) (val & 0xFF);
                cmdLoadAddress[0] = (byte) ((val >> 8) & 0xFF);

                byte[] cmdFull = new byte[]{(byte) 0x55, cmdLoadAddress[1], cmdLoadAddress[0], (byte) 0x20};
                FrameParser.dumpHex(cmdFull);
                try {
                    this.out.write(cmdFull);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    failureCount++;
                    continue;
                }
                if (readReply(false, (byte) 0x00, 1)) replyFails = false;
                if (!replyFails) break;
                failureCount++;
            }
            // A page whose address was not loaded is not written; the page is tried again
            if (replyFails) continue;

            if (!waitForResponse) {
                throw new IllegalArgumentException("Does not support reading from EEPROM.");
            }

            // Builds the page-write frame: 0x64, the length high byte, the length low byte, 'F',
            // the data, then 0x20. A 128-byte page makes a 133-byte frame with length bytes 0x00
            // and 0x80.
            byte[] cmdMem = new byte[dataPageSize + 5];

            cmdMem[0] = (byte) 0x64;
            cmdMem[1] = (byte) ((dataPageSize >> 8) & 0xFF);
            cmdMem[2] = (byte) (dataPageSize & 0xFF);
            cmdMem[3] = 'F';

            for (int k = 0; k < dataPageSize; k++) {
                cmdMem[k + 4] = dataPage[k];
            }
            cmdMem[4 + dataPageSize] = 0x20;

            FrameParser.dumpHex(cmdMem);
            FrameParser.dumpHex(dataPage);

            boolean readReplyOk = false;
            try {
                this.out.write(cmdMem);

                long tStart = System.currentTimeMillis();
                readReplyOk = readReply(false, (byte) 0x64, 6);
                if (readReplyOk) timings.add(System.currentTimeMillis() - tStart);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (readReplyOk) {
                j += dataPageSize;
                // Progress is scaled to 50 when multiPass is set. For example, 1024 of 4096 bytes
                // gives 25.0, or 12.5 when multiPass is set.
                setProgress((double) j / pageBuffer.payload.size() * (multiPass ? 50.0 : 100.0));
            } else {
                // Failed write; retry the same page
                if (inRecovery && syncOk) {
                    inRecovery = false;
                }
                failureCount++;
            }
        }
        return true;
    }

    /**
     * Polls the reader's readiness every 1 ms. A timeout of zero or less waits with no limit;
     * otherwise it returns false once the limit is passed.
     */
    public final boolean waitForReader(long timeoutMillis) {
        long t0 = System.currentTimeMillis();
        while (!reader.isReady()) {
            if (timeoutMillis > 0) {
                if (System.currentTimeMillis() - t0 > timeoutMillis) return false;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Scans the recorded page-write times for the minimum, maximum and sum. The average is
     * computed only when at least one time was recorded, which avoids dividing by zero.
     */
    public final void updateTimingStats() {
        int n = timings.size();
        long min = Long.MAX_VALUE;
        long max = 0;
        long sum = 0;
        for (int i = 0; i < timings.size(); i++) {
            long t = timings.get(i);
            if (t > max) max = t;
            if (t < min) min = t;
            sum += t;
        }
        if (n != 0) {
            long avg = sum / n;
        }
    }
}
