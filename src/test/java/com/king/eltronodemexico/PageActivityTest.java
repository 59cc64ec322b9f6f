/*
 * Robolectric tests for PageActivity against a local HttpServer whose base address is published
 * under the "musica.url" system property before each activity is built. The handler records the
 * User-Agent of each request. It serves PAGE for paths under /letra/song and "missing" for
 * anything else, answers /letra/none with 404, and holds any path ending in "slow" until the test
 * releases the gate. open() pumps the main looper until the progress dialog closes, so the
 * assertions see the finished result.
 */
package com.king.eltronodemexico;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    /**
     * The lyrics sit in the third 98%-wide table, mixed with script and ad text. The tests expect
     * only "Line one" and "Line two" to come out, with the br tag becoming a line break.
     */
    static final String PAGE = "<table width=98%></table><table width=98%></table><table width=98%><tr><td>"
            + "<font>Line one<br>Line two<script>var ad;</script><ins>advert</ins></font></td></tr></table>";

    HttpServer server;
    String userAgent;
    /**
     * Starts with no permits, so a "slow" request blocks the server thread, not the main thread,
     * until gate.release().
     */
    final Semaphore gate = new Semaphore(0);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("slow")) {
                gate.acquireUninterruptibly();
            }
            // Any other path, such as letra/plain, gets a 200 page with no lyrics table.
            byte[] body = (path.startsWith("/letra/song") ? PAGE : "missing").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(path.equals("/letra/none") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set after start() because the chosen port is only known then.
        System.setProperty("musica.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    PageActivity open(String link) throws Exception {
        Intent intent = new Intent().putExtra("linklirikkord", link).putExtra("text", "Song Title");
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        // Up to 200 rounds of 50 ms, roughly 10 s, let the background fetch finish. Each idle()
        // runs the work it posted to the main thread, and the loop ends as soon as the dialog
        // closes.
        for (int i = 0; i < 200 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.progressDialog.isShowing());
        return activity;
    }

    @Test
    public void showsTheLyricsOfTheSong() throws Exception {
        PageActivity activity = open("letra/song");
        assertEquals("Song Title", activity.getTitle().toString());
        String lyrics = ((TextView) activity.findViewById(R.id.lirik)).getText().toString();
        // \s also matches newlines, so blank lines and padding around each line collapse into one
        // separator.
        assertArrayEquals(new String[] {"Line one", "Line two"}, lyrics.trim().split("\\s*\n\\s*"));
        assertEquals(PageActivity.USER_AGENT, userAgent);
    }

    @Test
    public void aPageThatIsNotFoundOrHoldsNoLyricsLeavesTheLyricsEmpty() throws Exception {
        // A 404 and a 200 page without the lyrics table must both leave the view empty.
        for (String link : new String[] {"letra/none", "letra/plain"}) {
            PageActivity activity = open(link);
            assertEquals("", ((TextView) activity.findViewById(R.id.lirik)).getText().toString());
        }
    }

    @Test
    public void leavingWhileLoadingClosesTheDialogAndDropsTheResult() throws Exception {
        Intent intent = new Intent().putExtra("linklirikkord", "letra/song-slow");
        // The activity is destroyed while its request is still blocked on the gate. The dialog
        // must already be closed, and the late response, given 500 ms to arrive, must not fill the
        // text.
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().destroy().get();
        gate.release();
        assertFalse(activity.progressDialog.isShowing());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.lirik)).getText().toString());
    }

    @Test
    public void eachButtonOpensTheSongSearch() throws Exception {
        PageActivity activity = open("letra/song");
        for (int id : new int[] {R.id.btn_play, R.id.btn_forward, R.id.btn_backward}) {
            activity.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each round checks the start
            // caused by its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MusicWeb.class.getName(), started.getComponent().getClassName());
            // The "judul" extra comes from the "text" extra passed in by open().
            assertEquals("Song Title", started.getStringExtra("judul"));
        }
    }

    @Test
    public void theShareItemOffersThePlayStoreAddress() throws Exception {
        PageActivity activity = open("letra/song");
        // The PopupMenu only supplies an empty Menu for the activity to inflate into.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.lirik)).getMenu();
        activity.onCreateOptionsMenu(menu);
        // Returning true means the activity handled the share item itself.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.share)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Apps !!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.king.eltronodemexico",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
