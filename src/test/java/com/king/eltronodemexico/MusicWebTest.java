/*
 * Robolectric tests that start MusicWeb with an intent and check the address its WebView loads
 * last. The "judul" extra is appended to the artist name after " - ", and without it only the
 * artist is searched. The spaces stay unencoded in the expected URL.
 */
package com.king.eltronodemexico;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicWebTest {

    /**
     * setup() drives the activity through create, start and resume, so the view has already loaded
     * its page when it is returned.
     */
    WebView open(Intent intent) {
        return Robolectric.buildActivity(MusicWeb.class, intent).setup().get().findViewById(R.id.MainView);
    }

    @Test
    public void searchesForTheArtistAndTheSong() {
        WebView view = open(new Intent().putExtra("judul", "Song Title"));
        assertEquals("https://m.youtube.com/results?search_query=El Trono de Mexico - Song Title",
                shadowOf(view).getLastLoadedUrl());
        // JavaScript must be enabled on the same view that loaded the search.
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void withoutExtrasSearchesForTheArtist() {
        assertEquals("https://m.youtube.com/results?search_query=El Trono de Mexico",
                shadowOf(open(new Intent())).getLastLoadedUrl());
    }
}
