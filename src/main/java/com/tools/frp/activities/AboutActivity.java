/*
 * Shows a static about screen whose toolbar back arrow acts like the system back button, and whose
 * link handler opens an external frp documentation page.
 */
package com.tools.frp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tools.frp.R;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener((view) -> {
            navigateBack(view);
        });
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    /**
     * Public with a View argument so it can be called from an onClick attribute in the layout;
     * ACTION_VIEW lets the system choose a browser.
     */
    public void aboutFrp(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/frp/wiki/Frpc-For-Android-And-iOS"));
        startActivity(intent);
    }
}
