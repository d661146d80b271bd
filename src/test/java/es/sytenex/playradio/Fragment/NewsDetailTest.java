/*
 * One Robolectric test of a news item opened with goDetail. It waits for the body recycler, checks
 * the header texts, and then lays the body out tall, over and over, collecting a view holder per
 * block type until the gallery block is bound. The HTML handed to each WebView is read back
 * through its shadow to check the text blocks. The gallery row is clicked once its listener is
 * set, and the recorded intent is used to build PhotoGalleryActivity_ by hand.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.PhotoGalleryActivity_;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.View.DetalleNoticia.ViewHolderFotoGaleria;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A news item with its body blocks, and its photo gallery. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @Test
    public void newsShowsItsBlocksAndOpensTheGallery() {
        MainActivity_ main = MainScreen.open();
        main.goDetail("500001", "noticia", null);
        NoticiaFragment news = MainScreen.top(main, NoticiaFragment.class);
        // The body comes from the server, so this waits up to 15 s for its first block.
        TestHost.settleUntil(() -> MainScreen.count(news.mRecycler) > 0, 15000);
        assertEquals("La radio estrena temporada con nuevos programas", news.mTvTitle.getText().toString());
        assertEquals("Programación", news.mTvShortTitle.getText().toString());
        assertEquals("Redacción", news.mTvAuthor.getText().toString());

        // text, audio, image, gallery and related-news blocks, in the body's order
        RecyclerView body = news.mRecycler;
        // Keyed by the holder's simple class name, so only one holder of each block type is kept.
        Map<String, RecyclerView.ViewHolder> blocks = new HashMap<>();
        // Blocks bind as their data arrives, so each pass lays the recycler out again at 20000 px
        // and records what is bound. The loop stops at the gallery block or after 10 s.
        TestHost.settleUntil(() -> {
            MainScreen.layoutAll(body, 20000);
            for (int i = 0; i < body.getChildCount(); i++) {
                RecyclerView.ViewHolder h = body.getChildViewHolder(body.getChildAt(i));
                blocks.put(h.getClass().getSimpleName(), h);
            }
            return blocks.containsKey("ViewHolderFotoGaleria");
        }, 10000);
        // Five block types must appear: text, audio, image, gallery and related news.
        assertTrue(blocks.keySet().toString(), blocks.keySet().containsAll(java.util.List.of("ViewHolderTexto", "ViewHolderAudio", "ViewHolderImagen", "ViewHolderFotoGaleria", "ViewHolderNoticia")));
        String texts = "";
        // Text blocks render in WebViews, and the HTML each one last received is joined here.
        for (android.view.View v : MainScreen.find(body, v -> v instanceof android.webkit.WebView)) {
            texts += Shadows.shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL().data;
        }
        assertTrue(texts, texts.contains("nueva temporada") && texts.contains("divulgaci"));

        // the gallery opens with every photo, once its photos have come (the click is set then)
        ViewHolderFotoGaleria[] gallery = new ViewHolderFotoGaleria[1];
        assertTrue(TestHost.settleUntil(() -> {
            MainScreen.layoutAll(body, 20000);
            // Reset on each pass so that a holder from an earlier layout is never used.
            gallery[0] = null;
            for (int i = 0; i < body.getChildCount(); i++) {
                if (body.getChildViewHolder(body.getChildAt(i)) instanceof ViewHolderFotoGaleria) gallery[0] = (ViewHolderFotoGaleria) body.getChildViewHolder(body.getChildAt(i));
            }
            // The click listener is set only once the photos have arrived, so the wait is on the
            // listener, not just on the row.
            return gallery[0] != null && gallery[0].itemView.hasOnClickListeners();
        }, 10000));
        gallery[0].itemView.performClick();
        // The click only records the intent, so the gallery activity is built from it by hand.
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(PhotoGalleryActivity_.class.getName(), open.getComponent().getClassName());
        PhotoGalleryActivity_ photos = Robolectric.buildActivity(PhotoGalleryActivity_.class, open).setup().get();
        TestHost.settle(500);
        assertTrue(photos.mPager.getAdapter().getItemCount() > 1);
        // The pager shows one page per image URL.
        assertEquals(photos.mImageUrls.size(), photos.mPager.getAdapter().getItemCount());
    }
}
