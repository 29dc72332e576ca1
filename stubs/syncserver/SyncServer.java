/*
 * A stand-in for a synchronization server, not the product's server. It keeps the consolidated
 * rows in memory per table name and primary key, as the opaque bytes the client sends, applies
 * uploads, and answers with the rows changed since the client's last download. The exchange is
 * the one welredex.ultralite.runtime.UlSyncStmt describes.
 */
package syncserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyncServer
{
    // bound of each read from a client, in milliseconds
    private static final int TIMEOUT = 10000;

    // per table name, per primary key: the row bytes (null once deleted) and the time of the change
    private final Map<String, Map<ByteBuffer, Object[]>> _tables = new HashMap<>();
    private final ServerSocket _socket;
    private LocalDateTime _last = LocalDateTime.MIN;
    private Thread _thread;

    /**
     * Listens on the loopback address; port 0 takes a free port.
     */
    public SyncServer(int port) throws IOException
    {
        _socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort()
    {
        return _socket.getLocalPort();
    }

    /**
     * Serves on a daemon thread until stop.
     */
    public void start()
    {
        _thread = new Thread(this::serve, "sync-server");
        _thread.setDaemon(true);
        _thread.start();
    }

    public void stop() throws IOException, InterruptedException
    {
        _socket.close();
        _thread.join(TIMEOUT);
    }

    /**
     * Serves one client at a time until the socket is closed.
     */
    private void serve()
    {
        while (!_socket.isClosed()) {
            try (Socket client = _socket.accept()) {
                client.setSoTimeout(TIMEOUT);
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
                exchange(new DataInputStream(new BufferedInputStream(client.getInputStream())), out);
                out.flush();
            } catch (IOException e) {
                // a client that failed, or the socket closed by stop
            }
        }
    }

    /**
     * Reads the whole upload, applies it, and answers per table with the rows changed after the
     * client's last download and before this upload, then the new last download time.
     */
    private void exchange(DataInputStream in, DataOutputStream out) throws IOException
    {
        in.readUTF(); // user name
        in.readUTF(); // script version
        int count = in.readInt();
        String[] names = new String[count];
        long[] since = new long[count];
        ArrayList<ArrayList<byte[][]>> uploads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names[i] = in.readUTF();
            since[i] = in.readLong();
            ArrayList<byte[][]> rows = new ArrayList<>();
            while (in.readBoolean()) {
                boolean deleted = in.readBoolean();
                byte[] key = bytes(in);
                rows.add(new byte[][] { key, deleted ? null : bytes(in) });
            }
            uploads.add(rows);
        }
        long now = now();
        for (int i = 0; i < count; i++) {
            Map<ByteBuffer, Object[]> table = _tables.computeIfAbsent(names[i], name -> new HashMap<>());
            for (byte[][] row : uploads.get(i)) {
                table.put(ByteBuffer.wrap(row[0]), new Object[] { row[1], now });
            }
        }
        for (int i = 0; i < count; i++) {
            for (Map.Entry<ByteBuffer, Object[]> e : _tables.get(names[i]).entrySet()) {
                byte[] row = (byte[]) e.getValue()[0];
                long time = (Long) e.getValue()[1];
                if (time > since[i] && time < now) {
                    out.writeBoolean(true);
                    out.writeBoolean(row == null);
                    write(out, e.getKey().array());
                    if (row != null) {
                        write(out, row);
                    }
                }
            }
            out.writeBoolean(false);
        }
        out.writeLong(now);
    }

    /**
     * The current time, later than every time given before, in the client's encoding: high =
     * day number (day 1 is 0000-03-01) * 1440 + hour * 60 + minute, low = second * 1000000 +
     * microsecond.
     */
    private long now()
    {
        LocalDateTime t = LocalDateTime.now().truncatedTo(ChronoUnit.MICROS);
        _last = t.isAfter(_last) ? t : _last.plusNanos(1000);
        long high = (_last.toLocalDate().toEpochDay() + 719469) * 1440 + _last.getHour() * 60 + _last.getMinute();
        return high << 32 | (_last.getSecond() * 1000000L + _last.getNano() / 1000);
    }

    private static byte[] bytes(DataInputStream in) throws IOException
    {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    private static void write(DataOutputStream out, byte[] bytes) throws IOException
    {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * Serves on the port given as the first argument until the process ends.
     */
    public static void main(String[] args) throws IOException
    {
        SyncServer server = new SyncServer(Integer.parseInt(args[0]));
        System.out.println("Sync server stand-in listening on 127.0.0.1:" + server.getPort());
        server.serve();
    }
}
