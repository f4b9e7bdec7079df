package com.obnedor.salesnew;

import android.app.Activity;

/** Placeholder: the list screens start it; its own issue makes it work. */
public class MapViewActivity extends Activity {
}
