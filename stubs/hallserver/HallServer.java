/*
 * Stand-in for the game's server (the online game hall's centre), for runs and tests on this
 * machine. Not the real server: it answers the two requests GameHallCanvas makes, in the XML that
 * GameHallCanvas parses, and serves the game pictures it names:
 *   /cmgcenter/op/games/{id}/auto_reg                 a user (status 0)
 *   /cmgcenter/op/games/{id}/gameStore/recommended_game_list?pageNo=N&pageSize=S
 *                                                     page N of its own list of GAMES
 *   /cmgcenter/img/{n}.png                            a picture for game n
 * Start: java -cp target/classes hallserver.HallServer PORT, then start the hall with
 * -Dhall.gateway=127.0.0.1:PORT. With the system property hallserver.error=true (read on every
 * request) auto_reg answers status 1 with a message the hall knows (serverMessages[5]).
 */
package hallserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class HallServer implements HttpHandler {
	public static final String[] GAMES = { "Snake Battle", "Star Racer", "Tank Duel", "Gem Drop", "Kung Fu Cat",
			"Sky Pirates", "Mahjong Pro", "Ice Hockey", "Zombie Farm", "Pool Shark", "Space Miner", "Brick Storm" };
	public static final String USER = "Player 10001";
	/** serverMessages[5] of GameHallCanvas: the server's session has expired. */
	public static final String ERROR_MESSAGE = "\u670d\u52a1\u7aef\u4f1a\u8bdd\u8fc7\u671f";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cmgcenter/", new HallServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("hall server on 127.0.0.1:" + args[0]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		// the hall encodes each part of the query on its own: "pageNo%3D1&pageSize%3D5"
		query = query == null ? "" : URLDecoder.decode(query, "UTF-8");
		byte[] body;
		String type = "application/octet-stream";
		if (path.matches("/cmgcenter/op/games/\\d+/auto_reg")) {
			body = autoReg().getBytes("UTF-8");
		} else if (path.matches("/cmgcenter/op/games/\\d+/gameStore/recommended_game_list")) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			body = gameList(param(query, "pageNo", 1), param(query, "pageSize", 5), host).getBytes("UTF-8");
		} else if (path.matches("/cmgcenter/img/\\d+\\.png")) {
			body = picture(Integer.parseInt(path.replaceAll("\\D", "")));
			type = "image/png";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static int param(String query, String name, int otherwise) {
		for (String part : query.split("&")) {
			if (part.startsWith(name + "=")) {
				return Integer.parseInt(part.substring(name.length() + 1));
			}
		}
		return otherwise;
	}

	private static String autoReg() {
		if (Boolean.getBoolean("hallserver.error")) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>1</status><message>" + ERROR_MESSAGE
					+ "</message></response>";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>0</status><user><uid>10001</uid><ub>ub10001</ub>"
				+ "<nickName>" + USER + "</nickName><rank>7</rank><gamerScore>1200</gamerScore><province>Guangdong</province>"
				+ "<city>Shenzhen</city><mood>happy</mood><gameFeint>none</gameFeint></user></response>";
	}

	private static String gameList(int pageNo, int pageSize, String host) {
		int pages = (GAMES.length + pageSize - 1) / pageSize;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>0</status>");
		sb.append("<gameList pagecount=\"").append(pages).append("\" currentPage=\"").append(pageNo).append("\">");
		for (int i = (pageNo - 1) * pageSize; i >= 0 && i < pageNo * pageSize && i < GAMES.length; i++) {
			sb.append("<gameInfo><productName>").append(GAMES[i]).append("</productName><billFlag>0</billFlag><fee>0</fee>")
					.append("<typeName>casual</typeName><operatorCode>op").append(i).append("</operatorCode>")
					.append("<gameDesc>").append(GAMES[i]).append(" for two</gameDesc><userNum>").append(100 * (i + 1))
					.append("</userNum><gameImgUrl>http://").append(host).append("/cmgcenter/img/").append(i)
					.append(".png</gameImgUrl><gameBroadImgUrl>http://").append(host).append("/cmgcenter/img/").append(i)
					.append(".png</gameBroadImgUrl><gameDetailsUrl>http://").append(host).append("/cmgcenter/games/")
					.append(i).append("</gameDetailsUrl></gameInfo>");
		}
		return sb.append("</gameList></response>").toString();
	}

	/** A 96x96 picture in a colour of its own with the game's name on it. */
	private static byte[] picture(int n) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(n / 12f, 0.6f, 0.9f));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.BLACK);
		g.drawString(n < GAMES.length ? GAMES[n] : "#" + n, 4, 52);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
