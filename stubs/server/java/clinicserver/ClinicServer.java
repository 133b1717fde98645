// Stands in for the clinic's server, which can't be had here: the web server (RequestPage.aspx,
// AndroidGCMPushNotification.aspx, stored files) and the FTP image server, on 127.0.0.1.
// Data lives in an embedded H2 database made at start from stubs/server/schema.sql; every
// (request, tag) pair the app sends is answered by the statements in stubs/server/requests.sql.
package clinicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class ClinicServer {
	public static final int DEFAULT_HTTP_PORT = 52881;
	public static final int DEFAULT_FTP_PORT = 52882;

	private final HttpServer http;
	private final FtpFolder ftp;
	private final Requests requests;
	private final File folder;

	private ClinicServer(int httpPort, int ftpPort, File folder, File home) throws Exception {
		this.folder = folder.getCanonicalFile();
		this.folder.mkdirs();
		copySeedFiles(new File(home, "files").toPath(), this.folder.toPath());
		requests = new Requests(new File(home, "schema.sql"), new File(home, "requests.sql"), this.folder);
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "clinicserver-http");
			t.setDaemon(true);
			return t;
		}));
		ftp = new FtpFolder(ftpPort, this.folder);
		http.start();
	}

	/** Starts both servers; the folder is the FTP root and the root of the stored files. */
	public static ClinicServer start(int httpPort, int ftpPort, File folder) throws Exception {
		return new ClinicServer(httpPort, ftpPort, folder, home());
	}

	public void stop() {
		http.stop(0);
		ftp.stop();
		requests.close();
	}

	public File getFolder() {
		return folder;
	}

	/** Rows of a query on the server's database (e.g. the push messages kept), every value a string. */
	public List<Map<String, String>> query(String sql, Object... args) throws Exception {
		return requests.query(sql, args);
	}

	/**
	 * Ports and folder: args [httpPort [ftpPort [folder]]] or -Dclinicserver.httpPort,
	 * -Dclinicserver.ftpPort, -Dclinicserver.folder. The schema and request table are read from
	 * -Dclinicserver.home (default stubs/server).
	 */
	public static void main(String[] args) throws Exception {
		int httpPort = Integer.parseInt(args.length > 0 ? args[0]
				: System.getProperty("clinicserver.httpPort", "" + DEFAULT_HTTP_PORT));
		int ftpPort = Integer.parseInt(args.length > 1 ? args[1]
				: System.getProperty("clinicserver.ftpPort", "" + DEFAULT_FTP_PORT));
		File folder = new File(args.length > 2 ? args[2] : System.getProperty("clinicserver.folder",
				new File(System.getProperty("java.io.tmpdir"), "clinicserver").getPath()));
		ClinicServer server = start(httpPort, ftpPort, folder);
		System.out.println("clinic server: http://127.0.0.1:" + httpPort + "/RequestPage.aspx, ftp://127.0.0.1:"
				+ ftpPort + "/, files in " + server.getFolder());
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		Thread.currentThread().join();
	}

	static File home() {
		return new File(System.getProperty("clinicserver.home", "stubs/server"));
	}

	// files/ next to the schema holds the seed's images; they are copied into the folder once
	private static void copySeedFiles(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) return;
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else if (!Files.exists(target)) Files.copy(p, target, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String name = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			if (name.equalsIgnoreCase("/RequestPage.aspx")) {
				Map<String, List<Object>> fields = Form.read(ex);
				Requests.Reply reply = requests.answer(fields);
				send(ex, 200, reply.binary ? "application/octet-stream" : "application/json; charset=utf-8", reply.body);
			} else if (name.equalsIgnoreCase("/AndroidGCMPushNotification.aspx")) {
				// kept with its regID; it reaches no device
				Map<String, List<Object>> fields = Form.read(ex);
				fields.put("request", List.of("AndroidGCMPushNotification"));
				fields.putIfAbsent("tag", List.of(Form.text(fields, "Type")));
				Requests.Reply reply = requests.answer(fields);
				send(ex, 200, "application/json; charset=utf-8", reply.body);
			} else {
				File file = storedFile(name);
				if (file == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// /ImageData/<dir>/<file>, /ImageData2/<path>, /Temp/<name> and /<path> are files of the folder
	private File storedFile(String name) throws IOException {
		for (String prefix : new String[] {"/ImageData/", "/ImageData2/"}) {
			if (name.regionMatches(true, 0, prefix, 0, prefix.length())) {
				name = name.substring(prefix.length() - 1);
				break;
			}
		}
		File file = new File(folder, name).getCanonicalFile();
		if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) return null;
		return file;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
