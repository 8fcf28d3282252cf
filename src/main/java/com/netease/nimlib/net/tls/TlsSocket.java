/*
 * Runs a non-blocking TLS client connection over a selector-driven SocketChannel with an
 * SSLEngine. open creates and configures the channel, register attaches it to a selector with no
 * interest, and connect starts TCP. onConnectReady then finishes TCP, creates the engine and
 * drives doHandshake, which resumes from onReadable and flushWrites until onHandshakeComplete
 * checks the hostname, notifies the session and listener, and hands over any early application
 * data. After that, write queues plaintext, flushWrites encrypts it one entry at a time into
 * pendingEncrypted and drains it to the channel, and onReadable unwraps incoming records and
 * passes them to handler.onAppData. Selection interest bits are switched to match what is pending,
 * and apart from the two atomic references all state is plain fields with no locking.
 */
package com.netease.nimlib.net.tls;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.socket.NetSocket;
import com.netease.nimlib.net.socket.callback.WriteCallback;
import com.netease.nimlib.net.socket.util.ExecutorUtil;
import com.netease.nimlib.push.link.DomainLinkAddress;
import com.netease.nimlib.push.link.LinkLogFormatter;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOptions;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The handler supplies the selection key, executor and session, and receives data, errors and
 * close requests; this class only changes the key's interest bits and never closes itself except
 * through shutdown or abortTcpConnect.
 */
public class TlsSocket implements NetSocket {
    /**
     * Plaintext writes waiting to be encrypted. The head stays queued until its buffer is fully
     * wrapped and all resulting ciphertext is accepted by the channel, so its callback succeeds
     * only then; write caps the queue at 1024 entries.
     */
    private final Queue<PendingWrite> pendingWrites = new ArrayDeque<>();
    /**
     * Ciphertext buffers, already flipped for reading, from both handshake and data wraps. They
     * are sent strictly in FIFO order, and a buffer is removed only once fully written.
     */
    private final Queue<ByteBuffer> pendingEncrypted = new ArrayDeque<>();
    private final AtomicReference<LinkAddress> remoteNode = new AtomicReference<>();
    /**
     * Starts empty; an empty domain means the engine gets the raw IP as peer host and hostname
     * verification is skipped.
     */
    private final AtomicReference<String> lbsDomain = new AtomicReference<>("");
    private final ConnectionHandler handler;
    private final TlsEngineFactory engineFactory;
    private final HandshakeListener listener;

    private SocketChannel channel;
    private SSLEngine sslEngine;
    /**
     * Kept in write mode between calls; holds ciphertext read but not yet unwrapped, including a
     * trailing partial record.
     */
    private ByteBuffer netInBuffer;
    /**
     * Decrypted output; the data path clears it before each unwrap, while the handshake path lets
     * it accumulate until onHandshakeComplete delivers it.
     */
    private ByteBuffer appInBuffer;
    private InetSocketAddress remoteAddress;
    /**
     * Snapshot of lbsDomain taken in startHandshake; when non-empty it is both the engine's peer
     * host and the name checked after the handshake.
     */
    private String verifyDomain;
    private SparseArray<Object> socketOptions;
    /**
     * Zero means the stage never started, which elapsedSince reports as -1.
     */
    private long tcpStartTime;
    private long tlsStartTime;
    /**
     * True only between a hostname-verified handshake and a failure or shutdown; isEstablished
     * requires it.
     */
    private boolean active;
    private boolean closed;
    private boolean handshakeComplete;
    /**
     * Re-entry guard for flushWrites, so a write issued from inside a write callback only queues
     * and lets the running loop send it.
     */
    private boolean flushing;
    /**
     * First recorded failure; throwIfFailed rethrows it, and once set onConnectReady ignores
     * further connect events.
     */
    private TlsException handshakeError;

    public TlsSocket(ConnectionHandler handler, TlsEngineFactory engineFactory, HandshakeListener listener) {
        this.handler = handler;
        this.engineFactory = engineFactory;
        this.listener = listener;
    }

    /**
     * A null option set is replaced by an empty one, so applySocketOptions always has something to
     * iterate.
     */
    public void open(SparseArray<Object> socketOptions, long connectTimeout) throws Exception {
        this.socketOptions = socketOptions == null ? new SparseArray<>() : socketOptions;
        channel = engineFactory.openChannel();
        if (channel == null) {
            throw new IOException("tls socket channel is null");
        }
        // Non-blocking mode is required: connect relies on a false return for pending connects,
        // and reads and writes here treat 0 as "try again later".
        channel.configureBlocking(false);
        applySocketOptions(channel);
    }

    /**
     * Registers with interest 0 and the handler as attachment; connect later calls
     * handler.selectionKey() without a null check, so that key must be available before connect
     * runs.
     */
    SelectionKey register(Selector selector, ConnectionHandler handler) throws ClosedChannelException {
        return channel.register(selector, 0, handler);
    }

    @Override
    public boolean connect(SocketAddress remote) throws Exception {
        if (!(remote instanceof InetSocketAddress)) {
            throw createConnectException("tls connect address is not InetSocketAddress: " + remote, null);
        }
        // Unresolved addresses are rejected because startHandshake needs getAddress() to build the
        // peer host; createConnectException also cancels the key and closes the channel.
        if (((InetSocketAddress)remote).isUnresolved()) {
            throw createConnectException("tls connect address is unresolved: " + remote, null);
        }
        remoteAddress = (InetSocketAddress)remote;
        boolean connected;
        try {
            tcpStartTime = SystemClock.elapsedRealtime();
            // A non-blocking connect returns true only when the connection completes at once;
            // otherwise completion is reported through OP_CONNECT.
            connected = channel.connect(remoteAddress);
        } catch (Throwable t) {
            throw createConnectException("tls tcp connect failed: " + t, t);
        }
        NimLog.d("NimTlsSocket", LinkLogFormatter.format("tcp connect start, address=" + describeRemoteNode() + ", remote=" + remoteAddress + ", connected=" + connected));
        if (!connected) {
            // This replaces all interest bits with OP_CONNECT alone; enableReadInterest later
            // clears OP_CONNECT once TCP is done.
            handler.selectionKey().interestOps(SelectionKey.OP_CONNECT);
        } else {
            // Immediate success is reported by posting onTcpConnected to the handler's executor
            // rather than calling it inline.
            ExecutorUtil.execute(handler.executor(), new Runnable() {
                @Override
                public void run() {
                    handler.onTcpConnected();
                }
            });
        }
        // Both non-throwing paths return true; whether TCP and TLS actually succeed is learned
        // later through the session signal and throwIfFailed.
        return true;
    }

    @Override
    public void throwIfFailed() throws Exception {
        // A stored failure takes precedence, so a hostname or TCP error is reported with its own
        // code instead of the generic incomplete-handshake error.
        if (handshakeError != null) {
            throw handshakeError;
        }
        if (!handshakeComplete) {
            throw new TlsException(TlsErrorCode.TLS_HANDSHAKE_FAILED, "tls handshake is not complete");
        }
    }

    void onConnectReady() {
        // Ignores a connect event once the handshake has finished or failed, so a stray OP_CONNECT
        // cannot restart it.
        if (handshakeError != null || handshakeComplete) {
            return;
        }
        try {
            // A false return from finishConnect on a ready event is treated as a TCP failure
            // rather than retried.
            if (!channel.finishConnect()) {
                throw new IOException("tls tcp finishConnect false");
            }
            NimLog.d("NimTlsSocket", LinkLogFormatter.format("tcp connect finished, address=" + describeRemoteNode() + ", remote=" + remoteAddress + ", tcpDurationMs=" + elapsedSince(tcpStartTime)));
        } catch (TlsException e) {
            onConnectFailed(e);
            return;
        } catch (Throwable t) {
            onConnectFailed(new TlsException(TlsErrorCode.TCP_CONNECT_FAILED, "tls tcp connect failed: " + t, t));
            return;
        }
        try {
            // TCP is only marked finished here, so the engine is created after the connection
            // exists and errors from either step carry their own stage code.
            startHandshake();
            doHandshake();
        } catch (TlsException e) {
            onConnectFailed(e);
        } catch (Throwable t) {
            onConnectFailed(new TlsException(TlsErrorCode.TLS_HANDSHAKE_FAILED, "tls handshake failed: " + t, t));
        }
    }

    @Override
    public boolean isEstablished() {
        // Stricter than isAlive: also needs the handshake to be done and hostname verification to
        // have passed.
        return active && !closed && channel != null && channel.isOpen() && handshakeComplete;
    }

    public boolean isAlive() {
        return !closed && channel != null && channel.isOpen();
    }

    @Override
    public void write(ByteBuffer data, WriteCallback callback) {
        // The limit counts queued entries, not bytes. A rejected write fails only its own callback
        // and reports an error, while already queued writes stay in place.
        if (pendingWrites.size() >= 1024) {
            TlsException te = new TlsException(TlsErrorCode.WRITE_FAILED, "tls pending writes exceed limit: 1024");
            NimLog.e("NimTlsSocket", LinkLogFormatter.format("write rejected, pending writes exceed limit, address=" + describeRemoteNode() + ", pendingWrites=" + pendingWrites.size() + ", pendingEncryptedBuffers=" + pendingEncrypted.size()));
            callback.onFailure(te);
            handler.onError(te);
            return;
        }
        // Writes are accepted before the handshake finishes; flushWrites then only advances the
        // handshake, and onHandshakeComplete raises OP_WRITE if anything is queued.
        pendingWrites.offer(new PendingWrite(data, callback));
        flushWrites();
    }

    void flushWrites() {
        if (flushing) {
            return;
        }
        flushing = true;
        try {
            // Leftover ciphertext goes out first so records keep their order.
            flushEncrypted();
            if (!handshakeComplete) {
                // Handshake output still waiting to be sent blocks the next handshake step; it
                // continues once that output is flushed.
                if (pendingEncrypted.isEmpty()) {
                    doHandshake();
                }
                return;
            }
            // Encrypt the next queued write only once all earlier encrypted data has been sent
            while (pendingEncrypted.isEmpty()) {
                PendingWrite pw = pendingWrites.peek();
                // Nothing left to encrypt, so OP_WRITE is dropped; disableWriteInterest rechecks
                // that both queues are empty.
                if (pw == null) {
                    disableWriteInterest();
                    return;
                }
                // False means plaintext or ciphertext is still pending with OP_WRITE raised; the
                // entry stays at the head for the next call.
                if (!encryptPending(pw)) {
                    return;
                }
                pendingWrites.poll();
            }
        } catch (Throwable t) {
            // Any exception fails every queued write and reports WRITE_FAILED to the handler; the
            // finally block resets the guard even then.
            onWriteFailed(t);
        } finally {
            flushing = false;
        }
    }

    /**
     * Wraps the head entry once, growing the output buffer as needed, queues and immediately tries
     * to send the ciphertext, and completes the callback only when nothing of this entry is left
     * anywhere.
     */
    private boolean encryptPending(PendingWrite pw) throws IOException {
        // Refuses to wrap before a verified handshake or after shutdown; the IOException goes to
        // onWriteFailed through flushWrites.
        if (!isEstablished()) {
            throw new IOException("tls socket is not active");
        }
        ByteBuffer net = allocPacketBuffer();
        int written;
        SSLEngineResult result;
        while (true) {
            // Remaining bytes before the wrap, kept for the no-progress check below.
            written = pw.buffer.remaining();
            result = sslEngine.wrap(pw.buffer, net);
            runTasksIfNeeded(result);
            if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                throw new IOException("tls write wrap closed");
            }
            if (result.getStatus() != SSLEngineResult.Status.BUFFER_OVERFLOW) {
                break;
            }
            // On overflow the output doubles, for example 1024 to 2048 bytes, any produced bytes
            // are copied over and the wrap is retried.
            ByteBuffer expanded = ByteBuffer.allocate(net.capacity() * 2);
            ((Buffer) net).flip();
            expanded.put(net);
            net = expanded;
        }
        if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
            throw new IOException("tls write wrap underflow");
        }
        // If the engine neither consumed nor produced while data remains, an error is raised
        // instead of looping forever.
        if (result.bytesConsumed() == 0 && result.bytesProduced() == 0 && pw.buffer.remaining() == written && pw.buffer.hasRemaining()) {
            throw new IOException("tls write wrap made no progress");
        }
        ((Buffer) net).flip();
        // An empty result, as from an empty plaintext buffer, is not queued.
        if (net.hasRemaining()) {
            pendingEncrypted.offer(net);
        }
        flushEncrypted();
        if (pw.buffer.hasRemaining() || !pendingEncrypted.isEmpty()) {
            enableWriteInterest();
            return false;
        }
        // The callback runs while flushing is still true, so writes it issues are picked up by the
        // outer loop.
        pw.callback.onSuccess(null);
        return true;
    }

    /**
     * Sends queued ciphertext in order, moving to the next buffer only after the current one is
     * fully written, and clears OP_WRITE when everything is sent.
     */
    private void flushEncrypted() throws IOException {
        // Bounded number of write attempts per call; the rest waits for the next writable event
        int maxWrites = 16;
        while (!pendingEncrypted.isEmpty()) {
            ByteBuffer buffer = pendingEncrypted.peek();
            while (buffer.hasRemaining()) {
                if (maxWrites-- <= 0) {
                    enableWriteInterest();
                    return;
                }
                // Partial writes are normal; the inner loop keeps writing the same buffer from its
                // new position.
                int count = channel.write(buffer);
                // The socket send buffer is full, so OP_WRITE is raised to wait for room.
                if (count == 0) {
                    enableWriteInterest();
                    return;
                }
            }
            pendingEncrypted.poll();
        }
        disableWriteInterest();
    }

    void onReadable() {
        if (!isAlive()) {
            return;
        }
        try {
            if (!handshakeComplete) {
                // A read event before startHandshake, while TCP is still connecting, is ignored;
                // handshake errors go to onConnectFailed, not onError.
                if (sslEngine == null) {
                    return;
                }
                try {
                    doHandshake();
                } catch (TlsException e) {
                    onConnectFailed(e);
                } catch (Throwable t) {
                    onConnectFailed(new TlsException(TlsErrorCode.TLS_HANDSHAKE_FAILED, "tls handshake failed: " + t, t));
                }
                return;
            }
            allocateBuffers();
            // Appends after any partial record left by the previous pass, because netInBuffer
            // stays in write mode.
            int count = channel.read(netInBuffer);
            // End of stream closes through the handler; a zero-byte read leaves nothing new to
            // unwrap.
            if (count < 0) {
                NimLog.d("NimTlsSocket", LinkLogFormatter.format("read eof, close tls channel, address=" + describeRemoteNode() + ", remote=" + remoteAddress));
                handler.close();
                return;
            }
            if (count == 0) {
                return;
            }
            unwrapAppData();
        } catch (Throwable t) {
            NimLog.e("NimTlsSocket", LinkLogFormatter.format("read failed, address=" + describeRemoteNode() + ", remote=" + remoteAddress), t);
            // Read errors are reported as READ_FAILED; the channel is not closed here.
            handler.onError(new TlsException(TlsErrorCode.READ_FAILED, "tls read failed: " + t, t));
        }
    }

    public void shutdown() throws IOException {
        NimLog.d("NimTlsSocket", LinkLogFormatter.format("close, address=" + describeRemoteNode() + ", remote=" + remoteAddress + ", active=" + active + ", handshakeComplete=" + handshakeComplete + ", pendingWrites=" + pendingWrites.size() + ", pendingEncryptedBuffers=" + pendingEncrypted.size()));
        // Flags change first so isAlive and isEstablished are false before callbacks run; only
        // plaintext writes are failed, not queued ciphertext.
        closed = true;
        active = false;
        failPendingWrites(new TlsException(TlsErrorCode.WRITE_FAILED, "tls socket closed", null));
        if (sslEngine != null) {
            sslEngine.closeOutbound();
        }
        if (channel != null) {
            channel.close();
        }
    }

    /**
     * Builds the engine for the literal peer IP, or for the balancer domain when one is set, sizes
     * the buffers from the new session and starts the client handshake; any failure becomes
     * TLS_HANDSHAKE_FAILED.
     */
    private void startHandshake() throws TlsException {
        try {
            // getAddress() is non-null here because connect rejected unresolved addresses.
            String peerHost = stripIpv6Brackets(remoteAddress.getAddress().getHostAddress());
            int peerPort = remoteAddress.getPort();
            verifyDomain = getLbsDomain();
            if (!TextUtils.isEmpty(verifyDomain)) {
                peerHost = verifyDomain;
            }
            sslEngine = engineFactory.createEngine(peerHost, peerPort);
            sslEngine.setUseClientMode(true);
            allocateBuffers();
            tlsStartTime = SystemClock.elapsedRealtime();
            sslEngine.beginHandshake();
            NimLog.d("NimTlsSocket", LinkLogFormatter.format("start tls handshake, address=" + describeRemoteNode() + ", peerHost=" + peerHost + ", port=" + peerPort + ", verifyDomain=" + verifyDomain));
        } catch (Throwable t) {
            throw new TlsException(TlsErrorCode.TLS_HANDSHAKE_FAILED, "start tls engine failed: " + t, t);
        }
    }

    /**
     * Steps the engine by its handshake status until it is done or must wait on the socket:
     * OP_WRITE when output is stuck, OP_READ when input is missing. onReadable and flushWrites
     * call it again to resume.
     */
    private void doHandshake() throws IOException, TlsException {
        allocateBuffers();
        while (true) {
            SSLEngineResult.HandshakeStatus status = sslEngine.getHandshakeStatus();
            // getHandshakeStatus reports NOT_HANDSHAKING once done; FINISHED appears only in wrap
            // or unwrap results, so both count as complete.
            if (status == SSLEngineResult.HandshakeStatus.FINISHED || status == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
                onHandshakeComplete();
                return;
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                runDelegatedTasks();
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                SSLEngineResult result;
                // The handshake wrap has no plaintext, so the empty source makes it produce only
                // handshake records.
                ByteBuffer empty = ByteBuffer.allocate(0);
                ByteBuffer net = allocPacketBuffer();
                do {
                    result = sslEngine.wrap(empty, net);
                    runTasksIfNeeded(result);
                    if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                        throw new IOException("tls handshake wrap closed");
                    }
                    if (result.getStatus() != SSLEngineResult.Status.BUFFER_OVERFLOW) {
                        break;
                    }
                    NimLog.e("NimTlsSocket", LinkLogFormatter.format("expand tls handshake packet buffer, address=" + describeRemoteNode() + ", oldCapacity=" + net.capacity()));
                    net = expandBuffer(net);
                } while(true);
                ((Buffer) net).flip();
                if (net.hasRemaining()) {
                    pendingEncrypted.offer(net);
                }
                flushEncrypted();
                // Wait for the socket to become writable before continuing the handshake
                if (!pendingEncrypted.isEmpty()) {
                    enableWriteInterest();
                    return;
                }
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                // New bytes are appended after any unconsumed ciphertext already in netInBuffer.
                int count = channel.read(netInBuffer);
                if (count < 0) {
                    throw new IOException("tls handshake eof");
                }
                // Waits only when nothing new arrived and nothing is buffered; leftover bytes may
                // already hold a full record, so unwrap is still tried.
                if (count == 0 && netInBuffer.position() == 0) {
                    enableReadInterest();
                    return;
                }
                ((Buffer) netInBuffer).flip();
                SSLEngineResult result = sslEngine.unwrap(netInBuffer, appInBuffer);
                runTasksIfNeeded(result);
                // Compact moves any unconsumed partial record to the front and returns the buffer
                // to write mode for the next read.
                netInBuffer.compact();
                if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                    throw new IOException("tls handshake unwrap closed");
                }
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    // The record is incomplete: the buffer doubles only if completely full, then
                    // the method waits for more bytes.
                    growInputBuffer();
                    enableReadInterest();
                    return;
                } else if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    NimLog.e("NimTlsSocket", LinkLogFormatter.format("expand tls handshake app buffer, address=" + describeRemoteNode() + ", oldCapacity=" + appInBuffer.capacity()));
                    // Decrypted application data produced during the handshake stays in
                    // appInBuffer, and onHandshakeComplete delivers it.
                    appInBuffer = expandBuffer(appInBuffer);
                } else if (result.bytesConsumed() == 0 && result.bytesProduced() == 0) {
                    enableReadInterest();
                    return;
                }
            }
        }
    }

    /**
     * Runs once. active is set before the hostname check so a failure can clear it, record the
     * error, signal the session and close.
     */
    private void onHandshakeComplete() {
        if (handshakeComplete) {
            return;
        }
        handshakeComplete = true;
        active = true;
        try {
            verifyHostname();
        } catch (TlsException e) {
            handshakeError = e;
            active = false;
            NimLog.e("NimTlsSocket", LinkLogFormatter.format("tls hostname verify failed, address=" + describeRemoteNode() + ", verifyDomain=" + verifyDomain), e);
            setFailure(e);
            handler.close();
            return;
        }
        // Adds OP_READ and clears the leftover OP_CONNECT; OP_WRITE is raised only when plaintext
        // is queued, so that writes waiting from before the handshake get a writable event.
        enableReadInterest();
        if (!pendingWrites.isEmpty()) {
            enableWriteInterest();
        }
        notifyConnected();
        NimLog.d("NimTlsSocket", LinkLogFormatter.format("tls handshake success, address=" + describeRemoteNode() + ", remote=" + remoteAddress + ", verifyDomain=" + verifyDomain + ", tcpDurationMs=" + elapsedSince(tcpStartTime) + ", tlsHandshakeDurationMs=" + elapsedSince(tlsStartTime)));
        // The listener is optional and is told only if the connection is still established after
        // the session signal.
        if (listener != null && isEstablished()) {
            listener.onSecure();
        }
        // Application data may already have arrived together with the last handshake records
        try {
            deliverAppData();
            drainInput();
        } catch (Throwable t) {
            NimLog.e("NimTlsSocket", LinkLogFormatter.format("read buffered application data failed, address=" + describeRemoteNode()), t);
            handler.onError(new TlsException(TlsErrorCode.READ_FAILED, "tls read buffered application data failed: " + t, t));
        }
    }

    /**
     * Unwraps ciphertext left in netInBuffer after the handshake; those bytes are already out of
     * the socket, so no read event would report them.
     */
    private void drainInput() throws IOException {
        if (!isAlive() || netInBuffer == null || netInBuffer.position() <= 0) {
            return;
        }
        unwrapAppData();
    }

    /**
     * Precondition: netInBuffer is in write mode. It unwraps record by record into a cleared
     * appInBuffer, doubling it on overflow and delivering each result. It stops on underflow or no
     * progress, and finally compacts the buffer back to write mode and grows it if full.
     */
    private void unwrapAppData() throws IOException {
        ((Buffer) netInBuffer).flip();
        try {
            while (netInBuffer.hasRemaining()) {
                boolean wait;
                SSLEngineResult result;
                ((Buffer) appInBuffer).clear();
                do {
                    result = sslEngine.unwrap(netInBuffer, appInBuffer);
                    runTasksIfNeeded(result);
                    if (result.getStatus() != SSLEngineResult.Status.BUFFER_OVERFLOW) {
                        break;
                    }
                    NimLog.e("NimTlsSocket", LinkLogFormatter.format("expand tls app buffer, address=" + describeRemoteNode() + ", oldCapacity=" + appInBuffer.capacity()));
                    appInBuffer = expandBuffer(appInBuffer);
                } while (true);
                // CLOSED here means the peer sent a close_notify, so the connection is closed
                // through the handler.
                if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                    NimLog.d("NimTlsSocket", LinkLogFormatter.format("tls unwrap closed, address=" + describeRemoteNode() + ", remote=" + remoteAddress));
                    handler.close();
                    return;
                }
                // The stop decision is taken before delivery, so plaintext from an underflow or
                // no-progress pass is still delivered.
                wait = result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW || (result.bytesConsumed() == 0 && result.bytesProduced() == 0);
                deliverAppData();
                if (wait) {
                    break;
                }
            }
        } finally {
            netInBuffer.compact();
            // A full buffer after compaction holds only part of one record; doubling it, for
            // example from 1024 to 2048, gives the next read room to finish that record.
            growInputBuffer();
        }
    }

    private void deliverAppData() {
        // Nothing is delivered once the socket is shut down or the channel is closed.
        if (appInBuffer == null || appInBuffer.position() <= 0 || !isAlive()) {
            return;
        }
        ((Buffer) appInBuffer).flip();
        // A new buffer sized to exactly the decrypted bytes, so the handler owns its data while
        // appInBuffer is reused.
        ByteBuffer copy = ByteBuffer.allocate(appInBuffer.remaining());
        copy.put(appInBuffer);
        handler.onAppData(copy);
    }

    private void verifyHostname() throws TlsException {
        // Connections without a balancer domain skip the hostname check.
        if (TextUtils.isEmpty(verifyDomain)) {
            return;
        }
        // The check uses the factory's verifier against the completed engine session.
        if (!engineFactory.getHostnameVerifier().verify(verifyDomain, sslEngine.getSession())) {
            throw new TlsException(TlsErrorCode.TLS_HOSTNAME_VERIFY_FAILED, "hostname verify failed: " + verifyDomain, new SSLPeerUnverifiedException("Cannot verify hostname: " + verifyDomain));
        }
        NimLog.d("NimTlsSocket", LinkLogFormatter.format("hostname verify success, address=" + describeRemoteNode() + ", verifyDomain=" + verifyDomain));
    }

    /**
     * Sizes come from the current session with a 1024-byte floor. Only missing buffers are
     * created, so buffers grown earlier are kept.
     */
    private void allocateBuffers() {
        if (sslEngine == null) {
            return;
        }
        int packetSize = Math.max(1024, sslEngine.getSession().getPacketBufferSize());
        int appSize = Math.max(1024, sslEngine.getSession().getApplicationBufferSize());
        if (netInBuffer == null) {
            netInBuffer = ByteBuffer.allocate(packetSize);
        }
        if (appInBuffer == null) {
            appInBuffer = ByteBuffer.allocate(appSize);
        }
    }

    private void growInputBuffer() {
        // Grows only when position equals capacity, the one case where a read cannot add bytes.
        if (netInBuffer == null || netInBuffer.position() != netInBuffer.capacity()) {
            return;
        }
        NimLog.e("NimTlsSocket", LinkLogFormatter.format("expand tls network input buffer, address=" + describeRemoteNode() + ", oldCapacity=" + netInBuffer.capacity()));
        netInBuffer = expandBuffer(netInBuffer);
    }

    private ByteBuffer allocPacketBuffer() {
        // A fresh buffer per wrap, because each result is handed to the pendingEncrypted queue and
        // sent later.
        return ByteBuffer.allocate(sslEngine != null ? Math.max(1024, sslEngine.getSession().getPacketBufferSize()) : 1024);
    }

    /**
     * Precondition: buffer in write mode. The result is twice the capacity and positioned after
     * the copied bytes; for example, a full 1024-byte buffer becomes 2048 with position 1024.
     */
    private ByteBuffer expandBuffer(ByteBuffer buffer) {
        ByteBuffer expanded = ByteBuffer.allocate(buffer.capacity() * 2);
        ((Buffer) buffer).flip();
        expanded.put(buffer);
        return expanded;
    }

    private void runTasksIfNeeded(SSLEngineResult result) {
        // Delegated tasks run inline on the calling thread, blocking it until they finish.
        if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
            runDelegatedTasks();
        }
    }

    private void runDelegatedTasks() {
        Runnable task;
        while ((task = sslEngine.getDelegatedTask()) != null) {
            task.run();
        }
    }

    /**
     * Error state is set at once so throwIfFailed sees it; the session signal and close are posted
     * to the handler's executor.
     */
    private void onConnectFailed(final TlsException e) {
        handshakeError = e;
        active = false;
        NimLog.e("NimTlsSocket", LinkLogFormatter.format("connect failed, address=" + describeRemoteNode() + ", remote=" + remoteAddress + ", stage=" + e.getErrorCode() + ", tcpDurationMs=" + elapsedSince(tcpStartTime) + ", tlsHandshakeDurationMs=" + elapsedSince(tlsStartTime)), e);
        ExecutorUtil.execute(handler.executor(), new Runnable() {
            @Override
            public void run() {
                setFailure(e);
                handler.close();
            }
        });
    }

    /**
     * Success and failure both call session().onReady(); what tells them apart is handshakeError,
     * read through throwIfFailed.
     */
    private void notifyConnected() {
        handler.session().onReady();
    }

    private void setFailure(TlsException e) {
        handshakeError = e;
        handler.session().onReady();
    }

    private void onWriteFailed(Throwable t) {
        TlsException te = new TlsException(TlsErrorCode.WRITE_FAILED, "tls write failed: " + t, t);
        NimLog.e("NimTlsSocket", LinkLogFormatter.format("write failed, address=" + describeRemoteNode() + ", remote=" + remoteAddress + ", pendingWrites=" + pendingWrites.size() + ", pendingEncryptedBuffers=" + pendingEncrypted.size()), t);
        failPendingWrites(te);
        handler.onError(te);
    }

    private void failPendingWrites(TlsException e) {
        PendingWrite pw;
        // Callbacks fail in queue order; ciphertext already in pendingEncrypted is left in place.
        while ((pw = pendingWrites.poll()) != null) {
            pw.callback.onFailure(e);
        }
    }

    /**
     * Has side effects: it logs, cancels the key and closes the channel before returning the
     * exception for the caller to throw.
     */
    private TlsException createConnectException(String message, Throwable cause) {
        TlsException te = cause == null ? new TlsException(TlsErrorCode.TCP_CONNECT_FAILED, message) : new TlsException(TlsErrorCode.TCP_CONNECT_FAILED, message, cause);
        NimLog.e("NimTlsSocket", LinkLogFormatter.format("tcp connect failed before handshake, address=" + describeRemoteNode() + ", remote=" + remoteAddress + ", tcpDurationMs=" + elapsedSince(tcpStartTime)), te);
        abortTcpConnect();
        return te;
    }

    private long elapsedSince(long startTime) {
        return startTime <= 0 ? -1 : SystemClock.elapsedRealtime() - startTime;
    }

    private void abortTcpConnect() {
        if (channel == null) {
            return;
        }
        SelectionKey key = handler.selectionKey();
        if (key != null) {
            // Cancelled keys are deregistered on the next selection, so selectNow runs before the
            // channel is closed; errors from either step are only logged.
            key.cancel();
            try {
                handler.selectNow();
            } catch (IOException e) {
                NimLog.d("NimTlsSocket", LinkLogFormatter.format("select after cancel tls tcp connect key failed, address=" + describeRemoteNode() + ", remote=" + remoteAddress), e);
            }
        }
        try {
            channel.close();
        } catch (IOException e) {
            NimLog.d("NimTlsSocket", LinkLogFormatter.format("close socket channel after tcp connect failure failed, address=" + describeRemoteNode() + ", remote=" + remoteAddress), e);
        }
    }

    private void enableReadInterest() {
        SelectionKey key = handler.selectionKey();
        if (key != null && key.isValid()) {
            // Adds OP_READ and always clears OP_CONNECT, so it is meant for use after TCP is
            // connected.
            key.interestOps((key.interestOps() | SelectionKey.OP_READ) & ~SelectionKey.OP_CONNECT);
        }
    }

    private void enableWriteInterest() {
        SelectionKey key = handler.selectionKey();
        if (key != null && key.isValid()) {
            key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
        }
    }

    private void disableWriteInterest() {
        SelectionKey key = handler.selectionKey();
        // Clears OP_WRITE only when both queues are empty, so callers may call it at any time
        // without stalling pending output.
        if (key != null && key.isValid() && pendingWrites.isEmpty() && pendingEncrypted.isEmpty()) {
            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        }
    }

    private void applySocketOptions(SocketChannel socketChannel) throws SocketException {
        if (socketOptions == null) {
            return;
        }
        for (int i = 0; i < socketOptions.size(); i++) {
            int key = socketOptions.keyAt(i);
            Object value = socketOptions.valueAt(i);
            applySocketOption(socketChannel, key, value);
        }
    }

    /**
     * Keys follow java.net.SocketOptions ids and values must be Integer or Boolean as cast,
     * otherwise ClassCastException; unknown keys are ignored. For SO_LINGER, a positive value
     * enables linger for that many seconds and zero or less disables it.
     */
    private void applySocketOption(SocketChannel socketChannel, int key, Object value) throws SocketException {
        if (key == SocketOptions.SO_RCVBUF) {
            socketChannel.socket().setReceiveBufferSize((Integer) value);
        } else if (key == SocketOptions.SO_SNDBUF) {
            socketChannel.socket().setSendBufferSize((Integer) value);
        } else if (key == SocketOptions.TCP_NODELAY) {
            socketChannel.socket().setTcpNoDelay((Boolean) value);
        } else if (key == SocketOptions.SO_KEEPALIVE) {
            socketChannel.socket().setKeepAlive((Boolean) value);
        } else if (key == SocketOptions.SO_REUSEADDR) {
            socketChannel.socket().setReuseAddress((Boolean) value);
        } else if (key == SocketOptions.SO_LINGER) {
            int linger = (Integer) value;
            socketChannel.socket().setSoLinger(linger > 0, linger);
        } else if (key == SocketOptions.IP_TOS) {
            socketChannel.socket().setTrafficClass((Integer) value);
        }
    }

    private String getLbsDomain() {
        return lbsDomain.get();
    }

    /**
     * The domain is taken only from DomainLinkAddress and trimmed, otherwise it is empty.
     * startHandshake reads it, so it must be set before TCP completes to affect this connection.
     */
    void setRemoteNode(LinkAddress node) {
        String domain = node instanceof DomainLinkAddress ? trimOrEmpty(((DomainLinkAddress)node).getDomain()) : "";
        remoteNode.set(node);
        lbsDomain.set(domain);
    }

    private String describeRemoteNode() {
        return LinkAddress.describe(remoteNode.get());
    }

    private String stripIpv6Brackets(String hostAddress) {
        // For example "[::1]" becomes "::1"; null, single-character or unbracketed strings pass
        // through unchanged.
        return hostAddress != null && hostAddress.length() > 1 && hostAddress.charAt(0) == '[' && hostAddress.charAt(hostAddress.length() - 1) == ']' ? hostAddress.substring(1, hostAddress.length() - 1) : hostAddress;
    }

    private String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * The buffer is consumed in place: each wrap advances its position until nothing remains.
     */
    private static class PendingWrite {
        private final ByteBuffer buffer;
        private final WriteCallback callback;

        private PendingWrite(ByteBuffer buffer, WriteCallback callback) {
            this.buffer = buffer;
            this.callback = callback;
        }
    }

    /**
     * Supplies the channel, engine and hostname verifier, which decouples the socket logic from
     * how these are created.
     */
    interface TlsEngineFactory {
        SocketChannel openChannel() throws IOException;

        SSLEngine createEngine(String peerHost, int peerPort) throws Exception;

        HostnameVerifier getHostnameVerifier();
    }

    static class DefaultTlsEngineFactory implements TlsEngineFactory {
        private SSLContext sslContext;

        @Override
        public SocketChannel openChannel() throws IOException {
            return SelectorProvider.provider().openSocketChannel();
        }

        @Override
        public SSLEngine createEngine(String peerHost, int peerPort) throws Exception {
            return getSslContext().createSSLEngine(peerHost, peerPort);
        }

        @Override
        public HostnameVerifier getHostnameVerifier() {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }

        /**
         * Lazily builds one TLS context with default key managers, trust managers and randomness,
         * shared by every engine this factory creates; synchronized so only one context is built.
         */
        private synchronized SSLContext getSslContext() throws Exception {
            if (sslContext == null) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, null);
                sslContext = context;
            }
            return sslContext;
        }
    }
}
