/*
 * Turns a JSON object keyed by the numbers 1, 2, 3 and so on into a list of AppInfo, with Gson
 * parsing each value.
 */
package com.dalrovo.launcher.parser;

import com.google.gson.Gson;
import com.dalrovo.launcher.bean.AppInfo;
import com.dalrovo.www.okhttp.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateAppListParser extends BaseParser<List<AppInfo>> {
    @Override
    public List<AppInfo> parse(String rawJson) throws Exception {
        Gson gson = new Gson();
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        JSONObject jsonObject = new JSONObject(rawJson);
        // Keys are tried as the strings "1" up to the number of keys, in ascending order, so the
        // list follows the numbering. A missing key is skipped.
        for(int i = 1; i <= jsonObject.length(); i++) {
            if(jsonObject.has(String.valueOf(i)))
                appInfoList.add(gson.fromJson(jsonObject.optString(String.valueOf(i)), AppInfo.class));
        }
        return appInfoList;
    }
}
