/*
 * List adapter for players who can be challenged. Each row shows name, avatar, a network icon
 * chosen from the id prefix, level, online status and a challenge button. setChallenges replaces
 * the list and appendChallenges grows it, and both refresh the view. A row's button and
 * challengeRandomOpponent both go through startChallenge, which packs the signed-in player and the
 * opponent into a MatchNotify and opens ItemScreen with it as JSON.
 */
package com.teldezo.trieuphu.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.screen.ItemScreen;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.teldezo.trieuphu.util.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChallengeAdapter extends BaseAdapter {
    private static final String TAG = "ChallengeAdapter";

    private Activity activity = null;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = null;
    /**
     * Null until first set. It holds the caller's list itself rather than a copy, so outside
     * changes to that list appear here after the next refresh.
     */
    private ArrayList<Player> challenges = null;

    public ChallengeAdapter(Activity activity) {
        this.activity = activity;

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //init image loader
        this.imageLoader = ImageLoader.getInstance(activity);
    }

    /**
     * Both sides start with an empty PlayerRecord, and the own side is SessionHolder.player, so a
     * signed-in player must be set before this runs. ItemScreen reads the match back from the
     * "GAME_TRANSPORT" extra.
     */
    private void startChallenge(Player player) {
        TopRank mePlayer = new TopRank();
        mePlayer.info = SessionHolder.player;
        mePlayer.round = new PlayerRecord();

        //challenge player
        TopRank challengePlayer = new TopRank();
        challengePlayer.info = player;
        challengePlayer.round = new PlayerRecord();

        MatchNotify matchNotify = new MatchNotify();
        matchNotify.roundMe = mePlayer;
        matchNotify.roundChallenge = challengePlayer;
        matchNotify.matchType = 2;

        //transport data
        Intent intent = new Intent(this.activity, ItemScreen.class);
        intent.putExtra("GAME_TRANSPORT", matchNotify.toJson().toString());
        this.activity.startActivity(intent);
    }

    /**
     * An index at or beyond the list size, or a missing list, yields null instead of throwing;
     * getView relies on this.
     */
    public Player getChallengeAt(int i) {
        if (challenges == null || i >= challenges.size())
            return null;
        return challenges.get(i);
    }

    public ArrayList<Player> getChallenges() {
        return challenges;
    }

    public void setChallenges(ArrayList<Player> players) {
        this.challenges = players;
        this.notifyDataSetChanged();
    }

    /**
     * Picks one entry uniformly: for 4 players, nextInt(4) returns 0 to 3. If the list is null or
     * empty, or the picked entry is null, no challenge starts and a toast is shown once, even when
     * other entries are non-null.
     */
    public void challengeRandomOpponent(List<Player> players) {
        boolean challengeStarted = false;
        if (players != null) {
            int length = players.size();
            if (length != 0) {
                Random rand = new Random();
                int randomInt = rand.nextInt(length);
                Player match = players.get(randomInt);
                if (match != null) {
                    challengeStarted = true;
                    this.startChallenge(match);
                }
            }
        }

        //current no user to random challenge
        if (!challengeStarted) {
            Toaster.showOnce(activity, R.string.atp__base_friend_fragment_no_user_to_random_challenge);
        }
    }

    /**
     * Acts only when the list exists and has no entries; a null list is left null.
     */
    public void clearIfEmpty() {
        if (this.challenges != null && this.challenges.size() == 0) {
            this.challenges.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * With no list yet, the given list is adopted as the backing list, so later appends add into
     * the caller's list.
     */
    public void appendChallenges(ArrayList<Player> list) {
        if (this.challenges != null) {
            this.challenges.addAll(list);
        } else {
            this.challenges = list;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.challenges == null ? 0 : this.challenges.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getChallengeAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ChallengeViewHolder holder;
        // A new row has its child views looked up once and stored in its tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            holder = new ChallengeViewHolder();

            rowView = this.inflater.inflate(R.layout.app__challenge_adapter, parent, false);
            holder.nameView = (TextView) rowView.findViewById(R.id.atp__fp_tv_username);
            holder.avatarView = (ImageView) rowView.findViewById(R.id.atp__fp_user_avatar);
            holder.socialView = (ImageView) rowView.findViewById(R.id.app__challenge_social);
            holder.actionView = (TextView) rowView.findViewById(R.id.atp__fp_view_action_textview);
            holder.levelView = (TextView) rowView.findViewById(R.id.atp__fp_tv_level);
            holder.statusView = (ImageView) rowView.findViewById(R.id.atp__fp_iv_status);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ChallengeViewHolder) rowView.getTag();
        }

        final Player record = this.getChallengeAt(position);
        if (record != null) {
            //1. name
            holder.nameView.setText(record.name);

            //2. image avatar
            this.imageLoader.displayImage(record.avatar, holder.avatarView, true);

            //social
            if (record.id.startsWith("f")) {
                // Ids starting with "f" get the Facebook icon and ids starting with "g" the Google
                // icon. Any other id also falls back to the Facebook icon.
                holder.socialView.setBackgroundResource(R.drawable.app__ic_facebook);
            } else if (record.id.startsWith("g")) {
                holder.socialView.setBackgroundResource(R.drawable.app__ic_google);
            } else {
                holder.socialView.setBackgroundResource(R.drawable.app__ic_facebook);
            }

            //level
            holder.levelView.setText(LevelFormatter.formatLevel(record.level));

            //status
            if (record.status == 1) {
                // Only status 1 counts as online; any other value shows the offline icon.
                holder.statusView.setImageResource(R.drawable.app__ic_online);
            } else {
                holder.statusView.setImageResource(R.drawable.app__ic_offline);
            }

            //action
            holder.actionView.setBackgroundResource(R.drawable.app__bg_button_purple);
            holder.actionView.setVisibility(View.VISIBLE);

            // The signed-in player cannot challenge themselves, so their own row hides the button
            // with INVISIBLE, which keeps its space in the layout.
            if (record.id.equals(SessionHolder.player.id)) {
                holder.actionView.setVisibility(View.INVISIBLE);
            } else {
                holder.actionView.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so a recycled row challenges the player it
            // shows now, not the one it showed before.
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChallenge(record);
                }
            });
        }
        return rowView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    private class ChallengeViewHolder {
        TextView nameView = null;
        ImageView avatarView = null;
        ImageView socialView = null;
        TextView actionView = null;
        TextView levelView = null;
        ImageView statusView = null;
    }
}
