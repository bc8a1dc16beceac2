/*
 * Wraps an Android BluetoothSocket as a connection whose open methods return stream wrappers over
 * the socket's own streams. Each wrapper is created on the first request, and that same instance
 * is returned on every later call. A data stream and a raw stream of the same direction both wrap
 * what the socket returns, so bytes read or written through them interleave on one channel. The
 * connection's close and every wrapper's close do nothing, so closing anything handed out here
 * leaves the socket open.
 */
package com.bluetooth.discovery;

import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 蓝牙的连接接口，对Android的BluetoothSocket做了一层封装。
 * <p>
 * 各个 open 方法返回的流直接包装socket的输入输出流，它们的 close 方法不做任何事。
 * <br>
 *
 */
public final class SocketConnection implements BluetoothConnection {
    // 是否为服务端
    protected boolean serverMode;
    //本地socket的句柄
    public BluetoothSocket socket;
    protected boolean closed = false;
    Vector<byte[]> pendingBuffers = new Vector<byte[]>();
    boolean writing = false;

    /**
     * server is only stored as serverMode; it does not change how any stream is opened.
     */
    public SocketConnection(BluetoothSocket socket, boolean server) {
        this.socket = socket;
        serverMode = server;
        String created = "socket Create Completed  is server = "
                + serverMode;

    }

    // 不关闭底层socket
    @Override
    public void close() {
       
    }

    /**
     * Null until the first openDataInputStream call; after that the same wrapper is returned.
     */
    protected SocketDataInput dataInput;

    @Override

    public DataInputStream openDataInputStream() throws IOException {
        String ss = "openDataInputStream   " + serverMode;
        // The socket is asked for its stream only on the first request. If getInputStream throws,
        // dataInput stays null and the next call tries again.
        if (dataInput == null) {
            dataInput = new SocketDataInput(socket.getInputStream());
        }
        return dataInput;
    }

    protected SocketDataOutput dataOutput;

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        // Same lazy rule as the input side: a failed getOutputStream leaves dataOutput null, so a
        // later call retries.
        if (dataOutput == null) {
            dataOutput = new SocketDataOutput(socket.getOutputStream());
        }
        String ss = "openDataOutputStream   " + serverMode;
        return dataOutput;
    }

    protected SocketInputStream rawInput;

    @Override
    public InputStream openInputStream() throws IOException {
        String ss = "openInputStream   " + serverMode;
        // The raw wrapper is cached separately from dataInput, so both can exist at once over the
        // same socket stream.
        if (rawInput == null) {
            rawInput = new SocketInputStream(socket.getInputStream());
        }
        return rawInput;
    }

    protected SocketOutputStream rawOutput;

    @Override
    public OutputStream openOutputStream() throws IOException {
        String ss = "openOutputStream   " + serverMode;
        // Cached separately from dataOutput; mixing the two interleaves writes on the socket.
        if (rawOutput == null) {
            rawOutput = new SocketOutputStream(socket.getOutputStream());
        }
        return rawOutput;
    }

    /*
     * 从一个Android蓝牙socket创建了一个data类型的输出流
     *
     */
    public static final class SocketDataOutput extends DataOutputStream {
        public SocketDataOutput(OutputStream out) {
            super(out);
        }

        /**
         * The empty override keeps the socket's output stream open when a caller closes this data
         * stream.
         */
        @Override
        public void close() {
        }

    }

    /**
     * 将一个Android蓝牙socket句柄创建的数据输入流
     */
    public static final class SocketDataInput extends DataInputStream {
        public SocketDataInput(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }

    /**
     * 构建一个从Android蓝牙socket创建的输入流
     *
     */
    public static final class SocketInputStream extends InputStream {
        InputStream stream;

        public SocketInputStream(InputStream stream) {
            this.stream = stream;
        }

        @Override
        public void close() {

        }

        @Override
        public int read() throws IOException {
            // -1 at end of stream passes through.
            return this.stream.read();
        }

        /**
         * Bulk reads go straight to the socket stream. Without this override, InputStream would
         * fill the array one byte at a time through read().
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return this.stream.read(b, off, len);
        }
    }

    /**
     * 构建一个从Android蓝牙socket创建的输出流
     *
     */
    public static final class SocketOutputStream extends OutputStream {
        OutputStream out;

        public SocketOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void close() {

        }

        /**
         * Only the single-byte write is overridden, so OutputStream's array writes reach the
         * socket by calling this once per byte.
         */
        @Override
        public void write(int oneByte) throws IOException {
            this.out.write(oneByte);
        }
    }
}
