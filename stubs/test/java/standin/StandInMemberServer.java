// Stand-in for the vendor's member server, which can't be had: a small HTTPS server on
// 127.0.0.1:8081, with its key and certificate in stubs/standin.p12, that keeps users, tokens,
// profiles and bound bands in memory. Every request is a POST of {"action_cmd", "seq_id",
// "version", "body"} to /ronaldo-member, /ronaldo-gearcenter or /ronaldo-dc, every answer
// {"error_code": "<number>", "body": {...}}; GET /update.xml serves stubs/update.xml to the
// updater. stubs/hosts points the app's host names here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInMemberServer implements HttpHandler {

	private static class User {
		String password;
		JSONObject profile;
		JSONArray bands = new JSONArray();
	}

	private final HttpsServer server;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> bandOwners = new HashMap<String, String>();
	public final JSONArray positions = new JSONArray();

	private StandInMemberServer() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get("stubs", "standin.p12"))) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "standin".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this);
		server.start();
	}

	public static StandInMemberServer start() throws IOException, GeneralSecurityException {
		return new StandInMemberServer();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		try {
			if (exchange.getRequestMethod().equals("GET")) {
				answer = Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath().substring(1)));
			} else {
				JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				answer = answer(request.getString("action_cmd"), request.getJSONObject("body")).toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, answer.length);
		} catch (IOException e) {
			answer = new byte[0];
			exchange.sendResponseHeaders(404, -1);
		} catch (JSONException e) {
			answer = new byte[0];
			exchange.sendResponseHeaders(400, -1);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static JSONObject reply(int code, JSONObject body) throws JSONException {
		return new JSONObject().put("error_code", String.valueOf(code)).put("body", body);
	}

	private JSONObject answer(String action, JSONObject body) throws JSONException, IOException {
		if (action.equals("register") || action.equals("login")) {
			String name = URLDecoder.decode(body.getString("username"), "utf-8");
			User user = users.get(name);
			if (action.equals("register")) {
				if (user != null) {
					return reply(41001, new JSONObject());
				}
				user = new User();
				user.password = body.getString("pwd");
				users.put(name, user);
				return reply(200, new JSONObject());
			}
			if (user == null || !user.password.equals(body.getString("pwd"))) {
				return reply(41002, new JSONObject());
			}
			String tid = UUID.randomUUID().toString();
			tokens.put(tid, name);
			return reply(200, new JSONObject().put("tid", tid));
		}

		String name = tokens.get(body.optString("tid"));
		if (name == null) {
			// auth_flag 2: the app drops the band link and asks for a new login
			return reply(41004, new JSONObject().put("auth_flag", 2));
		}
		User user = users.get(name);
		if (action.equals("member_info")) {
			JSONArray userinfo = new JSONArray();
			if (user.profile != null) {
				userinfo.put(user.profile);
			}
			return reply(200, new JSONObject().put("userinfo", userinfo));
		} else if (action.equals("user_add") || action.equals("user_update")) {
			JSONObject profile = new JSONObject();
			for (String key : new String[] { "uid", "name", "gender", "height", "weight", "stride", "birth" }) {
				profile.put(key, body.get(key));
			}
			user.profile = profile;
			return reply(200, new JSONObject());
		} else if (action.equals("member_device_info")) {
			return reply(200, new JSONObject().put("deviceinfo", user.bands));
		} else if (action.equals("gear_auth")) {
			String mac = body.getString("mac_id");
			String owner = bandOwners.get(mac);
			if (owner != null && !owner.equals(name)) {
				return reply(42003, new JSONObject().put("bind_username", URLEncoder.encode(owner, "utf-8")).put("auth_flag", 2));
			}
			if (owner == null) {
				bandOwners.put(mac, name);
				user.bands.put(new JSONObject().put("device_name", URLDecoder.decode(body.getString("device_name"), "utf-8"))
						.put("mac_id", mac).put("alias", "").put("timestamp", String.valueOf(System.currentTimeMillis())));
			}
			return reply(200, new JSONObject());
		} else if (action.equals("logout")) {
			tokens.remove(body.getString("tid"));
			return reply(200, new JSONObject());
		} else if (action.equals("gps_upload")) {
			positions.put(new JSONObject().put("user", name).put("long", body.get("long")).put("lat", body.get("lat")));
			return reply(200, new JSONObject());
		}
		return reply(40000, new JSONObject());
	}
}
