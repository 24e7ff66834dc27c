/*
 * Plain stand-in for the Five ad SDK (not rebuilt: an ad service): an ad layout of the given
 * width. loadAdAsync() loads it: a non-empty slot id reports the load and shows a plain placeholder, an
 * empty one reports BAD_SLOT_ID. A click on the layout reports the click.
 */
package com.elvovia.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {
    private final String slotId;
    private FiveAdListener listener;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
        setMinimumWidth(width);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFiveAdClick(FiveAdCustomLayout.this);
            }
        });
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        if (slotId == null || slotId.isEmpty()) {
            listener.onFiveAdError(this, FiveAdListener.ErrorCode.BAD_SLOT_ID);
            return;
        }
        setBackgroundColor(Color.rgb(255, 165, 0));
        listener.onFiveAdLoad(this);
    }
}
