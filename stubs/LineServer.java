// Stand-in for the flight simulator's server (port 10747) and the MCDU message broker (port 1863).
// Run: java stubs/LineServer.java PORT
// Listens on 127.0.0.1:PORT for any number of clients, prints each line a client sends marked
// with its number, and sends every line read from standard input to all connected clients. It
// answers nothing by itself: type what the real server would send.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LineServer {

	static final List<PrintWriter> clients = new CopyOnWriteArrayList<PrintWriter>();

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("listening on 127.0.0.1:" + args[0]);
		Thread acceptor = new Thread(() -> {
			int number = 0;
			while (true) {
				try {
					Socket socket = server.accept();
					int client = ++number;
					PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
					System.out.println("[" + client + "] connected");
					new Thread(() -> read(socket, writer, client)).start();
					synchronized (clients) {
						clients.add(writer);
						clients.notifyAll();
					}
				} catch (Exception e) {
					System.out.println("accept: " + e);
				}
			}
		});
		acceptor.start();
		// lines piped in wait for the first client
		synchronized (clients) {
			while (clients.isEmpty()) {
				clients.wait();
			}
		}
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = input.readLine()) != null) {
			for (PrintWriter client : clients) {
				client.println(line);
			}
		}
		acceptor.join();
	}

	static void read(Socket socket, PrintWriter writer, int client) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				System.out.println("[" + client + "] " + line);
			}
		} catch (Exception e) {
			System.out.println("[" + client + "] " + e);
		}
		clients.remove(writer);
		System.out.println("[" + client + "] disconnected");
	}
}
