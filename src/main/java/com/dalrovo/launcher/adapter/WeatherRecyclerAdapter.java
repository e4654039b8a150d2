/*
 * Binds daily forecast entries to fixed-size cards in a RecyclerView, keeping at most six days.
 * resetData trims the incoming list before the base adapter stores it. WeatherViewHolder sizes
 * each card once when it is created. onBindHolder then fills the card from the entry's info lists,
 * reading each value at a fixed index. Errors are caught per card, so one malformed entry leaves
 * only that card partly filled.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.BitmapUtil;
import com.dalrovo.launcher.util.DateUtl;
import com.dalrovo.launcher.util.TextUtil;
import com.dalrovo.launcher.util.UIFactory;
import com.dalrovo.launcher.util.util;
import com.dalrovo.launcher.weather.Weather;

import java.util.List;

/**
 * 天气适配器
 */

public class WeatherRecyclerAdapter extends BaseRecyclerAdapter<Weather.WeatherEntity, WeatherRecyclerAdapter.WeatherViewHolder> {

    public WeatherRecyclerAdapter(Context context, List<Weather.WeatherEntity> datas) {
        super(context, datas);
    }

    @Override
    protected WeatherViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new WeatherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_weather, parent, false));
    }

    @Override
    public void resetData(List<Weather.WeatherEntity> datas) {
        // Keeps only the first six entries, so a list of ten becomes indices 0 to 5. A null or
        // shorter list passes through unchanged. subList returns a view backed by the caller's
        // list, not a copy.
        if (datas != null && datas.size() > 6) {
            datas = datas.subList(0, 6);
        }
        super.resetData(datas);
    }

    @Override
    protected void onBindHolder(WeatherViewHolder holder, int position) {
        try {
            Weather.WeatherEntity weatherEntity = datas.get(position);

            Weather.WeatherEntity.InfoEntity info = weatherEntity.info;
            if (info != null) {
                // 天气图片
                String day = info.day.get(0);
                // Index 0 of info.day is an icon code used as an index into util.tqImgs. An empty
                // code, or a code above 31 other than 33, falls back to the last image: "45"
                // becomes tqImgs.length - 1, while "33" and "7" are used as they are. A
                // non-numeric code throws NumberFormatException, which the outer catch swallows.
                if (TextUtil.isEmpty(day) || (Integer.parseInt(day) > 31 && Integer.parseInt(day) != 33)) {
                    day = String.valueOf(util.tqImgs.length - 1);
                }

                holder.ivWeather.setImageBitmap(BitmapUtil.getBitmapFromId(context, util.tqImgs[Integer.parseInt(day)]));

                // 星期
                if (position == 0) {
                    // The first row always gets this fixed label; the other rows derive their
                    // weekday from the entry's date string.
                    holder.tvWeek.setText("今天");
                } else {
                    String strDate = weatherEntity.date;
                    if (!TextUtil.isEmpty(strDate)) {
                        holder.tvWeek.setText(DateUtl.formatDateToWeek(strDate));
                    }
                }

                // 日期
                holder.tvMonthDay.setText(DateUtl.formatDateToMonthDay2(DateUtl.formatDateToDate(weatherEntity.date)));

                // 白天天气
                holder.tvWeather.setText(info.day.get(1));

                // Index 2 holds a temperature: the night list gives the minimum and the day list
                // the maximum. Each becomes a dash when empty, and both are formatted into the
                // range string, minimum first.
                String temMin = info.night.get(2);
                String temMax = info.day.get(2);

                if (TextUtil.isEmpty(temMin)) {
                    temMin = "-";
                }
                if (TextUtil.isEmpty(temMax)) {
                    temMax = "-";
                }
                // 最高气温及最低气温
                holder.tvTempertature.setText(context.getResources().getString(R.string.temperature_range_today, temMin, temMax));

                // 风
                holder.tvWind.setText(info.day.get(4));
            }
        } catch (Exception e) {
            // A failure while binding, such as a short info list or an unparsable number, is only
            // printed. Views set before the failure keep their new values.
            e.printStackTrace();
        }
    }

    class WeatherViewHolder extends RecyclerView.ViewHolder {
        TextView tvWeek;
        TextView tvMonthDay;
        ImageView ivWeather;
        TextView tvWeather;
        View viewLine;
        TextView tvTempertature;
        TextView tvWind;

        public WeatherViewHolder(View itemView) {
            super(itemView);

            // These layout params exist because the card is inflated with its parent and
            // attachToRoot false. The card is forced to 240 by 320 scaled units, with 8 units of
            // padding on every side.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            itemView.setPadding(Axis.scale(8), Axis.scale(8), Axis.scale(8), Axis.scale(8));
            layoutParams.width = Axis.scale(240);
            layoutParams.height = Axis.scale(320);
            itemView.setLayoutParams(layoutParams);

            tvWeek = itemView.findViewById(R.id.tv_week);
            tvWeek.setTextSize(Axis.scaleTextSize(23));
            tvWeek.setPadding(0, 0, Axis.scale(8), 0);

            tvMonthDay = itemView.findViewById(R.id.tv_month_day);
            tvMonthDay.setTextSize(Axis.scaleTextSize(23));

            ivWeather = itemView.findViewById(R.id.img_weather);
            UIFactory.setRelativeLayoutMargin(ivWeather, 0, 16, 0, 0, 110, 110);

            tvWeather = itemView.findViewById(R.id.tv_weather);
            tvWeather.setTextSize(Axis.scaleTextSize(23));
            UIFactory.setRelativeLayoutMargin(tvWeather, 0, 16, 0, 15, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            viewLine = itemView.findViewById(R.id.view_line);
            UIFactory.setRelativeLayoutMargin(viewLine, 0, 0, 0, 12, 180, 2);

            tvTempertature = itemView.findViewById(R.id.tv_temperature);
            tvTempertature.setTextSize(Axis.scaleTextSize(23));
            tvTempertature.setPadding(0, 0, Axis.scale(8), 0);

            tvWind = itemView.findViewById(R.id.tv_wind_per_day);
            tvWind.setTextSize(Axis.scaleTextSize(23));
        }
    }
}
