/*
 * Builds the recommendation page: a three-tab RecMenu above three overlapping galleries, with each
 * tab bound to the gallery of the same index. loadRecommendData starts an asynchronous chain. An
 * authorize call returns a code, the code plus an MD5 key gets an access token, and the token
 * fetches the TV and movie lists in parallel, while the game list is built locally. Each result is
 * stored in a field and signalled to handler, whose handleMessage sets the matching gallery's
 * adapter. A failed step is retried after RETRY_TIME milliseconds, with no limit on attempts.
 */
package com.dalrovo.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.RecItemAdapter;
import com.dalrovo.launcher.components.RecGallery;
import com.dalrovo.launcher.dialog.RecommendVideo;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.www.okhttp.callback.ResultCallback;
import com.dalrovo.www.okhttp.manager.OkHttpClientManager;
import com.dalrovo.www.okhttp.parser.BaseParser;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐功能界面
 */
public class RecommendView extends RelativeLayout {
    private static String TAG = RecommendView.class.getSimpleName();

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SECRET_CODE = "YOUR_SECRET_CODE";

    /**
     * Delay in milliseconds passed to handler.postDelayed before every retry.
     */
    private static final int RETRY_TIME = 1000;

    /**
     * These codes only need to be distinct within handleMessage. Each selects one gallery: TV 0,
     * film 1, game 2.
     */
    private static final int MSG_RECOMMEND_TV = 7;
    private static final int MSG_RECOMMEND_FILM = 8;
    private static final int MSG_RECOMMEND_GAME = 9;

    /**
     * 推荐的菜单
     */
    private RecMenu rlRecMenu;

    private TextView txtHint;   // 推荐页面的提示信息
    /**
     * 推荐视频列表
     */
    private List<RecommendVideo> recommendFilms;
    /**
     * 推荐的游戏列表
     */
    private List<RecommendVideo> recommendGames;

    /**
     * Assigned from a network callback and read in handleMessage once MSG_RECOMMEND_TV arrives.
     * The same list object is given to the adapter, with a trailing "more" entry appended.
     */
    private List<RecommendVideo> recommendTvs;

    private Handler handler;

    /**
     * Indexes line up with the menu items and message codes: 0 TV, 1 film, 2 game.
     */
    RecGallery[] galleries;
    private View rlGallareis;
    /**
     * Only stored and returned by its accessors; nothing in this class reads it.
     */
    private View focusDownView; //获取下方焦点

    public RecommendView(Context context) {
        super(context);
        initView(context);
    }

    public RecommendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_recommend, this);
        handler = new Handler();

        // A no-argument Handler runs on the looper of the thread that builds the view. Adapters
        // are therefore always set there, even though network results arrive through callbacks.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_RECOMMEND_FILM:
                        // Only TV or film data hides the hint. The local game placeholder alone
                        // leaves the loading text showing.
                        txtHint.setVisibility(GONE);
                        galleries[1].setAdapter(new RecItemAdapter(getContext(), recommendFilms));
                        break;
                    case MSG_RECOMMEND_GAME:
                        galleries[2].setAdapter(new RecItemAdapter(getContext(), recommendGames));
                        break;
                    case MSG_RECOMMEND_TV:
                        txtHint.setVisibility(GONE);
                        galleries[0].setAdapter(new RecItemAdapter(getContext(), recommendTvs));
                        break;
                }
            }
        };

        txtHint = (TextView) findViewById(R.id.txtHint);
        txtHint.setTextSize(DensityUtil.scaleSize(32));
        txtHint.setTextColor(0xFFEEEEEE);
        txtHint.setText("正在加载，请稍候...");


        rlGallareis = findViewById(R.id.galleries);
        // The row is exactly one gallery item tall plus its top and bottom margins. Its top margin
        // is RecMenuItem.HEIGHT minus Axis.scale(60), and its left margin of 16 is not passed
        // through Axis.scale.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, RecItemAdapter.ITEM_HEIGHT + RecItemAdapter.MARGIN_TOP + RecItemAdapter.MARGIN_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(16, RecMenuItem.HEIGHT - Axis.scale(60), 0, 0);
        rlGallareis.setLayoutParams(lp);

        galleries = new RecGallery[3];

        galleries[0] = (RecGallery) findViewById(R.id.gallery_0);
        RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) galleries[0].getLayoutParams();
        // Each gallery fills the whole row, so all three overlap. Which one shows is decided only
        // by its RecMenuItem's visibility handling.
        lp0.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp0.height = ViewGroup.LayoutParams.MATCH_PARENT;
        galleries[0].setLayoutParams(lp0);


        galleries[1] = (RecGallery) findViewById(R.id.gallery_1);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) galleries[1].getLayoutParams();
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        galleries[1].setLayoutParams(lp1);

        galleries[2] = (RecGallery) findViewById(R.id.gallery_2);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) galleries[2].getLayoutParams();
        lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        galleries[2].setLayoutParams(lp2);

        rlRecMenu = (RecMenu) findViewById(R.id.menu_bar);
        // The menu must be able to take focus to receive the keys its dispatchKeyEventPreIme
        // intercepts and to fire its focus listener.
        rlRecMenu.setFocusable(true);

        RecMenuItem menuItem0 = (RecMenuItem) findViewById(R.id.menu_item_0);
        LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) menuItem0.getLayoutParams();
        layoutParams0.leftMargin = Axis.scale(50);
        layoutParams0.rightMargin = Axis.scale(0);
        menuItem0.title.setText("热播佳剧");
        menuItem0.setContentView(galleries[0]);
        // RecMenu creates only empty slots, so this wiring is what gives its key handling
        // something to act on.
        rlRecMenu.items[0] = menuItem0;

        RecMenuItem menuItem1 = (RecMenuItem) findViewById(R.id.menu_item_1);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) menuItem1.getLayoutParams();
        layoutParams1.leftMargin = Axis.scale(0);
        layoutParams1.rightMargin = Axis.scale(15);
        menuItem1.title.setText("院线大片");
        menuItem1.setContentView(galleries[1]);
        rlRecMenu.items[1] = menuItem1;

        RecMenuItem menuItem2 = (RecMenuItem) findViewById(R.id.menu_item_2);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) menuItem2.getLayoutParams();
        layoutParams2.leftMargin = Axis.scale(0);
        layoutParams2.rightMargin = Axis.scale(15);
        menuItem2.title.setText("精选游戏");
        menuItem2.setContentView(galleries[2]);
        rlRecMenu.items[2] = menuItem2;

        // This must come after all three items are stored, because selection reads items[0] and
        // later key presses index the neighbours.
        rlRecMenu.setSelectedIndex(0);
    }


    /**
     * 获取推荐数据
     */
    public void loadRecommendData() {
        // Both calls depend on handler, so this is only valid after construction. The video chain
        // returns at once and finishes asynchronously, while the game list is sent to handler
        // immediately.
        queryRecommendVideos();
        queryRecommendGames();
    }

    /**
     * First link of the chain: posts the app id and passes the authorize code returned by the
     * parser to requestAccessToken.
     */
    private void queryRecommendVideos() {

        HashMap<String, String> params = new HashMap<>();
        params.put("appid", APP_ID);
        OkHttpClientManager.RequestAsyn(OkHttpClientManager.METHOD_POST, "http://open.moretv.com" +
                ".cn/authorize", params, new ResultCallback<String>() {
            @Override
            public void onSuccess(String auth_code) {
                requestAccessToken(auth_code);
            }

            @Override
            public void onError(Call call, Exception exception) {
                exception.printStackTrace();
                Log.d(TAG, "retry after 2 seconds");
                // A failure here restarts the same authorize request after RETRY_TIME, with no
                // attempt limit.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryRecommendVideos();
                    }
                }, RETRY_TIME);
            }

            @Override
            public void onResponse(String response) {

            }
        }, new BaseParser<String>() {
            @Override
            public String parse(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                // status is read as text and converted through Gson to an Integer before comparing
                // with 200.
                Integer status = new Gson().fromJson(jsonObject.optString("status"), Integer.class);
                // 成功返回状态码200
                if (status == 200) {
                    return new Gson().fromJson(jsonObject.optString("authorize_code"), String.class);
                } else {
                    // A refusal is an error, which asks again.
                    throw new Exception("authorize status " + status);
                }
            }
        }, getContext());
    }

    /**
     * 执行电影推荐的网络请求
     *
     * @param token    访问令牌
     * @param url      电影推荐的url地址
     * @param callBack 网络请求返回数据回调
     */
    private void requestMovieRecommend(String token, String url, ResultCallback<List<RecommendVideo>> callBack) {

        // With a null token no request is made and callBack never runs, so that list is neither
        // filled nor retried.
        if (token != null) {

            HashMap<String, String> posMoviesMap = new HashMap<>();
            posMoviesMap.put("access_token", token);
            OkHttpClientManager.RequestAsyn(OkHttpClientManager.METHOD_POST, url, posMoviesMap, callBack, new BaseParser<List<RecommendVideo>>() {
                        @Override
                        public List<RecommendVideo> parse(String response) throws Exception {
                            JSONObject jsonObject = new JSONObject(response);
                            Integer status = new Gson().fromJson(jsonObject.optString("status"), Integer.class);
                            List<RecommendVideo> recommends = null;
                            if (status == 200) {
                                recommends = new ArrayList<>();
                                JSONObject position = jsonObject.getJSONObject("position");
                                JSONArray positionItems = position.getJSONArray("positionItems");
                                // At most 13 entries are kept. Example: 20 items give 13, and 5
                                // items give 5, before onSuccess appends its "more" entry.
                                int max = Math.min(positionItems.length(), 13);
                                for (int i = 0; i < max; i++) {
                                    JSONObject item = (JSONObject) positionItems.get(i);
                                    RecommendVideo recommendVideo = new RecommendVideo();
                                    recommendVideo.appId = "com.moretv.android";
                                    // getString throws when a field is missing, which fails the
                                    // whole parse rather than skipping one item.
                                    recommendVideo.title = item.getString("item_title");
                                    recommendVideo.content_link = item.getString("link_data");
                                    recommendVideo.iconPath = item.getString("item_icon1");
                                    recommendVideo.score = item.getString("item_score");
                                    // Both the TV and movie lists use type MOVIE. Only the
                                    // appended "more" entry tells them apart.
                                    recommendVideo.type = RecommendVideo.TYPE.MOVIE;
                                    recommends.add(recommendVideo);
                                }
                            }
                            // A refused list is an error, which retries, rather than a null list.
                            if (recommends == null) throw new Exception("position status " + status);
                            return recommends;
                        }
                    }, getContext());
        }
    }

    private void requestAccessToken(final String auth_code) {
        if (auth_code != null) {
            //使用MD5方式对”appId+”_”+secrectKey+”_”+authorizeCode”进行加密后的值（已32位小写)
            String encryMD5 = MD5(APP_ID + "_" + SECRET_CODE + "_" + auth_code);
            // The server receives the code and the hashed key, never SECRET_CODE itself.
            HashMap<String, String> params = new HashMap<>();
            params.put("authorize_code", auth_code);
            params.put("key", encryMD5);

            OkHttpClientManager.RequestAsyn(OkHttpClientManager.METHOD_POST, "http://open.moretv" +
                    ".com.cn/get_access_token", params, new ResultCallback<String>() {
                @Override
                public void onSuccess(final String token) {
                    // 根据token请求电视剧和电影的推荐
                    requestMovieRecommend(token, "http://open.moretv.com.cn/position/tv", new ResultCallback<List<RecommendVideo>>() {
                        @Override
                        public void onSuccess(List<RecommendVideo> perRequestMovies) {
                            // The parser's ArrayList is kept and extended in place, so the adapter
                            // gets one more than was parsed. Example: 13 parsed items become 14.
                            recommendTvs = perRequestMovies;
                            RecommendVideo more = new RecommendVideo();
                            more.type = RecommendVideo.TYPE.MORE_TV;
                            more.appId = "com.moretv.android";
                            more.title = "更多电视剧";
                            more.content_link = "page=list&contentType=tv";
                            more.iconPath = "";
                            more.score = "";
                            recommendTvs.add(more);
                            // Hands the finished list to handler's thread, where handleMessage
                            // attaches it to gallery 0.
                            handler.sendEmptyMessage(MSG_RECOMMEND_TV);
                            Log.d(TAG, "tv.size = " + perRequestMovies.size());
                        }

                        @Override
                        public void onError(Call call, Exception exception) {
                            exception.printStackTrace();
                            Log.d(TAG, "retry get tv after 2 seconds");
                            // Only this list is asked for again, with the same token.
                            final ResultCallback<List<RecommendVideo>> retry = this;
                            // Passing this again means a retry ends in the same onSuccess and
                            // onError, so it can repeat without limit.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestMovieRecommend(token, "http://open.moretv.com.cn/position/tv", retry);
                                }
                            }, RETRY_TIME);
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "response " + response);
                        }
                    });

                    requestMovieRecommend(token, "http://open.moretv.com.cn/position/movie", new ResultCallback<List<RecommendVideo>>() {
                        @Override
                        public void onSuccess(List<RecommendVideo> perRequestMovies) {
                            // Same steps as the TV callback, for the movie list, its MORE_MOVIE
                            // entry and gallery 1.
                            recommendFilms = perRequestMovies;
                            RecommendVideo more = new RecommendVideo();
                            more.type = RecommendVideo.TYPE.MORE_MOVIE;
                            more.appId = "com.moretv.android";
                            more.title = "更多电影";
                            more.content_link = "page=list&contentType=movie";
                            more.iconPath = "";
                            more.score = "";

                            recommendFilms.add(more);
                            handler.sendEmptyMessage(MSG_RECOMMEND_FILM);
                            Log.d(TAG, "film.size = " + perRequestMovies.size());
                        }

                        @Override
                        public void onError(Call call, Exception exception) {
                            exception.printStackTrace();
                            Log.d(TAG, "retry get movie after 2 seconds");
                            // Retries only the movie list with the same token, as the TV callback
                            // does.
                            final ResultCallback<List<RecommendVideo>> retry = this;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestMovieRecommend(token, "http://open.moretv.com.cn/position/movie", retry);
                                }
                            }, RETRY_TIME);
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "response " + response);
                        }
                    });
                }

                @Override
                public void onError(Call call, Exception exception) {
                    exception.printStackTrace();
                    Log.d(TAG, "retry requestAccessToken after 2 seconds");
                    // A code is good for one token, so a new one is asked for.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryRecommendVideos();
                        }
                    }, RETRY_TIME);
                }

                @Override
                public void onResponse(String response) {

                }
            }, new BaseParser<String>() {
                @Override
                public String parse(String response) throws Exception {
                    JSONObject jsonObject = new JSONObject(response);
                    Integer status = new Gson().fromJson(jsonObject.optString("status"), Integer.class);
                    // 成功返回状态码200
                    if (status == 200) {
                        // On status 200 the access_token field is unwrapped through Gson and
                        // passed to onSuccess above.
                        return new Gson().fromJson(jsonObject.optString("access_token"), String.class);
                    } else {
                        // A refusal is an error, which starts again with a new code.
                        throw new Exception("access token status " + status);
                    }
                }
            }, getContext());


        }
    }


    /**
     * MD5 加密算法，返回32位小写十六进制字符串，出错时返回空串
     */
    private static final String MD5(String str) {
        // Returns this initial value if any step below throws.
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII input.
            md5.update(str.getBytes());
            byte[] u = md5.digest();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < u.length; i++) {
                hexString.append(String.format("%02X", u[i]));
            }
            result = hexString.toString().toLowerCase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 返回选中的子菜单项的首选项
     */
    public View getSelectedView() {
        View selectView = null;
        // An index of -1 or one beyond the galleries fails the range check and gives null.
        int itemIdx = rlRecMenu.getSelectedIndex();
        if (itemIdx >= 0 && itemIdx < galleries.length) {
            RecGallery gallery = galleries[itemIdx];
            selectView = gallery.getSelectedItem();
        }
        return selectView;
    }

    /**
     * 设置在键盘Down事件下转移焦点的指定View
     */
    public void setFocusDownView(View focusView) {
        this.focusDownView = focusView;
    }

    /**
     * 返回在键盘Down事件下转移焦点的指定View
     */
    public View getFocusDownView() {
        return this.focusDownView;
    }

    private void queryRecommendGames() {
        // Each call replaces the list, so a repeated load does not grow it.
        recommendGames = new ArrayList<>();

        RecommendVideo more = new RecommendVideo();
        more.type = RecommendVideo.TYPE.MORE_GAME;
        // The only entry is a placeholder with no app and no link.
        more.appId = "";
        more.title = "建设中...";
        more.content_link = "";
        more.iconPath = "";
        more.score = "";

        recommendGames.add(more);
        // Sent at once with no network step, so gallery 2 always gets exactly one item.
        handler.sendEmptyMessage(MSG_RECOMMEND_GAME);
    }


}
