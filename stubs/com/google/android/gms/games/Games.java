// Stand-in for Google Play Games, a sign-in service that no registry here serves: only the
// members that the app calls.
// The leaderboards keep the best score submitted to each leaderboard, per client, and the
// leaderboard screen's intent names the leaderboard and carries that score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class Games {

    public static final Api API = new Api();

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    public static final class LeaderboardsApi {

        private final Map<GoogleApiClient, Map<String, Long>> bestScores = new WeakHashMap<>();

        /**
         * No connected-client check here, unlike the library.
         */
        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Map<String, Long> scores = bestScores.computeIfAbsent(client, c -> new HashMap<>());
            Long best = scores.get(leaderboardId);
            // Higher always wins here; real leaderboards may rank lower scores better.
            if (best == null || score > best)
                scores.put(leaderboardId, score);
        }

        public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
            intent.putExtra("leaderboard_id", leaderboardId);
            Map<String, Long> scores = bestScores.get(client);
            if (scores != null && scores.containsKey(leaderboardId))
                intent.putExtra("best_score", scores.get(leaderboardId).longValue());
            return intent;
        }
    }
}
