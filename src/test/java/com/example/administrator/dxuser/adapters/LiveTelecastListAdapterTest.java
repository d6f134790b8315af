/*
 * Checks that LiveTelecastListAdapter binds each room's title, status icon and viewer text, under
 * Robolectric. Three rooms with types "0", "1" and "2" are bound from the last row to the first,
 * and each row reuses the view returned for the row before it.
 */
package com.example.administrator.dxuser.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.beans.LiveTelecastList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTelecastListAdapterTest {

    @Test
    public void rowsOfTypeZeroOneTwoShowTheirIconAndOnlyLiveShowsViewers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<LiveTelecastList> rooms = new ArrayList<>();
        // Type doubles as the row index, so title, viewer text and expected icon can all be built
        // from the loop variable.
        for (String type : new String[]{"0", "1", "2"}) {
            LiveTelecastList room = new LiveTelecastList();
            room.setTitle("房间" + type);
            room.setSubhead("副标题");
            room.setImg("http://127.0.0.1:1/cover.png");
            room.setPeopleNummber("1" + type);
            room.setType(type);
            rooms.add(room);
        }
        LiveTelecastListAdapter adapter = new LiveTelecastListAdapter(activity, rooms);
        ListView parent = new ListView(activity);
        // Indexed by type: index 0 is the wait icon, 1 the back icon and 2 the living icon.
        int[] icons = {R.drawable.icon_live_wait_disabled, R.drawable.icon_live_back_disable, R.drawable.icon_living_disabled};
        View recycled = null;
        // Counting down from type 2 means rows 1 and 0 are bound into a view whose viewer count
        // was made visible. The GONE check therefore proves that rebinding hides it again.
        for (int i = 2; i >= 0; i--) {
            recycled = adapter.getView(i, recycled, parent);
            TextView viewers = recycled.findViewById(R.id.tv_peopleNummber);
            assertEquals("房间" + i, ((TextView) recycled.findViewById(R.id.tv_tittle)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) recycled.findViewById(R.id.iv_liveStauts)).getDrawable()).getCreatedFromResId());
            // The viewer text is expected even on rows where it is hidden.
            assertEquals("1" + i + "观看", viewers.getText().toString());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, viewers.getVisibility());
        }
    }
}
