/*
 * Serves one connection and then closes; readFully blocks until the 4-byte length and the whole
 * body have arrived, and the report's size is read from the packet itself, after the fixed fields.
 */
package host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the bug server, which can't be had here: listens on loopback, reads one crash
 * packet as CrashReporter sends it and prints its fields. It depends on nothing, so it runs as
 * `java stubs/host/host/BugServer.java [port]` (the port defaults to the app's integer/CustomDialog).
 */
public class BugServer {

    /**
     * One packet: length (not counting itself), magic, a reserved int, checksum, two 32-byte
     * names, 48 bytes of padding, the report's length and the zero-terminated report; all
     * little-endian.
     */
    public static class Packet {
        public int magic;
        public int reserved;
        public long checksum;
        public String branch;
        public String version;
        public String report;

        @Override
        public String toString() {
            return "magic=" + magic + " reserved=" + reserved + " checksum=" + checksum + " branch=" + branch
                    + " version=" + version + "\n" + report;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20421;
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("[bug server] listening on 127.0.0.1:" + port);
            System.out.println("[bug server] " + receive(server));
        }
    }

    public static Packet receive(ServerSocket server) throws IOException {
        try (Socket socket = server.accept()) {
            return read(socket.getInputStream());
        }
    }

    public static Packet read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] length = new byte[4];
        data.readFully(length);
        byte[] body = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        data.readFully(body);
        ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        Packet packet = new Packet();
        packet.magic = buffer.getShort();
        packet.reserved = buffer.getInt();
        packet.checksum = buffer.getLong();
        packet.branch = text(buffer, 32);
        packet.version = text(buffer, 32);
        buffer.position(buffer.position() + 48);
        packet.report = text(buffer, buffer.getInt());
        return packet;
    }

    /**
     * A field of the given size, up to its first zero byte.
     */
    private static String text(ByteBuffer buffer, int size) {
        byte[] field = new byte[size];
        buffer.get(field);
        int end = 0;
        while (end < size && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }
}
