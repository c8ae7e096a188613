/*
 * Shows a two-player challenge notification as a dialog and lets the user act on it. The
 * constructor inflates the layout and sizes the window. It then maps the two sides of the
 * Challenge onto playerA and playerB according to match.type, and fills in side A. bindMatchData
 * fills side B, the answer counts, the result line and the button labels. onClick routes each
 * click to close, deny, join or rematch, again chosen by match.type. Closing a finished or
 * cancelled match, or a successful deny, reports the Challenge through the optional ResultListener
 * and deletes its stored notification on an AsyncTask.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.model.Challenge;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.screen.ItemScreen;
import com.teldezo.trieuphu.util.Toaster;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.teldezo.trieuphu.util.MoneyFormatter;

public class NotifyDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "NotifyDialog";

    private ImageLoader imageLoader = null;
    private TextView header = null;
    private ImageView userAAvatar = null;
    private TextView userALevel = null;
    private TextView userAName = null;
    private TextView userBName = null;
    private TextView userANumRight = null;
    private ImageView userBAvatar = null;
    private TextView userBLevel = null;
    private TextView userBNumRight = null;
    private View victoryViewA = null;
    private View victoryViewB = null;
    private View messageGroup = null;
    private TextView message = null;

    /**
     * The challenge on show; its type decides the header, the button labels and what each button
     * does.
     */
    private Challenge match = null;
    /**
     * Optional; while null, closing and denying still work but nothing is reported.
     */
    private ResultListener resultListener = null;
    /**
     * Each is built in the constructor from one side of match; playerA fills the A views and is
     * sent as roundMe when joining or rematching.
     */
    private TopRank playerA = null;
    private TopRank playerB = null;


    /**
     * Receives the Challenge when a completed or cancelled match is closed, or after a new
     * challenge is denied and its notification deleted.
     */
    public interface ResultListener{
        void onMatchUpdated(Challenge match);
    }

    public NotifyDialog(Context context, Challenge match) {
        super(context);

        // All setup shares one try, so an exception at any step is only logged and leaves the
        // later views unbound, while the dialog itself is still built.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.app__notify_dialog);
            LocaleHelper.setBaseLayoutDirectionLTR(this);

            // The close icon and both buttons share this dialog as listener; onClick tells them
            // apart by view id.
            findViewById(R.id.app__message_close).setOnClickListener(this);
            findViewById(R.id.app__dialog_notify_left_button).setOnClickListener( this );
            findViewById(R.id.app__dialog_notify_right_button).setOnClickListener( this );

            resizeWindow();

            header = (TextView)findViewById(R.id.app__notify_dialog_header);
            userAAvatar = (ImageView)findViewById(R.id.app__dialog_notify_user_a_avatar);
            userBAvatar = (ImageView)findViewById(R.id.app__dialog_notify_user_b_avatar);
            userAName = (TextView)findViewById(R.id.app__dialog_notify_user_a_name);
            userBName = (TextView)findViewById(R.id.app__dialog_notify_user_b_name);
            userALevel = (TextView)findViewById(R.id.app__dialog_notify_user_a_level);
            userBLevel = (TextView)findViewById(R.id.app__dialog_notify_user_b_level);
            userANumRight = (TextView)findViewById(R.id.app__dialog_notify_user_a_num_right);
            userBNumRight = (TextView)findViewById(R.id.app__dialog_notify_user_b_num_right);
            victoryViewA = findViewById(R.id.app__notify_dialog_victory_a);
            victoryViewB = findViewById(R.id.app__notify_dialog_victory_b);
            messageGroup = findViewById(R.id.app__dialog_notify_message_group);
            message = (TextView)findViewById(R.id.app__dialog_notify_message);

            // match is stored before the branch below reads its type; a null Challenge stops setup
            // here through the catch.
            this.match = match;

            // type 1: new challenge, 2: completed, 3: cancelled
            if(this.match.type == 1)
            {
                // For a new challenge the sides are swapped: side 2 becomes A and side 1 becomes
                // B. Completed and cancelled matches keep side 1 as A.
                header.setText(getContext().getString(R.string.app__notify_status_new));
                playerA = new TopRank();
                playerA.info = this.match.info2;
                playerA.round = this.match.round2;

                playerB = new TopRank();
                playerB.info = this.match.info1;
                playerB.round = this.match.round1;
            }
            else
            {
                // A type other than 1, 2 or 3 keeps the layout's own header text but still maps
                // side 1 to A.
                if(this.match.type == 2)
                    header.setText(getContext().getString(R.string.app__notify_status_completed));
                else if(this.match.type == 3)
                    header.setText(getContext().getString(R.string.app__notify_status_cancelled));

                playerA = new TopRank();
                playerA.info = this.match.info1;
                playerA.round = this.match.round1;

                playerB = new TopRank();
                playerB.info = this.match.info2;
                playerB.round = this.match.round2;
            }

            // Only side A is bound here. bindMatchData reads playerA, playerB and imageLoader, so
            // it must run after these lines.
            imageLoader = ImageLoader.getInstance(getContext());
            imageLoader.displayImage(playerA.info.avatar, userAAvatar, true);
            userAName.setText(playerA.info.name);
            userALevel.setText(LevelFormatter.formatLevel(playerA.info.level));

            bindMatchData(match);
        }
        catch (Exception e)
        {
            Logger.e(TAG, "NotifyDialog", e);
        }
    }

    /**
     * Stores its argument as match and binds side B plus everything that depends on type; side A
     * is not rebound here.
     */
    private void bindMatchData(Challenge match)
    {
        try
        {
            this.match = match;

            imageLoader.displayImage(playerB.info.avatar, userBAvatar, true);
            userBName.setText(playerB.info.name);
            userBLevel.setText(LevelFormatter.formatLevel(playerB.info.level));

            // Completed and cancelled matches show real counts, the result and exit/rematch
            // labels; every other type shows "?" counts and accept/deny labels.
            if(this.match.type == 2 || this.match.type == 3)
            {
                messageGroup.setVisibility(View.VISIBLE);
                userANumRight.setText(String.valueOf(playerA.round.right));
                userBNumRight.setText(String.valueOf(playerB.round.right));

                setRightButtonText(R.string.app__notify_dialog_exit);
                setLeftButtonText(R.string.app__notify_dialog_rematch);

                String resultText = "";
                // The numbers of right answers decide the result. If A is behind, the line shows
                // zero money and B's badge. If A is ahead, it shows score plus bonus and A's
                // badge. A tie shows score plus bonus with no badge. E.g. 7 right against 5, with
                // score 1000000 and bonus 200000, gives "1,200,000" plus the currency symbol; %,d
                // groups digits with the default locale's separator.
                if(playerA.round.right < playerB.round.right)
                {
                    resultText = "0 " + MoneyFormatter.getCurrencySymbol(getContext());
                    victoryViewA.setVisibility(View.INVISIBLE);
                    victoryViewB.setVisibility(View.VISIBLE);
                }
                else
                {
                    int totalScore = playerA.round.score + playerA.round.bonus;
                    if(playerA.round.right > playerB.round.right) {
                        resultText = String.format("%,d", totalScore) + " " + MoneyFormatter.getCurrencySymbol(getContext());
                        victoryViewA.setVisibility(View.VISIBLE);
                        victoryViewB.setVisibility(View.INVISIBLE);
                    }else{
                        resultText = String.format("%,d", totalScore) + " " + MoneyFormatter.getCurrencySymbol(getContext());
                        victoryViewA.setVisibility(View.INVISIBLE);
                        victoryViewB.setVisibility(View.INVISIBLE);
                    }
                }
                message.setText(resultText);
            }
            else {
                // GONE removes the message group from the layout, while the badges use INVISIBLE
                // and keep their space.
                messageGroup.setVisibility(View.GONE);
                victoryViewA.setVisibility(View.INVISIBLE);
                victoryViewB.setVisibility(View.INVISIBLE);

                setRightButtonText(R.string.app__notify_dialog_deny);
                setLeftButtonText(R.string.app__notify_dialog_accept);

                userANumRight.setText("?");
                userBNumRight.setText("?");
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "setupData", e);
        }
    }

    /**
     * Only completed or cancelled matches are reported and removed from PlayerNotifyRepository.
     * For a new challenge, closing just dismisses and the notification stays. The listener runs
     * before the background delete starts, so it cannot rely on the row being gone.
     */
    private void handleClose()
    {
        try
        {	            
        	if(match.type == 2 || match.type == 3)
            {
            	if(resultListener != null)
            		resultListener.onMatchUpdated(match);
            	
                (new AsyncTask<Void, Void, Void>() {
                    // Runs on the background thread through doInBackground; the delete result is
                    // ignored.
                    protected Void deleteNotify(Void... p)
                    {
                        PlayerNotifyRepository.getInstance().deletePlayerNotify(match.id);
                        return null;
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        return deleteNotify(voids);
                    }
                }).execute();
            }
            // Dismisses for every type, straight after starting the task and without waiting for
            // it.
            dismiss();
        }
        catch (Exception e)
        {
            Logger.e(TAG, "buttonCloseCallback", e);
        }
    }

    /**
     * Looks the button up on each call; if the id is missing from the layout, the
     * NullPointerException reaches the caller's catch.
     */
    private void setLeftButtonText(int textRes)
    {
        Button leftButton = (Button)findViewById(R.id.app__dialog_notify_left_button);
        leftButton.setText(getContext().getString(textRes));
    }

    private void setRightButtonText(int textRes)
    {
        Button rightButton = (Button)findViewById(R.id.app__dialog_notify_right_button);
        rightButton.setText(getContext().getString(textRes));
    }

    /**
     * Acts only on new challenges. The cancel call and the notification delete run in the
     * background, and onPostExecute hands the result to onResult on the UI thread.
     */
    private void denyMatch()
    {
        try
        {
            if(match.type == 1)
            {
                (new AsyncTask<Void, Void, Boolean>() {
                    protected Boolean deny(Void... p)
                    {
                        // If cancelChallengeMatch throws, the delete is skipped and false is
                        // returned, so a failed cancel counts as a failed deny.
                        Boolean deleted = false;

                        try
                        {
                            MatchApi.getInstance().cancelChallengeMatch(match.who, match.match);
                            deleted = PlayerNotifyRepository.getInstance().deletePlayerNotify(match.id);
                        }
                        catch (Exception ex)
                        {
                            Logger.e(TAG, "buttonDenyMatchCallback", ex);
                        }

                        return deleted;
                    }

                    protected void onResult(Boolean deleted)
                    {
                        super.onPostExecute(deleted);

                        // The listener hears of the deny only when the notification row was
                        // deleted; otherwise an error toast is shown. The dialog closes in both
                        // cases.
                        try
                        {
                            // deleted is never null here because deny starts from false.
                            if(deleted)
                            {
                                if(resultListener != null)
                                    resultListener.onMatchUpdated(match);
                            }
                            else
                                Toaster.showOnce(getContext(), R.string.app__main_error);

                            dismiss();
                        }
                        catch (Exception e)
                        {
                            Logger.e(TAG, "buttonDenyMatchCallback", e);
                        }
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return deny(voids);
                    }

                    @Override
                    protected void onPostExecute(Boolean deleted) {
                        onResult(deleted);
                    }
                }).execute();
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "buttonDenyMatchCallback", e);
        }
    }

    /**
     * Opens ItemScreen for the new challenge. It passes a MatchNotify, serialized to JSON text, in
     * the GAME_TRANSPORT extra, with matchType 3, the notify id and the match id.
     */
    private void joinNewMatch()
    {
        try
        {
            if(match.type == 1)
            {
                MatchNotify transport = new MatchNotify();
                transport.notifyId = match.id;
                transport.matchType = 3;
                transport.matchId = match.match;
                transport.roundMe = playerA;
                transport.roundChallenge = playerB;
                
                Intent intent = new Intent(getContext(), ItemScreen.class);
                intent.putExtra("GAME_TRANSPORT", transport.toJson().toString());
                getContext().startActivity(intent);
                dismiss();
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "buttonJoinMatchCallback", e);
        }
    }

    /**
     * Acts only on completed matches (type 2), so the left button of a cancelled match reaches
     * here and does nothing. The transport carries matchType 2 and both players but no notify or
     * match id.
     */
    private void joinRematch()
    {
        try
        {
            if(match.type == 2)
            {
                MatchNotify transport = new MatchNotify();
                transport.matchType = 2;
                transport.roundMe = playerA;
                transport.roundChallenge = playerB;

                Intent intent = new Intent(getContext(), ItemScreen.class);
                intent.putExtra("GAME_TRANSPORT", transport.toJson().toString());
                getContext().startActivity(intent);
                dismiss();
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "buttonJoinMatchCallback", e);
        }
    }

    /**
     * Makes the background transparent, copies the current window attributes and sets the height
     * to wrap the content. The width is 70% of the screen width when the display is wider than it
     * is tall, otherwise 90%, truncated to whole pixels. E.g. 1366x768 gives (int) 956.2 = 956,
     * and 1080x1920 gives 972.
     */
    private void resizeWindow()
    {
        try
        {
            Window win = getWindow();
            DisplayMetrics dm= new DisplayMetrics();
            win.getWindowManager().getDefaultDisplay().getMetrics(dm);
            win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));		        
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();		        
            layoutParams.copyFrom(getWindow().getAttributes());
            int dialogWindowWidth = (int)   ((dm.widthPixels > dm.heightPixels) ? (dm.widthPixels * 0.7) : (dm.widthPixels * 0.9));
            layoutParams.width = dialogWindowWidth;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;		        
            win.setAttributes(layoutParams);
        }
        catch(Exception ex)
        {
            Logger.e(TAG, "resize", ex);
        }
    }

    public void setResultListener(ResultListener listener)
    {
        resultListener = listener;
    }
    /**
     * The right button denies a new challenge and closes any other. The left button joins a new
     * challenge, rematches a completed one and does nothing for other types.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.app__message_close)
        {
            handleClose();
        }
        else if (v.getId() == R.id.app__dialog_notify_right_button)
        {
            if(match.type == 1)
                denyMatch();
            else
                handleClose();
        }
        else if (v.getId() == R.id.app__dialog_notify_left_button)
        {
            if(match.type == 1)
                joinNewMatch();
            else if(match.type == 2)
                joinRematch();
        }
    }
}
