package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the weather server the app talks to (not the real service): answers RegisterUser,
 * GetWeather, SubmitSuggestion!submit.action and CheckUpdate.action under /weather/ with the
 * line-based replies the app and its widgets parse, built from stubs/weather.txt. Every reply is
 * one write of status line, headers with Content-Length and a CRLF-separated UTF-8 body.
 *
 * Settings (system properties, also settable by tests): stub.port (80), stub.data
 * (stubs/weather.txt), stub.version (current version, 110), stub.minVersion (oldest version still
 * served, 0), stub.notice (a notice sent with the weather as code 7, empty), stub.suggestions (file
 * the suggestions are appended to, target/suggestions.txt).
 *
 * Run: java -cp target/test-classes -Djdk.net.hosts.file=stubs/hosts stubs.WeatherServer
 */
public final class WeatherServer
{
	public static final String UPGRADE_URL = "http://www.weatherhome.example/download";

	public int currentVersion = Integer.getInteger("stub.version", 110);
	public int minVersion = Integer.getInteger("stub.minVersion", 0);
	public String notice = System.getProperty("stub.notice", "");
	public File suggestions = new File(System.getProperty("stub.suggestions", "target/suggestions.txt"));

	private final Map<String, String[]> cities = new HashMap<String, String[]>();
	private final Set<String> issuedIds = ConcurrentHashMap.newKeySet();
	private ServerSocket server;

	public WeatherServer(File data) throws Exception
	{
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8))
		{
			if (line.length() > 0 && !line.startsWith("#"))
			{
				String[] parts = line.split("\\|");
				cities.put(parts[0], parts);
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		WeatherServer stub = new WeatherServer(new File(System.getProperty("stub.data", "stubs/weather.txt")));
		stub.start(Integer.getInteger("stub.port", 80));
		System.out.println("weather stub listening on port " + stub.server.getLocalPort());
	}

	public void start(int port) throws Exception
	{
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed())
			{
				try
				{
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				}
				catch (Exception e)
				{
					// closed by stop()
				}
			}
		});
		acceptor.start();
	}

	public void stop() throws Exception
	{
		server.close();
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			InputStream in = s.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1)
			{
				head.write(c);
				if (head.toString("ISO-8859-1").endsWith("\r\n\r\n"))
					break;
			}
			String target = head.toString("ISO-8859-1").split(" ")[1];
			// A request through a proxy names the whole URL.
			target = target.replaceFirst("^http://[^/]*", "");
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			String body = answer(path, query);
			String status = body == null ? "404 Not Found" : "200 OK";
			byte[] content = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + content.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			reply.write(content);
			OutputStream out = s.getOutputStream();
			out.write(reply.toByteArray());
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static int version(String value)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * The reply body for one request, or null for an unknown path.
	 */
	String answer(String path, Map<String, String> query) throws Exception
	{
		switch (path)
		{
		case "/weather/RegisterUser":
		{
			int clientVersion = version(query.get("VerNo"));
			if (clientVersion < minVersion)
				return lines("2", "您的版本已停止服务,请升级.", "url:" + UPGRADE_URL);
			String id = "U" + Long.toString(System.nanoTime(), 36);
			issuedIds.add(id);
			if (clientVersion < currentVersion)
				return lines("5", id, "url:" + UPGRADE_URL);
			return lines("0", id);
		}
		case "/weather/GetWeather":
		{
			int clientVersion = version(query.get("Version"));
			if (!issuedIds.contains(query.get("ID")))
				return lines("8", "试用资格受到限制,请申请.");
			if (clientVersion < minVersion)
				return lines("2", "您的版本已停止服务,请升级.", "url:" + UPGRADE_URL);
			String[] city = cities.get(query.get("CityID"));
			if (city == null)
				return lines("3", "没有这个城市的天气.");
			String weather = weather(city);
			if (clientVersion < currentVersion)
				return lines("5", "发现新版本" + currentVersion, "url:" + UPGRADE_URL, weather);
			if (notice.length() > 0)
				return lines("7", notice, "url:" + UPGRADE_URL, weather);
			return lines("0", weather);
		}
		case "/weather/SubmitSuggestion!submit.action":
			suggestions.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(suggestions, true))
			{
				out.write((query.get("UserID") + "\t" + query.get("Content") + "\n").getBytes(StandardCharsets.UTF_8));
			}
			return lines("0");
		case "/weather/CheckUpdate.action":
			if (version(query.get("Version")) < currentVersion)
				return lines("5", "发现新版本" + currentVersion, "url:" + UPGRADE_URL);
			return lines("0");
		default:
			return null;
		}
	}

	private static String lines(String... lines)
	{
		return String.join("\r\n", lines);
	}

	/**
	 * The current-weather record and five forecast records of a city, dated from today.
	 */
	private static String weather(String[] city)
	{
		Calendar day = Calendar.getInstance();
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		String[] now = city[2].split(",");
		// date,name,id,hour,temperature,-,text,icon,day icon,night icon,wind,level,-,humidity,time,uv,weekday
		StringBuilder out = new StringBuilder(String.join(",", date.format(day.getTime()), city[1], city[0],
				String.valueOf(day.get(Calendar.HOUR_OF_DAY)), now[0], "", now[1], now[2], now[2], now[2], now[3], now[4], "",
				now[5], new SimpleDateFormat("HH:mm").format(day.getTime()), now[6], String.valueOf(day.get(Calendar.DAY_OF_WEEK))));
		for (int i = 0; i < 5; i++)
		{
			String[] f = city[3 + i].split(",");
			// date,day icon,high,low,wind,scale,weekday,-,day text,-,night text,night icon,-,-,-,-,sun
			out.append("\r\n").append(String.join(",", date.format(day.getTime()), f[2], f[0], f[1], f[6], f[7],
					String.valueOf(day.get(Calendar.DAY_OF_WEEK)), "", f[3], "", f[5], f[4], "", "", "", "", "07:30-17:00"));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return out.toString();
	}
}
