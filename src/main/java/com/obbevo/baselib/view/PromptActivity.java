/*
 * Shows a tip screen with a close button that finishes the activity. onCreate sets the layout,
 * then initViews binds the views, then showTip picks the text from the int extra "intent". showTip
 * needs the tipView that initViews assigns, so it must run second.
 */
package com.obbevo.baselib.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevo.baselib.R;

public class PromptActivity extends Activity
{

    public ImageView closeButton;
    public TextView tipView;

    public final void showTip()
    {
        // A missing extra counts as 1; any other value leaves the text the layout already has.
        int tiType = getIntent().getIntExtra("intent", 1);
        int stringId = R.string.tishi;
        switch (tiType)
        {
            case 1:
            {
                tipView.setText(stringId);
            }
            break;
        }
    }

    public final void initViews()
    {
        closeButton = findViewById(R.id.login_cancle_iv);
        tipView = findViewById(R.id.tv_tishi);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt);
        initViews();
        showTip();
    }

}
