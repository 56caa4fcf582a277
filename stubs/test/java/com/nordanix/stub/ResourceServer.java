package com.nordanix.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the game's resource server, from which ResourceDownloader fetches the data files
 * over HTTP (URLs from res/raw/properties, pointed at http://127.0.0.1:18080/). Serves the files of
 * one folder on 127.0.0.1: GET and HEAD, "Range: bytes=N-" answered with 206 and content-range,
 * 404 for a missing file. Header names are sent in lower case, as FileUtils.getContentLength looks
 * up "content-length" exactly. Each connection is closed after one reply. Requests are logged for
 * tests to read, and a body can be held part way, as a slow line would.
 */
public class ResourceServer
{
	public static final int DEFAULT_PORT = 18080;

	private final File folder;
	private final int port;
	private ServerSocket socket;
	/** When set, a Range request is answered with the whole file and 200. */
	public volatile boolean ignoreRange = false;
	/** When 0 or more, a body stops after about that many bytes until it is set back to -1. */
	public volatile int holdAt = -1;
	/** Each request in order: "GET /name", plus " bytes=N-" when it carried a Range header. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	public ResourceServer(File folder)
	{
		this(folder, DEFAULT_PORT);
	}

	public ResourceServer(File folder, int port)
	{
		this.folder = folder;
		this.port = port;
	}

	public void start() throws IOException
	{
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (!socket.isClosed())
			{
				try
				{
					Socket client = socket.accept();
					new Thread(() -> serve(client)).start();
				}
				catch (IOException e)
				{
					// closed by stop()
				}
			}
		}, "ResourceServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException
	{
		if (socket != null)
			socket.close();
	}

	private void serve(Socket client)
	{
		try (Socket c = client)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			if (requestLine == null)
				return;
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String path = parts.length > 1 ? parts[1] : "/";
			long rangeStart = -1;
			String logged = method + " " + path;
			String line;
			while ((line = in.readLine()) != null && !line.isEmpty())
			{
				String lower = line.toLowerCase();
				if (lower.startsWith("range:") && lower.contains("bytes="))
				{
					String spec = lower.substring(lower.indexOf("bytes=") + 6).trim();
					// Only the start is read: "bytes=N-M" is served to the end of the file, where
					// an HTTP server would stop at M.
					rangeStart = Long.parseLong(spec.substring(0, spec.indexOf('-')));
					logged += " bytes=" + spec;
				}
			}
			requests.add(logged);

			OutputStream out = c.getOutputStream();
			// Only the last path segment names the file, so any folders in the URL are ignored.
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			if (path.contains("..") || !file.isFile())
			{
				out.write("HTTP/1.1 404 Not Found\r\ncontent-length: 0\r\nconnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}

			long size = file.length();
			long start = ignoreRange || rangeStart < 0 ? 0 : rangeStart;
			String head;
			if (start >= size && start > 0)
			{
				out.write(("HTTP/1.1 416 Range Not Satisfiable\r\ncontent-range: bytes */" + size + "\r\ncontent-length: 0\r\nconnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			if (start > 0)
				head = "HTTP/1.1 206 Partial Content\r\ncontent-range: bytes " + start + "-" + (size - 1) + "/" + size + "\r\n";
			else
				head = "HTTP/1.1 200 OK\r\n";
			head += "content-type: application/octet-stream\r\ncontent-length: " + (size - start) + "\r\nconnection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));

			if (method.equals("GET"))
			{
				try (InputStream fin = new FileInputStream(file))
				{
					fin.skip(start);
					byte[] piece = new byte[8192];
					int n;
					long sent = 0;
					while ((n = fin.read(piece)) > 0)
					{
						out.write(piece, 0, n);
						out.flush();
						sent += n;
						while (holdAt >= 0 && sent >= holdAt)
							Thread.sleep(5);
					}
				}
			}
			out.flush();
		}
		catch (IOException | InterruptedException e)
		{
			// the client went away
		}
	}
}
