/*
 * Checks the feedback image grid adapter's view types: the add tile (type 1) follows the image
 * tiles (type 2) while there are fewer than nine images, is dropped at nine and returns after a
 * delete.
 */
package com.app.ral.me.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.app.devlib.base.BaseViewHolder;
import com.app.ral.R;
import com.app.ral.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedBackImgAdapterTest {

    /** The view types in grid order: 1 the add tile, 2 an image. */
    private static String tiles(FeedBackImgAdapter adapter) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) types.append(adapter.getItemViewType(i));
        return types.toString();
    }

    @Test
    public void addTileFollowsTheImagesUntilNineThenReturnsAfterADelete() {
        // The adapter needs a live activity as its context.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FeedBackImgAdapter adapter = new FeedBackImgAdapter(activity);
        assertEquals("1", tiles(adapter));
        adapter.setImgs(new ArrayList<>());
        // A null list and an empty list both leave only the add tile.
        assertEquals("1", tiles(adapter));
        adapter.setImgs(new ArrayList<>(Arrays.asList("a", "b", "c")));
        // Three images give three image tiles and then the add tile.
        assertEquals("2221", tiles(adapter));
        adapter.setImgs(new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9")));
        assertEquals("222222222", tiles(adapter));

        // Position 2 holds the third image, "3", so its delete button removes "3".
        BaseViewHolder third = adapter.onCreateViewHolder(new FrameLayout(activity), 2);
        adapter.onBindViewHolder(third, 2);
        third.itemView.findViewById(R.id.del_img).performClick();
        assertEquals(Arrays.asList("1", "2", "4", "5", "6", "7", "8", "9"), adapter.getImgs());
        assertEquals("222222221", tiles(adapter));
    }
}
