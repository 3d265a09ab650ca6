package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.lansato.IPFSDaemon;
import com.rallebex.player.STMediaPlayer;
import com.rallebex.utils.FileUtil;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.jsjava.Java2Js;
import org.cocos2dx.jsjava.Js2Java;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: joins the JS bridge and the player to this activity, and starts the IPFS
 * node, which JS waits for.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Js2Java.getInstance().setApp(this);
        Java2Js.getInstance().setApp(this);
        STMediaPlayer.getInstance().setMainActivity(this);

        // The node is unpacked and started off the UI thread; JS is told when it is up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IPFSDaemon.getInstance(AppActivity.this).init();
                Java2Js.getInstance().whenWaitOver();
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000: the file picker opened by Js2Java.importAccountKey; the key file's text goes to JS.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                String text = FileUtil.readText(in);
                Java2Js.getInstance().callJsFunc("st.Java2Js.onImportAccountKey", text);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
