/*
 * Plain data holder for one recommended video item with its title, score, kind, app id, link and
 * icon path.
 */
package com.dalrovo.launcher.dialog;

public class RecommendVideo {
    public String title;
    public String score;
    public TYPE type;

    public String appId;
    public String content_link;
    public String iconPath;

    /**
     * Each kind carries its own fixed event id string in EVENT_ID.
     */
    public enum TYPE {

        MOVIE("event_play_film"), TV("event_play_tv"), GAME("event_play_game"), MORE_TV("event_more_tvs"), MORE_MOVIE("event_more_films"), MORE_GAME("event_more_games");

        public final String EVENT_ID;

        TYPE(String event_id) {
            this.EVENT_ID = event_id;
        }
    }

}
