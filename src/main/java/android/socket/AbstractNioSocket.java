/*
 * Non-blocking TCP client base that races connections to several server addresses and keeps the
 * first to finish. connect posts a task to a single worker thread; runConnectionLoop opens and
 * registers one channel per address, waits for OP_CONNECT, then runs a select loop. That loop
 * flushes queued outgoing buffers and hands reads to the subclass readFrame. send may run on any
 * thread: it encodes, queues under writeLock, turns on OP_WRITE and wakes the selector. The
 * volatile state is shared between callers and the worker, and close sets CLOSED_LOCALLY so the
 * loop stops and the failure callback is skipped.
 */
package android.socket;

import com.ixravel.commons.ExceptionFormatter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.socket.SocketPacket;
import com.ixravel.core.socket.ServerAddress;
import com.ixravel.core.socket.SocketCallback;
import com.ixravel.core.socket.SocketConnection;
import com.ixravel.logic.socket.MessageRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractNioSocket implements SocketConnection {

    private final SocketCallback listener;
    /**
     * Process-wide tallies of channels removed, closed and added across all instances; they only
     * feed the log line in closeAllChannels.
     */
    private static int removedChannelCount = 0;
    private static int closedChannelCount = 0;
    private static int addedChannelCount = 0;
    /**
     * The channel that won the connection race, null until finishConnect succeeds; send and
     * prefixWithRemote read it from other threads.
     */
    private SocketChannel channel;
    /**
     * Runs the connect task and the posted channel cleanup one after another, so cleanup for one
     * loop never overlaps that loop.
     */
    private LooperThread worker = new LooperThread("ChatNioSocket");
    private Selector selector;
    /**
     * Outgoing frames waiting for OP_WRITE, filled by send and drained in order by flushPending.
     * It is cleared on connect and on close, so data queued before a connection is not sent on it.
     */
    private final BlockingDeque<ByteBuffer> pendingBuffers = new LinkedBlockingDeque<>();
    /**
     * Pairs queuing plus enabling OP_WRITE with the empty check in disableWriteIfEmpty, so a
     * buffer added between a flush and the disable keeps write interest on.
     */
    private final Object writeLock = new Object();
    /**
     * Numbers each connect task for log lines only.
     */
    private final AtomicInteger taskCounter = new AtomicInteger();
    /**
     * Written from caller threads and read by the worker; the loops keep running only while this
     * is CONNECTING or CONNECTED.
     */
    private volatile State state = State.NOT_STARTED;
    /**
     * Every channel opened by configureChannel, so cleanup can also close the connect attempts
     * that lost.
     */
    private volatile List<SocketChannel> openChannels = new ArrayList<>();

    /**
     * CLOSED_LOCALLY marks a close requested through close(); shutdown leaves it in place, and
     * notifyClosed uses it to skip the failure callback.
     */
    private enum State {
        NOT_STARTED,
        CONNECTING,
        CONNECTED,
        CLOSED_LOCALLY
    }

    public AbstractNioSocket(SocketCallback listener) {
        this.listener = listener;
    }

    @Override
    public void close() {
        Logger2.logInfo(prefixWithRemote("closing locally"));
        // Setting CLOSED_LOCALLY before shutdown makes isActive false so the loops stop, and keeps
        // shutdown from lowering the state to NOT_STARTED.
        setState(State.CLOSED_LOCALLY);
        shutdown();
    }

    @Override
    public void connect(final List<ServerAddress> serverAddresses) {
        // A request made while CONNECTING or CONNECTED is dropped rather than queued.
        if (!isDisconnected()) {
            Logger2.logInfo("The socket is already connecting or connected, ignore connect request");
            return;
        }

        final int taskId = taskCounter.incrementAndGet();
        // Everything below runs on the worker. The finally resets to NOT_STARTED only after
        // runConnectionLoop's own notifyClosed has seen the earlier state, so connect can be
        // called again afterwards.
        worker.post(() -> {
            Logger2.logInfo(prefixWithRemote(String.format(Locale.ENGLISH,
                    "[task %d] starting task", taskId)));

            try {
                // Sets CONNECTING before the loop starts; a listener that throws here is logged
                // and does not stop the attempt.
                notifyConnecting(this);
            } catch (Throwable e) {
                Logger2.logWarning(prefixWithRemote(String.format(Locale.ENGLISH,
                        "[task %d] connecting: %s", taskId, ExceptionFormatter.format(e))));
            }

            try {
                runConnectionLoop(serverAddresses);
            } catch (Throwable e) {
                Logger2.logWarning(prefixWithRemote("handleSocketEvents Throwable: " + ExceptionFormatter.format(e)));
            } finally {
                setState(State.NOT_STARTED);
                Logger2.logInfo(prefixWithRemote(String.format(Locale.ENGLISH,
                        "[task %d] stopping task", taskId)));
            }
        });
    }

    @Override
    public void send(final byte[] bytes, final byte commandId) {
        if (bytes == null) {
            Logger2.logWarning(prefixWithRemote("Writing error, bytes is null"));
            return;
        }

        boolean isConnected;
        // With no connected channel the data is dropped; nothing is buffered for a later
        // connection.
        if (channel == null || !channel.isConnected()) {
            isConnected = false;
        } else {
            isConnected = true;
        }
        if (!isConnected) {
            Logger2.logInfo(prefixWithRemote("not connected, data discarded"));
            return;
        }

        try {
            // Subclasses add framing here; the base version returns the same array unchanged.
            byte[] processedBytes = encodeOutgoing(bytes, commandId);
            Logger2.logInfo(prefixWithRemote("Processed byte length: " + processedBytes.length));

            // Empty messages are discarded.
            if (ByteUtils.isEmpty(bytes)) {
                Logger2.logWarning(prefixWithRemote("Error occurred while processing outgoing data, null or empty bytes after processing, message discarded"));
                return;
            }

            ByteBuffer byteBuffer = toBuffer(processedBytes);
            // Queuing and enabling happen under one lock, so the worker's empty check cannot clear
            // OP_WRITE after this buffer was added.
            synchronized (writeLock) {
                pendingBuffers.add(byteBuffer);
                enableWrite();
            }
        } catch (Exception ex) {
            Logger2.logWarning(prefixWithRemote(ExceptionFormatter.format(ex)));
        }

        // Logs the unencoded payload, decoded with the platform default charset, even when queuing
        // failed above.
        String content = new String(bytes);
        Logger2.logInfo(prefixWithRemote("[Socket][O] [" + MessageRegistry.getInstance().getNameOf(commandId) + "] " + content));
    }

    /**
     * Turns one received frame payload into a packet; if this throws, handleReceived logs the raw
     * bytes and drops the frame.
     */
    protected abstract SocketPacket parseMessage(byte[] payloadBuffer) throws Exception;

    protected byte[] encodeOutgoing(final byte[] data, byte commandId) throws Exception {
        return data;
    }

    /**
     * Called on the worker each time the channel is readable; implementations pull bytes through
     * readInto and pass complete payloads to onBytesReceived.
     */
    protected abstract void readFrame() throws IOException;

    // ===== Helpers =====

    protected void shutdown() {
        // Callable from any thread, including the worker on read errors. A local close keeps
        // CLOSED_LOCALLY, and any other state drops to NOT_STARTED; both make isActive false and
        // end the loops.
        if (state != State.CLOSED_LOCALLY) {
            setState(State.NOT_STARTED);
        }

        // The local copy reads the field once; the wakeup lets a worker blocked in select recheck
        // isActive and leave its loop.
        Selector sel = selector;
        if (sel != null) {
            try {
                sel.wakeup();
            } catch (Exception e) {
                Logger2.logInfo(ExceptionFormatter.format(e));
            }
        }

        // Close the channels and the selector on the worker thread
        worker.post(() -> {
            // Because this runs as a posted task, a shutdown called from inside the loop closes
            // the channels only after the current connect task returns; selector is read when the
            // task runs.
            try {
                closeAllChannels();
                if (selector != null) {
                    selector.close();
                }
            } catch (Throwable e) {
                Logger2.logWarning(prefixWithRemote(ExceptionFormatter.format(e)));
            }
        });
    }

    /**
     * Drops unsent data, then calls onConnectFailed only when the close was not requested locally;
     * onConnecting is called in every case, even if the first callback throws.
     */
    protected void notifyClosed(SocketConnection socketConnection) {
        pendingBuffers.clear();
        try {
            if (state != State.CLOSED_LOCALLY) {
                Logger2.logInfo(prefixWithRemote("notifyClosed loudly"));
                listener.onConnectFailed(socketConnection);
            }
        } finally {
            listener.onConnecting(socketConnection);
        }
    }

    /**
     * Used on a connect timeout or on an error while still CONNECTING; it reports onDisconnected.
     */
    protected void notifyFailed(SocketConnection socketConnection) {
        listener.onDisconnected(socketConnection);
    }

    /**
     * Reports an address whose channel could not be opened, connected or registered; the remaining
     * addresses are still tried.
     */
    protected void notifyConnectError(String hostName, int port) {
        listener.onProgress(hostName, port);
    }

    protected void onConnected(SocketConnection socketConnection) {
        Logger2.logInfo(prefixWithRemote("triggerConnected()"));
        // State and queue are reset before the listener runs, and channel is already set, so a
        // send made from inside onConnected is queued and kept.
        setState(State.CONNECTED);
        pendingBuffers.clear();
        listener.onConnected(socketConnection);
    }

    protected void notifyConnecting(SocketConnection socketConnection) {
        // Called at the start of each connect task; besides setting CONNECTING it reports
        // onHeartbeat.
        setState(State.CONNECTING);
        listener.onHeartbeat(socketConnection);
    }

    protected void handleReceived(SocketConnection socketConnection, byte[] payloadBuffer) {
        try {
            SocketPacket receivedMessage = parseMessage(payloadBuffer);

            // The body after processing must not be empty.
            if (ByteUtils.isEmpty(receivedMessage.getBody())) {
                Logger2.logWarning(prefixWithRemote("Error occurred while receiving data, null or empty after processed."));
                return;
            }

            try {
                // A logging failure does not block delivery, because the finally passes the packet
                // to onMessage either way.
                String content = new String(receivedMessage.getBody());
                Logger2.logInfo(prefixWithRemote("[Socket][I] [" + MessageRegistry.getInstance().getNameOf(receivedMessage.getType()) + "] " + content));
            } catch(Exception e) {
                Logger2.logWarning(prefixWithRemote(ExceptionFormatter.format(e)));
            } finally {
                listener.onMessage(socketConnection, receivedMessage);
            }
        } catch (Exception ex) {
            // On a parse error the payload is logged as hex with a bar after each byte; a negative
            // byte widens to eight digits, so (byte)0xFF appears as ffffffff.
            String hex = "";
            if (payloadBuffer != null) {
                for (byte b : payloadBuffer) {
                    hex += Integer.toHexString(b) + "|";
                }
            }
            Logger2.logWarning(prefixWithRemote("The error for handle received bytes: " + hex));
            Logger2.logWarning(prefixWithRemote(ExceptionFormatter.format(ex)));
        }
    }

    /**
     * Reports the text through onFailure and does nothing for null or empty text.
     */
    private void dispatchText(SocketConnection socketConnection, final String text) {
        if (StringUtils.isEmpty(text)) return;
        listener.onFailure(socketConnection, text);
    }

    protected void onBytesReceived(java.nio.ByteBuffer byteBuffer) {
        // array() ignores position and limit, so the payload is the whole backing array; this
        // matches the content only when the buffer was allocated at exactly the payload size.
        handleReceived(this, byteBuffer.array());
    }

    protected void readInto(java.nio.ByteBuffer buffer) throws IOException {
        // A negative count means the peer ended the stream. The method starts shutdown, and the
        // exception climbs through selectLoop to runConnectionLoop's catch. A zero count leaves
        // the buffer unchanged.
        int n = channel.read(buffer);
        if (n < 0) {
            shutdown();
            throw new SocketException("The channel has reached end-of-stream");
        }
    }

    protected String prefixWithRemote(String message) {
        // Falls back to a fixed tag while no peer address is known, for example before the first
        // connect finishes.
        String address = remoteAddress();
        if (StringUtils.isEmpty(address)) {
            return String.format("[unknown remote]-%s", message);
        } else {
            return String.format("[%s]-%s", address, message);
        }
    }

    private String remoteAddress() {
        String remoteAddressString = null;
        if (channel != null && channel.socket() != null && channel.socket().getRemoteSocketAddress() != null) {
            SocketAddress remoteSocketAddress = channel.socket().getRemoteSocketAddress();
            if (remoteSocketAddress != null) {
                remoteAddressString = remoteSocketAddress.toString();
            }
        }
        return remoteAddressString;
    }

    /**
     * ORs the bits in, so adding an interest that is already set changes nothing.
     */
    private void addInterest(SelectionKey key, int ops) {
        key.interestOps(key.interestOps() | ops);
    }

    protected void configureChannel(SocketChannel channel) throws IOException {
        // Non-blocking mode is needed before register and makes connect return without waiting for
        // the handshake.
        channel.configureBlocking(false);
        channel.socket().setKeepAlive(true);
        channel.socket().setReuseAddress(true);
        channel.socket().setSoLinger(false, 0);
        channel.socket().setSoTimeout(0);
        channel.socket().setTcpNoDelay(true);

        // Tracked so closeAllChannels can also close attempts that never won.
        openChannels.add(channel);
        ++addedChannelCount;
    }

    private void flushPending() {
        // Runs on the worker. A partial write puts the buffer back at the head with its advanced
        // position and stops, which keeps frame order; with 1000 bytes remaining and 600 written,
        // the buffer returns with 400 left for the next OP_WRITE.
        while (!pendingBuffers.isEmpty()) {
            ByteBuffer buffer = pendingBuffers.poll();
            if (buffer == null) continue;
            Logger2.logInfo(prefixWithRemote("Sending bytes, length: " + buffer.remaining()));
            try {
                int remaining = buffer.remaining();
                int written = channel.write(buffer);
                if (written < remaining) {
                    pendingBuffers.addFirst(buffer);
                    Logger2.logWarning(prefixWithRemote(String.format(Locale.ENGLISH, "written: %d, remaining: %d, remainingAfter: %d",
                            written, remaining, buffer.remaining())));
                    break;
                }
            } catch (IOException ex) {
                // An I/O error starts shutdown and leaves the remaining buffers queued until
                // notifyClosed clears them.
                shutdown();
                Logger2.logWarning(prefixWithRemote(ExceptionFormatter.format(ex)));
                break;
            } catch (Throwable ex) {
                // For other errors the buffer has already been polled, so it is dropped and the
                // loop moves on to the next one.
                Logger2.logWarning(prefixWithRemote(ExceptionFormatter.format(ex)));
            }
        }
    }

    /**
     * Runs entirely on the worker. It races all addresses, keeps the first to connect, then reads
     * and writes until the channel closes or the state turns inactive. The finally always runs
     * shutdown and then notifyClosed.
     */
    private void runConnectionLoop(List<ServerAddress> serverAddresses) {
        try {
            // Connect to all servers
            if (!openConnections(serverAddresses)) {
                return;
            }

            // Wait for connection (max 15 seconds)
            long timeout = 15000;
            // Each select that reports keys subtracts its elapsed time from the 15000 ms budget,
            // so one returning after 4000 ms leaves 11000 ms. Keys cancelled after a failed
            // attempt leave the set on the next select, so the loop ends once every attempt has
            // failed.
            while (!selector.keys().isEmpty() && timeout > 0 && isActive()) {
                long span = System.currentTimeMillis();

                if (selector.select(timeout) > 0) {
                    timeout -= (System.currentTimeMillis() - span);
                    if (processConnectKeys(selector.selectedKeys())) break;
                } else if (state == State.CONNECTING) {
                    Logger2.logDebug(prefixWithRemote("connection timed out"));
                    for (SelectionKey key : selector.keys()) {
                        key.cancel();
                        closeConnectChannel(key.channel());
                    }
                    notifyFailed(this);
                    break;
                }
            }

            // Read loop or cleanup
            if (channel != null && channel.isConnected()) {
                selectLoop();
            }

            if (channel == null || !channel.isOpen()) {
                Logger2.logDebug(prefixWithRemote("channel closed"));
            }
        } catch (InvalidServerException ex) {
            Logger2.logWarning(prefixWithRemote("handleSocketEvents: " + ExceptionFormatter.format(ex)));
            dispatchText(this, remoteAddress());
        } catch (Throwable ex) {
            Logger2.logWarning(prefixWithRemote("handleSocketEvents: " + ExceptionFormatter.format(ex)));
            // An error counts as a failed connect only while still CONNECTING; after connecting,
            // it is reported only through notifyClosed.
            if (state == State.CONNECTING) {
                notifyFailed(this);
            }
        } finally {
            // shutdown runs first, so notifyClosed already sees NOT_STARTED or CLOSED_LOCALLY when
            // it picks its callbacks.
            shutdown();
            notifyClosed(this);
        }
    }

    private boolean openConnections(List<ServerAddress> serverAddresses) throws IOException {
        // A new selector is opened for each connect task.
        selector = Selector.open();
        boolean anyQueued = false;
        // Each address gets its own channel; a failure on one is reported and skipped. An empty
        // list queues nothing and returns false.
        for (ServerAddress address : serverAddresses) {
            Logger2.logInfo(String.format(Locale.ENGLISH, "Connecting to %s:%d",
                    address.getHost(), address.getPort()));
            try {
                SocketChannel socketChannel = SocketChannel.open();
                configureChannel(socketChannel);
                // In non-blocking mode the handshake can still be pending here; the loop detects
                // completion through OP_CONNECT.
                socketChannel.connect(new InetSocketAddress(address.getHost(), address.getPort()));
                socketChannel.register(selector, SelectionKey.OP_CONNECT);
                anyQueued = true;
            } catch (Exception ex) {
                Logger2.logWarning(ExceptionFormatter.format(ex));
                notifyConnectError(address.getHost(), address.getPort());
            }
        }
        return anyQueued;
    }

    private void setState(State nextState) {
        Logger2.logInfo("AbstractNioSocket (" + this + ") is changing state from " + this.state + " to " + nextState);
        state = nextState;
    }

    private boolean isActive() {
        return state == State.CONNECTING || state == State.CONNECTED;
    }

    private void closeConnectChannel(SelectableChannel channel) {
        if (channel != null) {
            try {
                // Finds the entry by identity and removes it; the break right after the removal
                // keeps the for-each from stepping past a modified list.
                for (SocketChannel socketChannel : openChannels) {
                    if (socketChannel == channel) {
                        openChannels.remove(socketChannel);
                        ++removedChannelCount;
                        break;
                    }
                }

                // The channel is closed even when it was not in the list.
                channel.close();
            } catch (Exception ex) {
                Logger2.logWarning(prefixWithRemote("clean connect channel: " + ExceptionFormatter.format(ex)));
            }
        }
    }

    private void closeAllChannels() {
        // The winner is removed from the list first, so the loop below closes only the others;
        // closing an already closed channel has no effect.
        if (channel != null) {
            closeConnectChannel(channel);
        }

        if (!openChannels.isEmpty()) {
            for (SocketChannel socketChannel : openChannels) {
                try {
                    ++closedChannelCount;
                    socketChannel.close();
                } catch (IOException ex) {
                    Logger2.logWarning(prefixWithRemote("clean all connect channel: " + ExceptionFormatter.format(ex)));
                }
            }

            openChannels.clear();
        }
        Logger2.logInfo("clean channel: closeTotalFromOpenSocketChannelList -> " + closedChannelCount + " | removeTotalFromOpenSocketChannelList -> " + removedChannelCount + " | addTotalFromOpenSocketChannelList -> " + addedChannelCount);
    }

    private void selectLoop() throws Exception {
        // Blocks in select with no timeout. A wakeup from shutdown or send, or any readiness, ends
        // each wait, and the loop exits once the channel closes or the state turns inactive.
        while (!Thread.interrupted() && channel.isOpen() && isActive()) {
            if (selector.select() > 0) processKeys(selector.selectedKeys());
        }
    }

    // ===== State helpers =====

    private boolean isDisconnected() {
        // NOT_STARTED and CLOSED_LOCALLY both count as disconnected.
        return state != State.CONNECTING && state != State.CONNECTED;
    }

    // ===== NIO helpers =====

    private void enableWrite() {
        // Called from send on the caller's thread; the wakeup makes a blocked select pick up the
        // new interest set.
        SelectionKey key = channel.keyFor(selector);
        addInterest(key, SelectionKey.OP_WRITE);
        selector.wakeup();
    }

    /**
     * On success every other attempt is cancelled and closed, and this channel becomes the active
     * one. It switches from OP_CONNECT to OP_READ before the listener is told. On failure or an
     * exception, only this key is cancelled, and false lets the caller try the next ready key.
     */
    private boolean finishConnect(SelectionKey key) throws Exception {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        try {
            if (socketChannel.finishConnect()) {
                // Cancel other connect attempts
                for (SelectionKey otherKey : selector.keys()) {
                    if (otherKey != key) {
                        otherKey.cancel();
                        closeConnectChannel(otherKey.channel());
                    }
                }

                channel = socketChannel;
                removeInterest(key, SelectionKey.OP_CONNECT);
                addInterest(key, SelectionKey.OP_READ);
                onConnected(this);
                return true;
            }
        } catch (Exception ex) {
            Logger2.logWarning(prefixWithRemote("processConnect: " + ExceptionFormatter.format(ex)));
        }
        key.cancel();
        return false;
    }

    private boolean processConnectKeys(Set<SelectionKey> keys) throws Exception {
        Iterator<SelectionKey> iterator = keys.iterator();
        while (iterator.hasNext()) {
            SelectionKey key = iterator.next();
            iterator.remove();
            // The selected-key set is not emptied by select, so each key is removed before it is
            // handled to keep it from being seen again.
            if (key.isValid() && key.isConnectable() && finishConnect(key)) {
                // Connection established, cancel remaining checks
                while (iterator.hasNext()) {
                    iterator.next().cancel();
                    iterator.remove();
                }
                return true;
            }
        }
        return false;
    }

    private void readAvailable() throws IOException {
        readFrame();
    }

    private void processKey(SelectionKey key) throws Exception {
        if (!key.isValid()) return;

        // When both are ready, queued frames are flushed before reading.
        if (key.isWritable()) {
            onWritable(key);
        }
        if (key.isReadable()) {
            readAvailable();
        }
    }

    private void processKeys(Set<SelectionKey> keys) throws Exception {
        Iterator<SelectionKey> iterator = keys.iterator();
        while (iterator.hasNext()) {
            SelectionKey key = iterator.next();
            iterator.remove();
            processKey(key);
        }
    }

    private void onWritable(SelectionKey key) {
        try {
            flushPending();
        } finally {
            disableWriteIfEmpty(key);
        }
    }

    private void removeInterest(SelectionKey key, int ops) {
        // XOR flips the bits, so it clears a bit only when that bit is set; at both call sites the
        // bit is set at that point.
        key.interestOps(key.interestOps() ^ ops);
    }

    private void disableWriteIfEmpty(SelectionKey key) {
        synchronized (writeLock) {
            // Under writeLock, so a concurrent send cannot add a buffer between this check and the
            // removal.
            if (pendingBuffers.isEmpty()) {
                removeInterest(key, SelectionKey.OP_WRITE);
            }
        }
    }

    private ByteBuffer toBuffer(byte[] buf) {
        // Wraps without copying, so the caller's array backs the queued buffer.
        return ByteBuffer.wrap(buf);
    }
}
