// Stand-in for the Unity engine's proxy activity (a host that is not rebuilt here): notifications open it,
// and it opens UnityPlayerActivity and finishes.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("stub.unity", "UnityPlayerProxyActivity opens UnityPlayerActivity");
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
    }
}
