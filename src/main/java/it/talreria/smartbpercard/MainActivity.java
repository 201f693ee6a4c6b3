/*
 * Launch activity that loads the configured start page once the superclass's onCreate has run.
 */
package it.talreria.smartbpercard;

import android.os.Bundle;

public class MainActivity extends AssetsSupportActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }
}
