// Stands in for the clinic's server: answers RequestPage.aspx from an embedded H2 database. The
// database is made at start from schema.sql; each (request, tag) pair is a block of parameterised
// statements in requests.sql (the format is described at the top of that file).
package clinicserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Parses the statement table into pairs of labelled steps, cutting each statement's SQL around its
 * :name parameters, then serves a call by picking the pair (its binary variant first when asked),
 * flattening the form fields into named values (a repeated field's later values as name[1],
 * name[2]...) and running the steps in one transaction. Let steps add columns to those values for
 * later steps, Use runs another pair's steps, and other queries fill a reply map written as JSON
 * unless a step yields bytes; a refusal or error rolls back. Answering and querying share one
 * connection under the object's lock.
 */
public final class Requests {
	private static final AtomicInteger DATABASES = new AtomicInteger();
	private static final Pattern HEADER = Pattern.compile("^==\\s+(\\S+)\\s+(\\S+)((?:\\s+\\w+)*)\\s*$");
	private static final Pattern LABEL = Pattern.compile("^(\\w+)(?:\\(([^)]*)\\))?(?:!([^:]*))?:\\s*", Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)(?:\\[(\\d+)\\])?");

	private final Connection db;
	private final File folder;
	private final Map<String, Pair> pairs = new HashMap<>();

	static final class Reply {
		final boolean binary;
		final byte[] body;

		Reply(boolean binary, byte[] body) {
			this.binary = binary;
			this.body = body;
		}
	}

	/** One (request, tag) pair: its statements in order. */
	private static final class Pair {
		final String key;
		final boolean bare; // the client reads no Result key and counts the keys (no Result sent)
		final List<Step> steps = new ArrayList<>();

		Pair(String key, boolean bare) {
			this.key = key;
			this.bare = bare;
		}
	}

	private static final class Step {
		final String kind; // Table, TableN, Message, Let, Do, Dates, Binary, Files, Each
		final String args; // Each(field, separator, count)
		final String refusal; // text after '!': Result false with this Message when no row comes back
		final List<String> parts = new ArrayList<>(); // the SQL around its parameters
		final List<String> params = new ArrayList<>();

		Step(String kind, String args, String refusal, String text) {
			this.kind = kind;
			this.args = args;
			this.refusal = refusal;
			StringBuilder out = new StringBuilder();
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				if (c == '\'' || c == '"') { // literals are copied as they are ('HH:mm' is no parameter)
					int end = text.indexOf(c, i + 1);
					while (end >= 0 && end + 1 < text.length() && text.charAt(end + 1) == c) end = text.indexOf(c, end + 2);
					if (end < 0) end = text.length() - 1;
					out.append(text, i, end + 1);
					i = end + 1;
					continue;
				}
				Matcher m = PARAM.matcher(text).region(i, text.length());
				if (c == ':' && m.lookingAt()) {
					params.add(m.group(2) == null ? m.group(1) : m.group(1) + "[" + m.group(2) + "]");
					parts.add(out.toString());
					out.setLength(0);
					i = m.end();
					continue;
				}
				out.append(c);
				i++;
			}
			parts.add(out.toString());
		}

		String text() {
			return String.join(" ", parts);
		}
	}

	private static final class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	Requests(File schema, File table, File folder) throws Exception {
		this.folder = folder;
		db = DriverManager.getConnection("jdbc:h2:mem:clinic" + DATABASES.incrementAndGet()
				+ ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "");
		try (PreparedStatement ps = db.prepareStatement("RUNSCRIPT FROM ? CHARSET 'UTF-8'")) {
			ps.setString(1, schema.getAbsolutePath());
			ps.execute();
		}
		load(table);
	}

	void close() {
		try (Statement s = db.createStatement()) {
			s.execute("SHUTDOWN");
		} catch (SQLException e) {
			// already closed
		}
	}

	private void load(File table) throws IOException {
		Pair pair = null;
		StringBuilder statement = new StringBuilder();
		int lineNo = 0;
		for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			String trimmed = line.trim();
			if (statement.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--"))) continue;
			Matcher h = HEADER.matcher(trimmed);
			if (statement.length() == 0 && h.matches()) {
				String options = h.group(3).trim();
				String key = h.group(1) + " " + h.group(2) + (options.contains("binary") ? " binary" : "");
				pair = new Pair(key, options.contains("bare"));
				if (pairs.put(key, pair) != null) throw new IOException(table + ":" + lineNo + ": pair listed twice: " + key);
				continue;
			}
			if (pair == null) throw new IOException(table + ":" + lineNo + ": statement outside a pair");
			statement.append(line).append('\n');
			if (trimmed.endsWith(";")) {
				String text = statement.toString().trim();
				text = text.substring(0, text.length() - 1);
				Matcher m = LABEL.matcher(text);
				if (!m.lookingAt()) throw new IOException(table + ":" + lineNo + ": statement without a label");
				pair.steps.add(new Step(m.group(1), m.group(2), m.group(3), text.substring(m.end())));
				statement.setLength(0);
			}
		}
	}

	/** Answers one call of RequestPage.aspx (fields: name -> values, String or byte[]). */
	synchronized Reply answer(Map<String, List<Object>> fields) {
		String request = Form.text(fields, "request");
		String tag = Form.text(fields, "tag");
		boolean binary = "binary".equalsIgnoreCase(Form.text(fields, "requesttype"));
		Pair pair = binary ? pairs.get(request + " " + tag + " binary") : null;
		if (pair == null) pair = pairs.get(request + " " + tag);
		if (pair == null) {
			System.err.println("clinicserver: no such request: " + request + " " + tag);
			return binary ? new Reply(true, new byte[0]) : json(refusal("unknown request " + request + " " + tag));
		}
		Map<String, Object> values = new HashMap<>();
		for (Map.Entry<String, List<Object>> e : fields.entrySet()) {
			List<Object> list = e.getValue();
			for (int i = 0; i < list.size(); i++) values.put(i == 0 ? e.getKey() : e.getKey() + "[" + i + "]", list.get(i));
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		try {
			db.setAutoCommit(false);
			byte[] bytes = run(pair, values, reply);
			db.commit();
			if (bytes != null) return new Reply(true, bytes);
			if (binary) return new Reply(true, new byte[0]);
		} catch (Refused r) {
			rollback();
			return json(refusal(r.getMessage()));
		} catch (Exception e) {
			rollback();
			System.err.println("clinicserver: " + pair.key + ": " + e);
			return binary ? new Reply(true, new byte[0]) : json(refusal(String.valueOf(e.getMessage())));
		}
		return json(reply);
	}

	/** Rows of any query, for callers in the same JVM that check what the server holds. */
	synchronized List<Map<String, String>> query(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rows(rs);
			}
		}
	}

	private void rollback() {
		try {
			db.rollback();
		} catch (SQLException e) {
			// nothing to undo
		}
	}

	private static Map<String, Object> refusal(String message) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("Result", Boolean.FALSE);
		reply.put("Message", message == null ? "" : message);
		return reply;
	}

	private byte[] run(Pair pair, Map<String, Object> values, Map<String, Object> reply) throws Exception {
		boolean dates = false;
		for (Step step : pair.steps) dates |= step.kind.equals("Dates");
		if (!pair.bare && !dates) reply.put("Result", Boolean.TRUE);
		return steps(pair, values, reply);
	}

	private byte[] steps(Pair pair, Map<String, Object> values, Map<String, Object> reply) throws Exception {
		for (Step step : pair.steps) {
			switch (step.kind) {
			case "Use": {
				Pair other = pairs.get(step.text().trim().replaceAll("\\s+", " "));
				if (other == null) throw new IllegalStateException(pair.key + " uses an unknown pair " + step.text());
				byte[] bytes = steps(other, values, reply);
				if (bytes != null) return bytes;
				break;
			}
			case "Do":
				try (PreparedStatement ps = prepare(step, values, null)) {
					ps.execute();
				}
				break;
			case "Each": {
				String[] a = step.args.split(",", 3);
				Object field = value(values, null, a[0].trim());
				String text = field == null ? "" : field.toString();
				String separator = a[1].trim();
				// n, or "A=14 D=3": the group's length by its first item
				Map<String, Integer> counts = new HashMap<>();
				for (String c : a[2].trim().split("\\s+")) {
					int eq = c.indexOf('=');
					counts.put(eq < 0 ? "" : c.substring(0, eq), Integer.parseInt(c.substring(eq + 1)));
				}
				List<String> all = List.of(text.split(Pattern.quote(separator), -1));
				List<String> items = new ArrayList<>(all);
				while (!items.isEmpty() && items.get(items.size() - 1).isEmpty()) items.remove(items.size() - 1);
				int count;
				for (int i = 0; i < items.size(); i += count) {
					count = counts.getOrDefault(counts.containsKey("") ? "" : items.get(i), 0);
					// a last group may end in empty items (e.g. a blank remark): they are still sent
					if (count <= 0 || i + count > all.size()) break;
					Map<String, Object> group = new HashMap<>();
					for (int j = 0; j < count; j++) group.put("p" + (j + 1), all.get(i + j));
					try (PreparedStatement ps = prepare(step, values, group)) {
						ps.execute();
					}
				}
				break;
			}
			default:
				try (PreparedStatement ps = prepare(step, values, null); ResultSet rs = ps.executeQuery()) {
					byte[] bytes = take(step, rs, values, reply);
					if (bytes != null) return bytes;
				}
			}
		}
		return null;
	}

	// Reads one query's rows into the reply (or the values, or the folder); binary replies return bytes.
	private byte[] take(Step step, ResultSet rs, Map<String, Object> values, Map<String, Object> reply)
			throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		int columns = md.getColumnCount();
		switch (step.kind) {
		case "Let":
			if (rs.next()) {
				for (int c = 1; c <= columns; c++) values.put(md.getColumnLabel(c), object(rs, c));
			} else if (step.refusal != null) {
				throw new Refused(step.refusal);
			}
			return null;
		case "Message":
			if (rs.next()) reply.put("Message", string(rs.getString(1)));
			else if (step.refusal != null) throw new Refused(step.refusal);
			else reply.put("Message", "");
			return null;
		case "Dates":
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int c = 2; c <= columns; c++) row.put(md.getColumnLabel(c), string(rs.getString(c)));
				@SuppressWarnings("unchecked")
				List<Object> day = (List<Object>) reply.computeIfAbsent(string(rs.getString(1)), k -> new ArrayList<>());
				day.add(row);
			}
			return null;
		case "Binary":
			if (!rs.next()) return new byte[0];
			Object v = object(rs, 1);
			if (v instanceof byte[]) return (byte[]) v;
			if (v == null) return new byte[0];
			return read(v.toString());
		case "Files":
			while (rs.next()) {
				Object data = object(rs, 2);
				File target = stored(string(rs.getString(1)));
				if (data instanceof String) data = read((String) data); // the path of a stored file: that file is copied, when it is there
				if (!(data instanceof byte[]) || ((byte[]) data).length == 0 || target == null) continue;
				target.getParentFile().mkdirs();
				Files.write(target.toPath(), (byte[]) data);
			}
			return null;
		default:
			if (!step.kind.startsWith("Table")) throw new IllegalStateException("unknown statement kind " + step.kind);
			List<Map<String, String>> rows = rows(rs);
			if (rows.isEmpty() && step.refusal != null) throw new Refused(step.refusal);
			@SuppressWarnings("unchecked")
			List<Object> table = (List<Object>) reply.computeIfAbsent(step.kind, k -> new ArrayList<>());
			table.addAll(rows); // a second statement for the same key adds its rows
			return null;
		}
	}

	/** The bytes of a file in the folder, or none when it is not there. */
	private byte[] read(String path) throws IOException {
		File file = stored(path);
		return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	private File stored(String path) throws IOException {
		if (path.isEmpty()) return null;
		File file = new File(folder, path).getCanonicalFile();
		return file.toPath().startsWith(folder.toPath()) ? file : null;
	}

	private static List<Map<String, String>> rows(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		List<Map<String, String>> rows = new ArrayList<>();
		while (rs.next()) {
			Map<String, String> row = new LinkedHashMap<>();
			for (int c = 1; c <= md.getColumnCount(); c++) row.put(md.getColumnLabel(c), string(rs.getString(c)));
			rows.add(row);
		}
		return rows;
	}

	private static Object object(ResultSet rs, int c) throws SQLException {
		int type = rs.getMetaData().getColumnType(c);
		if (type == Types.BLOB || type == Types.VARBINARY || type == Types.BINARY || type == Types.LONGVARBINARY) {
			return rs.getBytes(c);
		}
		return rs.getString(c);
	}

	/** DATED_PATH(dir, name): dir/yyyy/MM/dd/name, the date being the first 8 digits of the name. */
	public static String datedPath(String dir, String name) {
		if (name == null || name.isEmpty()) return null;
		if (!name.matches("^\\d{8}.*")) return dir + "/" + name;
		return dir + "/" + name.substring(0, 4) + "/" + name.substring(4, 6) + "/" + name.substring(6, 8) + "/" + name;
	}

	/**
	 * TEETH(toothnum, quadrant, keepStatus): the teeth of a plan row ("11/S,21/S,...") in quadrant 1-4
	 * (0 = all), comma-separated, with or without their "/status".
	 */
	public static String teeth(String toothnum, int quadrant, boolean keepStatus) {
		if (toothnum == null) return "";
		StringBuilder sb = new StringBuilder();
		for (String t : toothnum.split(",")) {
			t = t.trim();
			if (t.isEmpty()) continue;
			char q = t.charAt(0);
			if (quadrant != 0 && q != (char) ('0' + quadrant) && q != (char) ('4' + quadrant)) continue;
			if (sb.length() > 0) sb.append(',');
			sb.append(keepStatus || t.indexOf('/') < 0 ? t : t.substring(0, t.indexOf('/')));
		}
		return sb.toString();
	}

	/** BLANK_PAGE(): a white page (JPEG), standing in for the pages the clinic's server renders from a plan to sign. */
	public static byte[] blankPage() throws IOException {
		BufferedImage page = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < page.getHeight(); y++) for (int x = 0; x < page.getWidth(); x++) page.setRGB(x, y, 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(page, "jpg", out);
		return out.toByteArray();
	}

	private static String string(String s) {
		return s == null ? "" : s;
	}

	private PreparedStatement prepare(Step step, Map<String, Object> values, Map<String, Object> group)
			throws SQLException {
		// each parameter is typed by a cast, so that it may stand anywhere (even alone in a select list)
		List<Object> args = new ArrayList<>();
		StringBuilder sql = new StringBuilder(step.parts.get(0));
		for (int i = 0; i < step.params.size(); i++) {
			Object v = value(values, group, step.params.get(i));
			args.add(v);
			sql.append(v instanceof byte[] ? "CAST(? AS VARBINARY)" : "CAST(? AS VARCHAR)").append(step.parts.get(i + 1));
		}
		PreparedStatement ps = db.prepareStatement(sql.toString());
		for (int i = 0; i < args.size(); i++) {
			Object v = args.get(i);
			if (v instanceof byte[]) ps.setBytes(i + 1, (byte[]) v);
			else if (v == null) ps.setNull(i + 1, Types.VARCHAR);
			else ps.setString(i + 1, v.toString());
		}
		return ps;
	}

	// a field the app sent (or a value a Let step made); names match exactly, else ignoring case
	private static Object value(Map<String, Object> values, Map<String, Object> group, String name) {
		if (group != null && group.containsKey(name)) return group.get(name);
		if (values.containsKey(name)) return values.get(name);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		}
		return null;
	}

	private static Reply json(Map<String, Object> reply) {
		StringBuilder sb = new StringBuilder();
		write(sb, reply);
		return new Reply(false, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				write(sb, e.getKey().toString());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Boolean) {
			sb.append(v);
		} else {
			String s = v.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
