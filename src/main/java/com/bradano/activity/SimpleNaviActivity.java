package com.bradano.activity;

import android.app.Activity;

public class SimpleNaviActivity extends Activity {
}
