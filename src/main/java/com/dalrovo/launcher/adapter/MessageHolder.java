/*
 * Sizes and lays out one message row when the holder is created, so every bound row shares the
 * same scaled geometry. The row view is made focusable for key navigation. The title TextView is
 * kept in a package-visible field, which lets MessageAdapter switch its marquee on focus.
 */
package com.dalrovo.launcher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.util.UIFactory;

public class MessageHolder extends RecyclerView.ViewHolder {
    TextView tvContent;

    MessageHolder(View itemView) {
        super(itemView);
        itemView.setFocusable(true);
        // The cast relies on the view having been inflated against its RecyclerView parent, which
        // gives it RecyclerView layout params.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        float densityDpiScale = DensityUtil.getDensityDpiScale();
        // The negative bottom margin pulls the next row up over this one. At a density scale of
        // 2.0 the divisor is 2.0 × 0.65 = 1.3, giving -Axis.scale(≈38.5); below 1.6 the divisor is
        // 1, giving -Axis.scale(50).
        int margin = (int) (-Axis.scale(50.0f/(densityDpiScale >= 1.6f ?densityDpiScale * 0.65f : 1.0f)));
        params.setMargins(0, 0, 0, margin);
        params.width = Axis.scale(756);
        params.height = Axis.scale(111);
        itemView.setLayoutParams(params);
        itemView.setPadding(Axis.scale(38), 0, 0, 0);
        View point = itemView.findViewById(R.id.view_point);
        UIFactory.setRelativeLayoutMargin(point, 5, 0, 10, 0, 10, 10);
        tvContent = (TextView) itemView.findViewById(R.id.tv_message_content);
        tvContent.setTextSize(Axis.scaleTextSize(28));
        tvContent.setSingleLine(true);
        tvContent.setPadding(0, 0, Axis.scale(15), 0);
        UIFactory.setRelativeLayoutMargin(R.id.view_point, tvContent, 0, 0, 0, 0,
                -1, -2, new int[]{RelativeLayout.RIGHT_OF});
    }
}
