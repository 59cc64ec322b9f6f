/*
 * Shows the lyrics of one song. onCreate reads the link and title from the intent, builds the page
 * address, and starts a background task that downloads the page with Jsoup, cuts out the lyrics
 * block and puts it in a TextView. A progress dialog, a field shared by the task and onDestroy,
 * covers the fetch. All three player buttons open MusicWeb with the same title.
 */
package com.king.eltronodemexico;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PageActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    public static String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0";
    private String url, judul, repUrl;
    private TextView lirik;
    private AdView adView;
    private ImageButton btn_play, btn_backward, btn_forward;
    private ContentLirik contentLirik;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            url = extras.getString("linklirikkord");
            judul = extras.getString("text");
            // The base comes from the musica.url system property when set, else from the default,
            // and the intent's link is appended to it; without extras, url, judul and repUrl all
            // stay null.
            repUrl = System.getProperty("musica.url", "https://www.musica.com/") + url;
        }

        setTitle(judul);

        lirik = findViewById(R.id.lirik);
        // The task is kept so onDestroy can cancel it, and execute runs onPreExecute on this
        // thread before returning, so the dialog field is set from here on.
        contentLirik = new ContentLirik();
        contentLirik.execute();

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        btn_play = findViewById(R.id.btn_play);
        btn_play.setImageResource(R.drawable.ic_play);
        btn_forward = findViewById(R.id.btn_forward);

        btn_backward = findViewById(R.id.btn_backward);

        btn_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent();
            }

        });

        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent();

            }
        });

        btn_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The share chooser is started for whichever item is picked; the id check below only
        // decides whether the selection counts as handled.
        Intent i = new Intent(Intent.ACTION_SEND);
        String packageName = this.getPackageName();
        i.setType("text/plain");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.putExtra(Intent.EXTRA_SUBJECT, "Download and enjoy this good application");
        i.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + packageName);
        startActivity(Intent.createChooser(i,"Share Apps !!"));

        if (id == R.id.share) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A fetch still running is dropped with its dialog, so neither outlives this activity.
        contentLirik.cancel(true);
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The title goes under the "judul" key that MusicWeb appends to its URL.
     */
    void startIntent() {
        Intent i = new Intent(getApplicationContext(), MusicWeb.class);
        i.putExtra("judul", judul);
        startActivity(i);
    }

    /**
     * Only doInBackground runs off the main thread, so the network and parsing stay off the UI
     * while the dialog and TextView are touched on it.
     */
    private class ContentLirik extends AsyncTask<Void, Void, Void> {

        /**
         * This stays null if the fetch fails or the page holds no lyrics block, so the lyrics view
         * shows nothing.
         */
        String text;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PageActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage("Loading lyrics ...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Document document = Jsoup.connect(repUrl).userAgent(USER_AGENT).get();
                // The lyrics sit in the first font element of the third 98%-wide table
                Element element = document.select("table[width=98%]").get(2).select("td").get(0).select("font").get(0);
                // Script and ins elements are removed before the inner HTML is read, so their
                // content doesn't reach the lyrics text.
                element.select("script,ins").remove();
                text = element.html();
                // Only the exact "<br>" tag becomes a newline, so "a<br>b" turns into "a\nb" and
                // other markup stays in the string.
                text = text.replaceAll("<br>", "\n");
            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            lirik.setText(text);
            // The dialog closes here on success or failure, since doInBackground catches its
            // errors.
            progressDialog.dismiss();
        }
    }
}
