package com.rallebex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tv.antmovie.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.jsjava.Js2Java;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerStartTest {

    @Test
    public void startPlayOpensPlayerWithItsLayouts() {
        ShadowChoreographer.setPaused(true);
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        Js2Java.startPlay("{\"videoId\":7,\"videoIndex\":1,\"videoType\":2,\"title\":\"Show\",\"quality\":\"720P\","
                + "\"list\":[{\"hash\":\"QmA\"},{\"hash\":\"QmB\"}]}");
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("Show", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals("第2集", ((TextView) player.findViewById(R.id.level)).getText().toString());
        assertNotNull(player.findViewById(R.id.state_pause));
        player.stopPlay();
    }
}
