package jp.co.selnovex.satbox.scoreranklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs both tasks as an app does, against a server on 127.0.0.1:80 (scoreboard.example by
 * stubs/hosts) that records the request and sends the reply each test chooses.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreControllerTest {
	private HttpServer _server = null;
	private String _method = null;
	private String _query = null;
	private String _body = null;

	@After
	public void stopServer() {
		if( _server != null ) {
			_server.stop(0);
		}
	}

	private void startServer( int status, String reply ) throws Exception {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		_server.createContext("/", exchange -> {
			_method = exchange.getRequestMethod();
			_query = exchange.getRequestURI().getRawQuery();
			_body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try( OutputStream out = exchange.getResponseBody() ) {
				out.write(bytes);
			}
		});
		_server.start();
	}

	/** Runs the task's job with a listener and idles the main looper until onFinish comes. */
	static boolean run( GAEController controller, boolean regist ) throws Exception {
		Boolean[] result = { null };
		controller.setOnFinishListener(success -> result[0] = success);
		if( regist ) {
			controller.registScore();
		} else {
			controller.getHighScore();
		}
		long end = System.currentTimeMillis() + 20000;
		while( result[0] == null && System.currentTimeMillis() < end ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result[0];
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void registScorePostsUtf8FormAndReportsTrue() throws Exception {
		startServer(200, "");
		RegistScoreController controller = new RegistScoreController(3, 1234L, "山田 太郎");
		controller.setActivity(activity());

		assertTrue(run(controller, true));
		assertEquals("POST", _method);
		assertEquals("kindGames=3&score=1234&name=" + "山田 太郎", URLDecoder.decode(_body, "UTF-8"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void getHighScoreReadsRankingInReplyOrder() throws Exception {
		startServer(200, "{\"HighScore\":["
				+ "{\"kindGames\":5,\"name\":\"ann\",\"score\":900,\"date\":\"16 Dec 2026 10:00:00 GMT\",\"version\":\"1.2\"},"
				+ "{\"kindGames\":5,\"name\":\"bob\",\"score\":700,\"date\":\"15 Dec 2026 09:30:00 GMT\"}]}");
		GetScoreController controller = new GetScoreController(5);
		controller.setActivity(activity());

		assertTrue(run(controller, false));
		assertEquals("GET", _method);
		assertEquals("kindGames=5&format=json&rank=10", _query);
		List<Score> list = controller.getHighScoreList();
		assertEquals(2, list.size());
		assertEquals(0, list.get(0).getId());
		assertEquals("ann", list.get(0).getName());
		assertEquals(900, list.get(0).getScore());
		assertEquals("1.2", list.get(0).getVersion());
		assertEquals(1, list.get(1).getId());
		assertEquals("bob", list.get(1).getName());
		assertEquals(new Date(Date.UTC(126, 11, 15, 9, 30, 0)), list.get(1).getDate());
		assertEquals("", list.get(1).getVersion());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reverseIsSentAsBareFlagOnlyWhenSet() throws Exception {
		startServer(200, "{\"HighScore\":[]}");
		GetScoreController controller = new GetScoreController();
		controller.setRank(3);
		controller.setReverse(true);
		run(controller, false);
		assertEquals("kindGames=-1&format=json&rank=3&reverse", _query);
	}

	@Test
	public void failuresReportFalse() throws Exception {
		// No server listening.
		assertFalse(run(new RegistScoreController(1, 10L, "a"), true));
		assertFalse(run(new GetScoreController(1), false));

		startServer(404, "{\"HighScore\":[{\"kindGames\":1,\"name\":\"a\",\"score\":1,\"date\":\"16 Dec 2026 10:00:00 GMT\"}]}");
		assertFalse(run(new GetScoreController(1), false));
		_server.stop(0);

		startServer(200, "{\"HighScore\":[]}");
		GetScoreController empty = new GetScoreController(1);
		assertFalse(run(empty, false));
		assertTrue(empty.getHighScoreList().isEmpty());
	}

	@Test
	public void badEntryStopsParsingAndKeepsEarlierEntries() {
		GetScoreController controller = new GetScoreController(2);
		controller.createHighScoreList("{\"HighScore\":["
				+ "{\"kindGames\":2,\"name\":\"ann\",\"score\":50,\"date\":\"16 Dec 2026 10:00:00 GMT\"},"
				+ "{\"kindGames\":2,\"name\":\"bob\",\"date\":\"16 Dec 2026 10:00:00 GMT\"},"
				+ "{\"kindGames\":2,\"name\":\"cid\",\"score\":30,\"date\":\"16 Dec 2026 10:00:00 GMT\"}]}");
		List<Score> list = controller.getHighScoreList();
		assertEquals(1, list.size());
		assertEquals("ann", list.get(0).getName());
	}
}
