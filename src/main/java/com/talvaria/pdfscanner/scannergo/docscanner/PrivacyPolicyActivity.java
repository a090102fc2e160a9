/*
 * Gives the base activity its layout id and, in initViews, fills the layout's title and text views
 * from string resources.
 */
package com.talvaria.pdfscanner.scannergo.docscanner;

import android.os.Bundle;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;

/**
 * The privacy policy, opened from the drawer: a title and the policy text.
 */
public class PrivacyPolicyActivity extends BasedocActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Both ids must exist in activity_privacy_policy, or findViewById returns null and the
        // setText calls below throw.
        TextView title = findViewById(R.id.privacy_policy_title_doc);
        TextView text = findViewById(R.id.privacy_policy_text_doc);
        title.setText(R.string.privacy_policy_title);
        text.setText(R.string.privacy_policy_text);
    }
}
