// Stands in for the app's data server (SettingUtil.dataServer), which cannot be had: it answers the
// requests the app makes from a folder of plain files, computing each answer on each request.
//
// The folder (README, "The data server"): version.json, books/<uri>/book.json, books/<uri>/<pages
// uri>.json, lists/<name or uri>.json and images/…, where a uri's ':' is written '_' in file names.
// The JSON uses the catalog classes' own field names. Protobuf answers are the catalog classes
// encoded with ProtostuffIOUtil and zipped as one entry, as ProtobufLoader and ZipUtil read them.
package dataserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrarex.catalog.BookMeta;
import com.valrarex.catalog.Library;
import com.valrarex.catalog.PassageGroup;
import com.valrarex.catalog.PassageSet;
import com.valrarex.catalog.ReadingProgress;
import io.protostuff.LinkedBuffer;
import io.protostuff.Message;
import io.protostuff.ProtostuffIOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataServer implements HttpHandler {
	/** Rows in one page of a list: SettingUtil.pageSize, which the lists check. */
	static final int PAGE_SIZE = 10;

	final File data;
	final HttpServer server;
	/** The pagenotfound reports received, each "bookuri pagesuri". */
	final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** Search sessions: token to the book uris found. */
	final Map<String, List<Object>> searches = new ConcurrentHashMap<String, List<Object>>();

	/** Serves the folder on 127.0.0.1 at the port, or at a free port for 0. */
	public DataServer(File data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static DataServer start(File data, int port) throws IOException {
		return new DataServer(data, port);
	}

	/** Usage: DataServer <data folder> <port> */
	public static void main(String[] args) throws IOException {
		DataServer server = new DataServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Data server on " + server.getUrl() + " serving " + args[0]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL for SettingUtil.dataServer, ending in '/'. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public List<String> getReports() {
		return reports;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			new Request(ex).answer();
		} catch (Exception e) {
			// Malformed data, e.g. a broken JSON file or a missing required field.
			ex.getResponseHeaders().set("errormsg", String.valueOf(e).replaceAll("\\s+", " "));
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static String httpDate(long millis) {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC));
	}

	/** One request: its query, the base URL it came to and the newest data file it read. */
	class Request {
		final HttpExchange ex;
		final Map<String, String> query = new HashMap<String, String>();
		final String base;
		long modified;

		Request(HttpExchange ex) {
			this.ex = ex;
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}

		void answer() throws IOException {
			String path = ex.getRequestURI().getPath().substring(1);
			String uri = query.get("uri");
			switch (path) {
			case "ws/ds/book":
				send(BookMeta.class, book(uri));
				break;
			case "ws/ds/pages":
				send(Library.class, pages(query.get("bookuri"), query.get("pagesuri")));
				break;
			case "ws/ds/channels":
			case "ws/ds/newscan":
			case "ws/ds/tags":
				send(PassageGroup.class, page(list(path.substring(6))));
				break;
			case "ws/ds/channelItems":
			case "ws/ds/tagItems":
				send(PassageGroup.class, page(list(uri)));
				break;
			case "ws/ds/search":
				send(PassageSet.class, search(query.get("keyword"), query.get("sid")));
				break;
			case "ws/appupdate/check":
				send(ReadingProgress.class, "android".equals(query.get("pf")) ? json("version.json") : null);
				break;
			case "ws/ds/pagenotfound":
				String report = query.get("bookuri") + " " + query.get("pagesuri");
				reports.add(report);
				System.out.println("pagenotfound " + report);
				ex.getResponseHeaders().set("Content-Type", "text/plain");
				body(200, "OK".getBytes(StandardCharsets.UTF_8));
				break;
			default:
				image(path);
			}
		}

		/** A uri or list name as a file name, ':' written '_'; null for one that would leave its folder. */
		String name(String uri) {
			boolean bad = uri == null || uri.isEmpty() || uri.startsWith(".") || uri.contains("/") || uri.contains("\\");
			return bad ? null : uri.replace(':', '_');
		}

		String read(File file) throws IOException {
			modified = Math.max(modified, file.lastModified());
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}

		JSONObject json(String name) throws IOException {
			File file = new File(data, name);
			return file.isFile() ? JSON.parseObject(read(file)) : null;
		}

		/** An image path of the data folder as a URL of this server; URLs stay as they are. */
		String abs(String path) {
			return path == null || path.startsWith("http") ? path : base + path;
		}

		JSONObject book(String uri) throws IOException {
			JSONObject book = name(uri) == null ? null : json("books/" + name(uri) + "/book.json");
			if (book != null) {
				book.put("publisher", abs(book.getString("publisher")));
				book.putIfAbsent("series", base);
			}
			return book;
		}

		/** The page list of one chapter: each page's image URL, referer and file size. */
		JSONObject pages(String bookUri, String pagesUri) throws IOException {
			JSONObject book = book(bookUri);
			File file = new File(data, "books/" + name(bookUri) + "/" + name(pagesUri) + ".json");
			if (book == null || name(pagesUri) == null || !file.isFile()) {
				return null;
			}
			JSONArray pages = new JSONArray();
			for (Object path : JSON.parseArray(read(file))) {
				JSONObject page = new JSONObject();
				page.put("title", abs((String) path));
				page.put("author", base);
				File image = new File(data, (String) path);
				if (image.isFile()) {
					page.put("timestamp", image.length());
				}
				pages.add(page);
			}
			JSONObject library = new JSONObject();
			library.put("name", book.getString("title"));
			library.put("locale", pagesUri);
			library.put("version", httpDate(file.lastModified()));
			library.put("books", pages);
			return library;
		}

		/** A list's rows: book uris, or list items in Book's fields. */
		List<Object> list(String name) throws IOException {
			File file = new File(data, "lists/" + name(name) + ".json");
			return name(name) == null || !file.isFile() ? null : JSON.parseArray(read(file));
		}

		/** A list row: a book uri becomes the book's item, an item keeps its own fields. */
		JSONObject item(Object row) throws IOException {
			JSONObject item = row instanceof JSONObject ? (JSONObject) row : new JSONObject();
			if (row instanceof String) {
				JSONObject book = book((String) row);
				if (book == null) {
					throw new FileNotFoundException("list names a missing book " + row);
				}
				item.put("title", book.get("title"));
				item.put("author", book.get("author"));
				item.put("publisher", latestChapter(book));
				item.put("language", book.get("publisher"));
				item.put("filePath", book.get("series"));
				item.put("size", new File(data, "books/" + name((String) row) + "/book.json").lastModified());
				item.put("coverUrl", book.get("coverUrl"));
			}
			item.put("language", abs(item.getString("language")));
			item.putIfAbsent("filePath", base);
			return item;
		}

		/** The page the request asks for, null past the end; flag tells that more follow. */
		JSONObject page(List<Object> rows) throws IOException {
			int page;
			try {
				page = Integer.parseInt(query.get("page"));
			} catch (NumberFormatException e) {
				return null;
			}
			int from = (page - 1) * PAGE_SIZE;
			if (rows == null || page < 1 || (from >= rows.size() && page > 1)) {
				return null;
			}
			JSONArray items = new JSONArray();
			for (Object row : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))) {
				items.add(item(row));
			}
			JSONObject group = new JSONObject();
			group.put("passages", items);
			group.put("flag", from + PAGE_SIZE < rows.size());
			return group;
		}

		/** Books whose title holds the keyword, null for none; the session token keeps the pages of one search. */
		JSONObject search(String keyword, String sid) throws IOException {
			List<Object> found = sid == null ? null : searches.get(sid);
			if (found == null) {
				if (keyword == null) {
					return null;
				}
				found = new ArrayList<Object>();
				String[] dirs = new File(data, "books").list();
				Arrays.sort(dirs = dirs == null ? new String[0] : dirs);
				for (String dir : dirs) {
					JSONObject book = json("books/" + dir + "/book.json");
					if (book != null && book.getString("title").toLowerCase().contains(keyword.toLowerCase())) {
						found.add(book.getString("author"));
					}
				}
				sid = UUID.randomUUID().toString();
				searches.put(sid, found);
			}
			JSONObject result = found.isEmpty() ? null : page(found);
			if (result != null) {
				result.put("label", sid);
			}
			return result;
		}

		/** Sends the message built from the JSON, 304 when the data is not newer, 404 for null. */
		<T extends Message<T>> void send(Class<T> type, JSONObject json) throws IOException {
			if (json == null) {
				body(404, null);
			} else if (!modifiedSince()) {
				body(304, null);
			} else {
				T message = JSON.parseObject(json.toJSONString(), type, Feature.SupportNonPublicField);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				zip.putNextEntry(new ZipEntry("data"));
				zip.write(ProtostuffIOUtil.toByteArray(message, message.cachedSchema(), LinkedBuffer.allocate(4096)));
				zip.close();
				ex.getResponseHeaders().set("Content-Type", "application/x-protobuf");
				body(200, bytes.toByteArray());
			}
		}

		/** Images under images/, refused to a Referer from another host. */
		void image(String path) throws IOException {
			File file = new File(data, path);
			String type = URLConnection.guessContentTypeFromName(path);
			String referer = ex.getRequestHeaders().getFirst("Referer");
			if (!path.startsWith("images/") || path.contains("..") || !file.isFile() || type == null || !type.startsWith("image/")) {
				body(404, null);
			} else if (referer != null && !sameHost(referer)) {
				body(403, null);
			} else {
				modified = file.lastModified();
				if (!modifiedSince()) {
					body(304, null);
				} else {
					ex.getResponseHeaders().set("Content-Type", type);
					body(200, Files.readAllBytes(file.toPath()));
				}
			}
		}

		boolean sameHost(String referer) {
			try {
				return URI.create(base).getHost().equalsIgnoreCase(URI.create(referer).getHost());
			} catch (IllegalArgumentException e) {
				return false;
			}
		}

		boolean modifiedSince() {
			String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
			try {
				return since == null || modified / 1000 > ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
			} catch (RuntimeException e) {
				return true;
			}
		}

		void body(int code, byte[] body) throws IOException {
			if (modified > 0) {
				ex.getResponseHeaders().set("Last-Modified", httpDate(modified));
			}
			ex.sendResponseHeaders(code, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		}
	}

	/** The first entry of the first section of the first catalog: entries come newest first. */
	static String latestChapter(JSONObject book) {
		for (Object catalog : rows(book, "chapters")) {
			for (Object volume : rows((JSONObject) catalog, "sections")) {
				for (Object chapter : rows((JSONObject) volume, "entries")) {
					return ((JSONObject) chapter).getString("chapterId");
				}
			}
		}
		return null;
	}

	static List<Object> rows(JSONObject json, String key) {
		JSONArray rows = json.getJSONArray(key);
		return rows == null ? Collections.emptyList() : rows;
	}
}
