package welredex.ultralite.runtime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Transport of a synchronization: a TCP connection to the sync server.
 */
public class UlStream
{
    // bound of the connect and of each read, in milliseconds
    private static final int TIMEOUT = 10000;

    private Socket _socket;
    DataInputStream _in;
    DataOutputStream _out;

    /**
     * Connects to the server that parms name, "host=...;port=..." (host defaults to localhost).
     * Returns 0, or -85 when there is no connection or no port.
     */
    int open(String parms)
    {
        String host = "localhost";
        String port = null;
        for (String p : parms == null ? new String[0] : parms.split(";")) {
            String[] kv = p.split("=", 2);
            if (kv[0].trim().equalsIgnoreCase("host") && kv.length == 2) {
                host = kv[1].trim();
            } else if (kv[0].trim().equalsIgnoreCase("port") && kv.length == 2) {
                port = kv[1].trim();
            }
        }
        try {
            _socket = new Socket();
            _socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), TIMEOUT);
            _socket.setSoTimeout(TIMEOUT);
            _in = new DataInputStream(new BufferedInputStream(_socket.getInputStream()));
            _out = new DataOutputStream(new BufferedOutputStream(_socket.getOutputStream()));
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            close();
            return -85;
        }
    }

    void close()
    {
        try {
            _socket.close();
        } catch (IOException e) {
            // nothing is left to release
        }
    }
}
