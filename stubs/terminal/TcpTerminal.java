/*
 * Stand-in for a payment terminal / UKey reached over TCP (com.seltarix.bluetooth.TerminalSession
 * and TcpConnection), which can't be had here: a small server on 127.0.0.1 that reads the
 * session's frames (6F, APDU length 4 bytes little-endian, 5 zero bytes, APDU) and answers each
 * with the reply of the card it holds (data and status word, as TCP carries them unframed).
 * A frame that does not start with 6F is answered 6D00.
 */
package terminal;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.UnaryOperator;

public final class TcpTerminal implements Closeable {
    private final ServerSocket server;
    private final UnaryOperator<byte[]> card;

    /** card: takes a command APDU, gives the card's reply (data and status word). */
    public TcpTerminal(UnaryOperator<byte[]> card) throws IOException {
        this.card = card;
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "tcpTerminal");
        accept.setDaemon(true);
        accept.start();
    }

    /** The "host:port" a TcpConnection is pointed at. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "tcpTerminalSession");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] header = new byte[10];
                in.readFully(header);
                int len = (header[1] & 0xFF) | (header[2] & 0xFF) << 8 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 24;
                byte[] apdu = new byte[len];
                in.readFully(apdu);
                out.write(header[0] == 0x6F ? card.apply(apdu) : new byte[] {0x6D, 0x00});
                out.flush();
            }
        } catch (IOException e) {
            // the session closed the link
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
