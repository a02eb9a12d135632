/*
 * Forwards to UnityPlayerActivity each time it resumes, carrying over the launching intent's data
 * URI and all its extras.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

public class LauncherActivity extends Activity{

    @Override
    public void onResume()
    {
        super.onResume();

    Intent intent = new Intent(LauncherActivity.this, UnityPlayerActivity.class);
    intent.setData(getIntent().getData()).putExtras(getIntent());
    this.startActivity(intent);

    }

}
