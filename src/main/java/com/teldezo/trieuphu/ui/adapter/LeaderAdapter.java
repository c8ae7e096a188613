/*
 * Leaderboard list adapter. Each row shows the rank (medal images for the first three, numbers
 * after that), name, score as money, avatar, network icon and a challenge button. addLeaders grows
 * the list and runs markCurrentUser, whose stored id highlights the signed-in player's row. The
 * button calls startGame, which wraps the signed-in player and the chosen leader, with the 1-based
 * rank and the adapter's mode, into a MatchNotify and opens ItemScreen.
 */
package com.teldezo.trieuphu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.TopPlayer;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.screen.ItemScreen;
import com.teldezo.trieuphu.util.AppUtils;

import java.util.ArrayList;

public class LeaderAdapter extends BaseAdapter {
    private static final String TAG = "LeaderAdapter";

    private Context context = null;
    private ArrayList<TopPlayer> leaders = null;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = null;
    /**
     * Passed unchanged into each challenge as typeOfTop.
     */
    private int mode = 0;
    /**
     * Set by markCurrentUser once the signed-in player's id appears among added leaders; nothing
     * resets it.
     */
    private String currentUserId = null;

    public LeaderAdapter(Context context, int mode) {
        this.context = context;

        //2. other
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(this.context);
        this.mode = mode;
    }

    //===============================================================
    //                   start challenge
    //===============================================================
    private void startGame(TopPlayer top, int rank) {
        //1. challenge you
        TopRank meTopRank = new TopRank();
        // The player's own side uses SessionHolder.player and an empty record.
        meTopRank.info = SessionHolder.player;
        meTopRank.round = new PlayerRecord();

        //2. challenge opponent
        TopRank opponentTopRank = new TopRank();
        // The rank is 1-based because getView passes position + 1, so the top row sends 1.
        opponentTopRank.rankInTop = rank;
        opponentTopRank.typeOfTop = this.mode;

        // The opponent Player is built only from the leaderboard fields: its score goes into
        // singleScore and every other field keeps its default.
        opponentTopRank.info = new Player();
        opponentTopRank.info.id = top.id;
        opponentTopRank.info.name = top.name;
        opponentTopRank.info.avatar = top.avatar;
        opponentTopRank.info.singleScore = top.score;
        opponentTopRank.round = new PlayerRecord();

        //3. game transport
        MatchNotify gameTransport = new MatchNotify();
        gameTransport.roundMe = meTopRank;
        gameTransport.roundChallenge = opponentTopRank;
        gameTransport.matchType = 2;

        //4. start item screen
        Intent intent = new Intent(this.context, ItemScreen.class);
        // ItemScreen reads the match back from the "GAME_TRANSPORT" extra as JSON.
        intent.putExtra("GAME_TRANSPORT", gameTransport.toJson().toString());
        this.context.startActivity(intent);
    }

    /**
     * position is 0-based here.
     */
    private void bindRank(LeaderViewHolder holder, int position) {
        //rank
        int image = 0;
        // Positions 0, 1 and 2 get medal images; any other position leaves image at 0.
        switch (position) {
            case 0:
                image = R.drawable.app__ic_rank_1;
                break;

            case 1:
                image = R.drawable.app__ic_rank_2;
                break;

            case 2:
                image = R.drawable.app__ic_rank_3;
                break;
        }

        // Text rows show position + 1, so position 4 shows "5". Both views are set on every call
        // because rows are recycled.
        if (image == 0) {
            holder.positionText.setText("" + (position + 1));//1,2,...
            holder.positionText.setVisibility(View.VISIBLE);

            holder.positionImage.setVisibility(View.GONE);
        } else {
            holder.positionImage.setImageResource(image);
            holder.positionText.setVisibility(View.GONE);

            holder.positionImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes only the newly added batch. The this.leaders check passes because addLeaders appends
     * before calling this.
     */
    private void markCurrentUser(ArrayList<TopPlayer> leaders) {
        if (leaders == null || leaders.size() == 0)
            return;

        if (this.leaders == null || this.leaders.size() == 0)
            return;

        // If the player's info cannot be found, the highlight id is not set.
        Player currentUser = PlayerInfoRepository.getInstance().getLocalOrRemotePlayerInfo();
        if (currentUser == null)
            return;

        for (TopPlayer topPlayer : leaders) {
            if (topPlayer == null) {
                continue;
            }

            // A match in the batch stores the id. A later batch without a match leaves an earlier
            // match in place.
            if (topPlayer.id.equals(currentUser.id)) {
                currentUserId = currentUser.id;
            }
        }
    }

    //===============================================================
    //                  override methods
    //===============================================================
    public void addLeaders(ArrayList<TopPlayer> leaders) {
        if (this.leaders != null) {
            this.leaders.addAll(leaders);
        } else {
            // The first batch is copied, so later appends never change the caller's list.
            this.leaders = new ArrayList<TopPlayer>(leaders);
        }
        this.markCurrentUser(leaders);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.leaders == null ? 0 : this.leaders.size();
    }

    @Override
    public Object getItem(int position) {
        // An index past the end throws from the list instead of returning null.
        return this.leaders != null ? this.leaders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderViewHolder holder;
        // A new row has its child views looked up once and stored in its tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            //Inflate a new view and setup the view holder for future use
            convertView = this.inflater.inflate(R.layout.app__leader_adapter, parent, false);

            holder = new LeaderViewHolder();
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.atp__lp_item_rl_bg);
            holder.positionText = (TextView) convertView.findViewById(R.id.app__adapter_leader_position_text_view);
            holder.positionImage = (ImageView) convertView.findViewById(R.id.app__adapter_leader_position_image_view);
            holder.nameText = (TextView) convertView.findViewById(R.id.app__adapter_leader_name_text_view);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.app__adapter_leader_avatar_image_view);
            holder.socialImage = (ImageView) convertView.findViewById(R.id.app__leader_social);
            holder.moneyText = (TextView) convertView.findViewById(R.id.app__adapter_leader_money_text_view);
            holder.actionView = convertView.findViewById(R.id.app__adapter_leader_action);

            convertView.setTag(holder);
        } else {
            //View recycled! Re-use it
            holder = (LeaderViewHolder) convertView.getTag();
        }

        //save the position
        holder.positionText.setTag(position);

        //Binding the data using holder from here.
        LeaderViewHolder topHolder = (LeaderViewHolder) convertView.getTag();

        //retrieve the position
        int rank = (int) topHolder.positionText.getTag();

        //1. rank
        this.bindRank(topHolder, rank);

        //2. leader
        final TopPlayer top = this.leaders.get(rank);
        // rank is the position just stored in the tag, so row 0 binds leaders.get(0) with the
        // first medal. Background resource 0 clears the highlight on recycled rows that held the
        // signed-in player before.
        topHolder.nameText.setText(top.name);
        // The signed-in player's own row, found by markCurrentUser, gets a highlighted background.
        topHolder.rowLayout.setBackgroundResource(top.id.equals(currentUserId) ? R.color.app__panel_bg : 0);

        //score
        topHolder.moneyText.setText(AppUtils.formatMoney(this.context, top.score));

        //3. image avatar
        this.imageLoader.displayImage(top.avatar, topHolder.avatarImage, true);

        //change state of action
        if (top.id.equals(SessionHolder.player.id)) {
            // The signed-in player's own row hides the button with INVISIBLE, which keeps its
            // layout space.
            topHolder.actionView.setVisibility(View.INVISIBLE);
        } else {
            topHolder.actionView.setVisibility(View.VISIBLE);
        }

        //set social
        if (top.id.startsWith("f")) {
            // Same prefix rule as ChallengeAdapter: "f" gives the Facebook icon, "g" the Google
            // icon, and anything else falls back to Facebook.
            topHolder.socialImage.setBackgroundResource(R.drawable.app__ic_facebook);
        } else if (top.id.startsWith("g")) {
            topHolder.socialImage.setBackgroundResource(R.drawable.app__ic_google);
        } else {
            topHolder.socialImage.setBackgroundResource(R.drawable.app__ic_facebook);
        }

        //challenge on click
        topHolder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position + 1 is the 1-based rank shown on the row; for example, the fourth row
                // sends 4.
                startGame(top, position + 1);
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so recycled rows skip the lookups.
     */
    static class LeaderViewHolder {
        public RelativeLayout rowLayout = null;
        public TextView positionText = null;
        public ImageView positionImage = null;
        public TextView nameText = null;
        public ImageView avatarImage = null;
        ImageView socialImage = null;
        public TextView moneyText = null;
        private View actionView = null;
    }
}
